// Stand-in for the MoPub SDK in this build, not the SDK: no MoPub ad ever loads, so there is no
// image to show.
package com.mopub.nativeads;

import android.widget.ImageView;

public class NativeImageHelper {
    public static void loadImageView(String url, ImageView imageView) {
    }
}
