package com.dalrotor.removal.for_.android.floating.tool;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.event.HideToastEvent;
import com.dalrotor.removal.for_.android.model.event.ScreenOffEvent;
import com.dalrotor.removal.for_.android.service.fentedexService;

import de.greenrobot.event.EventBus;

/**
 * Keeps the app's floating windows (the setting tips and the floating toast) off the lock screen:
 * they are closed when the screen goes off.
 */
public class FloatingToolManager {
    private static FloatingToolManager instance;

    private FloatingToolManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized FloatingToolManager getInstance(fentedexService service) {
        if (instance == null) {
            instance = new FloatingToolManager();
        }
        return instance;
    }

    public void onEventMainThread(ScreenOffEvent event) {
        ApplicationEx.closeFloatWindow();
        EventBus.getDefault().post(new HideToastEvent());
    }

    public void unregister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
