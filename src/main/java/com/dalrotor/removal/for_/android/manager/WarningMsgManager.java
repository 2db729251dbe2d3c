/*
 * Stores a pending warning message in the global settings preferences and, when the user taps it,
 * opens the screen that matches its stored type. Callers record the type and details with
 * setNotificationInfo, toggle visibility with showWarningMsgCommit and cancelWarningMsgCommit, and
 * query it with isShowWaringMsg. clickMsgAction then reads "warning_msg_type" and builds the
 * intent. Every write here uses commit, so the values are saved before the call returns.
 */
package com.dalrotor.removal.for_.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.activity.SmartLockCleanResultActivity;
import com.dalrotor.removal.for_.android.model.event.WarningMsgClickEvent;

import de.greenrobot.event.EventBus;

public class WarningMsgManager {
    public static void cancelWarningMsgCommit() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("show_warning_msg", false).commit();
    }

    /**
     * The click event is posted before the type is read, so subscribers hear of every click, even
     * one whose type matches no case and opens nothing. An unset type reads as -1 and falls to
     * default.
     */
    public static void clickMsgAction(Activity activity, boolean isLockSreen) {
        SharedPreferences preferences = ApplicationEx.getInstance().getGlobalSettingPreference();
        EventBus.getDefault().post(new WarningMsgClickEvent());
        int msgType = preferences.getInt("warning_msg_type", -1);
        // mIntent is started directly; lockScreenIntent goes through the lock screen handling below
        Intent mIntent = null;
        Intent lockScreenIntent = null;
        Intent memoryResultIntent;
        Intent cpuResultIntent;
        int temperature, from;
        // Types 1, 2 and 5, and type 7 below API 16, fill lockScreenIntent for the result screen:
        // mode 90 for 1 and 7, mode 91 for 2 and 5. NEW_TASK and CLEAR_TOP are added only from the
        // lock screen. Types 3, 4 and 6, type 7 on API 16 and up, and type 18 fill mIntent.
        switch (msgType) {
            case 1:
                if (isLockSreen) {
                    memoryResultIntent = new Intent(activity, SmartLockCleanResultActivity.class);
                    memoryResultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    memoryResultIntent.putExtra("result_mode", 90);
                } else {
                    memoryResultIntent = new Intent(activity, SmartLockCleanResultActivity.class);
                    memoryResultIntent.putExtra("result_mode", 90);
                }
                lockScreenIntent = memoryResultIntent;
                break;
            case 2:
            case 5:
                if (isLockSreen) {
                    cpuResultIntent = new Intent(activity, SmartLockCleanResultActivity.class);
                    cpuResultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    cpuResultIntent.putExtra("result_mode", 91);
                } else {
                    cpuResultIntent = new Intent(activity, SmartLockCleanResultActivity.class);
                    cpuResultIntent.putExtra("result_mode", 91);
                }

                // CPU temperature is preferred. A value of 0 or below switches to the battery
                // temperature and sets click to 2 instead of 1.
                temperature = ApplicationEx.globalCpuTemp;

                from = 1;
                if (temperature <= 0) {
                    temperature = ApplicationEx.globalBatteryTemp;
                    from = 2;
                }
                // "from" is 1 when the value reaches the stored "temp_value" threshold, otherwise
                // 2. That threshold defaults to tempThreshold when unset.
                if (temperature >= Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value", String.valueOf(ApplicationEx.tempThreshold))).intValue()) {
                    // Worked example: CPU 0 and battery 45 with a stored threshold of "40" give
                    // from 1 and click 2. Battery 35 would give from 2 and click 2.
                    cpuResultIntent.putExtra("from", 1);
                    cpuResultIntent.putExtra("click", from);
                    lockScreenIntent = cpuResultIntent;
                } else {
                    cpuResultIntent.putExtra("from", 2);
                    cpuResultIntent.putExtra("click", from);
                    lockScreenIntent = cpuResultIntent;
                }
                break;
            case 3:
                mIntent = new Intent(activity, ApkManagerActivity.class);
                mIntent.putExtra("notification2activity", 1);
                mIntent.putExtra("fromWarning", 1);
                break;
            case 4:
                mIntent = new Intent(activity, JunkClearActivity.class);
                mIntent.putExtra("fromWarning", 1);
                break;
            case 6:
                mIntent = new Intent(activity, JunkClearActivity.class);
                mIntent.putExtra("fromWarning", 1);
                break;
            case 7:
                String temppkg = preferences.getString("warning_msg_pkg", "");
                // From API 16 the stored "warning_msg_pkg", empty when unset, goes to
                // PowerBoostActivity. Below that, type 7 falls back to the same memory result
                // screen as type 1.
                if (Build.VERSION.SDK_INT >= 16) {
                    mIntent = PowerBoostActivity.createStartIntent(activity, false, true, temppkg);
                    mIntent.putExtra("fromToolBar", 1);
                    mIntent.putExtra("fromWarning", 1);
                } else {
                    if (isLockSreen) {
                        lockScreenIntent = new Intent(activity, SmartLockCleanResultActivity.class);
                        lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        lockScreenIntent.putExtra("result_mode", 90);
                    } else {
                        lockScreenIntent = new Intent(activity, SmartLockCleanResultActivity.class);
                        lockScreenIntent.putExtra("result_mode", 90);
                    }
                }
                break;
            case 18:
                mIntent = new Intent(activity, PowerBoostActivity.class);
                mIntent.putExtra("fromWarning", 2);
                break;
            default:
                break;
        }
        // mIntent always finishes the activity. lockScreenIntent finishes it only from the lock screen,
        // where the unlock time is first reset to 0 and "needKey" is added.
        if (mIntent != null) {
            activity.startActivity(mIntent);
            activity.finish();
        } else {
            if (lockScreenIntent != null) {
                if (isLockSreen) {
                    ApplicationEx.getInstance().updateLastUnlockTime(0);
                    lockScreenIntent.putExtra("needKey", true);
                    activity.startActivity(lockScreenIntent);
                    activity.finish();
                } else {
                    activity.startActivity(lockScreenIntent);
                }
            }
        }
    }

    /**
     * Defaults to false when the flag has never been written.
     */
    public static boolean isShowWaringMsg() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("show_warning_msg", false);
    }

    /**
     * Leaves "warning_msg_appname" and "warning_msg_pkg" untouched, so a type 7 click after this
     * call reads whatever package an earlier four-argument call stored.
     */
    public static void setNotificationInfo(int mType, String mValue) {
        SharedPreferences.Editor editor = ApplicationEx.getInstance().getGlobalSettingPreference().edit();
        editor.putInt("warning_msg_type", mType);
        editor.putString("warning_msg_value", mValue);
        editor.commit();
    }

    /**
     * Writes all four keys in one commit, so the type and its package are saved together.
     */
    public static void setNotificationInfo(int mType, String mValue, String appName, String packageApp) {
        SharedPreferences.Editor editor = ApplicationEx.getInstance().getGlobalSettingPreference().edit();
        editor.putInt("warning_msg_type", mType);
        editor.putString("warning_msg_value", mValue);
        editor.putString("warning_msg_appname", appName);
        editor.putString("warning_msg_pkg", packageApp);
        editor.commit();
    }

    public static void showWarningMsgCommit() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("show_warning_msg", true).commit();
    }

    public static void showWarningMsgTime() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("show_warning_msg_time", System.currentTimeMillis()).commit();
    }
}
