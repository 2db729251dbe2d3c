/*
 * Renders ContentNode<ClearItem> entries as rows of icon, label and advice text. It works on its
 * own copy of the list, so remove and removeall never change the caller's list. getView picks an
 * icon first by cacheType and then by type. The icon can be an image loaded from item.path through
 * AQuery, the icon inside an APK file, a video thumbnail, an installed package's icon, the item's
 * own bitmap or a fixed drawable. The border and checkbox in each row are always hidden.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ChargingUtil;
import com.androidquery.AQuery;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThreatListAdapter extends BaseAdapter {

  private Context context;
  private List<ContentNode<ClearItem>> items;
  private Drawable defaultIcon;

  public ThreatListAdapter(Context context, List<ContentNode<ClearItem>> items) {
    this.context = context;
    // Copying keeps this adapter's removals away from the list the caller passed in.
    this.items = new ArrayList<ContentNode<ClearItem>>(items);
    defaultIcon = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
  }

  /**
   * Returns null only for an empty path; any other failure gives the default icon, unlike
   * getPackageIcon, which returns null.
   */
  protected Drawable getApkIcon(String apkPath) {
    if (TextUtils.isEmpty(apkPath)) {
      return null;
    }
    Drawable drawable = null;
    try {
      // getPackageArchiveInfo parses a file that need not be installed; a null result, for a file
      // it cannot parse, leaves the default icon.
      PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkPath,
          PackageManager.GET_ACTIVITIES);

      if (pi != null) {
        ApplicationInfo appInfo = pi.applicationInfo;
        // the archive is not installed, so its icon is loaded from the file itself
        if (Build.VERSION.SDK_INT >= 8) {
          appInfo.sourceDir = apkPath;
          appInfo.publicSourceDir = apkPath;
        }
        drawable = appInfo.loadIcon(context.getPackageManager());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (null == drawable) {
      drawable = defaultIcon;
    }
    return drawable;
  }

  @Override
  public int getCount() {
    return (items == null) ? 0 : items.size();
  }

  @Override
  public ContentNode<ClearItem> getItem(int position) {
    ContentNode<ClearItem> item = null;
    // An out-of-range position is caught and logged, so callers get null instead of an exception.
    try {
      item = items.get(position);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return item;
  }

  @Override
  public long getItemId(int arg) {
    return 0;
  }

  /**
   * Returns null for an empty name, for a package the PackageManager does not know, or on any
   * other exception; the callers in getView then show the default app icon.
   */
  protected Drawable getPackageIcon(String pkgName) {
    if (TextUtils.isEmpty(pkgName)) {
      return null;
    }
    Drawable drawable = null;
    try {
      PackageManager pm = context.getPackageManager();
      // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but whose data was
      // kept.
      ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
      if (info != null) {
        drawable = info.loadIcon(pm);
      }
    } catch (Exception e) {
    }
    return drawable;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ContentNode<ClearItem> node = getItem(position);
    if (node == null) {
      // An empty placeholder View lets the list draw a row even when the node is missing.
      return new View(context);
    }
    ClearItem item = node.getContent();
    View view = null;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(2130903135, null);
    } else {
      view = convertView;
    }
    ImageView appIcon = (ImageView) view.findViewById(2131559045);
    // cacheType takes precedence: values 1 and 2 to 4 get fixed icons, and type is read only when
    // cacheType is any other value.
    if (item.cacheType == 1) {
      appIcon.setImageResource(2130837978);
    } else if (item.cacheType == 2 || item.cacheType == 3 || item.cacheType == 4) {
      appIcon.setImageResource(2130837724);
    } else {
      if (item.type == 23) {
        AQuery self = new AQuery(view);
        // AQuery loads item.path with memory and file caching, scaled toward a 100 pixel width,
        // and shows the default app icon if loading fails.
        self.id(2131559045).image(item.path, true, true, 100,
            android.R.drawable.sym_def_app_icon);
      } else if (item.type == 1) {
        Drawable apkicon = getApkIcon(item.path);
        appIcon.setImageDrawable(apkicon);
      } else if (item.type == 22) {
        // A 60 by 60 micro thumbnail is made from the video file; a null thumbnail falls back to a
        // fixed drawable.
        Bitmap videoThumbnail = ChargingUtil.getVideoThumbnail(item.path, 60, 60, Thumbnails.MICRO_KIND);
        if (videoThumbnail != null) {
          appIcon.setImageBitmap(videoThumbnail);
        } else {
          appIcon.setImageResource(2130837728);
        }
      } else if (item.type == 5) {
        appIcon.setImageResource(2130837935);
      } else if (item.type == 2
          || item.type == 4) {
        // For types 2 and 4, useFixedIcon skips the package lookup altogether.
        if (item.useFixedIcon) {
          appIcon.setImageResource(2130837646);
        } else {
          Drawable pkgicon = getPackageIcon(item.packageName);
          if (pkgicon != null) {
            appIcon.setImageDrawable(pkgicon);
          } else {
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
          }
        }
      } else if (item.type == 26) {
        Drawable pkgicon = getPackageIcon(item.packageName);
        if (pkgicon != null) {
          appIcon.setImageDrawable(pkgicon);
        } else {
          appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
      } else {
        if (item.icon != null) {
          appIcon.setImageBitmap(item.icon);
        } else {
          appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
      }
    }
    TextView applabel = (TextView) view.findViewById(2131558835);
    String mLabel = node.getContent().label;
    applabel.setText(mLabel);
    TextView junksize = (TextView) view
        .findViewById(2131559046);
    // The second line shows the advice text chosen by the item's adviceType.
    junksize.setText(node.getContent().getAdvice(context, node.getContent().adviceType));
    TextView border = (TextView) view.findViewById(2131559047);
    border.setVisibility(View.GONE);
    CheckBox checkBox1 = (CheckBox) view.findViewById(2131559049);
    checkBox1.setVisibility(View.GONE);
    return view;
  }

  public void remove(int pos) {
    this.items.remove(pos);
  }
  /**
   * With state true only nodes of type 4 are dropped, through the iterator so the list is not
   * changed under the loop; with false the whole copy is cleared. Neither case notifies the list
   * view.
   */
  public void removeall(boolean state) {
    if(state){
    for (Iterator<ContentNode<ClearItem>> iterator = items.iterator(); iterator.hasNext(); ) {
      ContentNode<ClearItem> node = iterator.next();
      if (node.getContent().type == 4) {
          iterator.remove();
      }
  }
  }else{
    this.items.clear();
  }
  }
}
