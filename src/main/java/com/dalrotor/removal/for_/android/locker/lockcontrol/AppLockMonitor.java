package com.dalrotor.removal.for_.android.locker.lockcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fentedex.util.AppUtils;
import com.fentedex.util.TimerUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.InterstitialActivity;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;
import com.dalrotor.removal.for_.android.locker.service.LockService;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AppLockMonitor implements TimerUtils.OneSecondListener, TimerUtils.OOMListener {

    private static AppLockMonitor instance = null;
    private Context context;
    private List<String> recentApps;
    private List<String> lockedApps;
    private String lastPackage;
    private int count = 0;
    private int pendingCount = 0;
    public static boolean screenOn = true;

    @Override
    public void checkAppLockOfOMM() {
        scanRunningApps();
    }

    @Override
    public void checkAppLockOfOneSecond(String mStr) {
        String app = mStr;
        if (app != null) {
            final LockPreferences prefs = new LockPreferences(context);
            String unYetLocked = prefs.getString(R.string.key_lock_un_yet_locked_event);
            try {
                if (null != ApplicationEx.getInstance().getTestA()) {
                    if (unYetLocked != null) {
                        if (!app.equals(unYetLocked)) {
                            Intent in = new Intent(context, InterstitialActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(in);
                        }
                    }
                }
            } catch (Exception e) {

            }
            if (app.equals(context.getPackageName())) {
                LockService.hide(context);
            } else {
                final Set<String> lockedApps = getLockedApps();
                if (lockedApps.size() > 0) {
                    if (lockedApps.contains(app)) {
                        if (unYetLocked != null) {
                            if (lastPackage != null && lastPackage.equals(app)) {
                                return;
                            } else {
                                if (app.equals(unYetLocked)) {
                                    LockService.hide(context);
                                }
                                if (prefs.getDefaultDelayLockStatus()) {
                                    String mUnlockTimeJsonInfo = prefs.getUnlockTimeJsonInfo();
                                    if (mUnlockTimeJsonInfo != null && !mUnlockTimeJsonInfo.equals("")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(mUnlockTimeJsonInfo);
                                            long unlockTimeL = (long) jsonObject.get(app);
                                            // unlocked within the last three minutes
                                            if ((System.currentTimeMillis() - unlockTimeL) <= 180 * 1000) {
                                                LockService.hide(context);
                                            } else {
                                                launchLock(app);
                                            }
                                        } catch (Exception e) {
                                            launchLock(app);
                                        }
                                    } else {
                                        launchLock(app);
                                    }
                                } else {
                                    launchLock(app);
                                }
                            }
                        } else {
                            launchLock(app);
                        }
                    } else {
                        LockService.hide(context);
                    }
                } else {
                    LockService.hide(context);
                }
            }
            lastPackage = app;
        }
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Set<String> lockedApps = LockPreferences.getLockedApps(AppLockMonitor.this.context);
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    if (null != lockedApps && lockedApps.size() > 0) {
                        screenOn = true;
                        TimerUtils.startTimer();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if (null != lockedApps && lockedApps.size() > 0) {
                        LockPreferences locklPrefs = new LockPreferences(AppLockMonitor.this.context);
                        if (locklPrefs.getBoolean(R.string.key_lock_after_screen_off, R.bool.lock_after_screen_off_default)) {
                            locklPrefs.put(R.string.key_lock_after_auth_time, 0L);
                            locklPrefs.putUnlockTimeJsonInfo(null);
                            locklPrefs.apply();
                            LockPreferences prefs = new LockPreferences(AppLockMonitor.this.context);
                            prefs.putString(R.string.key_lock_un_yet_locked_event, null);
                            prefs.apply();
                        }
                        screenOn = false;
                    }
                    TimerUtils.stopTimer();
                }
            } catch (Exception e) {

            }
        }
    };

    private AppLockMonitor(fentedexService context) {
        this.context = context;
        IntentFilter stateChange = new IntentFilter();
        stateChange.addAction(Intent.ACTION_SCREEN_ON);
        stateChange.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(screenReceiver, stateChange);
        recentApps = new ArrayList<String>();
        lockedApps = new ArrayList<String>();

        TimerUtils.setOneSecondListener(this, AppLockMonitor.class);
        TimerUtils.setLockOfOOMListener(this, AppLockMonitor.class);
        TimerUtils.startTimer();
    }


    private void scanRunningApps() {
        boolean canShow = canShowAuthorization();
        if (!canShow) {
            TimerUtils.stopTimer();
            return;
        }
        lockedApps.clear();
        Set<String> lockedApps_set = getLockedApps();
        lockedApps.addAll(lockedApps_set);
        Map<String, Integer> appOOMScoreMap = AppUtils.getBulkPids(lockedApps);

        Iterator<String> processIT = appOOMScoreMap.keySet().iterator();
        List<String> recentApps_temp = new ArrayList<String>();

        while (processIT.hasNext()) {
            String process = processIT.next();
            if (appOOMScoreMap.containsKey(process)) {
                int pid = appOOMScoreMap.get(process);
                int oom = AppUtils.readOOMScore(pid);
                if (oom <= 100 && oom > 5) {
                    recentApps_temp.add(process);
                }
            }
        }
        List<String> runApps = (List<String>) ((ArrayList<String>) recentApps_temp).clone();
        recentApps_temp.removeAll(recentApps);
        synchronized (recentApps) {
            recentApps = runApps;
        }
        if (!recentApps_temp.isEmpty() && recentApps_temp.size() == 1) {
            lockIfNewlyAuthorized(recentApps_temp.get(0));
        }

    }

    private void lockIfNewlyAuthorized(final String pkg) {
        if (isLocked(pkg)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    launchLock(pkg);
                }
            });

            SharedPreferences gborPref = ApplicationEx.getInstance().getGlobalSettingPreference();
            int curFrequency = gborPref.getInt("show_lock_authorized_frequency", 0);
            gborPref.edit().putInt("show_lock_authorized_frequency", ++curFrequency).apply();
            gborPref.edit().putLong("show_lock_authorized_time", System.currentTimeMillis()).apply();
        }


    }

    // fewer than three times so far and not within the last 24 hours
    private boolean canShowAuthorization() {
        SharedPreferences gborPref = ApplicationEx.getInstance().getGlobalSettingPreference();
        int curFrequency = gborPref.getInt("show_lock_authorized_frequency", 0);
        long lastTime = gborPref.getLong("show_lock_authorized_time", 0);
        return !((curFrequency >= 3) || (System.currentTimeMillis() - lastTime <= 24 * 60 * 60 * 1000));
    }

    private boolean isLocked(String pkg) {
        return lockedApps.contains(pkg);
    }

    private Set<String> getLockedApps() {
        SharedPreferences prefs = LockPreferences.appsPrefs(context);
        Set<String> lockedApps = prefs.getAll().keySet();
        return lockedApps == null ? new HashSet<String>() : lockedApps;
    }


    private void launchLock(String pkg) {
        Intent lockMyApp = LockService.getLockIntent(context, pkg);
        lockMyApp.setAction(LockService.ACTION_LOCK);
        lockMyApp.putExtra(LockService.EXTRA_PACKAGE_NAME, pkg);
        context.startService(lockMyApp);
    }

    public static AppLockMonitor initInstance(fentedexService context) {
        if (instance != null) {
            return instance;
        }
        instance = new AppLockMonitor(context);
        return instance;
    }

    public void unregister() {
        instance = null;
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {

        }
    }
}
