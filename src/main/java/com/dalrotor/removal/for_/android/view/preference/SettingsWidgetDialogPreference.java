/*
 * Preference that opens an information dialog when tapped. Each tap builds a new dialog and fills
 * it with a fixed title and three explanatory strings joined by line breaks. The cancel button is
 * labelled with the ok string, and the ok button is hidden, so one button remains. Either button
 * only closes the dialog.
 */
package com.dalrotor.removal.for_.android.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class SettingsWidgetDialogPreference extends Preference implements DialogInterface.OnDismissListener {
	Dialog dialog;
	ButtonFillet buttonCancel, buttonOk;
	TextView titleView;
	TextView messageView;
	boolean needsRefresh = true;
	LinearLayout buttonBar;
	LayoutInflater inflater;
	Context context;

	public SettingsWidgetDialogPreference(Context context) {
		super(context);
		this.context = context;
	}

	public SettingsWidgetDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Inflates alert_dialog_layout and looks up the buttons and text views; fillTexts relies on
	 * those fields, so this must run first.
	 */
	private void initDialog() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_dialog_layout, null);
        this.dialog = new Dialog(context, R.style.AlertDialogCustom);
        this.dialog.setContentView(layout);
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        buttonOk = (ButtonFillet) layout.findViewById(R.id.button_ok);
        buttonCancel = (ButtonFillet) layout.findViewById(R.id.button_cancel);
        buttonBar = (LinearLayout) layout.findViewById(R.id.button_bar);
        titleView = (TextView) layout.findViewById(R.id.alert_dialog_title);
        messageView = (TextView) layout.findViewById(R.id.alert_dialog_message);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    }
	

    /**
     * Calls initDialog on every tap, so no view from an earlier tap is reused.
     */
    private void showDialog() {
        initDialog();
        needsRefresh = true;
        fillTexts();
        this.dialog.show();
    }
    
    private void fillTexts(){
    	String title = context.getResources().getString(R.string.settings_widget);
    	titleView.setText(title);
    	
    	String st1 = context.getResources().getString(R.string.settings_widget_explain_1);
    	String st2 = context.getResources().getString(R.string.settings_widget_explain_2);
    	String st3 = context.getResources().getString(R.string.settings_widget_explain_3);
    	// The three strings appear on separate lines, in order 1, 2, 3.
    	messageView.setText(st1 + "\n" + st2 + "\n" + st3);
    	
    	String buttonStr1 = context.getResources().getString(R.string.ok);
    	buttonCancel.setText(buttonStr1);
    	
    	// Hiding the ok button leaves the cancel button, which now reads ok, as the only way to
    	// close.
    	buttonOk.setVisibility(View.GONE);

    }
	
	@Override
	protected void onClick() {
		super.onClick();
		showDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog.dismiss();
	}
	
}
