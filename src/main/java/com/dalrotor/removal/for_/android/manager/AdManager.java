/*
 * Keeps one process-wide instance that fetches ad entries from the ad controller. For the
 * LION_FAMILY source only, it reorders them so that apps already installed on the device come
 * last.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.Context;

import com.fentedex.ads.core.AdController;
import com.fentedex.ads.core.AdData;
import com.fentedex.util.AppUtils2;
import com.dalrotor.removal.for_.android.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private Context context;
    private static volatile AdManager instance;

    private AdManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept. Later calls return the same instance and ignore
     * their argument.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }



    /**
     * Works on a copy so the list being iterated is never modified. Each installed entry is
     * removed and re-appended, so order is otherwise kept. For example, [A installed, B, C
     * installed] becomes [B, C, A] and then [B, A, C].
     */
    private void moveInstalledAdsToEnd(List<AdData> ads) {
        List<AdData> tempList = new ArrayList<>();
        tempList.addAll(ads);
        for (AdData ticker : ads) {
            if (AppUtils2.isAppInstalled(context, ticker.packageName)) {
                tempList.remove(ticker);
                tempList.add(ticker);
            }

        }
        ads.clear();
        ads.addAll(tempList);
    }

    public List<AdData> getAllAdDataWithSourceType(String backupAd) {
        List<AdData> adDatas = AdController.getInstance(ApplicationEx.getInstance()).getMultiAds(backupAd, false);
        // A null result from the controller is returned as is, without reordering.
        if (adDatas != null && "LION_FAMILY".equals(backupAd)) {
            moveInstalledAdsToEnd(adDatas);
        }
        return adDatas;
    }
}
