/*
 * Shows installed apps as rows of icon, name, cache size and an optional status line, with each
 * row's data taken from an AppInfo2 in the list passed in. getView reuses recycled rows through a
 * ViewHolder stored as the view's tag. Each icon is resolved through the PackageManager, with the
 * system default app icon as fallback.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentedex.util.SizeFormatter;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.view.CustomTextView;

import java.util.List;

public class InstalledAppAdapter extends BaseAdapter {

  Drawable defaultIcon;
  private Context context;
  private PackageManager packageManager;
  private List<AppInfo2> items;
  private boolean showExtra;

  /**
   * The list is kept by reference, so later changes to it appear once the adapter is notified.
   */
  public InstalledAppAdapter(Context context, List<AppInfo2> apps, boolean shouldShowExtra) {
    this.context = context;
    this.items = apps;
    this.showExtra = shouldShowExtra;
    defaultIcon = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    packageManager = this.context.getPackageManager();
  }

  /**
   * Any exception, such as a package that is not installed, is swallowed, and so is an
   * OutOfMemoryError while loading. In these cases the row gets the default icon instead of
   * failing.
   */
  protected Drawable getAppIcon(String packageName) {
    if (TextUtils.isEmpty(packageName)) {
      return defaultIcon;
    }
    Drawable p = null;
    try {
      p = packageManager.getApplicationIcon(packageName);
    } catch (Exception e) {
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    if (null == p) {
      p = defaultIcon;
    }
    return p;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public AppInfo2 getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AppInfo2 item = getItem(position);
    ViewHolder viewHolder;
    View view = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(2130903279, null);
      viewHolder.icon = (ImageView) view.findViewById(2131559566);
      viewHolder.title = (CustomTextView) view.findViewById(2131559567);
      viewHolder.size = (CustomTextView) view.findViewById(2131558478);
      viewHolder.status = (CustomTextView) view.findViewById(2131559568);
      // The holder caches the child lookups; a recycled convertView is expected to carry one,
      // because this method tags each view it inflates.
      view.setTag(viewHolder);
    } else {
      view = convertView;
      viewHolder = (ViewHolder) view.getTag();
    }
    viewHolder.icon.setImageDrawable(getAppIcon(item.packageName));
    viewHolder.title.setText(item.getName());
    viewHolder.size.setText(SizeFormatter.valueToDiskSize(item.cacheSize));
    // The status text is the same two string resources joined, for every row; when showExtra is
    // false the line is taken out of the layout with GONE rather than left blank.
    if (showExtra) {
      StringBuilder state = new StringBuilder();
      state.append(context.getResources().getString(2131230768));
      state.append(context.getResources().getString(2131230914));
      viewHolder.status.setVisibility(View.VISIBLE);
      viewHolder.status.setText(state);
    } else {
      viewHolder.status.setVisibility(View.GONE);
    }
    return view;
  }
  /**
   * Holds one row's child views, filled once per inflated view.
   */
  static class ViewHolder {
    private ImageView icon;
    private CustomTextView title;
    private CustomTextView size;
    private CustomTextView status;
  }
}
