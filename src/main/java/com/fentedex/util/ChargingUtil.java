package com.fentedex.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.Settings;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.event.PostBaseDataEvent;

import de.greenrobot.event.EventBus;

/**
 * Device and ROM checks used by the charging (smart lock) screens.
 */
public class ChargingUtil {

    /** The charging screen floats over other apps, so it needs the overlay permission. */
    public static boolean isSupportQuickCharge() {
        return Settings.canDrawOverlays(ApplicationEx.getInstance());
    }

    public static boolean isS5Model() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("SM-G900");
    }

    public static boolean isSumsang() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiuiPopupAllowed(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean checkIsHuaweiRom() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase().contains("HUAWEI");
    }

    public static boolean checkHuaWeiFloatWindowPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean isKeyguardLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /** Asks the service to post the base device data until the server has taken it. */
    public static void sendBaseStatInfo(ApplicationEx app) {
        if (!app.isBasePostSuccess()) {
            EventBus.getDefault().post(new PostBaseDataEvent());
        }
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
