package com.fentedex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

public class ViewUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Keeps letters, digits and spaces, so names sort and display without symbols. */
    public static String filter(String text) {
        return text == null ? "" : text.replaceAll("[^\\p{L}\\p{N}\\s]", "");
    }

    /** The power battery sister app, which shows its own charging screen, is running. */
    public static boolean isPBRunning(Context context) {
        return AppUtils2.isAppInstalled(context, "com.fentedex.battery")
                && com.dalrotor.removal.for_.android.smartlock.AdUtils.isAppRunning("com.fentedex.battery");
    }

    private static ApplicationInfo apkInfo(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return info.applicationInfo;
    }

    /** The label inside an APK file, or the file name when it can't be read. */
    public static String getApkName(Context context, String path) {
        ApplicationInfo info = apkInfo(context, path);
        return info == null ? new File(path).getName() : info.loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getApkIcon(Context context, String path) {
        ApplicationInfo info = apkInfo(context, path);
        return info == null ? null : info.loadIcon(context.getPackageManager());
    }

    public static String getApkVersion(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isEmail(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** "open" shows the soft keyboard for the field, anything else hides it. */
    public static void openKeyBoard(EditText editText, String action) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if ("open".equals(action)) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
