/*
 * Builds and posts six kinds of warning notification, keyed by ids 8 to 13, and records when they
 * were shown. showSuccessedNotification is the entry point: it stamps the AppDetail with a show
 * time and a source tag, then runs the build-and-post chain. That chain calls
 * buildWarningNotification to pick a ThreatInfo builder for the id, buildRemoteViews to turn the
 * result into a RemoteViews through an inherited helper, and the protected showNotification to
 * post it under a fixed notification id with a click intent. Show times and tags are kept in the
 * global preferences from ApplicationEx, and the record is then handed to NotifyUtil along with
 * the service.
 */
package com.dalrotor.removal.for_.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.NotifyUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.NetSpeedActivity;
import com.dalrotor.removal.for_.android.activity.SplashActivity;
import com.dalrotor.removal.for_.android.locker.AppLockSettingActivity;
import com.dalrotor.removal.for_.android.manager.ScreenStateMonitor;
import com.dalrotor.removal.for_.android.model.bean.AppDetail;
import com.dalrotor.removal.for_.android.scan.result.ThreatInfo;
import com.dalrotor.removal.for_.android.service.fentedexService;

public class WarningNotifier extends NotificationViewBuilder {

    /**
     * Used for strings, layouts, PendingIntents and target intents in every builder.
     */
    private Context context;
    /**
     * Supplies the global settings preferences that both showSuccessedNotification and the id 12
     * branch write to.
     */
    private ApplicationEx application;
    /**
     * Not used here except to be passed to NotifyUtil.postNofityTask after each show.
     */
    private fentedexService service;

    public WarningNotifier(Context context, ApplicationEx application, fentedexService service){
        this.context = context;
        this.application = application;
        this.service = service;
    }

    /**
     * threatInfo.layoutRes supplies the layout in every branch. Id 11 uses the smart-lock helper, id 12
     * the network helper with its fixed icon, and every other id the three-line helper. For an id
     * outside 8 to 13, threatInfo is null, and reading its fields throws NullPointerException.
     */
    private RemoteViews buildRemoteViews(int id, ThreatInfo threatInfo){
        RemoteViews remoteviews = null;
        switch (id){
            case 11:
                // buildSmartLockData sets no description, so the third text argument is null for
                // this id.
                remoteviews = inflateSmartLockView(context, threatInfo.title,
                                                threatInfo.summary, threatInfo.description, threatInfo.layoutRes);
                break;
            case 12:
                remoteviews = inflateNetWorkView(context, threatInfo);
                break;
            default:
                remoteviews = inflateRemoteView(context, threatInfo.title, threatInfo.summary,
                                            threatInfo.description, threatInfo.layoutRes);
                break;
        }
        return remoteviews;
    }

