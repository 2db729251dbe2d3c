/*
 * Blocks back-key dismissal and offers one cancel button that records a preference flag, resets
 * the lock service's wrong-password counter and finishes it.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.service.LockService;

public class RemindLockDialog extends Dialog {
	private Context context;

	public RemindLockDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * The empty body consumes the back key, so the cancel button is the only way out.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind_lock);
		findViewById(R.id.cancel_op).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("remind_lock_dialog", true).commit();
				// The dialog must be built with a LockService as its context, or this cast throws.
				LockService lockService = ((LockService) context);
				lockService.setWrongPasswordCounter(0);
				lockService.finish(true);
				dismiss();
			}
		});
	}
}
