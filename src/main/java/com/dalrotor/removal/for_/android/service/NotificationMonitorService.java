/*
 * Listens to the status bar and keeps two static notification lists current for the rest of the
 * app. Each posted or removed notification, and each list request broadcast, runs
 * sendBroadcastToMain. When the quiet switch and notification access are both on, it queues a task
 * that captures back-listed notifications into pendingNotifications, cancels them, merges them
 * with stored items into syncedNotifications and posts EventBus events. filterNotification then
 * rebuilds filteredNotifications, and a completion broadcast follows. pendingNotifications and
 * changed are shared by processQuietNotifications, syncNotifications and mergeNotifications, which
 * set and read them in that order.
 */
package com.dalrotor.removal.for_.android.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.fentedex.util.task.TaskRunner;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.model.bean.NotificationId;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.quietnotifications.NotificationListHolder;
import com.dalrotor.removal.for_.android.quietnotifications.NotificationListStore;
import com.dalrotor.removal.for_.android.quietnotifications.QuietState;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DaoFactory;
import com.dalrotor.removal.for_.android.quietnotifications.storage.QuietNotificationDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationMonitorService extends NotificationListenerService {


    /**
     * Filled by syncNotifications; the synchronized wrapper guards each single call on the list.
     */
    public static List<NotificationItem> syncedNotifications = Collections.synchronizedList(new ArrayList<NotificationItem>());
    /**
     * Replaced with a new list on every filterNotification call rather than cleared, so a
     * reference held elsewhere keeps the earlier contents.
     */
    public static List<StatusBarNotification> filteredNotifications = new ArrayList<StatusBarNotification>();
    /**
     * Rebuilt by each quiet task and shrunk in place by mergeNotifications.
     */
    private List<NotificationItem> pendingNotifications;
    private NotificationReceiver notificationReceiver = new NotificationReceiver();
    /**
     * Appended to the user's filter string and split on commas in filterNotification.
     */
    private final String ignoredPackages = "android,com.android.providers.contacts,com.miui.securitycenter,com.miui.home";

    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delete requests carry a serializable NotificationId, and a missing extra is ignored.
            if ("com.dalrotor.removal.for.android.ACTION_DELETE_NOTIFICATION".equals(intent.getAction())) {
                NotificationId id = (NotificationId) intent
                        .getSerializableExtra("delete_notification");
                if (id != null) {
                    deleteNotification(id.packageName, id.tag, id.id, id.key);
                }

            } else if ("com.dalrotor.removal.for.android.ACTION_LIST_NOTIFICATION".equals(intent.getAction())) {
                sendBroadcastToMain();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalrotor.removal.for.android.ACTION_LIST_NOTIFICATION");
        filter.addAction("com.dalrotor.removal.for.android.ACTION_DELETE_NOTIFICATION");
        // From TIRAMISU on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Posting and removal both trigger the same full refresh, so the sbn of the event itself
        // is not used.
        sendBroadcastToMain();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        sendBroadcastToMain();
    }


    public void sendBroadcastToMain() {
        try {
            // The quiet switch defaults to false, so quiet processing stays off until the
            // preference is written.
            boolean isOpenQuietNotifications = ((ApplicationEx) getApplication())
                    .getQNSharePreference()
                    .getBoolean("quiet_notifications_switch", false);
            StatusBarNotification[] notificationList = getActiveNotifications();
            // NotificationListenerService exists from API 18, so below that only filtering runs.
            if (Build.VERSION.SDK_INT >= 18) {
                if (NotificationAccessChecker.isEnabled(getApplicationContext()) && isOpenQuietNotifications) {
                    processQuietNotifications(notificationList);
                }
            }
            filterNotification(notificationList);
            Intent i = new Intent("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE");
            sendBroadcast(i);
        } catch (Exception e) {
            // An exception in any step above still results in the completion broadcast, so
            // receivers waiting on it get it.
            sendBroadcast(new Intent("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE"));
        }
    }

    private boolean changed = false;

    private void syncNotifications(List<NotificationItem> tripList) {
        try {
            // Three cases follow, where tripList holds the stored items. If both tripList and the
            // synced list are empty, the pending items become the list and changed is set. If
            // items are stored but nothing is synced yet, the stored items seed the list and
            // pending items are merged in, or changed is cleared when there are none. Otherwise
            // the synced list is cleaned and merged with the pending items.
            if (tripList.size() == 0 && syncedNotifications.size() == 0) {
                syncedNotifications.addAll(pendingNotifications);
                removeInvalid(syncedNotifications);
                changed = true;
            } else if (tripList.size() > 0 && syncedNotifications.size() == 0) {
                syncedNotifications.addAll(tripList);
                removeInvalid(syncedNotifications);
                if (this.pendingNotifications.size() == 0) {
                    changed = false;
                } else {
                    mergeNotifications(syncedNotifications, pendingNotifications);
                }
            } else {
                removeInvalid(syncedNotifications);
                mergeNotifications(syncedNotifications, pendingNotifications);
            }
            // Events go out only for a non-empty list after a change. All three share one copy, so
            // later edits to syncedNotifications do not change what was posted.
            if (syncedNotifications.size() > 0) {
                List<NotificationItem> notifylist = new ArrayList<NotificationItem>(syncedNotifications);
                if (changed) {

                    NotificationListStore listStore = new NotificationListStore();
                    listStore.setNotifylist(notifylist);
                    EventBus.getDefault().post(listStore);
                    EventBus.getDefault().post(new NotificationListHolder(notifylist));
                    EventBus.getDefault().post(new QuietState(true, notifylist));
                }

            }
        } catch (Exception e) {
        }
    }

    // Drops already known items from deestList, then replaces matching items in srcList with the new ones
    private void mergeNotifications(List<NotificationItem> srcList,
                                    List<NotificationItem> deestList) {
        // The flag is reset first so it reports only this merge.
        changed = false;
        // Example: srcList holds (A, id 1, time 100) and deestList holds (A, 1, 100) and (A, 1,
        // 200). This pass drops the exact match from deestList. The next pass compares only
        // package and id, so it removes (A, 1, 100) from srcList, then appends (A, 1, 200) and
        // sets changed.
        Iterator<NotificationItem> mIterator = deestList.iterator();
        while (mIterator.hasNext()) {
            NotificationItem sbnConverted = mIterator.next();
            for (NotificationItem oldItem : srcList) {
                if (sbnConverted.getPackageName().equals(
                        oldItem.getPackageName())
                        && sbnConverted.getId() == oldItem.getId()

                        && sbnConverted.getPostTime() == oldItem.getPostTime()) {
                    mIterator.remove();
                    break;
                }
            }
        }
        // When nothing new remains, srcList is left untouched and changed stays false.
        if (deestList.size() > 0) {
            Iterator<NotificationItem> removeIter = srcList.iterator();
            while (removeIter.hasNext()) {
                NotificationItem oldItem = removeIter.next();
                for (NotificationItem item : deestList) {
                    if (oldItem.getPackageName().equals(
                            item.getPackageName())
                            && oldItem.getId() == item
                            .getId()) {
                        removeIter.remove();
                        break;
                    }
                }
            }
            srcList.addAll(deestList);
            changed = true;
        }
    }

    private void processQuietNotifications(
            final StatusBarNotification[] notificationList) {
        TaskRunner.scheduleInQueue(new Runnable() {

            @Override
            public void run() {
                SharedPreferences qn_sp = ((ApplicationEx) getApplication())
                        .getQNSharePreference();
                String backlist = qn_sp.getString(
                        "quiet_notifications_back_list", "");
                // Only packages named in this comma-separated preference are captured.
                List<String> backList = Arrays.asList(backlist.split(","));
                pendingNotifications = new ArrayList<NotificationItem>();

                if (notificationList != null) {

                    for (StatusBarNotification sbn : notificationList) {
                        // An item is captured only if its package is not android, it is clearable,
                        // it is back-listed and encloseNotificationforDB returns non-null. An
                        // exception skips that one notification.
                        try {
                            if (!"android".equalsIgnoreCase(sbn
                                    .getPackageName())) {
                                if (sbn.isClearable()) {
                                    if (sbn.getPackageName() != null
                                            && backList.contains(sbn.getPackageName())) {
                                        NotificationItem sbnTrip = QuietNotificationDao
                                                .encloseNotificationforDB(sbn);
                                        if (sbnTrip != null) {
                                            pendingNotifications.add(sbnTrip);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                }

                Iterator<NotificationItem> iterator = pendingNotifications
                        .iterator();
                // Each captured item is cancelled from the status bar by package, tag and id
                // before LOLLIPOP and by key from LOLLIPOP on, which matches the branch inside
                // deleteNotification.
                while (iterator.hasNext()) {
                    NotificationItem noti = iterator.next();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        deleteNotification(noti.getPackageName(), noti.getTag(),
                                noti.getId(), null);
                    } else {
                        deleteNotification(null, null, 0, noti.getKey());
                    }
                }

                DaoFactory daoFactory = DaoFactory.getInstance();
                QuietNotificationDao dao = (QuietNotificationDao) daoFactory.createItemDao(1);
                // Stored items are read after the cancellations and passed on as tripList.
                List<NotificationItem> list = dao.findAllItems();

                syncNotifications(list);
            }
        });
    }

    private void removeInvalid(List<NotificationItem> synced) {
        Iterator<NotificationItem> iter = synced.iterator();
        while (iter.hasNext()) {
            NotificationItem exist = iter.next();
            // Items with a null package name are dropped because mergeNotifications calls
            // getPackageName().equals on srcList items.
            if (exist.getPackageName() == null) {
                iter.remove();
            }
        }
    }

    /**
     * From LOLLIPOP on only key is read, and earlier versions use package, tag and id.
     */
    public void deleteNotification(String pkg, String tag, int id, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            cancelNotification(key);
        } else {
            cancelNotification(pkg, tag, id);
        }
    }

    public void filterNotification(StatusBarNotification[] nls) {
        String userfilter = ((ApplicationEx) getApplication())
                .getGlobalSettingPreference().getString(
                        "notification_filter_app", "");
        // The two strings are concatenated directly; for example a stored "com.x," gives
        // "com.x,android,...", which splits into com.x plus the built-in names.
        String filterPackages = userfilter + ignoredPackages;
        String[] packages = filterPackages.split(",");
        filteredNotifications = new ArrayList<StatusBarNotification>();
        if (nls != null) {

            for (StatusBarNotification sbn : nls) {
                // Notifications with a null or empty "android.title" extra, or from the android
                // package, are skipped. A match of the package against any filter entry, ignoring
                // case, excludes the notification, and an exception skips just that one.
                try {
                    String title = sbn.getNotification().extras
                            .getString("android.title");
                    if (title == null || "".equals(title)
                            || "android".equalsIgnoreCase(sbn.getPackageName())) {
                        continue;
                    }
                    boolean isfilter = false;
                    for (String pkg : packages) {
                        if (pkg.equalsIgnoreCase(sbn.getPackageName())) {
                            isfilter = true;
                            break;
                        }
                    }
                    if (!isfilter) {
                        filteredNotifications.add(sbn);
                    }
                } catch (Exception e) {
                }
            }
        }

    }

}
