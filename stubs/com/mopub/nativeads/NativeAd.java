// Stand-in for the MoPub SDK in this build, not the SDK: no instance is ever made, since no
// load fills.
package com.mopub.nativeads;

import android.view.View;

public abstract class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public abstract void setMoPubNativeEventListener(MoPubNativeEventListener listener);

    public abstract BaseNativeAd getBaseNativeAd();
}
