// Stand-in for the MoPub SDK in this build, not the SDK: it has no icon to give.
package com.mopub.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON;

    public Drawable createDrawable(Context context) {
        return null;
    }
}
