package com.fentedex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the settings ("lion_language") to a context's resources.
 */
public class LanguageUtil {

    public static void initLanguage(Context context) {
        String lang = context.getSharedPreferences("com.dalrotor.removal.for.android_preferences", Context.MODE_PRIVATE)
                .getString("lion_language", "DEFAULT");
        Locale locale;
        if ("DEFAULT".equals(lang)) {
            locale = Locale.getDefault();
        } else if ("zh".equals(lang)) {
            locale = new Locale("zh", "TW");
        } else if ("zh_CN".equals(lang)) {
            locale = new Locale("zh", "CN");
        } else {
            locale = new Locale(lang);
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The language's name in English, e.g. "Chinese (Taiwan)". */
    public static String getLanguage(Locale locale) {
        return locale.getDisplayName(Locale.ENGLISH);
    }
}
