/*
 * Holds one status-bar notification for display: its key, tag, package, title, content and icon.
 * It also keeps the posting time as a long and as text, an id, a type, and flags for settings,
 * quiet and clearable, plus an optional Facebook native ad.
 */
package com.dalrotor.removal.for_.android.model.bean;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import java.io.Serializable;

public class NotificationItem implements Serializable{
    private String key;
    private String tag;
    private String packageName;
    /**
     * Transient, like notification, notificationIcon and pendingIntent. Java serialization skips
     * these four fields, so a copy read back from a stream has them null and keeps only the
     * string, int, long and boolean fields.
     */
    private transient com.facebook.ads.NativeAd facebookAd;
    private transient StatusBarNotification notification;
    private transient Bitmap notificationIcon;
    private String notificationTitle;
    private String notificationContent;
    /**
     * settings and quietnotification start false, and clearable also defaults to false because it
     * has no initializer.
     */
    private boolean settings = false;
    private boolean quietnotification = false;
    /**
     * time is text kept alongside postTime, which is a long. setTime and setPostTime are separate,
     * so nothing here keeps the two in step.
     */
    private String time;
    private int id;
    private int type = 0;
    /**
     * postTime is public, so it can be written directly as well as through setPostTime.
     */
    public long postTime;
    private transient PendingIntent pendingIntent;
    private boolean clearable;

    public com.facebook.ads.NativeAd getFacebookAd() {
        return facebookAd;
    }

    public void setFacebookAd(com.facebook.ads.NativeAd facebookAd) {
        this.facebookAd = facebookAd;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public StatusBarNotification getNotification() {
        return notification;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public Bitmap getNotificationIcon() {
        return notificationIcon;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public long getPostTime() {
        return postTime;
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isClearable() {
        return clearable;
    }

    public boolean isQuietnotification() {
        return quietnotification;
    }

    public boolean isSettings() {
        return settings;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The setIs setters write clearable, quietnotification and settings, whose getters are
     * isClearable, isQuietnotification and isSettings.
     */
    public void setIsClearable(boolean clearable) {
        this.clearable = clearable;
    }

    public void setIsQuietnotification(boolean quietnotification) {
        this.quietnotification = quietnotification;
    }

    public void setIsSettings(boolean settings) {
        this.settings = settings;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNotification(StatusBarNotification notification) {
        this.notification = notification;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }


}
