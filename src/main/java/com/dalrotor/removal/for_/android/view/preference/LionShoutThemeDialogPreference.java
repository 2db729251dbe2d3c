/*
 * A single-choice preference for picking a theme, built like LionShoutDialogPreference but with
 * its own row layout and ThemeChoiceDialog. The row shows a name and a color swatch chosen by the
 * index of the stored value; onBindView looks up both views and fills them. A pick in the dialog
 * goes through onDismiss to setValue, which persists it, notifies the listener and sets the
 * summary. The name and color are refreshed only when the row is bound again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.SettingColorView;

import java.util.List;

public class LionShoutThemeDialogPreference extends Preference implements
		DialogInterface.OnDismissListener {

	private CharSequence[] entries;
	private CharSequence[] entryDetails;
	private CharSequence[] entryValues;

	/**
	 * Only 0 is accepted by showDialog; any other value throws on click.
	 */
	private int choiceMode = 0;
	private String title = null;

	private Dialog dialog;

	private String value = null;
	private boolean valueSet;

	private int summaryFormatResId = 0;

	private Context context;

	/**
	 * Null until onBindView runs; updateNameText and updateColor dereference them, so they must
	 * not be called earlier.
	 */
	private TextView nameView;
	private SettingColorView colorView;

	{
		choiceMode = 0;
		title = null;
		entries = null;
		entryDetails = null;
		value = null;
		entryValues = null;
		summaryFormatResId = 0;
	}

	public LionShoutThemeDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(attrs);
	}

	public LionShoutThemeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	private int getValueIndex() {
		return findIndexOfValue(this.value);
	}

	/**
	 * Reads the same styleable at the same indices as LionShoutDialogPreference, so both accept
	 * the same XML attributes.
	 */
	private void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.LionShoutDialogPreference);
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
	 * Searches from the end, so duplicates resolve to the later index; null input or a null array
	 * gives -1.
	 */
	public int findIndexOfValue(String value) {
		if (value != null && this.entryValues != null) {
			for (int i = this.entryValues.length - 1; i >= 0; i--) {
				if (this.entryValues[i].equals(value)) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		nameView = (TextView) view.findViewById(R.id.setting_item_name);
		// The swatch is looked up under this id and cast to SettingColorView, so the inflated
		// layout must hold that view type there.
		colorView = (SettingColorView) view.findViewById(R.id.navigationbar_item_title);

		updateNameText();
		updateColor();
	}

	@Override
	protected void onClick() {
		if (this.dialog == null || !this.dialog.isShowing()) {
			showDialog(null);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Inflates a layout given by a raw resource id using the constructor's context, without
		// attaching it to parent.
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(2130903416, parent, false);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (choiceMode == 0) {// single choice
			// With nothing checked, the first entry is used.
			int which = ((ThemeChoiceDialog) dialog).getCheckedIndex();
			if (which == -1)
				which = 0;
			setValue(this.entryValues[which].toString());
		} else {// multi choice
			@SuppressWarnings("unchecked")
			List<Integer> indexes = ((MultiChoiceDialog) dialog)
					.getCheckedIndexes();
			// Joins the checked values with commas, e.g. indexes [1, 3] give the second and fourth
			// values separated by one comma.
			String sb = "";
			for (int i = 0; i < indexes.size(); i++) {
				sb += this.entryValues[indexes.get(i)].toString();
				if (i < indexes.size() - 1) {
					sb += ",";
				}
			}
			setValue(sb);
		}
		// Cleared so the next click builds a fresh dialog.
		this.dialog = null;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the current value is the fallback if nothing is persisted.
		setValue(restoreValue ? getPersistedString(this.value)
				: (String) defaultValue);
	}

	public void setValue(String value) {
		final boolean changed = !TextUtils.equals(this.value, value);
		// Persists on a change or on the first call. The listener hears only changes, and its
		// return value is ignored.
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

		// Unknown values clear the summary; a format resource wraps the entry label.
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
		// Requires an Activity context for this cast.
		final Activity context = (Activity) this.getContext();
		if (choiceMode == 0) {
			dialog = new ThemeChoiceDialog(context, entries, entryDetails,
					getValueIndex(), title);
		} else {
			throw new RuntimeException("Choice mode is invalid.");
		}
		dialog.setOnDismissListener(this);
		// The dialog is not shown for a finishing activity, and failures in show are only printed.
		if (!context.isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void updateNameText() {
		// Indexes 0 to 5 each have their own name string; -1 or any higher index shows the same
		// string as index 0.
		switch (getValueIndex()) {
		case 0:
			nameView.setText(2131231384);
			break;
		case 1:
			nameView.setText(2131231484);
			break;
		case 2:
			nameView.setText(2131230842);
			break;
		case 3:
			nameView.setText(2131231111);
			break;
		case 4:
			nameView.setText(2131231319);
			break;
		case 5:
			nameView.setText(2131231243);
			break;
		default:
			nameView.setText(2131231384);
			break;
		}
	}

	private void updateColor() {
		// Uses the same index mapping as updateNameText, so names and colors stay paired. The
		// default case uses the index 0 color.
		switch (getValueIndex()) {
		case 0:
			colorView.setPaintColor(-10452250);
			break;
		case 1:
			colorView.setPaintColor(-13466168);
			break;
		case 2:
			colorView.setPaintColor(-16742476);
			break;
		case 3:
			colorView.setPaintColor(-12496796);
			break;
		case 4:
			colorView.setPaintColor(-1023342);
			break;
		case 5:
			colorView.setPaintColor(-12823101);
			break;
		default:
			colorView.setPaintColor(-10452250);
			break;
		}
	}
}
