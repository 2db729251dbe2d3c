/*
 * Asks the user to confirm a junk clean. OK calls SureListener before closing, and a "do not ask
 * again" toggle saves its state on every tap. onCreate sets the title and message and routes all
 * three clickable views to onClick, which branches on the view id.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;

public class ConfirmCheckDialog extends Dialog implements View.OnClickListener {

	/**
	 * This starts false for each new instance and is never read back from preferences, so the
	 * first tap in any dialog stores true.
	 */
	private boolean notAskAgain = false;
    private Context context;
	private SureListener listener;
	
	public ConfirmCheckDialog(Context context) {
        super(context, R.style.CommonDialogTheme);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        this.context = context;
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
			
		case R.id.btn_ok:
			// The listener is optional; OK still closes the dialog when none is set.
			if (listener != null) {
				listener.onSure();
			}
			dismiss();
			break;

		case R.id.layout_checkbox:
			notAskAgain = !notAskAgain;
			
			TextView checkBox = (TextView) findViewById(R.id.img_checkbox);
			if (notAskAgain) {
				checkBox.setBackgroundResource(R.drawable.list_check_pressed);
			} else {
				checkBox.setBackgroundResource(R.drawable.select_btn_red);
			}
			
			// The choice is written on each toggle rather than on OK, so it is kept even if the
			// user then cancels.
			context.getSharedPreferences("com.dalrotor.removal.for.android_preferences", Context.MODE_PRIVATE).edit().putBoolean("junkclean_not_ask_again", notAskAgain).commit();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_checkbox);
        
        ((TextView) findViewById(R.id.title)).setText(context.getResources().getString(R.string.clear_out_junk));
        ((TextView) findViewById(R.id.message)).setText(R.string.are_u_sure_wanna_clear_out_junk);
        
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_checkbox).setOnClickListener(this);
    }
	
	public void setListener(SureListener listener) {
        this.listener = listener;
    }

	public interface SureListener {

        public void onSure();
    }
}
