package com.fentedex.util;

import com.dalrotor.removal.for_.android.ApplicationEx;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The app-lock clock: once a second it reports the app in front to the one-second listeners, or,
 * when the app in front can't be told, asks the OOM listeners to scan the running processes.
 */
public class TimerUtils {

    public interface OneSecondListener {
        void checkAppLockOfOneSecond(String packageName);
    }

    public interface OOMListener {
        void checkAppLockOfOMM();
    }

    private static final Map<Class<?>, OneSecondListener> oneSecondListeners = new LinkedHashMap<Class<?>, OneSecondListener>();
    private static final Map<Class<?>, OOMListener> oomListeners = new LinkedHashMap<Class<?>, OOMListener>();
    private static Timer timer;

    public static synchronized void setOneSecondListener(OneSecondListener listener, Class<?> owner) {
        oneSecondListeners.put(owner, listener);
    }

    public static synchronized void setLockOfOOMListener(OOMListener listener, Class<?> owner) {
        oomListeners.put(owner, listener);
    }

    public static synchronized void startTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer("TimerUtils", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 0, 1000);
    }

    public static synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static void tick() {
        String top = AppUtils2.getCurrentPkg(ApplicationEx.getInstance());
        OneSecondListener[] seconds;
        OOMListener[] ooms;
        synchronized (TimerUtils.class) {
            seconds = oneSecondListeners.values().toArray(new OneSecondListener[0]);
            ooms = oomListeners.values().toArray(new OOMListener[0]);
        }
        try {
            if (top != null) {
                for (OneSecondListener listener : seconds) {
                    listener.checkAppLockOfOneSecond(top);
                }
            } else {
                for (OOMListener listener : ooms) {
                    listener.checkAppLockOfOMM();
                }
            }
        } catch (Exception e) {
            // a failing check must not end the clock
        }
    }
}
