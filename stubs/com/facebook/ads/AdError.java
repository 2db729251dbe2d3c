// Stand-in for Facebook Audience Network in this build, not the SDK.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
