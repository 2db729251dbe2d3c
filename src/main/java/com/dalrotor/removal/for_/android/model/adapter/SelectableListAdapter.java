/*
 * Shows a single-choice list of names in which only the row at selectedIndex displays a check
 * mark. Rows are recycled, and a ViewHolder stored in each row's tag caches the title and mark
 * views.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;

public class SelectableListAdapter extends BaseAdapter{
	
	private String[] names;
	private Context context;
	/**
	 * An index outside 0 to length-1, such as -1, leaves every row without a mark.
	 */
	private int selectedIndex;
	public SelectableListAdapter(Context context,String[] names,int selectIndex){
		this.names = names;
		this.context = context;
		this.selectedIndex = selectIndex;
	}
	
	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row gets id 0, so callers should identify rows by position or by getItem.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row; recycled rows get the holder back from their
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.listitem_singlefilter, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.textViewTitle);
			holder.selectedMark = (ImageView)convertView.findViewById(R.id.imageViewSelectedMark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches, so a recycled row never keeps a mark from another
		// position.
		if(selectedIndex == position){
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.selectedMark.setVisibility(View.GONE);
		}
		
		holder.title.setText(names[position]);
		return convertView;
	}
	
	class ViewHolder {
		TextView title;
		ImageView selectedMark;
	}
	
	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for the marks to move.
	 */
	public void setSelectIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		
	}
}
