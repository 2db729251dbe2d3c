package com.dalrotor.removal.for_.android.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.fentedex.util.AdUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.model.adapter.NotificationListAdapter;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The charging page of QuickChargingActivity: the quick charge card, whose notification card turns
 * to the notification page once notification access is on, with an ad under it.
 */
public class BatteryFragment extends QuickChargeFragment {

    public interface BatteryCallback {
        void gotoNotification();
    }

    private BatteryCallback batteryCallback;
    private View adView;

    public void setBatteryCallBack(BatteryCallback callback) {
        batteryCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_notification && batteryCallback != null && getActivity() != null
                && NotificationAccessChecker.isEnabled(getActivity())) {
            batteryCallback.gotoNotification();
            return;
        }
        super.onClick(v);
    }

    /** Loads the "CHARGING_BOTTOM" native ad when its order has Facebook, and shows it under the card. */
    public void updateAD() {
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        List<String> order = AdPriorityManager2.initInstance(context, ApplicationEx.getInstance())
                .getPriorityList(context, "CHARGING_BOTTOM");
        if (order == null || !order.contains("facebook")) {
            return;
        }
        final NativeAd nativeAd = new NativeAd(context, AdIdProvider.getADID(context, "YOUR_FACEBOOK_PLACEMENT_ID",
                "CHARGING_BOTTOM", "facebook", AdUtils.getCurrentUserType()));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (!(getView() instanceof ViewGroup) || getActivity() == null) {
                    return;
                }
                ViewGroup root = (ViewGroup) getView();
                if (adView != null) {
                    root.removeView(adView);
                }
                adView = LayoutInflater.from(context).inflate(R.layout.layout_ui_notification_list_item_ad_unified, root, false);
                new NotificationListAdapter(context, new ArrayList<NotificationItem>(), null).inflateAd(nativeAd, adView);
                root.addView(adView);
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
}
