/*
 * Preference row that combines a checkbox with a link text. The checkbox holds a stored boolean
 * that defaults to true, and tapping the text starts AppGoogleSearchActivity. onBindView wires
 * both views and shows the stored value. onClick flips the value and persists it. The value also
 * survives instance-state saving through SavedState when the preference is not persistent.
 */
package com.dalrotor.removal.for_.android.view.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.AppGoogleSearchActivity;

public class lionLinkCheckBox extends Preference implements View.OnClickListener {

	private Context context;

	/**
	 * Null until first read or set; after onSetInitialValue or onBindView it holds the current
	 * value.
	 */
	private Boolean linkChecked = null;

	public lionLinkCheckBox(Context context) {
		super(context);
		this.context = context;
		setupLayout();
	}

	public lionLinkCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupLayout();
	}

	private void setupLayout() {
		// Must run in the constructor, before the preference's view is created, so that the custom
		// row layout is used.
		setLayoutResource(R.layout.privacy_link_layout);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxLink);
		checkBox.setOnClickListener(this);

		// Only prints to standard output; the stored value changes in onClick, not here.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					System.out.println("check");
				}
				else
				{
					System.out.println("oncheck");
				}

			}
		});

		TextView linkTv = (TextView) view.findViewById(R.id.linkTextView);
		// The string is parsed as HTML, so markup in it is shown as formatting.
		linkTv.setText(Html.fromHtml(context.getString(R.string.title_application_leak_detail)));
		linkTv.setOnClickListener(this);

		// true is shown first, then replaced by the stored value. The current value, or true when
		// none has been set, is the fallback when nothing is stored. The result is boxed from a
		// primitive, so linkChecked is not null after this line.
		checkBox.setChecked(true);
		linkChecked = getPersistedBoolean(linkChecked != null ? linkChecked : true);

		if (linkChecked != null)
			checkBox.setChecked(linkChecked);
	}

	@Override
	public void onClick(View v) {

		// Both views share this listener, so the view id decides the action.
		switch (v.getId()) {
		case R.id.linkTextView:
			openBrower();
			break;
		case R.id.checkBoxLink:
			CheckBox cb = (CheckBox) v;

			if (linkChecked != null) {
				// A CheckBox has already toggled itself when this runs. Setting it from
				// !linkChecked keeps the view and the stored value in step; for example, a stored
				// true becomes false on screen and in storage.
				cb.setChecked(!linkChecked);
				setLinkButtonChecked(!linkChecked);
			}
			break;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {

		// Gives true when the XML default attribute is not a boolean.
		return a.getBoolean(index, true);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {

		// Requires the exact SavedState class; any other state, including a subclass, goes
		// straight to the superclass.
		if (!state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		linkChecked = myState.checked;
		// Asks for a rebind so the checkbox shows the restored value.
		notifyChanged();
	}

	@Override
	protected Parcelable onSaveInstanceState() {

		final Parcelable superState = super.onSaveInstanceState();
		// A persistent preference keeps its value in storage, so nothing extra is saved.
		if (isPersistent()) {

			return superState;
		}
		final SavedState myState = new SavedState(superState);
		myState.checked = linkChecked;
		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		if (restoreValue) {
			linkChecked = getPersistedBoolean(linkChecked != null ? linkChecked : true);
		} else {
			// The default comes from onGetDefaultValue and is written to storage at once.
			linkChecked = (Boolean) defaultValue;
			persistBoolean(linkChecked);
		}

	}

	protected void openBrower() {

		Intent intent = new Intent(context, AppGoogleSearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Updates the field and storage but not a bound view; onClick sets the checkbox itself.
	 */
	public void setLinkButtonChecked(boolean isCheck) {
		linkChecked = isCheck;
		persistBoolean(isCheck);
	}

	private static final class SavedState extends BaseSavedState {

		boolean checked;

		public SavedState(Parcelable source) {
			super(source);
		}

		public SavedState(Parcel source) {
			super(source);
			// Reads the flag after the superclass has read its own fields, matching the order used
			// in writeToParcel.
			checked = source.readInt() == 1;
		}

		/**
		 * Used by the platform to rebuild SavedState objects from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Stores the flag as 1 or 0, which the Parcel constructor turns back into a boolean.
			dest.writeInt(checked ? 1 : 0);
		}
	}

}
