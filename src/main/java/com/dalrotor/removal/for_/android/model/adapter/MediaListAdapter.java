/*
 * Lists media and file entries held in ContentNode wrappers, one row per AppEntry. Each row shows
 * an icon picked by fileKind, the name, a "From source | kind" line, a formatted size and a
 * selection marker. Picture icons are loaded from the file through AQuery, and APK icons are
 * extracted once and cached on the entry. The other kinds use fixed drawables.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.androidquery.AQuery;
import com.dalrotor.removal.for_.android.model.bean.AppEntry;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

import java.io.File;
import java.util.List;

public class MediaListAdapter extends BaseAdapter {

  private Context context;
  private List<ContentNode<AppEntry>> items;

  public MediaListAdapter(Context context, List<ContentNode<AppEntry>> items) {
    this.context = context;
    this.items = items;
  }

  /**
   * Maps kinds 0 to 4 to the labels used in the info line; any other kind yields an empty string,
   * giving a line such as "From X | ".
   */
  private String getTypeLabel(int type) {
    String label = "";
    switch (type) {
    case 0:
      label = "Picture";
      break;
    case 1:
      label = "APK";
      break;
    case 2:
      label = "Document";
      break;
    case 3:
      label = "Audio";
      break;
    case 4:
      label = "Video";
      break;
    }
    return label;
  }

  @Override
  public int getCount() {
    // A null list counts as empty instead of failing.
    return (items != null) ? items.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Positions at or past the end give null rather than throwing.
    return (items != null && items.size() > position) ? items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ContentNode<AppEntry> node = (ContentNode<AppEntry>) getItem(position);
    AppEntry entry = node.getContent();
    View view = null;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(2130903224, null);
    }
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(2130903224, null);
    } else {
      view = convertView;
    }
    ImageView appIcon = (ImageView) view.findViewById(2131559038);
    // Kind 1 extracts the icon from the file at entry.path on first display and stores it on the
    // entry, so rebinding does not parse the archive again. A null result is tried again on the
    // next bind.
    if (entry.fileKind == 1) {
      if (entry.icon == null) {
        Drawable drawable = ViewUtils.getApkIcon(context, entry.path);
        entry.icon = drawable;
      }
      if (entry.icon != null) {
        appIcon.setImageDrawable(entry.icon);
      } else {
        appIcon.setImageResource(R.drawable.common_signin_btn_text_dark);
      }
    } else if (entry.fileKind == 3) {
      appIcon.setImageResource(2130837532);
    } else if (entry.fileKind == 4) {
      appIcon.setImageResource(2130837993);
    } else if (entry.fileKind == 2) {
      appIcon.setImageResource(2130837708);
    } else if (entry.fileKind == 0) {
      // Kind 0 decodes the image file scaled toward a 40dp width. Any Throwable, including running
      // out of memory, is caught so that one bad file does not crash the list.
      AQuery self = new AQuery(view);
      try {
        self.id(2131559038).image(new File(entry.path), ViewUtils.dpToPx(context, 40));
      } catch (Throwable e) {
        e.printStackTrace();
      }
    } else {
      appIcon.setImageResource(2130837719);
    }
    TextView appName = (TextView) view.findViewById(2131559039);
    appName.setText(entry.name);
    // For source "Downloads" and an audio entry this reads "From Downloads | Audio".
    String msg = "From " + entry.source + " | " + getTypeLabel(entry.fileKind);
    TextView app_switch = (TextView) view.findViewById(2131559041);
    app_switch.setText(msg);
    TextView appSize = (TextView) view.findViewById(2131559341);
    appSize.setText(SizeFormatter.valueToDiskSize(node.getContent().size));
    TextView backup = (TextView) view.findViewById(2131558729);
    // The marker's background switches with the entry's selected flag on every bind, so a recycled
    // row never keeps the previous entry's state.
    if (entry.selected) {
      backup.setBackgroundResource(2130837638);
    } else {
      backup.setBackgroundResource(2130837983);
    }
    return view;
  }

  /**
   * Removes from the same list given to the constructor, without notifying the list view.
   */
  public void remove(int pos) {
    this.items.remove(pos);
  }
}
