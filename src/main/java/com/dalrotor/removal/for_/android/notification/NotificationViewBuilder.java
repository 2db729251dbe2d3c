/*
 * Base class for building the custom RemoteViews layouts that warning notifications use.
 * Subclasses implement buildWarningNotification to turn an id and an AppDetail into a ThreatInfo,
 * and showNotification to post a finished view. The public helpers fill a layout of the caller's
 * choice with text lines, and two of them also set an icon. Each helper creates a new RemoteViews
 * in the calling context's package, so the layout id must belong to that package.
 */
package com.dalrotor.removal.for_.android.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppDetail;
import com.dalrotor.removal.for_.android.scan.result.ThreatInfo;

public abstract class NotificationViewBuilder {

    /**
     * Receives the view that one of the helpers below has already built and is responsible for
     * posting it through nm.
     */
    protected abstract void showNotification(int id, NotificationManager nm, RemoteViews view, AppDetail appInfoData);

    /**
     * Returns the texts and layout id for the given notification kind, or whatever the subclass
     * chooses for ids it does not handle.
     */
    protected abstract ThreatInfo buildWarningNotification(int id, AppDetail appInfoData);

    /**
     * threatinfo.layoutRes is used as the layout resource id. That layout needs icon and txtViewLine1
     * to txtViewLine3, and the icon resource is always the same.
     */
    public RemoteViews inflateNetWorkView(Context context, ThreatInfo threatinfo) {
        RemoteViews remoteviews = new RemoteViews(context.getPackageName(), threatinfo.layoutRes);
        remoteviews.setImageViewResource(R.id.icon, 2130837845);
        remoteviews.setTextViewText(R.id.txtViewLine1, threatinfo.title);
        remoteviews.setTextViewText(R.id.txtViewLine2, threatinfo.summary);
        remoteviews.setTextViewText(R.id.txtViewLine3, threatinfo.description);
        return remoteviews;
    }

    /**
     * Puts title, content and time into the three text lines and sets no image, so the layout
     * shows whatever icon it declares by default.
     */
    public RemoteViews inflateRemoteView(Context context, CharSequence title, CharSequence content,
                                                CharSequence time, int layoutId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.txtViewLine1, title);
        remoteViews.setTextViewText(R.id.txtViewLine2, content);
        remoteViews.setTextViewText(R.id.txtViewLine3, time);
        return remoteViews;
    }

    /**
     * Same as inflateRemoteView, plus iconId in the img_icon view; the layout must contain that
     * id, which differs from the icon id that inflateNetWorkView uses.
     */
    public RemoteViews inflateRemoteViewWithIcon(Context context, CharSequence title, CharSequence content,
                                                 CharSequence time, int layoutId, int iconId){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setImageViewResource(R.id.img_icon, iconId);
        remoteViews.setTextViewText(R.id.txtViewLine1, title);
        remoteViews.setTextViewText(R.id.txtViewLine2, content);
        remoteViews.setTextViewText(R.id.txtViewLine3, time);
        return remoteViews;
    }

    /**
     * Writes only two text views, title and summary, with content going into summary; the layout
     * must define both ids.
     */
    public RemoteViews inflateSmartLockView(Context context, CharSequence title, CharSequence content,
                                            CharSequence summary, int layoutId){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.summary, content);
        return remoteViews;
    }
}
