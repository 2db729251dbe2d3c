package com.dalrotor.removal.for_.android.card;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.fentedex.util.AdUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.DismissKeyguardActivity;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.model.adapter.NotificationListAdapter;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.view.dialog.PowerBoostPermissionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The notification page of QuickChargingActivity: the notifications NotificationMonitorService
 * sees, newest first, or, without notification access, the row that asks for it.
 */
public class NotificationCheckerFragment extends Fragment implements PowerBoostPermissionDialog.SystemSettingListener {

    public interface NotificationCallback {
        void goBack();
    }

    private Context context;
    private NotificationCallback callback;
    private final List<NotificationItem> items = new ArrayList<NotificationItem>();
    private NotificationItem adItem;
    private NotificationListAdapter adapter;
    private ListView listView;
    private View emptyView;

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            refreshNotifications();
        }
    };

    public void init(Context context, NotificationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
        context.registerReceiver(notificationReceiver,
                new IntentFilter("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_checker, container, false);
        ImageView back = (ImageView) root.findViewById(R.id.notification_checker_back);
        back.setImageDrawable(FontIconDrawable.inflate(context, R.xml.icon_arrow_left));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.goBack();
                }
            }
        });
        listView = (ListView) root.findViewById(R.id.notification_checker_list);
        emptyView = root.findViewById(R.id.notification_checker_empty);
        adapter = new NotificationListAdapter(context, items, this);
        listView.setAdapter(adapter);
        refreshNotifications();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        context.sendBroadcast(new Intent("com.dalrotor.removal.for.android.ACTION_LIST_NOTIFICATION"));
        refreshNotifications();
    }

    @SuppressLint("NewApi")
    private void refreshNotifications() {
        if (adapter == null) {
            return;
        }
        items.clear();
        if (adItem != null) {
            items.add(adItem);
        }
        if (!NotificationAccessChecker.isEnabled(context)) {
            NotificationItem settings = new NotificationItem();
            settings.setIsSettings(true);
            items.add(settings);
        } else {
            List<NotificationItem> notifications = new ArrayList<NotificationItem>();
            for (StatusBarNotification sbn : new ArrayList<StatusBarNotification>(NotificationMonitorService.filteredNotifications)) {
                if (sbn == null || context.getPackageName().equals(sbn.getPackageName())) {
                    continue;
                }
                NotificationItem item = new NotificationItem();
                CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                item.setNotificationTitle(title == null ? null : title.toString());
                item.setNotificationContent(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
                item.setPackageName(sbn.getPackageName());
                item.setIsClearable(sbn.isClearable());
                item.setPendingIntent(sbn.getNotification().contentIntent);
                item.setPostTime(sbn.getPostTime());
                item.setNotification(sbn);
                item.setId(sbn.getId());
                notifications.add(item);
            }
            Collections.sort(notifications, new Comparator<NotificationItem>() {
                @Override
                public int compare(NotificationItem a, NotificationItem b) {
                    return Long.compare(b.getPostTime(), a.getPostTime());
                }
            });
            items.addAll(notifications);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Opens the notification-access settings (request 1026) and asks for the unlock. */
    @Override
    public void opensystemsting() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 1026);
        DismissKeyguardActivity.startItself(getActivity());
    }

    public void animationSettingsIcon() {
        if (adapter != null) {
            adapter.iconAnimation();
        }
    }

    /** Loads the "CHARGING_NOTIFICATION" native ad when its order has Facebook; it is shown first in the list. */
    public void updateAD() {
        List<String> order = AdPriorityManager2.initInstance(context, ApplicationEx.getInstance())
                .getPriorityList(context, "CHARGING_NOTIFICATION");
        if (order == null || !order.contains("facebook")) {
            return;
        }
        final NativeAd nativeAd = new NativeAd(context, AdIdProvider.getADID(context, "YOUR_FACEBOOK_PLACEMENT_ID",
                "CHARGING_NOTIFICATION", "facebook", AdUtils.getCurrentUserType()));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adItem = new NotificationItem();
                adItem.setFacebookAd(nativeAd);
                refreshNotifications();
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    public void cancelBroadcastReceiver() {
        if (notificationReceiver != null) {
            try {
                context.unregisterReceiver(notificationReceiver);
            } catch (Exception e) {
            }
            notificationReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        cancelBroadcastReceiver();
        super.onDestroy();
    }
}
