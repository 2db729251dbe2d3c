package com.fentedex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.CleanShortcutActivity;
import com.dalrotor.removal.for_.android.activity.GameBoostShortcutActivity;
import com.dalrotor.removal.for_.android.activity.SplashActivity;

/**
 * Home screen shortcuts: the launcher's INSTALL_SHORTCUT broadcast before Android O, pinned
 * shortcuts from O on.
 */
public class ShortcutUtil {

    /** The launcher's shortcut list can't be read. */
    public static class ShortcutException extends Exception {
        public ShortcutException(String message) {
            super(message);
        }
    }

    public static Intent getShortCutIntent(Context context, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** The broadcast that asks the launcher to add a shortcut starting shortcutIntent. */
    public static Intent getResultIntent(Context context, Intent shortcutIntent, int iconRes, String name) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        intent.putExtra("duplicate", false);
        return intent;
    }

    public static void installShortcut(Context context, String className, int iconRes, String name) {
        installShortcut(context, getShortCutIntent(context, className), iconRes, name);
    }

    public static void installShortcut(Context context, Intent shortcutIntent, int iconRes, String name) {
        context.sendBroadcast(getResultIntent(context, shortcutIntent, iconRes, name));
    }

    /** Looks for a shortcut with this name among the pinned ones and in the launcher's favorites. */
    public static boolean isShortCutExist(Context context, String name, Intent intent) throws ShortcutException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                if (name.equals(String.valueOf(info.getShortLabel()))) {
                    return true;
                }
            }
        }
        String authority = launcherSettingsAuthority(context);
        if (authority == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return false;
            }
            throw new ShortcutException("no readable launcher settings");
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/favorites?notify=true"),
                    new String[]{"title"}, "title=?", new String[]{name}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            throw new ShortcutException(e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private static String launcherSettingsAuthority(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        android.content.pm.ResolveInfo resolve = context.getPackageManager().resolveActivity(home, 0);
        if (resolve == null || resolve.activityInfo == null) {
            return null;
        }
        try {
            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(resolve.activityInfo.packageName,
                    android.content.pm.PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (provider.readPermission != null && provider.readPermission.endsWith("READ_SETTINGS")) {
                        return provider.authority;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void addShortCutOfMemory(Context context) {
        pin(context, "memory_boost", R.string.one_tap_boost, R.drawable.shortcut_boost,
                getShortCutIntent(context, CleanShortcutActivity.class.getName()));
    }

    public static void addShortCutOfGameBoost(Context context) {
        pin(context, "game_boost", R.string.game_booster, R.drawable.shortcut_game_boost,
                getShortCutIntent(context, GameBoostShortcutActivity.class.getName()));
    }

    /** Opens the splash screen routed to the power boost (goto_activity 14). */
    public static void addShortCutOfPowerBoost(Context context) {
        pin(context, "power_boost", R.string.power_boost, R.drawable.shortcut_boost,
                getShortCutIntent(context, SplashActivity.class.getName()).putExtra("goto_activity", 14));
    }

    /** Android O and later: asks the launcher to pin the shortcut unless it is pinned already. */
    private static void pin(Context context, String id, int labelRes, int iconRes, Intent intent) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (id.equals(info.getId())) {
                return;
            }
        }
        ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                .setShortLabel(context.getString(labelRes))
                .setIcon(Icon.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        manager.requestPinShortcut(info, null);
    }
}
