package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalrotor.removal.for_.android.ApplicationEx;

/**
 * Asks the user to unlock, then opens the screen that was asked for while the phone was locked
 * (ApplicationEx.pendingUnlockIntent) and closes.
 */
public class DismissKeyguardActivity extends Activity {
    public static DismissKeyguardActivity instance;

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openPendingAndFinish();
        }
    };

    public static void startItself(Context context) {
        Intent intent = new Intent(context, DismissKeyguardActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startItselfFromService(Context context) {
        Intent intent = new Intent(context, DismissKeyguardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void closeItself() {
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguard.isKeyguardLocked()) {
            openPendingAndFinish();
            return;
        }
        registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        if (Build.VERSION.SDK_INT >= 26) {
            keyguard.requestDismissKeyguard(this, null);
        }
    }

    // ScreenStateMonitor may have opened the pending screen already on the unlock
    private void openPendingAndFinish() {
        ApplicationEx app = ApplicationEx.getInstance();
        Intent pending = app.pendingUnlockIntent;
        app.pendingUnlockIntent = null;
        if (pending != null) {
            pending.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(pending);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
