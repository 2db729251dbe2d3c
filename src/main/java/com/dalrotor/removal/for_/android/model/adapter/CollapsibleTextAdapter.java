/*
 * Lists FeatureItem names and descriptions and can collapse to show only the first two entries.
 * getCount alone decides how many rows appear, so toggling the expanded flag hides or shows the
 * rest without touching the list.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.FeatureItem;
import com.dalrotor.removal.for_.android.view.CustomTextView;

import java.util.List;

public class CollapsibleTextAdapter extends BaseAdapter {
    private List<FeatureItem> items;
    private Context context;
    /**
     * Starts expanded, so every item is shown until setIsOpen(false) is called.
     */
    private boolean expanded = true;

    public CollapsibleTextAdapter(Context context, List<FeatureItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // When collapsed, shows at most two rows; a list of one item still shows one.
        return expanded ? items.size() : Math.min(2, items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_collapsible_textview_item, null);
        }
        CustomTextView name = (CustomTextView) convertView.findViewById(R.id.circle_app_name);
        CustomTextView description = (CustomTextView) convertView.findViewById(R.id.circle_app_description);
        name.setText(items.get(position).getName());
        description.setText(items.get(position).getDescription());
        return convertView;
    }

    /**
     * Only changes the count getCount reports; the list redraws with it after
     * notifyDataSetChanged.
     */
    public void setIsOpen(boolean expanded) {
        this.expanded = expanded;
    }
}
