package com.dalrotor.removal.for_.android.locker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.snapshot.AppEntry;

import java.util.ArrayList;

/**
 * Rows of intruder selfies: the photo, and the app, date and time of the failed unlock.
 */
public class SelfieAdapter extends ArrayAdapter<AppEntry> {

    private final int layoutId;

    public SelfieAdapter(Context context, int layoutId, ArrayList<AppEntry> entries) {
        super(context, layoutId, entries);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        AppEntry entry = getItem(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        ((ImageView) convertView.findViewById(R.id.selfie_image))
                .setImageBitmap(BitmapFactory.decodeFile(entry.getImagePath(), options));
        ((ImageView) convertView.findViewById(R.id.selfie_app_icon)).setImageDrawable(entry.getAppIcon());
        ((TextView) convertView.findViewById(R.id.selfie_app_name)).setText(entry.getmApp());
        ((TextView) convertView.findViewById(R.id.selfie_date)).setText(entry.getmDate());
        ((TextView) convertView.findViewById(R.id.selfie_time)).setText(entry.getmTime());
        return convertView;
    }
}
