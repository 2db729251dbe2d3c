/*
 * Hands out a new, empty AdRequest.Builder on each call, for the caller to configure.
 */
package com.dalrotor.removal.for_.android.ads;

import com.google.android.gms.ads.AdRequest;

public class AdRequests {

    public static AdRequest.Builder getAdRequestBuilder() {
        return new AdRequest.Builder();
    }

}
