/*
 * Shows a titled list of themes in which one row is marked as chosen, with an icon beside each
 * row. It follows the same steps as a single-choice dialog: the constructor copies the arrays into
 * new lists and records the starting position. onCreate builds an IconChoiceAdapter over those
 * lists. A tap stores the position, redraws the rows and closes the dialog. No listener is called,
 * so callers read the chosen position through getCheckedIndex. Icons are picked by row position
 * rather than by item text, so the item order must match the icon order.
 */
package com.dalrotor.removal.for_.android.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.ViewHelper;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeChoiceDialog extends Dialog {

	private Context context;
	private List<CharSequence> items;
	private List<CharSequence> descriptions;
	private IconChoiceAdapter adapter;
	private String title;
	private ViewHelper helper;

	/**
	 * Starts at the constructor value and is replaced by each tapped position; it is not
	 * range-checked, so an out-of-range value marks no row.
	 */
	private int selectedIndex;
	public static boolean isShowing = false;
	private ApplicationEx app;

	/**
	 * items must be non-null, because iterating a null array throws NullPointerException; a null
	 * descriptions array yields an empty list, so every row hides its description.
	 */
	public ThemeChoiceDialog(Context context,
			CharSequence[] items,
			CharSequence[] descriptions,
			int selectedIndex,
			String title) {
		super(context, R.style.AlertDialogCustom);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.items = new ArrayList<CharSequence>();
		for (CharSequence item : items) {
			this.items.add(item);
		}
		this.descriptions = new ArrayList<CharSequence>();
		if (descriptions != null) {
			for (CharSequence item : descriptions) {
				this.descriptions.add(item);
			}
		}
		this.title = title;
		this.selectedIndex = selectedIndex;

		// If context is not an Activity, the cast throws ClassCastException, which is caught and
		// printed, and app stays null.
		try {
			app = (ApplicationEx)((Activity) context).getApplication();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCheckedIndex() {
		return selectedIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ViewHelper();
		setContentView(R.layout.multi_choice_dialog);
		ListView singleDialogList = (ListView) findViewById(R.id.multi_dialog_list);
		// Runs when the dialog is first created, so the adapter starts from whatever selectedIndex
		// holds at that moment.
		adapter = new IconChoiceAdapter(context, items, descriptions, selectedIndex);
		singleDialogList.setAdapter(adapter);
		TextView textViewTitle = (TextView) findViewById(R.id.multi_choice_title);
		textViewTitle.setText(title);
		singleDialogList.setOnItemClickListener(itemClickListener);
		helper.setListViewHeightBasedOnChildrenNumber(singleDialogList, 8);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's own copy of the index must be updated too, because getView reads only
			// that copy.
			selectedIndex = position;
			adapter.setCheckedIndex(selectedIndex);
			adapter.notifyDataSetChanged();
			String locale = context.getResources().getConfiguration().locale.getLanguage();
			String current = items.get(position).toString();
			dismiss();
		}
	};

	/**
	 * Binds each row to its text, its optional description, a theme icon chosen by position and a
	 * ring that marks the single selected position.
	 */
	public static class IconChoiceAdapter extends BaseAdapter {

		private Context context;
		private List<CharSequence> items;
		private List<CharSequence> descriptions;
		private int selectedIndex = 0;

		public IconChoiceAdapter(Context context, List<CharSequence> items, List<CharSequence> descriptions, int selectedIndex) {
			this.context = context;
			this.items = items;
			this.descriptions = descriptions;
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		/**
		 * getItem and getItemId return fixed values; the click handler uses only position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CharSequence itemDisplay = null;
			// Positions past the end of either list leave the text null, which hides that text
			// view.
			if (this.items != null && this.items.size() > position)
				itemDisplay = this.items.get(position);
			CharSequence descriptionDisplay = null;
			if (this.descriptions != null && this.descriptions.size() > position)
				descriptionDisplay = this.descriptions.get(position);

			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				// Inflates dialog_icon_choice_item rather than the plain choice row, because only
				// this layout is used for the icon view.
				view = inflater.inflate(R.layout.dialog_icon_choice_item, null);
			}
			TextView itemText = (TextView) view.findViewById(R.id.dialog_multi_choice_item_text);
			if (itemDisplay == null) {
				itemText.setVisibility(View.GONE);
			} else {
				itemText.setText(itemDisplay);
			}
			TextView descriptionText = (TextView) view.findViewById(R.id.dialog_multi_choice_item_description);
			if (descriptionDisplay == null) {
				descriptionText.setVisibility(View.GONE);
			} else {
				descriptionText.setText(descriptionDisplay);
				// Set back to VISIBLE because a recycled row may arrive with the description
				// hidden.
				descriptionText.setVisibility(View.VISIBLE);
			}

			ImageView iconImage = (ImageView) view.findViewById(R.id.dialog_multi_choice_item_icon);

			// The icon is set on every bind, because a recycled row still carries the previous
			// row's icon. Positions 0 to 5 map to blue, custom, black, gray, orange and yellow,
			// and any later position falls back to the custom icon, so position 7 shows the same
			// icon as position 1.
			switch(position) {

			case 0:
				Drawable theme_blue = context.getResources().getDrawable(R.drawable.icon_theme_blue);
				iconImage.setBackgroundDrawable(theme_blue);
				break;

			case 1:
				Drawable theme_custom = context.getResources().getDrawable(R.drawable.icon_theme_custom);
				iconImage.setBackgroundDrawable(theme_custom);
				break;

			case 2:
				Drawable theme_black = context.getResources().getDrawable(R.drawable.icon_theme_black);
				iconImage.setBackgroundDrawable(theme_black);
				break;

			case 3:
				Drawable theme_gray = context.getResources().getDrawable(R.drawable.icon_theme_gray);
				iconImage.setBackgroundDrawable(theme_gray);
				break;

			case 4:
				Drawable theme_orange = context.getResources().getDrawable(R.drawable.icon_theme_orange);
				iconImage.setBackgroundDrawable(theme_orange);
				break;

			case 5:
				Drawable theme_yellow = context.getResources().getDrawable(R.drawable.icon_theme_yellow);
				iconImage.setBackgroundDrawable(theme_yellow);
				break;

			default:
				Drawable theme_default = context.getResources().getDrawable(R.drawable.icon_theme_custom);
				iconImage.setBackgroundDrawable(theme_default);
			}

			ImageView indicatorButton = (ImageView) view.findViewById(R.id.dialog_multi_choice_item_indicator);
			// With selectedIndex 2, only the black-theme row at position 2 gets selected_ring.
			if (position == selectedIndex) {
				indicatorButton.setImageResource(R.drawable.selected_ring);
			} else {
				indicatorButton.setImageResource(R.drawable.ring_off);
			}
			return view;
		}

		/**
		 * Does not redraw; the caller must call notifyDataSetChanged, as the click handler does.
		 */
		public void setCheckedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

	}
}
