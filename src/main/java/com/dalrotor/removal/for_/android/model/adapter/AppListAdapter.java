/*
 * Binds a list of AppInfo2 to app_list_item rows showing an icon, a name (plain or HTML), a
 * subtitle, a size and a checkbox. Checkbox changes are written straight into each AppInfo2, so
 * getSelectedList reads the selection from the model, not from views. Row clicks are forwarded to
 * the ListView's own OnItemClickListener with the row position. addItem, removeItemByPkgName and
 * the setters change state without notifying the list, while notifyItemChanged rebinds one visible
 * row in place.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.ViewUtils;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ImageLoader;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.fentedex.util.DateUtils;

/**
 * Flat list of apps. Each row shows the size, a subtitle chosen by sortType, and a checkbox that
 * mirrors AppInfo2's checked flag.
 */
public class AppListAdapter extends BaseAdapter {

	private List<AppInfo2> contents;
	private Context context;
	/**
	 * Subtitle mode read in getView: 1 hides the subtitle, 4 shows consumption, and any other
	 * value shows the last-update date.
	 */
	private int sortType = 1;
	/**
	 * When true, getView renders app.htmlName through Html.fromHtml instead of getName(); it is
	 * set only by setContents.
	 */
	private boolean useHtml;
	/**
	 * Row clicks call this ListView's OnItemClickListener without a null check, so that listener
	 * must be set before rows are tapped.
	 */
	private ListView listView;
	private boolean hideSize;

	public AppListAdapter(Context cxt, List<AppInfo2> contents, ListView listView) {
		this.context = cxt;
		this.contents = contents;
		this.listView = listView;
	}

	/**
	 * Rejects an item whose package name is already present and returns false; a true result still
	 * needs notifyDataSetChanged to appear.
	 */
	public boolean addItem(AppInfo2 item) {
		for (AppInfo2 c : contents) {
			if (c.getPkgName().equals(item.getPkgName())) {
				return false;
			}
		}
		contents.add(item);
		return true;
	}

	public List<AppInfo2> getContents() {
		return contents;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public AppInfo2 getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public List<AppInfo2> getSelectedList() {
		List<AppInfo2> selected = new ArrayList<AppInfo2>();
		for (AppInfo2 app : contents) {
			if (app.isChecked()) {
				selected.add(app);
			}
		}
		return selected;
	}

	/**
	 * Sums the sizes of every item, checked or not.
	 */
	public long getTotalSize() {
		long r = 0;
		for (AppInfo2 app : contents) {
			r += app.getSize();
		}
		return r;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo2 app = getItem(position);
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.app_list_item, null);
		}

		// Recycled views keep one shared click listener design, so the position is read from the
		// tag at click time rather than captured.
		convertView.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = (Integer) v.getTag();
				AdapterView.OnItemClickListener listener = listView.getOnItemClickListener();
				// The listener gets a null view and id 0; only the position is meaningful.
				listener.onItemClick(listView, null, i, 0);
			}
		});

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

		if (app == null) {
			icon.setImageResource(android.R.drawable.sym_def_app_icon);
		} else {
			// Requests a 40dp icon converted to pixels, with the system default app icon as
			// fallback.
			ImageLoader.getInstance().loadAppIcon(app.getPkgName(), ViewUtils.dpToPx(ApplicationEx.getInstance(), 40), android.R.drawable.sym_def_app_icon, icon);
		}

		TextView name = (TextView) convertView.findViewById(R.id.name);
		if (useHtml) {
			name.setText(Html.fromHtml(app.htmlName));
		} else {
			name.setText(app.getName());
		}
		TextView tvLastUpdateTime = ((TextView) convertView.findViewById(R.id.sub_name));
		if (sortType == 1) {
			tvLastUpdateTime.setVisibility(View.GONE);
		} else if (sortType == 4) {
			tvLastUpdateTime.setVisibility(View.VISIBLE);
			long consu = app.getAppConsumption();
			// Consumption above zero is shown as a disk size after the title; zero or negative
			// shows the no_data string instead.
			if (consu > 0) {
				tvLastUpdateTime.setText(context.getResources().getString(R.string.string_6g4g_title) + " " + SizeFormatter.valueToDiskSize(consu));
			} else {
				tvLastUpdateTime.setText(context.getResources().getString(R.string.string_6g4g_title) + " " + context.getResources().getString(R.string.no_data));
			}
		} else {
			String dateTime = DateUtils.getDateStringFromLong(app.getLastUpdateTime(), context);
			tvLastUpdateTime.setVisibility(View.VISIBLE);
			tvLastUpdateTime.setText(dateTime);
		}
		TextView size = (TextView) convertView.findViewById(R.id.size);
		if (hideSize) {
			size.setVisibility(View.GONE);
		} else {
			// A size of 0 is treated as not yet measured and shows the analysing placeholder.
			if (app.getSize() == 0) {
				size.setVisibility(View.VISIBLE);
				size.setText(R.string.analysing);
			} else {
				size.setVisibility(View.VISIBLE);
				size.setText(SizeFormatter.valueToDiskSize(app.getSize()));
			}
		}

		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		// The tag is updated before setChecked because a recycled checkbox still carries its
		// previous change listener; that listener reads this new tag, so it writes the checked
		// value back onto the same item it came from.
		checkBox.setTag(position);
		if (app.isChecked()) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int p = (Integer) buttonView.getTag();
				getItem(p).setChecked(isChecked);
			}
		});

		// Tapping the larger click area toggles both the checkbox and the model; the setChecked
		// call also fires the change listener, which writes the same value.
		View.OnClickListener checkBoxListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					app.setChecked(false);
				} else {
					checkBox.setChecked(true);
					app.setChecked(true);
				}
			}
		};
		// If the layout has no checkbox_click_btn, findViewById returns null and the exception is
		// ignored, leaving only the checkbox itself clickable.
		try {
			convertView.findViewById(R.id.checkbox_click_btn).setOnClickListener(checkBoxListener);
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Rebinds a row only if it is on screen, reusing its existing child view; for example, with
	 * first visible position 10, position 12 maps to child index 2.
	 */
	public void notifyItemChanged(ListView listView, int position) {
		int firstListItemPosition = listView.getFirstVisiblePosition();
		int lastListItemPosition = listView.getLastVisiblePosition();

		if (position >= firstListItemPosition && position <= lastListItemPosition) {
			View convertView = listView.getChildAt(position - firstListItemPosition);
			getView(position, convertView, listView);
		}
	}

	// expects "prefix:packageName"; returns the last removed item
	public AppInfo2 removeItemByPkgName(String key) {
		// Every entry with a matching package name is removed, not just the first; with a key like
		// "a:b:c" only "b" is compared.
		AppInfo2 removed = null;
		String[] parts = key.split(":");
		Iterator<AppInfo2> it = contents.iterator();
		for (; it.hasNext();) {
			AppInfo2 app = it.next();
			String pkgName = app.getPkgName();
			if (pkgName.equals(parts[1])) {
				it.remove();
				removed = app;
			}
		}

		return removed;
	}

	public void setHideSize(boolean hide) {
		hideSize = hide;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes the caller makes to
	 * that list show up here.
	 */
	public void setContents(List<AppInfo2> contents, boolean useHtml) {
		this.contents = contents;
		this.useHtml = useHtml;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
}