    /**
     * Looks up a display name for info.packageName and formats it into an HTML message, which
     * Html.fromHtml turns into styled text. info must be non-null, and the layout depends on the
     * API level.
     */
    private ThreatInfo buildAddGameData(AppDetail info){
        String packageName = info.packageName;
        String name = AppUtils2.getNameByPackage(context,packageName);
        ThreatInfo threatinfo = new ThreatInfo();
        threatinfo.title = context.getString(2131231096);
        threatinfo.summary = Html.fromHtml(context.getString(2131231095, name));
        threatinfo.description = context.getString(2131230844);
        // Picks one of two layouts by platform version: with SDK_INT 19 the value is below
        // LOLLIPOP (21) and the first id is used; on 21 or later the second one is.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            threatinfo.layoutRes = 2130903356;
        } else {
            threatinfo.layoutRes = 2130903355;
        }
        return threatinfo;
    }

    /**
     * All three texts come from fixed string resources, and only the layout varies with the API
     * level.
     */
    private ThreatInfo buildNetworkProtectData(AppDetail info){
        ThreatInfo threatinfo = new ThreatInfo();
        threatinfo.title = context.getResources().getString(2131231520);
        threatinfo.summary = context.getString(2131231521);
        threatinfo.description = context.getString(2131231342);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            threatinfo.layoutRes = 2130903357;
        } else {
            threatinfo.layoutRes = 2130903358;
        }
        return threatinfo;
    }

    private ThreatInfo buildOpenAppLockData(AppDetail info){
        ThreatInfo threatinfo = new ThreatInfo();
        threatinfo.title = context.getString(2131230795);
        // value is formatted as a string into the message. showNotification builds the same
        // text again as the content text for id 10.
        threatinfo.summary = Html.fromHtml(context.getString(2131230786,
                String.valueOf(info.value)));
        threatinfo.description = context.getString(2131231342);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            threatinfo.layoutRes = 2130903356;
        } else {
            threatinfo.layoutRes = 2130903355;
        }
        return threatinfo;
    }

    /**
     * Unlike the other builders, this sets no description and uses a single layout on every API
     * level.
     */
    private ThreatInfo buildSmartLockData(AppDetail info){
        ThreatInfo threatinfo = new ThreatInfo();
        threatinfo.title = context.getString(2131231018);
        threatinfo.summary = context.getString(2131231459);
        threatinfo.layoutRes = 2130903376;
        return threatinfo;
    }

    private ThreatInfo buildNetAnalysisData(AppDetail info){
        ThreatInfo threatinfo = new ThreatInfo();
        threatinfo.title = context.getString(2131231276);
        // The name shown is taken from appName, just like the fromNotifyAppName extra for id
        // 12.
        threatinfo.summary = Html.fromHtml(context.getResources().getString(2131231246, info.appName));
        threatinfo.layoutRes = 2130903349;
        threatinfo.description = context.getString(2131230863);
        // The packageName field receives the app name and path receives the package name, so
        // readers of this ThreatInfo must take them in that order.
        threatinfo.packageName = info.appName;
        threatinfo.path = info.packageName;
        return threatinfo;
    }

    /**
     * The texts are fixed and the layout is the same on every API level, whereas id 10 switches
     * layouts below API 21.
     */
    private ThreatInfo buildAppLockAccessData(AppDetail info){
        ThreatInfo threatinfo = new ThreatInfo();
        threatinfo.title = context.getString(2131230795);
        threatinfo.summary = context.getResources().getString(2131230796);
        threatinfo.layoutRes = 2130903355;
        threatinfo.description = context.getString(2131230779);
        return threatinfo;
    }

    /**
     * Each id from 8 to 13 gets a new ThreatInfo from its own builder; any other id falls through
     * and the result stays null.
     */
    @Override
    protected ThreatInfo buildWarningNotification(int id, AppDetail appInfoData){
        ThreatInfo remoteData = null;
        switch (id){
            case 8:
                remoteData = buildAddGameData(appInfoData);
                break;
            case 9:
                remoteData = buildNetworkProtectData(appInfoData);
                break;
            case 10:
                remoteData = buildOpenAppLockData(appInfoData);
                break;
            case 11:
                remoteData = buildSmartLockData(appInfoData);
                break;
            case 12:
                remoteData = buildNetAnalysisData(appInfoData);
                break;
            case 13:
                remoteData = buildAppLockAccessData(appInfoData);
                break;
        }
        return remoteData;
    }

    /**
     * Each case cancels and then reposts one fixed notification id, which is the kind id plus 194:
     * 8 becomes 202, and so on up to 13, which becomes 207. The built remoteViews is set as the
     * custom content in every case. An id outside 8 to 13 posts nothing.
     */
    @Override
    protected void showNotification(int id, NotificationManager nm, RemoteViews remoteViews,
                                    AppDetail appInfoData){
        switch (id){
            case 8:
                // Cancelling first removes any notification of this kind that is still showing
                // before the new one is posted under the same id.
                nm.cancel(202);
                Intent addGameIntent = new Intent(context, SplashActivity.class);
                addGameIntent.putExtra("goto_activity", 4);
                addGameIntent.putExtra("from_toolsbar", true);
                // The request code is uptime millis cast to int, so calls made in different
                // milliseconds get separate PendingIntents. FLAG_UPDATE_CURRENT would refresh the
                // extras of a matching one, while the other cases use FLAG_CANCEL_CURRENT.
                PendingIntent contentAddGameIntent = PendingIntent.getActivity(context,
                        (int) SystemClock.uptimeMillis(), addGameIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder addGameBuilder =
                        new NotificationCompat.Builder(context)
                            .setSmallIcon(2130837860)
                            .setContentTitle(context.getString(2131231096))
                            .setAutoCancel(true)
                            .setContent(remoteViews)
                            .setContentIntent(contentAddGameIntent);
                nm.notify(202,
                        addGameBuilder.build());
                break;
            case 9:
                nm.cancel(203);
                Intent intent2 = new Intent(context, NetSpeedActivity.class);
                // With CLEAR_TOP, an instance of NetSpeedActivity already in the task is brought
                // forward and the activities above it are finished.
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("bar_to_speed", true);
                intent2.putExtra("fromWarning", 1);
                // The request code is wall-clock millis truncated to int, which keeps
                // PendingIntents from different calls apart. FLAG_CANCEL_CURRENT cancels any
                // earlier matching one, so its old extras cannot be reused.
                PendingIntent pendingIntent2 = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intent2,
                                                                        PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder builder2 =
                        new NotificationCompat.Builder(context)
                            .setSmallIcon(2130837860)
                            .setContentTitle(context.getResources().getString(2131231286))
                            .setAutoCancel(true)
                            .setContent(remoteViews)
                            .setContentIntent(pendingIntent2);
                nm.notify(203,
                        builder2.build());
                break;
            case 10:
                nm.cancel(204);
                Intent intent = new Intent(context, SplashActivity.class);
                intent.putExtra("goto_activity", 6);
                // sourceTag is read here, so the caller must set it before showing id 10, as
                // showSuccessedNotification does.
                intent.putExtra("fromOpenApplockNotify", appInfoData.sourceTag);
                intent.putExtra("from_toolsbar", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)
                            .setSmallIcon(2130837860)
                            .setContentTitle(context.getResources().getString(2131230795))
                            .setContentText(Html.fromHtml(context.getString(2131230786,
                                    String.valueOf(appInfoData.value))))
                            .setAutoCancel(true)
                            .setContent(remoteViews)
                            .setGroup("Features")
                            .setContentIntent(pendingIntent);
                nm.notify(204,
                        builder.build());
                break;
            case 11:
                nm.cancel(205);
                Intent mIntent = new Intent();
                // The returned intent, not the empty one created above, is what the PendingIntent
                // wraps.
                mIntent = ScreenStateMonitor.getQuickChargActivityIntent(context, mIntent);
                mIntent.putExtra("from_notification", true);
                PendingIntent mPendingIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), mIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(2130837860)
                                .setContentTitle(context.getResources().getString(2131231459))
                                .setAutoCancel(true)
                                .setContent(remoteViews)
                                .setContentIntent(mPendingIntent);
                nm.notify(205,
                        mBuilder.build());
                break;

            case 12:
                nm.cancel(206);
                Intent notifyIntent = new Intent(context, SplashActivity.class);
                notifyIntent.putExtra("goto_activity", 5);
                notifyIntent.putExtra("from_toolsbar", true);
                // This time is in milliseconds, while the preference keys written by
                // showSuccessedNotification hold seconds.
                notifyIntent.putExtra("fromNotifyShowTime", System.currentTimeMillis());
                notifyIntent.putExtra("fromNotifyPkgName", appInfoData.packageName);
                notifyIntent.putExtra("fromNotifyAppName", appInfoData.appName);
                PendingIntent GoPendingIntent = PendingIntent.getActivity(context,(int) System
                        .currentTimeMillis(), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
                        context)
                        .setSmallIcon(2130837860)
                        .setContentTitle(
                                context.getResources().getString(
                                        2131231276))
                        .setContentText(
                                Html.fromHtml(context.getResources().getString(
                                        2131231246,
                                        appInfoData.appName)))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContent(remoteViews)
                        .setGroup("Features")
                        .setContentIntent(GoPendingIntent);

                nm.notify(206,
                        notifyBuilder.build());
                // Two separate apply() calls write asynchronously and independently of the editor
                // committed in showSuccessedNotification. ShowNetWorkNotificationTime stores
                // milliseconds.
                SharedPreferences sp = application.getGlobalSettingPreference();
                sp.edit().putLong("ShowNetWorkNotificationTime", System.currentTimeMillis()).apply();
                sp.edit().putBoolean("isShowNetWorkNotification", true).apply();
                break;

            case 13:
                nm.cancel(207);
                Intent intruderIntent = new Intent(context, AppLockSettingActivity.class);
                intruderIntent.putExtra("from_notification", true);
                PendingIntent intruderPendingIntent = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), intruderIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder intruderBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(2130837860)
                        .setContentTitle(context.getResources().getString(2131230795))
                        .setAutoCancel(true)
                        .setContent(remoteViews)
                        .setContentIntent(intruderPendingIntent);
                nm.notify(207,
                        intruderBuilder.build());
                break;
        }
    }

    /**
     * The three steps must run in this order, because each one consumes the previous result; an id
     * outside 8 to 13 fails in buildRemoteViews.
     */
    public void showNotification(int id, NotificationManager nm, AppDetail appInfoData){
        ThreatInfo threatInfo = buildWarningNotification(id, appInfoData);
        RemoteViews remoteViews = buildRemoteViews(id, threatInfo);
        showNotification(id, nm, remoteViews, appInfoData);
    }

    /**
     * Performs the same steps as the three-argument showNotification. showSuccessedNotification
     * calls this one for ids 8 to 11 and the other for 12 and 13.
     */
    public void showNotifications(int id, NotificationManager nm, AppDetail appInfoData){
        ThreatInfo threatInfo = buildWarningNotification(id, appInfoData);
        RemoteViews remoteViews = buildRemoteViews(id, threatInfo);
        showNotification(id, nm, remoteViews, appInfoData);
    }

    /**
     * Uses warningType as the notification id. For each kind shown, it stores the show time, a
     * label and an extra tag in the global preferences, then hands the record to NotifyUtil.
     * synchronized keeps concurrent calls on one notifier from interleaving. Any exception makes
     * the result false; if it is thrown before commit, the preference writes and the post task are
     * skipped.
     */
    public synchronized boolean showSuccessedNotification(AppDetail appInfoData,
                               NotificationManager nm) {
        boolean result = true;
        SharedPreferences mPreference = application.getGlobalSettingPreference();
        SharedPreferences.Editor editor = mPreference.edit();

        // Both fields are set before the switch, even for a warningType that shows nothing.
        // Integer division truncates: 1,234,567 ms gives 1,234 seconds.
        appInfoData.iconUrl = "notification_show";
        appInfoData.showTimeSec = System.currentTimeMillis() / 1000;

        try{
            switch (appInfoData.warningType) {
                case 10:

                    // Set before showing because the id 10 click intent copies sourceTag into its
                    // extras.
                    appInfoData.sourceTag = "notification_open_applock";
                    showNotifications(10, nm, appInfoData);
                    editor.putLong("notify_openlock_showtime_toserver", appInfoData.showTimeSec);
                    editor.putString("notify_openlock_desc_toserver", appInfoData.sourceTag);
                    editor.putString("notify_openlock_extra_toserver", "fromOpenLockNotifyCheck");

                    break;

                case 8:

                    // With a null or empty package name, nothing is shown or staged, yet commit
                    // and NotifyUtil still run below.
                    if (!TextUtils.isEmpty(appInfoData.packageName)) {

                        appInfoData.sourceTag = "notification_add_game";
                        showNotifications(8, nm, appInfoData);
                        editor.putLong("notify_addgame_showtime_toserver", appInfoData.showTimeSec);
                        editor.putString("notify_addgame_desc_toserver", appInfoData.sourceTag);
                        editor.putString("notify_addgame_extra_toserver", "fromAddGameNotifyCheck");
                    }

                    break;

                case 9:

                    appInfoData.sourceTag = "notification_network_protect";
                    showNotifications(9, nm, appInfoData);
                    editor.putLong("notify_network_showtime_toserver", appInfoData.showTimeSec);
                    editor.putString("notify_network_desc_toserver", appInfoData.sourceTag);
                    editor.putString("notify_network_extra_toserver", "fromNetWorkNotifyCheck");

                    break;
                case 11:

                    // This id stages no preference keys and only tags the record before it is
                    // posted.
                    appInfoData.sourceTag = "notification_smart_lock";
                    showNotifications(11, nm, appInfoData);
                    break;

                case 12:

                    appInfoData.sourceTag = "notification_net_analysis";
                    showNotification(12, nm, appInfoData);
                    // These are the same three keys that id 9 writes, so whichever of the two is
                    // shown later overwrites the other's values.
                    editor.putLong("notify_network_showtime_toserver", appInfoData.showTimeSec);
                    editor.putString("notify_network_desc_toserver", appInfoData.sourceTag);
                    editor.putString("notify_network_extra_toserver", "fromNetWorkNotifyCheck");
                    break;

                case 13:

                    appInfoData.sourceTag = "notification_applock_access";
                    showNotification(13, nm, appInfoData);
                    editor.putLong("notify_applock_access_showtime_toserver", appInfoData.showTimeSec);
                    editor.putString("notify_applock_access_desc_toserver", appInfoData.sourceTag);
                    editor.putString("notify_applock_access_extra_toserver", "fromAppLockAccessNotifyCheck");
                    break;

            }
            // commit writes synchronously. It also runs when warningType matched no case, with
            // nothing staged.
            editor.commit();

            // Called for every warningType, including ones that showed nothing.
            NotifyUtil.postNofityTask(service, appInfoData);
        }catch (Exception e){
            // The exception is swallowed and reported only through the false return; anything
            // already posted stays visible.
            result = false;
        }

        return result;
    }
}
