package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dalrotor.removal.for_.android.R;

import java.util.List;

/**
 * The sort choices of a popup menu; the selected one is shown checked.
 */
public class SortMenuAdapter extends BaseAdapter {

    public interface SortMenuItemListener {
        void onItemClick(int position);
    }

    private Context context;
    private List<String> names;
    private int selected;

    public SortMenuAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    public void refreshData(List<String> names, int selected) {
        this.names = names;
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_menu, parent, false);
        CheckedTextView text = (CheckedTextView) convertView;
        text.setText(names.get(position));
        text.setChecked(position == selected);
        return convertView;
    }
}
