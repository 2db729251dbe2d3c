// Stand-in for the MoPub SDK in this build, not the SDK.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
