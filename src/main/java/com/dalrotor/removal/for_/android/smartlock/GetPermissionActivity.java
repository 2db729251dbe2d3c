/*
 * Sends the user to the system notification-listener settings and waits until notification access
 * is granted or the home key is pressed. A background thread polls NotificationAccessChecker every
 * 50 ms while the static volatile flag waitingForPermission is true. Granting access, the home-key
 * receiver and onDestroy all clear that flag, which ends the loop. When access is granted, the
 * thread calls finishActivity(1025) to close the settings screen. The result then arrives in
 * onActivityResult, which refreshes the SmartLockManager view, logs the event and finishes this
 * activity.
 */
package com.dalrotor.removal.for_.android.smartlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.DismissKeyguardActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.model.event.PairHolder;

import de.greenrobot.event.EventBus;

public class GetPermissionActivity extends SystemDialogWatchActivity {
    private HomePressedReceiver homeReceiver = null;
    private Thread listenerThread;
    /**
     * The flag is static and volatile because the UI thread, the receiver and the polling thread
     * all read or write it, and it outlives any one instance.
     */
    public static volatile boolean waitingForPermission = false;
    public static String HOME_PRESSED_TAG = "HomePressedReceiverFromTest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        try {
            homeReceiver = new HomePressedReceiver();
            // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which HomePressedReceiver
            // checks for "homekey".
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeReceiver, homeFilter);
        } catch (Exception e) {
        }
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Request code 1025 ties this launch to both finishActivity(1025) in the poller and the
        // case in onActivityResult.
        startActivityForResult(intent, 1025);
        DismissKeyguardActivity.startItself(this);

        getAuthority();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets a running poll thread exit within about 50 ms after the
        // activity is gone.
        waitingForPermission = false;

        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
    }

    /**
     * Starts a poll thread only if none is alive, so repeated calls do not stack up threads. The
     * PairHolder event is posted on every call.
     */
    public void getAuthority() {
        if (listenerThread == null || !listenerThread.isAlive()) {
            waitingForPermission = true;
            listenerThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Polls every 50 ms until access is granted or the home key clears
                            // the flag.
                            while (waitingForPermission) {
                                //check if we already have notification access
                                if (NotificationAccessChecker.isEnabled(getApplicationContext())) {
                                    waitingForPermission = false;
                                    finishActivity(1025);
                                }
                                SystemClock.sleep(50);
                            }
                        }
                    }
            );
            listenerThread.start();
        }
        EventBus.getDefault().post(new PairHolder(2, 7));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1025:
                SmartLockManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).displayView(0);
                EventLogger2.notifitionSettingFlurry(this, "充电消息通知是否授权成功", "QuickChargingNotification authorization");
                break;
        }
        // Every result finishes this activity, whatever its request code.
        finish();
    }

    private class HomePressedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                waitingForPermission = false;
            }
        }
    }
}
