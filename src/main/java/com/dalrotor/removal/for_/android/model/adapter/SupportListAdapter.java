/*
 * Lists FeatureItem entries, each with its name and an icon that shows whether the feature is
 * supported. Rows are recycled through convertView and rebound on every call.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.FeatureItem;
import com.dalrotor.removal.for_.android.view.CustomTextView;

import java.util.List;

public class SupportListAdapter extends BaseAdapter {
	private Context context;
	private List<FeatureItem> items;

	public SupportListAdapter(Context context, List<FeatureItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list must not be null; it is used by reference, so changes appear after
		// notifyDataSetChanged.
		return items.size();
	}

	@Override
	public Object getItem(int positon) {
		return items.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		// The position doubles as the row id.
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item_view = convertView;
		if (item_view == null) {
			item_view = LayoutInflater.from(context).inflate(R.layout.hope_listitem, null);
		}

		CustomTextView tv = (CustomTextView) item_view.findViewById(R.id.hope_op);
		tv.setText(items.get(position).getName());
		ImageView support = (ImageView) item_view.findViewById(R.id.isSupport);
		// Forced visible on every bind, so a recycled row that had the icon hidden elsewhere shows
		// it again.
		support.setVisibility(View.VISIBLE);
		// Both branches set the background, so a recycled row never keeps the previous item's
		// icon.
		if (items.get(position).isSupport()) {
			support.setBackgroundResource(R.drawable.support_icon);
		} else {
			support.setBackgroundResource(R.drawable.not_support_icon);
		}

		return item_view;
	}
}
