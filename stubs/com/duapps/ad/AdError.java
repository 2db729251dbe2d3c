// Stand-in for the DU Ad SDK in this build, not the SDK.
package com.duapps.ad;

public class AdError {
    public static final AdError NO_FILL_ERROR = new AdError();
}
