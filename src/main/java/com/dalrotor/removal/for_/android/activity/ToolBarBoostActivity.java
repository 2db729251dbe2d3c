package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fentedex.util.MemoryBoostUtils;
import com.dalrotor.removal.for_.android.model.event.KillProcessRequest;
import com.dalrotor.removal.for_.android.model.event.ResultTextHolder;
import com.dalrotor.removal.for_.android.service.fentedexService;

import de.greenrobot.event.EventBus;

/**
 * One-tap memory boost from the toolbar notification: no screen of its own, it asks the service's
 * MemoryBoostManager for a boost, toasts the result and closes.
 */
public class ToolBarBoostActivity extends Activity {
    private static final long RETRY_INTERVAL = 500;
    private static final long GIVE_UP_AFTER = 5000;
    private final Handler handler = new Handler();
    private long startTime;
    private boolean sent;

    // the request is sent once the service (started here if needed) listens for it; without an
    // answer the screen closes after a while
    private final Runnable request = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - startTime > GIVE_UP_AFTER) {
                finish();
                return;
            }
            if (!sent && EventBus.getDefault().hasSubscriberForEvent(KillProcessRequest.class)) {
                EventBus.getDefault().post(new KillProcessRequest());
                sent = true;
            }
            handler.postDelayed(this, RETRY_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startBoost();
    }

    protected void startBoost() {
        EventBus.getDefault().register(this);
        startService(new Intent(this, fentedexService.class));
        startTime = System.currentTimeMillis();
        handler.post(request);
    }

    public void onEventMainThread(ResultTextHolder result) {
        handler.removeCallbacks(request);
        MemoryBoostUtils.showMemoryBoostToast(getApplicationContext(), result.text);
        onBoosted();
        finish();
    }

    /** Called once the boost is done. */
    protected void onBoosted() {
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(request);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
