package com.dalrotor.removal.for_.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.card.QuickChargeFragment;

/**
 * The charging screen without ads (see ScreenStateMonitor.getQuickChargActivityIntent): the quick
 * charge card on its own. It closes on Home or the finish broadcasts, and asks for the unlock when
 * it closes unless told not to.
 */
public class NewQuickChargingActivity extends SystemDialogFragmentActivity {
    private static NewQuickChargingActivity instance;
    private boolean dismissKeyguardOnClose = true;
    private QuickChargeFragment chargeFragment;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && !"homekey".equals(intent.getStringExtra("reason"))) {
                return;
            }
            if ("com.dalrotor.removal.for.android.action_finish_quick_charging_not_unlock".equals(action)) {
                dismissKeyguardOnClose = false;
            }
            finish();
        }
    };

    public static void finishItself() {
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickChargingActivity.finishItself();
        instance = this;
        setContentView(R.layout.activity_new_quick_charging);
        if (savedInstanceState == null) {
            chargeFragment = new QuickChargeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.quick_charge_container, chargeFragment).commit();
        }
        IntentFilter filter = new IntentFilter("com.dalrotor.removal.for.android.action_finish_quick_charging");
        filter.addAction("com.dalrotor.removal.for.android.action_finish_quick_charging_not_unlock");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        // as QuickChargingActivity does: the card's own onDestroy keeps these while finishing
        ((ApplicationEx) getApplication()).setScreenSaverActivity(null);
        if (chargeFragment != null) {
            chargeFragment.cancelBroadcastReceiver();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        if (dismissKeyguardOnClose) {
            DismissKeyguardActivity.startItself(this);
        }
    }
}
