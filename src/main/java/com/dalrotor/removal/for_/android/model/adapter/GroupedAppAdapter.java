/*
 * Binds AppSection groups, each a SectionHeader with ContentNode<AppInfo2> children, to a
 * PinnedHeaderListView through SectionedListAdapter2, with position -1 meaning the section header
 * throughout. Header and child rows carry section and position tags, so row clicks go to the
 * list's ItemClickListener and checkbox clicks go to the CheckChangedListener. check and uncheck
 * keep header and child check flags consistent. getSelectedItems and getSelectedSize read the
 * selection back from the nodes' flags. Rows whose AppInfo2 has itemType 1 are drawn as status
 * rows without size or checkbox.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.PackageHelper;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.holder.AppSection;
import com.dalrotor.removal.for_.android.model.holder.ChildItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.SectionHeader;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupedAppAdapter extends SectionedListAdapter2 {
	/**
	 * Called from both child and header checkboxes; position is -1 for a header, and checked is
	 * the checkbox state after the click.
	 */
	public static interface CheckChangedListener {
		public void onCheckChanged(View viewHolder, GroupedAppAdapter adapter, int section, int position, boolean checked);
	}

	private CheckChangedListener checkChangedListener;
	private List<AppSection> sections;
	private Context context;
	private PackageHelper iconLoader;
	private int mode = 0;
	private SettingListener settingListener;
	/**
	 * A value of -1 means not yet captured; the first bound row's subtitle size in pixels is
	 * stored and reapplied to later rows.
	 */
	private float subnameTextSize = -1;

	public GroupedAppAdapter(Context context, List<AppSection> sections) {
		this(context, sections, 0);
	}

	public GroupedAppAdapter(Context context, List<AppSection> sections, int mode) {
		this.sections = sections;
		this.context = context;
		iconLoader = new PackageHelper(context);
		this.mode = mode;
	}

	/**
	 * Checking a child sets the section flag only when all children are checked; for example, with
	 * three children, two already checked, checking the third checks the header. Position -1
	 * checks the header and every child.
	 */
	public void check(int section, int position) {
		AppSection sps = (AppSection) getItem(section, -1);
		if (position != -1) {
			((ContentNode) getItem(section, position)).setCheckStatus(true);
			boolean allItemsChecked = true;
			for (ContentNode<AppInfo2> w : sps.items) {
				if (!w.isCheckStatus()) {
					allItemsChecked = false;
					break;
				}
			}
			sps.setCheckStatus(allItemsChecked);
		} else {
			sps.setCheckStatus(true);
			for (ContentNode<AppInfo2> w : sps.items) {
				w.setCheckStatus(true);
			}
		}
	}

	@Override
	public int getClickSubViewResId() {
		return R.id.header_check;
	}

	public List<AppSection> getContents() {
		return sections;
	}

	@Override
	public int getCountForSection(int section) {

		return sections.get(section).getItems().size();
	}

	/**
	 * Position -1 returns the AppSection itself rather than one of its children.
	 */
	@Override
	public Object getItem(int section, int position) {
		if (position == -1) {
			return sections.get(section);
		} else {
			return sections.get(section).getItems().get(position);
		}
	}

	@Override
	public long getItemId(int section, int position) {

		return 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		final ChildItem child = (ChildItem) getItem(section, position);
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.app_list_item, null);
		}

		final AppInfo2 app = child.getContent();
		// Tags each row with section and position so the shared click handler can read them when
		// the row is clicked.
		convertView.setTag(new int[] { section, position });
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] sp = (int[]) v.getTag();
				PinnedHeaderListView listView = getListView();
				PinnedHeaderListView.ItemClickListener listener = (PinnedHeaderListView.ItemClickListener) listView.getOnItemClickListener();
				if (listener != null) {
					listener.onItemClick(listView, null, sp[0], sp[1], 0);
				}
			}
		});
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		if (app == null) {
			icon.setImageResource(android.R.drawable.sym_def_app_icon);
		} else if (app.itemType == 1) {
			icon.setImageDrawable(app.getPro_icon());
		} else {
			Drawable drawable = app.getPro_icon();
			if (drawable != null) {
				icon.setImageDrawable(drawable);
			} else {
				icon.setImageResource(android.R.drawable.sym_def_app_icon);
			}
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(app == null ? "" : app.getName());

		TextView subname = (TextView) convertView.findViewById(R.id.sub_name);
		// itemType 1 rows switch the subtitle to 12dip, so the captured pixel size is restored on
		// every bind to undo that on recycled views.
		if (subnameTextSize < 0) {
			subnameTextSize = subname.getTextSize();
		}
		subname.setTextSize(TypedValue.COMPLEX_UNIT_PX, subnameTextSize);
		if (app == null) {
			subname.setText("");
		} else if (app.itemType == 1) {
			String text = "";
			if (app.actionReceivers != null) {
				// Counts as bootable only if the map holds a non-null, non-empty entry for
				// ACTION_BOOT_COMPLETED.
				boolean receiveBootCompleted = app.actionReceivers.containsKey(Intent.ACTION_BOOT_COMPLETED) && app.actionReceivers.get(Intent.ACTION_BOOT_COMPLETED) != null
						&& app.actionReceivers.get(Intent.ACTION_BOOT_COMPLETED).size() > 0;
				String receiveBootCompletedString = "";
				if (receiveBootCompleted) {
					receiveBootCompletedString = context.getString(R.string.can_start_automatically);
				}
				String introText = "";
				// With a boot receiver the text reads "<can start automatically>, <can be easily
				// restarted>"; without one it is just the second string.
				if (!TextUtils.isEmpty(receiveBootCompletedString)) {
					introText = receiveBootCompletedString + ", " + context.getString(R.string.can_be_easily_restarted);
				} else {
					introText = receiveBootCompletedString + context.getString(R.string.can_be_easily_restarted);
				}
				text = introText;
			}

			subname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			subname.setText(text);
		} else if (app.isBackuped()) {
			// Produces "[<saved>] <version> <name>" for backed-up apps, and the same without the
			// bracketed prefix otherwise.
			subname.setText(
					String.format("[%s] %s %s", context.getString(R.string.saved_xx), context.getString(R.string.version), app.getCurrentVerName()));
		} else {
			subname.setText(String.format("%s %s", context.getString(R.string.version), app.getCurrentVerName()));
		}

		TextView size = (TextView) convertView.findViewById(R.id.size);

		// Status rows hide size and checkbox and replace the subtitle with the running-mode text.
		if (app != null && app.itemType == 1) {
			convertView.findViewById(R.id.size).setVisibility(View.GONE);
			convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);

			if (app.normalMode) {
				subname.setText(R.string.normal_mode_is_running);
			} else {
				subname.setText(R.string.strong_mode_is_running);
			}

			subname.setTag(position);
			subname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (settingListener != null) {
						settingListener.onSetting(child);
					}
				}
			});
		} else {
			// Visibility and subtitle clickability are restored because a recycled view may come
			// from a status row.
			size.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
			subname.setOnClickListener(null);
			subname.setClickable(false);
			size.setText(app == null ? "" : SizeFormatter.valueToDiskSize(app.getApkSize()));
		}

		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		checkBox.setTag(new int[] { section, position });
		if (child.checkStatus) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		// The listener gets the state after the click toggled it; checkChangedListener is called
		// without a null check, so it must be set before any checkbox is clicked.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				int[] p = (int[]) v.getTag();
				checkChangedListener.onCheckChanged(v, GroupedAppAdapter.this, p[0], p[1], checkBox.isChecked());
			}
		});

		return convertView;
	}

	@Override
	public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
		// Returns the subViewClickListener held by the superclass.
		return subViewClickListener;
	}

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
		AppSection s = (AppSection) getItem(section, -1);

		final SectionHeader sectionHeader = s.getContent();
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.app_category_item, null);
		}
		// Headers tag only the section index, which is passed to onSectionClick.
		convertView.setTag(Integer.valueOf(section));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PinnedHeaderListView listView = getListView();
				PinnedHeaderListView.ItemClickListener listener = (PinnedHeaderListView.ItemClickListener) listView.getOnItemClickListener();
				if (listener != null) {
					int sp = (Integer) v.getTag();
					listener.onSectionClick(listView, null, sp, 0);
				}
			}
		});
		ImageView icon = (ImageView) convertView.findViewById(R.id.header_icon);
		icon.setImageResource(sectionHeader.iconRes);
		TextView name = (TextView) convertView.findViewById(R.id.header_title);
		name.setText(sectionHeader.titleRes);

		// Non-zero header types hide the size as INVISIBLE, keeping its space, and remove the
		// checkbox as GONE.
		if (sectionHeader.type != 0) {
			convertView.findViewById(R.id.header_size).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.header_check).setVisibility(View.GONE);
		} else {
			TextView size = (TextView) convertView.findViewById(R.id.header_size);
			size.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.header_check).setVisibility(View.VISIBLE);
			// Shows the item count, " APKs", a tab, then the formatted total size.
			size.setText(String.valueOf(sectionHeader.itemCount) + " APKs" + " \t" + SizeFormatter.valueToDiskSize(sectionHeader.totalSize));
		}
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.header_check);
		// A -1 position tag marks the header checkbox, so the same CheckChangedListener path
		// handles section-wide checks.
		checkBox.setTag(new int[] { section, -1 });
		if (s.checkStatus) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				int[] p = (int[]) v.getTag();
				checkChangedListener.onCheckChanged(v, GroupedAppAdapter.this, p[0], p[1], checkBox.isChecked());
			}
		});
		return convertView;
	}

	/**
	 * Collects checked children from every section, in section and item order.
	 */
	public List<ContentNode<AppInfo2>> getSelectedItems() {
		List<ContentNode<AppInfo2>> l = new ArrayList<ContentNode<AppInfo2>>();
		for (AppSection s : sections) {
			for (ContentNode<AppInfo2> w : s.getItems()) {
				if (w.isCheckStatus()) {
					l.add(w);
				}
			}
		}
		return l;
	}

	public long getSelectedSize() {
		long ret = 0;
		for (AppSection s : sections) {
			ret += s.getSelectedSize();
		}
		return ret;
	}

	/**
	 * Returns true for a null or empty section list, and also when every section has no items.
	 */
	public boolean isNull() {
		if ((sections == null) || (sections.size() == 0))
			return true;
		for (AppSection section : sections) {
			if (section.items.size() > 0) {
				return false;
			}
		}
		return true;
	}

	public void removeByPath(String path) {
		for (AppSection s : sections) {
			s.removeByPath(path);
		}
	}

	/**
	 * After removing the item, empty sections are dropped, so the indexes of later sections shift
	 * down and tags on old views no longer match.
	 */
	public void removeItem(ContentNode<AppInfo2> item) {
		for (AppSection s : sections) {
			if (s.contain(item)) {
				s.remove(item);
			}
		}
		try {
			Iterator<AppSection> it = sections.iterator();
			while (it.hasNext()) {
				AppSection section = it.next();
				if (section.getItems().size() == 0) {
					it.remove();
				}
			}
		} catch (Exception e) {
		}

	}

	public void setOnCheckChangedListener(CheckChangedListener listener) {
		checkChangedListener = listener;
	}

	public static interface SettingListener {
		void onSetting(ContentNode<AppInfo2> contentNode);
	}

	/**
	 * Unchecking any child also unchecks its section, because a section is checked only when all
	 * its children are; position -1 clears the section and every child.
	 */
	public void uncheck(int section, int position) {
		AppSection s = (AppSection) getItem(section, -1);
		if (position == -1) {
			s.setCheckStatus(false);
			for (ContentNode<AppInfo2> w : s.items) {
				w.setCheckStatus(false);
			}
		} else {
			((ContentNode<?>) getItem(section, position)).setCheckStatus(false);
			s.setCheckStatus(false);
		}
	}
}
