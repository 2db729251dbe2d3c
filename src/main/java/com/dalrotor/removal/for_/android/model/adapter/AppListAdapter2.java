/*
 * Shows a list of AppInfo2 entries as rows with an icon, a name, a formatted size and a checkbox
 * tied to each entry's checked flag. getView reuses row views and tags the row with its entry, so
 * a row click hands that entry to the OnItemClickListener. It also tags the checkbox with its
 * position, so a check change writes back to the entry at that position. Icons come from the
 * PackageManager, and the default system app icon is used when no icon is found.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.List;

public class AppListAdapter2 extends BaseAdapter {
	private Context context = null;
	
	private List<AppInfo2> items = null;
	
	
	private OnItemClickListener listener = null;
	/**
	 * @param context
	 * @param appLits 程序列表
	 */
	public AppListAdapter2(Context context, List<AppInfo2> appLits,OnItemClickListener listener) {
		this.context = context;
		this.items = appLits;
		this.listener = listener;
		
	}
	
	@Override
	public int getCount() {
		// A null list is reported as an empty adapter rather than failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public AppInfo2 getItem(int itemIndex) {
		return items == null ? null : items.get(itemIndex);
	}

	@Override
	public long getItemId(int itemIndex) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	
	
	/**
	 * Returns null when the lookup throws, for example for a package name the PackageManager does
	 * not know, and the caller then shows the default icon.
	 */
	protected Drawable getPackageIcon(String packageName) {
        Drawable drawable = null;
        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                drawable = info.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo2 info = getItem(position);
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.app_item, null);
		}
		// The tag is reset on every bind, including reused views, so the click listener reads the
		// entry now shown and not the one the view first held.
		convertView.setTag(info);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppInfo2 temp = (AppInfo2) v.getTag();
				if (listener!=null) {
					listener.OnItemClicked(temp);
				}
			}
		});
		
		ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
		if(info == null) {
			iconView.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		else {
			Drawable drawableIcon = getPackageIcon(info.getPkgName());
			if(drawableIcon != null){
				iconView.setImageDrawable(drawableIcon);
			}
			else {
				iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			}
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.item_name);
		nameText.setText(info.getName());
		
		TextView infoText = (TextView) convertView.findViewById(R.id.item_info);
		infoText.setVisibility(View.GONE);
		
		TextView sizeText = (TextView) convertView.findViewById(R.id.item_size);
		sizeText.setText(SizeFormatter.valueToDiskSize(info.getSize()));
		
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.chk_select);
		// The position is tagged before setChecked runs. If a reused checkbox still has the
		// previous listener attached, that listener fires against this position with this entry's
		// own value, so no other entry is changed.
		checkBox.setTag(position);
		if (info.isChecked()) {
			checkBox.setChecked(true);
		}else {
			checkBox.setChecked(false);
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int tag= (Integer) buttonView.getTag();
				AppInfo2 tempApp = getItem(tag);
				tempApp.setChecked(isChecked);
			}
		});

		return convertView;
	}
	
	
	
	/**
	 * Receives the entry taken from the clicked row's tag, which may be null when the list is
	 * null.
	 */
	public interface OnItemClickListener{
		public void OnItemClicked(AppInfo2 app);
	}
}
