// Stand-in for the MoPub SDK in this build, not the SDK: no MoPub ad ever loads, so no privacy
// link is ever opened through it.
package com.mopub.common;

import android.content.Context;

public class UrlHandler {
    public void handleUrl(Context context, String url) {
    }

    public static class Builder {
        public Builder withSupportedUrlActions(UrlAction first, UrlAction... others) {
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler();
        }
    }
}
