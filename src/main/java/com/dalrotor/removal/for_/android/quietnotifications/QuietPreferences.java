/*
 * Static helpers over the private preferences file "quiet_notifications_shared", holding the white
 * list, the black list and boolean flags. When a list is unset its getter returns "%%%%", which
 * the manager reads as not yet saved.
 */
package com.dalrotor.removal.for_.android.quietnotifications;

import android.content.Context;
import android.content.SharedPreferences;

public class QuietPreferences {

	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("quiet_notifications_shared", Context.MODE_PRIVATE);
	}

	public static void setWhiteList(Context context, String string) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("quiet_notifications_white_list", string);
		// commit writes synchronously and blocks the calling thread.
		editor.commit();
	}

	public static String getWhiteList(Context context) {
		return getPreference(context).getString("quiet_notifications_white_list", "%%%%");
	}

	public static void setBlackList(Context context, String string) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		// The key is spelled "back_list"; renaming it would stop existing saved data from being
		// read.
		editor.putString("quiet_notifications_back_list", string);
		editor.commit();
	}

	public static String getBlackList(Context context) {
		return getPreference(context).getString("quiet_notifications_back_list", "%%%%");
	}

	/**
	 * Returns false when the key is missing or reading fails, such as when the key holds a
	 * non-boolean value.
	 */
	public static boolean getBooleanforName(Context context, String name) {
		boolean ret = false;
		try {
			ret = getPreference(context).getBoolean(name, false);
		} catch (Exception e) {
		}
		return ret;
	}
}
