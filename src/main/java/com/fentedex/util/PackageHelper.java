package com.fentedex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Looks up installed apps' icons.
 */
public class PackageHelper {

    private final PackageManager pm;

    public PackageHelper(Context context) {
        pm = context.getPackageManager();
    }

    // The system's default icon when the package is not installed.
    public Drawable getAppIcon(String pkgName) {
        try {
            return pm.getApplicationIcon(pkgName);
        } catch (Exception e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
