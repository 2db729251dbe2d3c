/*
 * Shared base for home-screen widget providers. It records each widget class as placed or removed
 * in BoostWidgetManager's shared preference, keyed by class name. It logs create, delete and click
 * events to both EventLogger2 and EventLogger, labelled with the size string each subclass returns
 * from flurryDescribe. onReceive starts fentedexService when BoostWidgetManager reports it is not
 * running, handles a debounced BOOST action and redraws one widget on two launcher actions.
 * onUpdate stores the current memory-use progress in BoostWidgetManager and then broadcasts an
 * UPDATE action; subclasses call it first and then build their RemoteViews.
 */
package com.dalrotor.removal.for_.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentedex.util.AdUtils;
import com.fentedex.util.EventLogger;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseWidget extends AppWidgetProvider {

    protected boolean isRunning = false;
    /**
     * Static, so it outlives a single provider instance and is shared by every subclass. It holds
     * the time of the last accepted BOOST, or -1 right after a BOOST was re-sent.
     */
    private static long lastBoostClickTime = 0L;

    /**
     * Size label, such as "1x1" or "4x1", attached to every logged widget event.
     */
    protected abstract String flurryDescribe();

    /**
     * Builds a broadcast back to the same concrete provider class, carrying the action and the
     * widget id. The request code is always 0 and extras do not take part in PendingIntent
     * matching, so intents with the same action share one PendingIntent. FLAG_UPDATE_CURRENT
     * replaces its widget-id extra with the latest one.
     */
    protected PendingIntent getPendingIntent(Context context, int appWidgetId, String action) {
        Intent i = new Intent();
        i.setClass(context, getClass());
        i.setAction(action);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventLogger2.onStartSession(context);
        super.onDisabled(context);
        final BoostWidgetManager bwm = BoostWidgetManager.getInstance(context);
        // Marks this provider class as no longer placed.
        bwm.updateSharePreference(context, getClass().getName(), false);

        Map<String, String> map = new HashMap<String, String>();
        map.put("Widget Size", flurryDescribe());
        EventLogger2.logEvent("删除Widget", map);

        EventLogger2.onEndSession(context);
        Bundle eventValue = new Bundle();
        eventValue.putString("Widget Size", flurryDescribe());
        EventLogger.getInstance().logEvent("Delete Widget", eventValue);
    }

    @Override
    public void onEnabled(Context context) {
        EventLogger2.onStartSession(context);
        super.onEnabled(context);
        final BoostWidgetManager bwm = BoostWidgetManager.getInstance(context);
        // Marks this provider class as placed.
        bwm.updateSharePreference(context, getClass().getName(), true);

        Map<String, String> map = new HashMap<String, String>();
        map.put("Widget Size", flurryDescribe());
        EventLogger2.logEvent("创建Widget", map);
        EventLogger2.onEndSession(context);

        EventLogger.getInstance().logEvent("Creat Widget", "Widget size", flurryDescribe());
    }

    @Override
    public void onReceive(final Context context, Intent i) {
        EventLogger2.onStartSession(context);
        super.onReceive(context, i);
        final String action = i.getAction();
        // Runs on every broadcast, not only BOOST. A failure to start the service is printed and
        // the broadcast is still handled.
        if (!BoostWidgetManager.isRunning()) {
            try {
                Intent service = new Intent(context, fentedexService.class);
                context.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("com.dalrotor.removal.for.android.widget.BOOST".equals(action)) {
            // Debounce example: clicks at 10000 ms and 11500 ms differ by 1500, which is under
            // 2000, so the second returns early. After a re-send the stored value is -1, so the
            // difference is huge and the re-sent BOOST always passes.
            if ((System.currentTimeMillis() - lastBoostClickTime) < 2000) {
                EventLogger2.onEndSession(context);
                return;
            }
            // -1 marks the BOOST re-sent below: it passes the debounce once and is not re-sent.
            boolean resent = lastBoostClickTime == -1L;
            lastBoostClickTime = System.currentTimeMillis();

            Map<String, String> map = new HashMap<String, String>();
            map.put("Widget Size", flurryDescribe());
            EventLogger2.logEvent("点击Widget", map);


            EventLogger.getInstance().logEvent("Click Widget", "Widget size", flurryDescribe());

            // If the service is not running, start it and re-send the same BOOST action to this
            // provider. Otherwise, or for the re-sent one, boost directly.
            if (!BoostWidgetManager.isRunning() && !resent) {
                try {
                    Intent service = new Intent(context, fentedexService.class);
                    context.startService(service);
                    // The literal key "appWidgetId" is the value of
                    // AppWidgetManager.EXTRA_APPWIDGET_ID, which getPendingIntent writes; -1 is
                    // used if it is absent.
                    PendingIntent pi = getPendingIntent(context, i.getIntExtra("appWidgetId", -1), "com.dalrotor.removal.for.android.widget.BOOST");
                    pi.send();
                    // Set only after a successful send, so the re-sent broadcast is recognised by
                    // the check above.
                    lastBoostClickTime = -1L;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when the service was already running or when this is the re-sent BOOST.
                BoostWidgetManager.getInstance(context).onBoost();
            }
        }

        // Motorola Blur and HPP launcher actions
        if ("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE".equals(action)
                || "mobi.intuitit.android.hpp.ACTION_READY".equals(action)) {
            int appWidgetId = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (appWidgetId != -1) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                // onUpdate is overridden by subclasses, so this rebuilds that single widget's
                // views.
                onUpdate(context, manager, new int[]{appWidgetId});
            }
        }
        EventLogger2.onEndSession(context);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final BoostWidgetManager bwm = BoostWidgetManager.getInstance(context);
        // bwm.progress derives one value from total and available memory, and updateProgress
        // stores it before the broadcast below.
        long totalMemory = AdUtils.getTotalMemory(ApplicationEx.getInstance());
        long avilMemory = AdUtils.getAvailMemory(context);
        int progress = bwm.progress(totalMemory, avilMemory);
        bwm.updateProgress(progress);

        // Re-marks the class as placed on every update, not only in onEnabled.
        bwm.updateSharePreference(context, getClass().getName(), true);
        Intent intent = new Intent();
        intent.setAction("com.dalrotor.removal.for.android.widget.UPDATE");
        context.sendBroadcast(intent);
    }

}
