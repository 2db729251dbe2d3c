/*
 * Has no layout of its own. Each time it comes to the front, onResume tries the ad shared through
 * ApplicationEx and then finishes. The listener clears that shared reference when the ad closes,
 * so a closed ad is not shown again on a later visit.
 */
package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.fentedex.util.prefs.InstallPrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;

/**
 * Shows the interstitial held by ApplicationEx.getTestA() once it has loaded, stores the show time
 * under KEY_LAST_SHOW_AD_OUT_APP, then finishes; without a loaded ad it finishes at once.
 */
public class InterstitialActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ApplicationEx.getInstance().getTestA() != null && ApplicationEx.getInstance().getTestA() instanceof InterstitialAd) {
            InterstitialAd interstitialAd = (InterstitialAd) ApplicationEx.getInstance().getTestA();
            if (interstitialAd.isLoaded()) {
                // The listener is attached before show, so the close callback is already in place;
                // its load callbacks stay empty because the ad has already loaded.
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        ApplicationEx.getInstance().setTestA(null);
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                interstitialAd.show();
                // The timestamp is written right after show is called, not when the ad closes.
                InstallPrefsCache.put(this, "KEY_LAST_SHOW_AD_OUT_APP", System.currentTimeMillis());
            }
        }
        finish();
    }
}
