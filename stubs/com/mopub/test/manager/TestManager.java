// Stand-in for the maker's MoPub test/channel manager in this build, not the SDK: with no test
// server it hands out no MoPub unit id, so callers skip the MoPub banner.
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static TestManager instance;

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    public String getMopubId(String placement) {
        return "";
    }

    public void updateChannel(String channel, String subChannel) {
    }
}
