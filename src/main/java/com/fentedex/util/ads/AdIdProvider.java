package com.fentedex.util.ads;

import android.content.Context;

import com.fentedex.util.config.ServerConfig;

/**
 * Ad unit ids: the server config's "<source>_<placement>_ADID_<userType>" entry, else the built-in id.
 */
public class AdIdProvider {

    public static String getADID(Context context, String defaultId, String placement, String source, String userType) {
        String id = ServerConfig.getInstance().getADID(source, placement, userType);
        return id == null || id.length() == 0 ? defaultId : id;
    }
}
