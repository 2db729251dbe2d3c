package com.dalrotor.removal.for_.android.service.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Does for the user what the system settings screens need a tap for: "Force stop" (then OK) on an
 * app's details screen, "Cached data" (then OK) on the storage screen, and this app's switch (then
 * Allow) on the notification-access screen. It acts only while a task is set, and tells the
 * callbacks when the task is done.
 */
public class PowerAccessibilityService extends AccessibilityService {
    public static final String ACTION_TASK_DONE = "com.dalrotor.removal.for.android.action.ACCESSIBILITY_TASK_DONE";
    private static final int TASK_CLEAR_CACHE = 0;
    private static final int TASK_FORCE_STOP = 1;
    private static final int TASK_NOTIFICATION_ACCESS = 2;

    private static volatile boolean cando;
    private static volatile int task;
    private static volatile boolean confirming;

    public static boolean isEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        for (String name : flat.split(":")) {
            ComponentName cn = ComponentName.unflattenFromString(name);
            if (cn != null && context.getPackageName().equals(cn.getPackageName())
                    && PowerAccessibilityService.class.getName().equals(cn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the accessibility settings; the result comes back with request code 1586. */
    public static void showAccessibilitySettings(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1586);
    }

    /** Turns the clearing of the cached data on the storage screen on or off. */
    public static void setCando(Context context, boolean enable) {
        setTask(TASK_CLEAR_CACHE, enable);
    }

    /** Opens the details screen of pkg and presses "Force stop". */
    public static void forceStop(Context context, String pkg) {
        setTask(TASK_FORCE_STOP, true);
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    /** Opens the notification-access screen and switches this app on. */
    public static void openNotificationAccess(Context context) {
        setTask(TASK_NOTIFICATION_ACCESS, true);
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY));
    }

    public static void addCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_TASK_DONE));
    }

    public static void removeCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private static void setTask(int newTask, boolean enable) {
        task = newTask;
        confirming = false;
        cando = enable;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!cando) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (confirming) {
            for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByViewId("android:id/button1")) {
                if (click(node)) {
                    finishTask();
                    return;
                }
            }
            return;
        }
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(targetLabel())) {
            if (task == TASK_FORCE_STOP && !node.isEnabled()) {
                // already stopped
                finishTask();
                return;
            }
            if (click(node)) {
                confirming = true;
                return;
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    private void finishTask() {
        cando = false;
        confirming = false;
        if (task != TASK_CLEAR_CACHE) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_TASK_DONE));
    }

    // the text to press on the current task's screen, as the settings app words it
    private String targetLabel() {
        if (task == TASK_NOTIFICATION_ACCESS) {
            return getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        String name = task == TASK_FORCE_STOP ? "force_stop" : "memory_media_cache_usage";
        try {
            Resources res = getPackageManager().getResourcesForApplication("com.android.settings");
            int id = res.getIdentifier(name, "string", "com.android.settings");
            if (id != 0) {
                return res.getString(id);
            }
        } catch (Exception e) {
        }
        return task == TASK_FORCE_STOP ? "Force stop" : "Cached data";
    }

    // clicks the node or its nearest clickable parent
    private static boolean click(AccessibilityNodeInfo node) {
        while (node != null) {
            if (node.isClickable() && node.isEnabled()) {
                return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
            node = node.getParent();
        }
        return false;
    }
}
