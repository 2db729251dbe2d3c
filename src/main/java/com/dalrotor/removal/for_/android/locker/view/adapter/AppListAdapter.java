package com.dalrotor.removal.for_.android.locker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;

import java.util.List;

/**
 * The apps offered by the first app lock step, each with its check box.
 */
public class AppListAdapter extends BaseAdapter {

    private final List<AppLockInfo> apps;
    private final Context context;

    public AppListAdapter(List<AppLockInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.applock_app_item, parent, false);
        }
        AppLockInfo info = apps.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        ImageLoader.getInstance().loadAppIcon(info.packageName, ViewUtils.dpToPx(context, 40),
                android.R.drawable.sym_def_app_icon, icon);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(info.label);
        ((CheckBox) convertView.findViewById(R.id.item_checkbox)).setChecked(info.checked);
        return convertView;
    }
}
