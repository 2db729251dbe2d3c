/*
 * Presents a full-width panel anchored to the bottom of the screen, with two actions that hand off
 * to a listener and close, and five on/off rows that flip in place. The constructor takes each
 * setting's starting value and sets up the window. onCreate wires every row to onClick and paints
 * each icon from those values. onClick then keeps each boolean, its icon and the listener in step.
 * A listener must be set through setListener before the user taps, because while it is null every
 * toggle row ignores the tap.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalrotor.removal.for_.android.R;

public class LockOptionsDialog extends Dialog implements View.OnClickListener {

	/**
	 * May be null: the two action rows still dismiss, but the toggle rows do nothing while it is
	 * unset.
	 */
	private LockOptionsListener listener;

	/**
	 * The five flags start as constructor arguments and change only in onClick, right after the
	 * listener has been told the new value; the dialog keeps them nowhere else.
	 */
	private boolean showPath;
	private boolean minutesLock;
	private boolean screenOffLock;
	private boolean passwordRetryLimit;
	private boolean passwordWrongAlert;

	private ImageView retryLimitImage;
	private ImageView wrongAlertImage;

	private ImageView screenOffImage;
	private ImageView minutesImage;
	private ImageView showPathImage;

	public LockOptionsDialog(Context context, boolean showPath, boolean minutesLock, boolean screenOffLock,
							 boolean passwordRetryLimit, boolean passwordWrongAlert) {
		// The theme and window setup run here, before onCreate, so they apply as soon as the
		// window exists; the width is set later, in onCreate.
		super(context, 2131492885);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(2131492899);
		this.showPath = showPath;
		this.minutesLock = minutesLock;
		this.screenOffLock = screenOffLock;
		this.passwordRetryLimit = passwordRetryLimit;
		this.passwordWrongAlert = passwordWrongAlert;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both action rows call the listener if one is set, then dismiss either way.
		case R.id.tv_change_password:
			if (listener != null) {
				LockOptionsDialog.this.listener.changepassword();
			}
			dismiss();
			break;
		case R.id.tv_change_email:
			if (listener != null) {
				LockOptionsDialog.this.listener.changeEmail();
			}
			dismiss();
			break;
		// Every toggle row follows one pattern: tell the listener the new value, store it, then
		// swap the icon, with the dialog staying open. For example, screenOffLock true becomes
		// false and gets the first of the two image resources.
		case R.id.rl_screen_off_lock:
			if (listener != null) {
				if (screenOffLock) {
					listener.screenOffAddLock(false);
					screenOffLock = false;
					screenOffImage.setImageResource(2130837953);
				} else {
					listener.screenOffAddLock(true);
					screenOffLock = true;
					screenOffImage.setImageResource(2130837954);
				}
			}
			break;
		case R.id.rl_minutes_lock:
			if (listener != null) {
				if (minutesLock) {
					listener.minutesAddLock(false);
					minutesLock = false;
					minutesImage.setImageResource(2130837953);
				} else {
					listener.minutesAddLock(true);
					minutesLock = true;
					minutesImage.setImageResource(2130837954);
				}
			}
			break;
		case R.id.rl_show_path:
			// the show-path switch uses the images the other way round
			if (listener != null) {
				if (showPath) {
					listener.isShowPath(false);
					showPath = false;
					showPathImage.setImageResource(2130837954);
				} else {
					listener.isShowPath(true);
					showPath = true;
					showPathImage.setImageResource(2130837953);
				}
			}
			break;
		case R.id.rl_password_retry_limit:
			if (listener != null) {
				if (passwordRetryLimit) {
					listener.passwordRetryLimit(false);
					passwordRetryLimit = false;
					retryLimitImage.setImageResource(2130837953);
				} else {
					listener.passwordRetryLimit(true);
					passwordRetryLimit = true;
					retryLimitImage.setImageResource(2130837954);
				}
			}
			break;
		case R.id.rl_password_wrong_alert:
			if (listener != null) {
				if (passwordWrongAlert) {
					listener.passwordWrongAlert(false);
					passwordWrongAlert = false;
					wrongAlertImage.setImageResource(2130837953);
				} else {
					listener.passwordWrongAlert(true);
					passwordWrongAlert = true;
					wrongAlertImage.setImageResource(2130837954);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903193);
		// The width is changed after setContentView so the panel spans the screen; the height and
		// the bottom gravity from the constructor stay as they were.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		findViewById(R.id.tv_change_password).setOnClickListener(this);
		findViewById(R.id.tv_change_email).setOnClickListener(this);

		findViewById(R.id.rl_password_retry_limit).setOnClickListener(this);
		findViewById(R.id.rl_screen_off_lock).setOnClickListener(this);
		findViewById(R.id.rl_minutes_lock).setOnClickListener(this);
		findViewById(R.id.rl_show_path).setOnClickListener(this);
		findViewById(R.id.rl_password_wrong_alert).setOnClickListener(this);

		// The icons are looked up here, before any tap can reach onClick, which uses them without
		// a null check.
		retryLimitImage = (ImageView) findViewById(R.id.iv_password_retry_limit);
		wrongAlertImage = (ImageView) findViewById(R.id.iv_password_wrong_alert);

		screenOffImage = (ImageView) findViewById(R.id.iv_screen_off_lock);
		minutesImage = (ImageView) findViewById(R.id.iv_minutes_lock);
		showPathImage = (ImageView) findViewById(R.id.iv_show_path);

		// The starting icons use the same mapping as onClick, so the first tap on any row always
		// switches to the other image; show path is inverted here too.
		if (showPath) {
			showPathImage.setImageResource(2130837953);
		} else {
			showPathImage.setImageResource(2130837954);
		}
		if (minutesLock) {
			minutesImage.setImageResource(2130837954);
		} else {
			minutesImage.setImageResource(2130837953);
		}
		if (screenOffLock) {
			screenOffImage.setImageResource(2130837954);
		} else {
			screenOffImage.setImageResource(2130837953);
		}
		if (passwordRetryLimit) {
			retryLimitImage.setImageResource(2130837954);
		} else {
			retryLimitImage.setImageResource(2130837953);
		}
		if (passwordWrongAlert) {
			wrongAlertImage.setImageResource(2130837954);
		} else {
			wrongAlertImage.setImageResource(2130837953);
		}
	}

	/**
	 * Each toggle method receives the value the row has after the tap; changepassword and
	 * changeEmail are followed by the dialog closing.
	 */
	public interface LockOptionsListener {
		void isShowPath(boolean isShow);

		void changepassword();

		void changeEmail();

		void passwordRetryLimit(boolean retryLimit);

		void screenOffAddLock(boolean isScreenOffLock);

		void passwordWrongAlert(boolean passwordWrongAlert);

		void minutesAddLock(boolean isMinutesLock);
	}

	/**
	 * Can be called before or after the dialog is shown, since onClick reads the field on every
	 * tap.
	 */
	public void setListener(LockOptionsListener listener) {
		this.listener = listener;
	}
}
