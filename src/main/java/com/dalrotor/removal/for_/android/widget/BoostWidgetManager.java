package com.dalrotor.removal.for_.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.event.IntCounter;
import com.dalrotor.removal.for_.android.model.event.ItemInfo;
import com.dalrotor.removal.for_.android.model.event.MemoryUsage;

import de.greenrobot.event.EventBus;

/**
 * The widgets' side of the service: a widget tap boosts memory through MemoryBoostManager and
 * shows the result panel; memory use goes to the 4x1 widget's bar.
 */
public class BoostWidgetManager {
    private static BoostWidgetManager instance;
    private static volatile boolean running;
    private final Context context;
    private boolean boostPending;

    private BoostWidgetManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BoostWidgetManager getInstance(Context context) {
        if (instance == null) {
            instance = new BoostWidgetManager(context);
        }
        return instance;
    }

    /** Whether the service that serves the widgets runs. */
    public static boolean isRunning() {
        return running;
    }

    public void onCreate(Context service) {
        running = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDestroy() {
        running = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onBoost() {
        boostPending = true;
        EventBus.getDefault().post(new IntCounter());
    }

    /** MemoryBoostManager's result text of the boost. */
    public void onEventMainThread(ItemInfo result) {
        if (!boostPending) {
            return;
        }
        boostPending = false;
        Intent intent = new Intent(context, WidgetBoostResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("widget_result_info", result.name);
        context.startActivity(intent);
    }

    public void onEventMainThread(MemoryUsage usage) {
        updateProgress(progress(usage.gettotalmem(), usage.gettotalmem() - usage.getusedmem()));
    }

    /** Used memory in percent. */
    public int progress(long totalMemory, long availMemory) {
        return totalMemory <= 0 ? 0 : (int) ((totalMemory - availMemory) * 100 / totalMemory);
    }

    public void updateProgress(int progress) {
        if (!ApplicationEx.getInstance().getGlobalSettingPreference()
                .getBoolean(SpeedyWidgetProvider.class.getName(), false)) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
        views.setProgressBar(R.id.widget_4x1_memory_bar, 100, progress, false);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context, SpeedyWidgetProvider.class)), views);
    }

    /** Remembers whether a widget of that provider class is on the home screen. */
    public void updateSharePreference(Context context, String providerClass, boolean placed) {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean(providerClass, placed).apply();
    }
}
