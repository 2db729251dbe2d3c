/*
 * Handles broadcasts by their "reason" extra. A home-key press hides both lock overlays and closes
 * the logging session. A recent-apps press hides the overlays, moves the user to the home screen
 * and closes system dialogs. Any other or missing reason does nothing.
 */
package com.dalrotor.removal.for_.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.locker.service.LockService;
import com.dalrotor.removal.for_.android.locker.service.ResentService;

public class HomePressedReceiverFrom extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String reason = intent.getStringExtra("reason");
		if (reason != null && "homekey".equals(reason)) {
			ResentService.hide(context);
			LockService.hide(context);
			EventLogger2.endTimedEvent("ApplockUnlock");
			EventLogger2.onEndSession(context);
		} else if (reason != null && "recentapps".equals(reason)) {
			ResentService.hide(context);
			LockService.hide(context);

			// A receiver context has no activity task, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK. The close-dialogs broadcast that follows dismisses the
			// recents screen the user opened.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startMain);

			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.sendBroadcast(closeDialog);
		}
	}
}
