package com.dalrotor.removal.for_.android.manager;

import com.dalrotor.removal.for_.android.model.event.BooleanHolder;
import com.dalrotor.removal.for_.android.model.event.StatusRefreshEvent;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * While the screen is on, asks the status cards (memory, temperature, network speed) to refresh
 * every few seconds.
 */
public class DeviceStateManager {
    private static final long REFRESH_INTERVAL = 3000;
    private static DeviceStateManager instance;
    private Timer timer;
    private volatile boolean screenOff;

    private DeviceStateManager() {
    }

    public static synchronized DeviceStateManager getInstance(fentedexService service) {
        if (instance == null) {
            instance = new DeviceStateManager();
        }
        return instance;
    }

    public void Register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!screenOff) {
                        EventBus.getDefault().post(new StatusRefreshEvent());
                    }
                }
            }, REFRESH_INTERVAL, REFRESH_INTERVAL);
        }
    }

    /** ScreenStateMonitor posts true when the screen goes off, false when it comes on. */
    public void onEvent(BooleanHolder screenOffHolder) {
        screenOff = screenOffHolder.value;
    }

    public void UnRegister() {
        instance = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
