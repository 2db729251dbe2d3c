/*
 * Asks the user to confirm a clean and, on confirm, calls the CleanListener's clean method before
 * closing. onCreate fills the description from an HTML string resource, relabels the confirm
 * button and hides the layout's extra "more" button.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

public class CleanConfirmDialog extends Dialog implements View.OnClickListener {

	public interface CleanListener {
		void clean();
	}

	Context context;
	CleanListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clean_confirm);
		TextView stView = (TextView) findViewById(R.id.dialog_description);
		// Html.fromHtml renders markup in the string resource instead of showing it raw.
		stView.setText(Html.fromHtml(context.getString(R.string.clean_dialog)));
		ButtonFillet button = (ButtonFillet) findViewById(R.id.btn_confirm);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		button.setOnClickListener(this);
		button.setText(context.getString(R.string.ui_scan_speed_clean));
		findViewById(R.id.show_dialog_more_btn).setVisibility(View.GONE);

	}

	public CleanConfirmDialog(Context context) {
		super(context, R.style.alert_dialog_style);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_confirm:
			// The listener is called before dismiss, so setListener must have been called before
			// this button is used.
			listener.clean();
			dismiss();
			break;
		}
	}

	public void setListener(CleanListener listener) {
		this.listener = listener;
	}

}
