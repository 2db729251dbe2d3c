/*
 * Answers status broadcasts for the service passed to its constructor. A boost-charging status
 * message updates that service's started flag. Launch broadcasts get a reply with the
 * boost-charging state. Notification-status requests get a reply with the stored notification
 * setting. Both replies read the same preferences file that InstallRefererReceiver writes.
 */
package com.dalrotor.removal.for_.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fentedex.util.BatteryUtil;
import com.fentedex.util.ChargingUtil;
import com.dalrotor.removal.for_.android.service.fentedexService;

public class PBBroadcastReceiver extends BroadcastReceiver {
	/**
	 * This is set only by the constructor. The status and notification branches dereference it, so
	 * it must be non-null when those actions arrive.
	 */
	public fentedexService service = null;

	public PBBroadcastReceiver(fentedexService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("com.fentedex.battery.boost_chargine_status")) {
			if (intent.hasExtra("boostChargingOpen")) {
				// The default of true is never used, because the extra's presence is checked just
				// above.
				service.started = intent.getBooleanExtra("boostChargingOpen", true);
			}
		} else if(action.equals("com.fentedex.battery.launch") || action.equals("com.lm.powersecurity.launch") || action.equals("com.player.spider.launch")) {
			boolean isBoostChagerOpen;
			SharedPreferences preferencesNotify = context.getSharedPreferences("com.dalrotor.removal.for.android_preferences", Context.MODE_PRIVATE);
			// The key's presence, not its value, chooses the source. Once "boost_charging" exists,
			// the answer comes from BatteryUtil's smart-lock status. Before that, it comes from
			// whether the device supports quick charge.
			if (preferencesNotify.contains("boost_charging")) {
				isBoostChagerOpen = BatteryUtil.getSmartLockStatusValue();
			} else {
				isBoostChagerOpen = ChargingUtil.isSupportQuickCharge();
			}

			Intent responseIntent = new Intent("com.dalrotor.removal.for.android.boost_chargine_status");
			responseIntent.putExtra("boostChargingOpen", isBoostChagerOpen);
			context.sendBroadcast(responseIntent);
		} else if(action.equals("com.fentedex.battery.request_notification_status") || action.equals("com.fentedex.flashlight.request_notification_status")) {
			try {
				SharedPreferences preferenceSettings = context.getSharedPreferences("com.dalrotor.removal.for.android_preferences", Context.MODE_PRIVATE);
				Intent responseIntent = new Intent("com.dalrotor.removal.for.android.notification_status");
				// If the setting was never written, notifications are reported as on. Any
				// exception while building or sending the reply is swallowed, and no reply goes
				// out.
				boolean isNoticeOpen = preferenceSettings.getBoolean("notification", true);
				responseIntent.putExtra("pc_notification_opened", isNoticeOpen);
				service.sendBroadcast(responseIntent);
			} catch (Exception e) {
			}
		}
	}
}
