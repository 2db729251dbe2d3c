/*
 * Shows a titled list in which one row is marked as chosen, and reports the tapped position. The
 * constructor copies the item and description arrays into new lists and records the starting
 * position. onCreate builds a SingleChoiceAdapter that shares those lists. A tap stores the
 * position in both the dialog and the adapter, redraws the rows, calls the ChoiceDialogListener if
 * one is set, and closes the dialog; getCheckedIndex returns the same position afterwards.
 */
package com.dalrotor.removal.for_.android.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class ChoiceDialog extends Dialog {

	private Context context;
	private List<CharSequence> items;
	private List<CharSequence> descriptions;
	private SingleChoiceAdapter adapter;
	private String title;
	private ViewHelper helper;

	/**
	 * Starts at the constructor value and is replaced by each tapped position; it is not
	 * range-checked, so a value outside the item range marks no row.
	 */
	private int selectedIndex;
	public static boolean isShowing = false;
	private ApplicationEx app;

	public interface ChoiceDialogListener {
		public void changePW(int selectedIndex);
	}

	private ChoiceDialogListener listener;

	/**
	 * items must be non-null, because iterating a null array throws NullPointerException; a null
	 * descriptions array yields an empty list, so every row hides its description.
	 */
	public ChoiceDialog(Context context,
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
		adapter = new SingleChoiceAdapter(context, items, descriptions, selectedIndex);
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
			// The listener is optional; without one, the choice can only be read through
			// getCheckedIndex.
			if (listener != null) {
				listener.changePW(position);
			}
			dismiss();
		}
	};

	/**
	 * Binds each row to its item text, its optional description and a ring icon that marks the
	 * single selected position.
	 */
	public static class SingleChoiceAdapter extends BaseAdapter {

		private Context context;
		private List<CharSequence> items;
		private List<CharSequence> descriptions;
		private int selectedIndex = 0;

		public SingleChoiceAdapter(Context context, List<CharSequence> items, List<CharSequence> descriptions, int selectedIndex) {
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
		 * getItem and getItemId return fixed values; the click handler relies only on position.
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
				view = inflater.inflate(R.layout.dialog_single_choice_item, null);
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
			ImageView indicatorButton = (ImageView) view.findViewById(R.id.dialog_multi_choice_item_indicator);
			// With selectedIndex 1 and three items, row 1 gets selected_ring and rows 0 and 2 get
			// ring_off.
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

	public void setListener(ChoiceDialogListener listener) {
		this.listener = listener;
	}

}
