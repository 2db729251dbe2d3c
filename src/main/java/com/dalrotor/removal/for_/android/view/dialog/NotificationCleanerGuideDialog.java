/*
 * Guide dialog that sends the user to the quiet-notifications feature. Tapping the extra view only
 * closes the dialog through onBackPressed. Any other registered view, the close button included,
 * logs a click, starts a screen chosen from the feature switch and notification access, and then
 * closes. Both click paths close through onBackPressed, which tells the optional BackPressListener
 * before dismissing. show logs an impression event each time the dialog appears.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsIntroActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;

public class NotificationCleanerGuideDialog extends Dialog implements android.view.View.OnClickListener {
	public interface BackPressListener {
		public void onBackPressed();
	}

	private BackPressListener listener;
	private Context context;

	/**
	 * Read only in setupViews, which onCreate calls, so it has to be given at construction.
	 */
	private boolean hideExtra;

	public NotificationCleanerGuideDialog(Context context, boolean hideExtra) {
		super(context, R.style.new_guide_dialog_style);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.hideExtra = hideExtra;
	}

	private void setupViews() {
		findViewById(R.id.dialog_close).setOnClickListener(this);
		findViewById(R.id.notification_guide_extra).setOnClickListener(this);
		if (hideExtra) {
			// hideExtra hides both the divider and the extra view.
			findViewById(R.id.dialog_divider).setVisibility(View.GONE);
			findViewById(R.id.notification_guide_extra).setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {
		if (listener != null) {
			listener.onBackPressed();
		}
		dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The extra view closes the dialog without opening any screen.
		case R.id.notification_guide_extra:
			onBackPressed();
			break;
		default:
			EventLogger2.ResultPageNewGuide("结果页新手引导点击", "Notification Cleaner");
			// open the quiet notifications screen, or its intro when the feature is off or lacks access
			Intent intent = null;
			// With the switch on and access granted, QuietNotificationsActivity opens. With the
			// switch on but no access, the intro opens with type 1. With the switch off, the intro
			// opens with type 0.
			if (QuietPreferences.getPreference(ApplicationEx.getInstance())
					.getBoolean("quiet_notifications_switch", false)) {
				if (NotificationAccessChecker.isEnabled(ApplicationEx.getInstance())) {
					intent = new Intent(ApplicationEx.getInstance(), QuietNotificationsActivity.class);
				} else {
					intent = new Intent(ApplicationEx.getInstance(), QuietNotificationsIntroActivity.class);
					intent.putExtra("type", 1);
				}
			} else {
				intent = new Intent(ApplicationEx.getInstance(), QuietNotificationsIntroActivity.class);
				intent.putExtra("type", 0);
			}
			// The dialog's own context starts the activity; onBackPressed then notifies the
			// listener and dismisses.
			context.startActivity(intent);
			onBackPressed();
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nc_new_guide);
		setupViews();
	}

	public void setListener(BackPressListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		// Logged after super.show, so the impression is recorded only once show has run.
		super.show();
		EventLogger2.ResultPageNewGuide("结果页新手引导展示", "Notification Cleaner");
	}

}
