// Stand-in for the maker's ad-priority library in this build, not the library: there is no
// priority server, so it gives no list and AdPriorityManager2 uses its built-in orders.
package com.fentedex.adpriority;

import android.content.Context;

import java.util.List;

public class AdPriorityManager {
    private static AdPriorityManager instance;

    public static synchronized AdPriorityManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPriorityManager();
        }
        return instance;
    }

    public List<String> getPriorityList(String placement) {
        return null;
    }

    public void getAdPriorityData() {
    }

    public void setFirstLaunch(long time) {
    }

    public void setChannel(String channel) {
    }

    public void setSubChannel(String subChannel) {
    }

    public void dealServerConfig(long serverTime) {
    }

    public void compareToVersion() {
    }

    public void isLocalTimeChanged(Context context) {
    }

    public void unregister() {
    }
}
