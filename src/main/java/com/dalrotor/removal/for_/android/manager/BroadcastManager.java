/*
 * Announces this app's state to other apps and listens for their requests. BroadcastManager is a
 * singleton created from the service through initInstance. Its constructor registers a
 * PBBroadcastReceiver for a fixed set of actions. It then sends three broadcasts: the
 * boost-charging state, a launch notice and the notification setting. unregister clears the
 * singleton and detaches the receiver, so a later initInstance builds a fresh manager that
 * registers again and resends the three broadcasts.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fentedex.util.BatteryUtil;
import com.fentedex.util.ChargingUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.broadcast.PBBroadcastReceiver;
import com.dalrotor.removal.for_.android.service.fentedexService;

public class BroadcastManager {
    private fentedexService service;
    private PBBroadcastReceiver statusReceiver = null;

    /**
     * Holds the single manager; initInstance fills it and unregister resets it to null. The
     * check-then-create in initInstance is not synchronized.
     */
    private static BroadcastManager instance = null;

    private BroadcastManager(final fentedexService s) {
        service = s;
        ApplicationEx app = (ApplicationEx) service.getApplication();

        IntentFilter mFilterStatus = new IntentFilter();
        mFilterStatus.addAction("com.fentedex.battery.boost_chargine_status");
        mFilterStatus.addAction("com.fentedex.battery.launch");
        mFilterStatus.addAction("com.lm.powersecurity.launch");
        mFilterStatus.addAction("com.player.spider.launch");
        mFilterStatus.addAction("com.fentedex.battery.request_notification_status");
        mFilterStatus.addAction("com.fentedex.flashlight.request_notification_status");

        statusReceiver = new PBBroadcastReceiver(service);
        service.registerReceiver(statusReceiver, mFilterStatus);

        Intent i = new Intent("com.dalrotor.removal.for.android.boost_chargine_status");
        SharedPreferences sp = app.getGlobalSettingPreference();
        // When the "boost_charging" key has never been written, the extra reports whether the
        // device supports quick charging. Once the key exists, the extra reports BatteryUtil's
        // smart-lock status value instead.
        if (!sp.contains("boost_charging"))
            i.putExtra("boostChargingOpen", ChargingUtil.isSupportQuickCharge());
        else
            i.putExtra("boostChargingOpen", BatteryUtil.getSmartLockStatusValue());

        try {
            service.sendBroadcast(i);

        } catch (Exception ex) {
        }

        try {
            Intent i1 = new Intent("com.dalrotor.removal.for.android.launch");
            service.sendBroadcast(i1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Intent i2 = new Intent("com.dalrotor.removal.for.android.notification_status");
            // If "notification" was never stored, receivers are told notifications are on (default
            // true).
            i2.putExtra("pc_notification_opened", sp.getBoolean("notification", true));

            service.sendBroadcast(i2);
        } catch (Exception ex) {
        }
    }

    public static BroadcastManager initInstance(fentedexService s) {
        if (instance != null) {
            return instance;
        }
        instance = new BroadcastManager(s);
        return instance;
    }

    /**
     * Maps a charging state to a broadcast: 0 sends discharge, 1 sends charging, and any other
     * value sends nothing.
     */
    public static void sendBroadCasttoNM(Context context, int i) {
        if (i == 0) {
            context.sendBroadcast(new Intent("com.fentedex.common.action_discharge"));
        } else if (i == 1) {
            context.sendBroadcast(new Intent("com.fentedex.common.action_charging"));
        }
    }

    public void unregister() {
        // The singleton is cleared before unregistering, so even if unregisterReceiver throws, the
        // next initInstance still creates a new manager.
        instance = null;
        try {
            service.unregisterReceiver(statusReceiver);

        } catch (Exception e) {
        }
    }
}
