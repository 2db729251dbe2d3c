// Stand-in for the maker's ad library (house ads) in this build, not the library: there is no ad
// server, so it holds no ads and clicks and shows are not reported.
package com.fentedex.ads.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdController {
    private static AdController instance;

    public static synchronized AdController getInstance(Context context) {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public AdData getAd(String sourceType) {
        return null;
    }

    public List<AdData> getMultiAds(String sourceType, boolean random) {
        return new ArrayList<AdData>();
    }

    public boolean isDataOK(String sourceType) {
        return false;
    }

    public void onClickAd(String sourceType, AdData ad) {
    }

    public void onMultiAdsShowBegin(String sourceType) {
    }

    public void onMultiAdsShowSuccess(String sourceType) {
    }
}
