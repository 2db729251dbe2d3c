package com.fentedex.feedback;

import android.content.Context;

/**
 * Whether the result pages offer feedback (instead of sharing); off once the user has gone to rate.
 */
public class AgreementPrefs {

    public static boolean getIsAgreeShowDialog(Context context) {
        return context.getSharedPreferences("feedback_agreement", Context.MODE_PRIVATE).getBoolean("agree_show_dialog", true);
    }

    public static void setAgreeShowDialog(Context context, boolean show) {
        context.getSharedPreferences("feedback_agreement", Context.MODE_PRIVATE).edit().putBoolean("agree_show_dialog", show).apply();
    }
}
