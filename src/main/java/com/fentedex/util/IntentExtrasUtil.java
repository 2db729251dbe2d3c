package com.fentedex.util;

import android.content.Intent;

/**
 * Extras read without failing on a malformed intent: a bad parcel gives the default.
 */
public class IntentExtrasUtil {

    public static int getIntExtra(Intent intent, String name, int def) {
        try {
            return intent.getIntExtra(name, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean def) {
        try {
            return intent.getBooleanExtra(name, def);
        } catch (Exception e) {
            return def;
        }
    }
}
