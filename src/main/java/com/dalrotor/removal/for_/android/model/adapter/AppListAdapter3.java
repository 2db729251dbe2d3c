/*
 * Lists ScanItem entries as selectable rows with an app icon, a name and a selected or unselected
 * marker. Rows are recycled through convertView, so every field a row shows is set again on each
 * bind.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.ScanItem;

import java.util.List;

public class AppListAdapter3 extends BaseAdapter {
	private Context context;
	private List<ScanItem> items;

	public AppListAdapter3(Context context, List<ScanItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return this.items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so callers must read entries from the list they passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A recycled row keeps its old icon, text and marker until they are overwritten below.
		View item_view = convertView;
		if (item_view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item_view = inflater.inflate(R.layout.listitem_app_trustedapps_selectableitem, null);
		}
		ScanItem info = this.items.get(position);
		ImageView imageViewIcon = (ImageView) item_view.findViewById(R.id.imageView_applist3_icon);
		TextView tv_name = (TextView) item_view.findViewById(R.id.textView_applist3_name);
		
		tv_name.setText(info.name);
		
		// The item's path is passed as the package whose launcher icon is loaded; at 36dp it falls
		// back to clean_up_icon.
		String appIconPackage = info.path;
		ImageLoader.getInstance().loadAppIcon(appIconPackage, ViewUtils.dpToPx(context, 36), R.drawable.clean_up_icon, imageViewIcon);
		
		TextView center_selected = (TextView) item_view.findViewById(R.id.textView_applist3_center_selected);
		// Both branches set the background, so a recycled row never keeps the previous item's
		// selection state.
		if (info.selected) {
			center_selected.setBackgroundResource(R.drawable.btn_selectfolder_yes);
		} else {
			center_selected.setBackgroundResource(R.drawable.btn_selectfolder_no);
		}
		
		return item_view;
	}

}
