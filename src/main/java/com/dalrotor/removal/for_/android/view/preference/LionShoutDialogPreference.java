/*
 * A preference that lets the user pick one or several entries from arrays given in XML, in a
 * dialog, and stores the choice as a string. A click opens ChoiceDialog or MultiChoiceDialog
 * depending on choiceMode. On dismissal, onDismiss maps the checked indexes to entryValues and
 * passes the result to setValue. setValue persists it, notifies the change listener and, in single
 * mode, refreshes the summary from entries. entries and entryValues are indexed in parallel, and
 * multi-choice values are stored joined by commas.
 */
package com.dalrotor.removal.for_.android.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalrotor.removal.for_.android.R;

import java.util.ArrayList;
import java.util.List;

public class LionShoutDialogPreference extends Preference implements
		DialogInterface.OnDismissListener {

	private CharSequence[] entries;
	private CharSequence[] entryDetails;
	private CharSequence[] entryValues;

	/**
	 * 0 is single choice and 1 is multi choice; showDialog throws for any other value.
	 */
	private int choiceMode = 0;
	private String title = null;

	private Dialog dialog;

	private String value = null;
	/**
	 * Makes the first setValue persist even when the value equals the current one.
	 */
	private boolean valueSet;

	private int summaryFormatResId = 0;

	private Context context;

	{
		// Runs after the superclass constructor and before readAttributes, resetting each field to
		// its default.
		choiceMode = 0;
		title = null;
		entries = null;
		entryDetails = null;
		value = null;
		entryValues = null;
		summaryFormatResId = 0;
	}

	public LionShoutDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(attrs);
	}

	public LionShoutDialogPreference(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	private int getValueIndex() {
		return findIndexOfValue(this.value);
	}

	/**
	 * Without attributes, every field keeps its default, so entryValues stays null and no value
	 * can be found.
	 */
	private void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.LionShoutDialogPreference);
			// These indices follow the attribute order of R.styleable.LionShoutDialogPreference,
			// which the theme preference reads too.
			choiceMode = a.getInt(0, 0);
			entries = a.getTextArray(1);
			entryDetails = a.getTextArray(2);
			title = a.getString(3);
			entryValues = a.getTextArray(4);
			summaryFormatResId = a.getResourceId(5, 0);
			a.recycle();
		}
	}

	/**
	 * Splits a stored multi value, e.g. "b,c" with entryValues {a,b,c} gives [1, 2]. An unknown
	 * part gives -1, and a null value gives an empty list.
	 */
	private List<Integer> getValueIndexes() {
		List<Integer> ret = new ArrayList<Integer>();
		if (this.value != null) {
			for (String choice : this.value.split(",")) {
				ret.add(findIndexOfValue(choice));
			}
		}
		return ret;
	}

	public int findIndexOfValue(String value) {
		if (value != null && this.entryValues != null) {
			// Searches from the end, so a value that appears twice resolves to the later index; a
			// null value or array gives -1.
			for (int i = this.entryValues.length - 1; i >= 0; i--) {
				if (this.entryValues[i].equals(value)) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	protected void onClick() {
		// Prevents a second dialog from opening while one is already showing.
		if (this.dialog == null || !this.dialog.isShowing()) {
			showDialog(null);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (choiceMode == 0) {// single choice
			int which = ((ChoiceDialog) dialog).getCheckedIndex();
			// With nothing checked, the first entry is stored.
			if (which == -1)
				which = 0;
			setValue(this.entryValues[which].toString());
		} else {// multi choice
			@SuppressWarnings("unchecked")
			List<Integer> indexes = ((MultiChoiceDialog) dialog)
					.getCheckedIndexes();
			// Joins the checked values in the order the dialog returns them, e.g. indexes [0, 2]
			// of {a,b,c} give "a,c". No checked index gives an empty string.
			String sb = "";
			for (int i = 0; i < indexes.size(); i++) {
				sb += this.entryValues[indexes.get(i)].toString();
				if (i < indexes.size() - 1) {
					sb += ",";
				}
			}
			setValue(sb);
		}
		// Cleared so the next click builds a new dialog.
		this.dialog = null;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue,
			Object defaultValue) {
		// When restoring, the current value is the fallback if nothing is persisted.
		setValue(restoreValue ? getPersistedString(this.value)
				: (String) defaultValue);
	}

	/**
	 * Replaces only the shown labels; entryValues and the stored value stay as they are, so the
	 * new array must keep the same order.
	 */
	public void setSummary1_array(CharSequence[] protection_choice) {
		this.entries = protection_choice;
	}

	public void setValue(String value) {
		final boolean changed = !TextUtils.equals(this.value,
				value);
		// Persists on a change or on the first call. The listener is told only on a change, and
		// its return value is ignored, so it cannot veto.
		if (changed || !valueSet) {
			this.value = value;
			valueSet = true;
			persistString(value);
			if (changed) {
				OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
				if (listener != null) {
					listener.onPreferenceChange(this, value);
				}
			}
		}

		// A summary is shown only in single mode and is cleared when the value is not in
		// entryValues. With a format resource, the entry label fills its placeholder.
		if (choiceMode == 0) {
			int index = findIndexOfValue(value);
			if (index == -1) {
				setSummary(null);
			} else if (summaryFormatResId == 0) {
				setSummary(entries[index]);
			} else {
				setSummary(getContext().getString(summaryFormatResId,
						entries[index]));
			}
		}
	}

	protected void showDialog(Bundle state) {
		// The context must be an Activity, otherwise this cast throws.
		final Activity context = (Activity) this.getContext();
		if (choiceMode == 0) {
			dialog = new ChoiceDialog(context, entries, entryDetails,
					getValueIndex(), title);
		} else if (choiceMode == 1) {
			dialog = new MultiChoiceDialog(context, entries, entryDetails,
					getValueIndexes(), title);
		} else {
			throw new RuntimeException("Choice mode is invalid.");
		}
		dialog.setOnDismissListener(this);
		// Showing is skipped when the activity is finishing, and failures in show are only
		// printed.
		if (!context.isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same summary logic as the end of setValue, without touching the value.
	 */
	public void updateSummary() {
		if (choiceMode == 0) {
			int index = findIndexOfValue(value);
			if (index == -1) {
				setSummary(null);
			} else if (summaryFormatResId == 0) {
				setSummary(entries[index]);
			} else {
				setSummary(getContext().getString(summaryFormatResId,
						entries[index]));
			}
		}
	}
}
