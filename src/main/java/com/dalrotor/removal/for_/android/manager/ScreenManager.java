package com.dalrotor.removal.for_.android.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.dalrotor.removal.for_.android.service.fentedexService;

/**
 * Follows the screen on/off broadcasts for the service.
 */
public class ScreenManager {
    private static ScreenManager instance;
    private final fentedexService service;
    private volatile boolean screenOff;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        }
    };

    private ScreenManager(fentedexService service) {
        this.service = service;
        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        screenOff = pm != null && !pm.isScreenOn();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        service.registerReceiver(screenReceiver, filter);
    }

    public static synchronized ScreenManager initInstance(fentedexService service) {
        if (instance == null) {
            instance = new ScreenManager(service);
        }
        return instance;
    }

    public boolean isScreenOff() {
        return screenOff;
    }

    public void unregister() {
        instance = null;
        try {
            service.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
    }
}
