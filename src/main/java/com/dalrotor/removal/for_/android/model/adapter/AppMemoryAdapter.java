/*
 * Shows one row per SizeItem with the app's icon, label and its size as a percentage of available
 * memory, drawn both as a progress bar and as text. Icons come from a PackageHelper built once in
 * the constructor and reused for every row.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.PackageHelper;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.SizeItem;
import com.dalrotor.removal.for_.android.view.BatteryProgressBar;

import java.util.List;

public class AppMemoryAdapter extends BaseAdapter {

	private List<SizeItem> items;
	private Context context;
	private PackageHelper appLoader;

	public AppMemoryAdapter(Context context, List<SizeItem> items) {
		this.context = context;
		this.items = items;
		appLoader = new PackageHelper(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.app_memory_item, null);
		}

		SizeItem item = items.get(position);
		ImageView icon_image = (ImageView) convertView.findViewById(R.id.appmemory_item_image);
		// Falls back to the system default app icon when no icon is found for the package name.
		Drawable icon = appLoader.getAppIcon(item.name);
		if (icon != null) {
			icon_image.setImageDrawable(icon);
		} else {
			icon_image.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		// The float division keeps the fraction before rounding; for example, size 50 against 200
		// available gives round(0.25 × 100) = 25.
		int num = (int) Math.round((float) item.size / AdUtils.getAvailMemory(context) * 1.0 * 100.0);
		String packageLabel = AppUtils2.getNameByPackage(context, item.name);

		TextView name = (TextView) convertView.findViewById(R.id.appmemory_item_name);
		name.setText(packageLabel);

		BatteryProgressBar appmemory_item_per_image = (BatteryProgressBar) convertView.findViewById(R.id.appmemory_item_per_image);
		// The bar colour is reset on every bind, so recycled views always get the same green.
		appmemory_item_per_image.setProgressColor(Color.rgb(135, 200, 55));
		appmemory_item_per_image.setProgress(num);

		TextView per = (TextView) convertView.findViewById(R.id.appmemory_item_per);
		per.setText(num + "%");

		return convertView;
	}

}
