// Stand-in for Facebook Audience Network in this build, not the SDK.
package com.facebook.ads;

public interface Ad {
}
