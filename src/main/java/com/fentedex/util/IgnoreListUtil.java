package com.fentedex.util;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Fixed parts of the process whitelist.
 */
public class IgnoreListUtil {

    // Never shown in the whitelist screens (a new, changeable set on each call).
    public static Set<String> getIgnore_NoShow_Pkg() {
        return new HashSet<String>(Arrays.asList("android", "com.android.systemui", "com.dalrotor.removal.for.android"));
    }

    // Packages the system needs running: core services plus the enabled keyboards.
    public static Set<String> getIgnoreSysPkg(Context context) {
        Set<String> set = new HashSet<String>(Arrays.asList("com.android.phone", "com.android.server.telecom",
                "com.android.providers.telephony", "com.android.bluetooth", "com.google.android.gms",
                "com.google.android.gsf", "com.android.inputmethod.latin"));
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList())
                set.add(info.getPackageName());
        }
        return set;
    }
}
