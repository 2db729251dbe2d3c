/*
 * Binds a list of FeatureItem to rows showing each item's name and description, inflating a row
 * only when no recycled view is given. The list must be non-null, because getCount and getItem use
 * it directly.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.model.bean.FeatureItem;

import java.util.List;

public class NameDescriptionAdapter extends BaseAdapter{
	private Context context;
	private List<FeatureItem> items;
	/**
	 * 
	 * @param context
	 * @param items：功能的集合
	 */
	public NameDescriptionAdapter(Context context,List<FeatureItem> items) {
		this.context=context;
		this.items=items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.name_description_item, null);
		}
		// The views are looked up on every bind because no holder is cached in the row.
		TextView tvName_item=(TextView) convertView.findViewById(R.id.tvName_item);
		TextView tvDescription_item=(TextView) convertView.findViewById(R.id.tvDescription_item);
		tvName_item.setText(items.get(position).getName());
		tvDescription_item.setText(items.get(position).getDescription());
		return convertView;
	}

}
