package com.fentedex.util.share;

import android.net.Uri;
import android.text.TextUtils;

public class GooglePlayUtil {

    /** The Play Store page of the package, null without a package name. */
    public static Uri getGooglePlay(String packageName) {
        return TextUtils.isEmpty(packageName) ? null : Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}
