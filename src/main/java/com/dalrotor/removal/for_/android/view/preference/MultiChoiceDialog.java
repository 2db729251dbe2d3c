/*
 * Shows a titled list of rows, each with a checkbox that a tap turns on or off, and lets the
 * caller read which rows are checked. The constructor turns the list of checked indexes into one
 * Boolean per item. The dialog and its MultiChoiceAdapter share that same list, so a tap that
 * updates it through the adapter also changes the result of getCheckedIndexes. Tapping a row does
 * not close the dialog, so any number of rows can be changed.
 */
package com.dalrotor.removal.for_.android.view.preference;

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
import com.dalrotor.removal.for_.android.R;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDialog extends Dialog {

	private Context context;
	private List<CharSequence> items;
	private List<CharSequence> descriptions;
	private List<Boolean> checkedStates;
	private MultiChoiceAdapter adapter;
	private String title;
	private ViewHelper helper;
	

	/**
	 * items and itemChecked must be non-null, and a null descriptions array becomes an empty list.
	 * Indexes in itemChecked that lie outside the item range are ignored.
	 */
	public MultiChoiceDialog(Context context, CharSequence[] items, CharSequence[] descriptions, List<Integer> itemChecked, String title) {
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
		this.checkedStates = new ArrayList<Boolean>();
		// contains(i) autoboxes i to Integer, so it matches Integer entries. Example: 4 items with
		// itemChecked [0, 2] give [true, false, true, false].
		for (int i = 0; i < this.items.size(); i++) {
			if (itemChecked.contains(i))
				this.checkedStates.add(true);
			else
				this.checkedStates.add(false);
		}
		this.title = title;
	}

	/**
	 * Rebuilds the index list from the shared flags on each call; with the flags [true, false,
	 * true, false] it returns [0, 2].
	 */
	public List<Integer> getCheckedIndexes() {
		List<Integer> ret = new ArrayList<Integer>();
		for	(int i = 0; i < this.checkedStates.size(); i++) {
			if (this.checkedStates.get(i))
				ret.add(i);
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ViewHelper();
		setContentView(R.layout.multi_choice_dialog);
		ListView multiDialogList = (ListView) findViewById(R.id.multi_dialog_list);
		// The adapter gets the dialog's own checkedStates list rather than a copy, so both see
		// every change.
		adapter = new MultiChoiceAdapter(context, items, descriptions, checkedStates);
		multiDialogList.setAdapter(adapter);
		TextView textViewTitle = (TextView) findViewById(R.id.multi_choice_title);
		textViewTitle.setText(title);
		multiDialogList.setOnItemClickListener(itemClickListener);
		helper.setListViewHeightBasedOnChildrenNumber(multiDialogList, 8);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Flips the tapped row's flag, then redraws so its checkbox image follows.
			if (adapter.getCheckedStatus(position))
				adapter.uncheck(position);
			else 
				adapter.check(position);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Binds each row to its text, its optional description and a checkbox image taken from the
	 * shared checkedStates flags.
	 */
	public static class MultiChoiceAdapter extends BaseAdapter {

		private Context context;
		private List<CharSequence> items;
		private List<CharSequence> descriptions;
		private List<Boolean> checkedStates;

		public MultiChoiceAdapter(Context context, List<CharSequence> items, List<CharSequence> descriptions, List<Boolean> checkedStates) {
			this.context = context;
			this.items = items;
			this.descriptions = descriptions;
			this.checkedStates = checkedStates;
		}

		/**
		 * Writes into the list shared with the dialog; position must be within the item range, or
		 * set throws IndexOutOfBoundsException.
		 */
		public void check(int position) {
			this.checkedStates.set(position, true);
		}

		public boolean getCheckedStatus(int position) {
			return this.checkedStates.get(position);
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
			if (this.items != null && this.items.size() > position)
				itemDisplay = this.items.get(position);
			CharSequence descriptionDisplay = null;
			if (this.descriptions != null && this.descriptions.size() > position)
				descriptionDisplay = this.descriptions.get(position);
			boolean checkStatus = false;
			// A position without a flag is drawn unchecked.
			if (this.checkedStates != null && this.checkedStates.size() > position)
				checkStatus = this.checkedStates.get(position);
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.dialog_multi_choice_item, null);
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
			if (checkStatus) {
				indicatorButton.setImageResource(R.drawable.android_checkbox_multichoice_selected);
			} else {
				indicatorButton.setImageResource(R.drawable.android_checkbox_multichoice_unchecked);
			}
			return view;
		}

		public void uncheck(int position) {
			this.checkedStates.set(position, false);
		}

	}

}
