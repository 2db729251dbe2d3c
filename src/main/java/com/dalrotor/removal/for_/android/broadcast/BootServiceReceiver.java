/*
 * Starts the app's background service, named by its class string, each time a broadcast arrives,
 * but at most once per 500 ms window. The throttle timestamp is static, so every instance of this
 * receiver in the process shares it.
 */
package com.dalrotor.removal.for_.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BootServiceReceiver extends BroadcastReceiver {
	private static long lastStartTime;

	private static boolean checkThrottle() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastStartTime > 500) {
			lastStartTime = currentTime;
			return true;
		}

		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!checkThrottle()) return;

		Intent intentService = new Intent();
		intentService.setComponent(new ComponentName(context.getPackageName(), "com.dalrotor.removal.for_.android.service.fentedexService"));
		context.startService(intentService);
	}
}
