/*
 * Activity base that sets up theme, the Facebook SDK and language, and tracks the app's foreground
 * and session state, matching SystemDialogFragmentActivity for plain activities. Unlike that
 * class, setup errors in onCreate and onPause are not caught. onCreate stores a resolved theme
 * value under "color" and registers a CLOSE_SYSTEM_DIALOGS receiver that starts a timer on a
 * home-key press once a lock time exists. The startActivity override reports part of browser-tab
 * intents after starting them.
 */
package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class SystemDialogWatchActivity extends Activity {

	/**
	 * Null until onCreate reaches its last step. If setup above throws, registration never happens
	 * and onDestroy's null check skips unregistering.
	 */
	private HomeKeyReceiver homeKeyReceiver;

    public SystemDialogWatchActivity() {
        this.homeKeyReceiver = null;
    }

    private void registerHomeKeyReceiver() {
        this.homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(this.homeKeyReceiver, filter);
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.setTitleColor(this);
		ThemeUtils.setThemStyle(this);
		int themeColor = 0;
		TypedValue blackAlphaValue = new TypedValue();
		// The resolveAttribute result is ignored, so an unresolved attribute stores the TypedValue
		// default data of 0.
		getTheme().resolveAttribute(R.attr.adSizes, blackAlphaValue, true);
		themeColor = blackAlphaValue.data;
		InstallPrefsCache.put(ApplicationEx.getInstance(), "color", themeColor);
		FacebookSdk.sdkInitialize(getApplicationContext());
		LanguageUtil.initLanguage(this);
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
		// Not guarded here, so an exception from the gc request or the Facebook call propagates
		// out of onPause.
		Runtime.getRuntime().gc();
		ApplicationEx.isForeground = false;
		AppEventsLogger.deactivateApp(this);
	}

	protected void onResume() {
		super.onResume();
		try {
			// Only the Facebook activation is guarded; sendBaseStatInfo failing would stop
			// isForeground from becoming true.
			AppEventsLogger.activateApp(this);
		} catch (Exception e) {
		}
		ChargingUtil.sendBaseStatInfo((ApplicationEx) getApplication());
		ApplicationEx.isForeground = true;
	}

	protected void onStart() {
		// Super runs first, then the session event, the reverse of SystemDialogFragmentActivity.
		super.onStart();
		EventLogger2.onStartSession(this);
	}

	protected void onStop() {
		super.onStop();

		EventLogger2.onEndSession(this);
	}

	// Reports the last "=" part of the data of an intent that opens a browser tab
	public void startActivity(android.content.Intent intent) {
		// The start happens regardless of what the reporting below finds or throws.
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
						// "x?id=q" reports "q". A string ending in "=" reports the part before it
						// because trailing empty pieces are dropped.
						String temp[] = tempURL.split("=");
						if (temp.length != 0) {
							NotifyUtil.postBlockPackageName(
									temp[temp.length - 1],
									SystemDialogWatchActivity.this, "fb");
						}
					}
					// Stops at the first matching key.
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private class HomeKeyReceiver
            extends BroadcastReceiver {

        private HomeKeyReceiver() {
        }

        /**
         * A missing "reason" extra gives null, which fails the equals check, so no timer starts.
         */
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) && 0L != ApplicationEx.lockTime) {
                TimerUtils.startTimer();
            }
        }
    }
}
