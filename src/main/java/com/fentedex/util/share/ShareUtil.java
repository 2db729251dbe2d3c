package com.fentedex.util.share;

import android.app.Activity;
import android.content.Intent;

public class ShareUtil {

    /** Offers the text to the apps that accept shared text. */
    public static void shareInfo2Friends(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
