/*
 * FragmentActivity base that sets up theme, the Facebook SDK and language, and tracks app-wide
 * foreground and session state. onCreate applies the theme and stores a resolved theme value under
 * "color" in InstallPrefsCache. It then registers a CLOSE_SYSTEM_DIALOGS receiver that starts
 * TimerUtils' timer on a home-key press while ApplicationEx.lockTime is non-zero. onPause and
 * onResume flip the static ApplicationEx.isForeground and Facebook app-event activation, and
 * onStart and onStop open and close EventLogger2 sessions. It does the same work as
 * SystemDialogWatchActivity, but most steps are wrapped in try blocks that discard exceptions.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;

import com.facebook.FacebookSdk;
import com.google.ads.conversiontracking.R;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.prefs.InstallPrefsCache;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.TimerUtils;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.theme.ThemeUtils;
import com.facebook.appevents.AppEventsLogger;
import com.dalrotor.removal.for_.android.ApplicationEx;

import java.util.Iterator;

public class SystemDialogFragmentActivity extends FragmentActivity {

	/**
	 * Stays null until onCreate registers it. The null check in onDestroy avoids unregistering a
	 * receiver that was never registered.
	 */
	private FragmentHomeKeyReceiver homeKeyReceiver;

    public SystemDialogFragmentActivity() {
        this.homeKeyReceiver = null;
    }

    private void registerHomeKeyReceiver() {
        this.homeKeyReceiver = new FragmentHomeKeyReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(this.homeKeyReceiver, filter);
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exception anywhere in the theme, prefs, SDK or language setup is swallowed, so the
		// receiver below is still registered.
		try {
			ThemeUtils.setTitleColor(this);
			ThemeUtils.setThemStyle(this);
			int themeColor = 0;
			TypedValue blackAlphaValue = new TypedValue();
			getTheme()
					.resolveAttribute(R.attr.adSizes, blackAlphaValue, true);
			// The boolean result of resolveAttribute is ignored. If the attribute does not
			// resolve, data keeps the TypedValue default of 0, and 0 is stored.
			themeColor = blackAlphaValue.data;
			InstallPrefsCache.put(ApplicationEx.getInstance(), "color",
					themeColor);

			FacebookSdk.sdkInitialize(getApplicationContext());
			LanguageUtil.initLanguage(this);
		} catch (Exception e) {
		}
        registerHomeKeyReceiver();
	}

	protected void onDestroy() {
		super.onDestroy();
        if (this.homeKeyReceiver != null) {
            unregisterReceiver(this.homeKeyReceiver);
        }
	}

	protected void onPause() {
		super.onPause();
		try {
			Runtime.getRuntime().gc();
			// isForeground is static, so it reflects whichever activity of the app paused or
			// resumed last.
			ApplicationEx.isForeground = false;
			AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {
		}
	}

	protected void onResume() {
		super.onResume();
		try {
			EventLogger2.onPageView();
			AppEventsLogger.activateApp(this);
			ChargingUtil.sendBaseStatInfo((ApplicationEx) getApplication());
			// Set last in the try block, so a failure in the logging or stat calls above leaves
			// the flag unchanged.
			ApplicationEx.isForeground = true;
		} catch (Exception e) {
		}
	}

	protected void onStart() {
		// The session events are logged before the super calls here, whereas
		// SystemDialogWatchActivity logs them after.
		EventLogger2.onStartSession(this);
		super.onStart();
	}

	protected void onStop() {
		EventLogger2.onEndSession(this);
		super.onStop();
	}

	// Reports the last "=" part of the data of an intent that opens a browser tab
	public void startActivity(android.content.Intent intent) {
		// The intent is always started first. The reporting below cannot stop the start, and
		// failures such as null extras are only printed.
		super.startActivity(intent);
		try {
			Iterator<String> iterator = intent.getExtras().keySet().iterator();
			while (iterator.hasNext()) {
				String str = iterator.next();
				if (TextUtils.isEmpty(str)) {
					continue;
				}
				if ((str.contains("com.android.browser.application_id"))
						|| (str.contains("create_new_tab"))) {
					String tempURL = intent.getDataString();
					if (!TextUtils.isEmpty(tempURL)) {
						// For data "a?b=c" the split gives ["a?b", "c"] and "c" is reported; for
						// data without "=" the whole string is reported. For "=" alone, split
						// returns an empty array, which the length check skips.
						String temp[] = tempURL.split("=");
						if (temp.length != 0) {
							NotifyUtil.postBlockPackageName(
									temp[temp.length - 1],
									SystemDialogFragmentActivity.this, "fb");
						}
					}
					// Only the first matching key is handled, even if the data string was empty.
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    private class FragmentHomeKeyReceiver
            extends BroadcastReceiver {

        private FragmentHomeKeyReceiver() {
        }

        /**
         * Reacts only when the broadcast's "reason" extra equals "homekey" and a lock time has
         * been recorded; other close reasons are ignored.
         */
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) && 0L != ApplicationEx.lockTime) {
                TimerUtils.startTimer();
            }
        }
    }
}
