/*
 * Shows the About screen and sends every button tap through one click handler to rating, sharing,
 * social pages, policy pages or a feedback email. onCreate must run first: it wires the listeners,
 * creates the memoryInfo helper that the feedback branch reads, fills versionString and
 * versionCode, and registers a receiver for close-system-dialogs broadcasts that onDestroy
 * unregisters. The feedback branch gathers device and language details into a text block appended
 * to the email body. Home-key presses and delayed rate taps are posted on the default EventBus for
 * other subscribers, and each resume logs the screen's label.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.ads.conversiontracking.R;
import com.fentedex.feedback.AgreementPrefs;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.util.share.GooglePlayUtil;
import com.fentedex.util.share.ShareUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.event.HomeKeyPressedEvent;
import com.dalrotor.removal.for_.android.model.event.RateUsClickedEvent;

import java.util.Locale;

import de.greenrobot.event.EventBus;
import org.json.JSONObject;
import com.fentedex.util.SizeFormatter;

public class AboutUsActivity extends SystemDialogWatchActivity implements
		View.OnClickListener {

	/**
	 * Created in onCreate; the feedback branch reads its totalSize and measures it on first use
	 * when it is still zero.
	 */
	AppUtils2 memoryInfo;
	/**
	 * Formatted version label set in onCreate; it stays null if the package lookup fails, which
	 * switches the feedback footer to its fallback text.
	 */
	private String versionString;
	private int versionCode;
	private TextView versionText;

	/**
	 * Returns the modelName field of the cached device JSON. The result is an empty string if the
	 * field is absent, or null if the text is not valid JSON. The caller treats both null and
	 * empty as a reason to use Build.MODEL.
	 */
	private String getModelName(String deviceInfoStr) {
		String modelName = null;
		try {
			JSONObject json = new JSONObject(deviceInfoStr);
			try {
				modelName = json.optString("modelName", "");
			} catch (Exception e) {
				modelName = "";
			}
		} catch (Exception e) {
		}
		return modelName;
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the null check there covers a destroy
	 * that happens before registration.
	 */
	private HomeKeyReceiver homeKeyReceiver2 = null;

	/**
	 * Logs the activity label when it is non-empty and differs from the app name; otherwise it
	 * logs the simple class name. For example, a name ending in ".AboutUsActivity" gives
	 * "AboutUsActivity", and a name with no dot is kept whole because lastIndexOf returns -1. Any
	 * failure is ignored, so resuming never breaks.
	 */
	private void logActivityLabel() {
		try {
			PackageManager pm = getPackageManager();
			ActivityInfo ai = pm
					.getActivityInfo(this.getComponentName(), 0);

			String label = ai.loadLabel(pm).toString();

			String clearNoticationString = this.getResources().getString(
					R.string.app_name);

			String str = label;
			if (str != null && !"".equals(str)
					&& !clearNoticationString.equals(str)) {
				EventLogger2.logEvent(str);
			} else {
				String className = ai.name;
				str = className.substring(className.lastIndexOf(".") + 1);
				EventLogger2.logEvent(str);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the in-app page viewer; launch failures are printed and swallowed so a tap does not
	 * crash the screen.
	 */
	private void openWebPage(String url, String title) {
		try {
			Intent intent = new Intent(this, AppGoogleSearchActivity.class);
			intent.putExtra("fromAboutUsURL", url);
			intent.putExtra("fromAboutUsTitle", title);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The share_info template receives the app name as its format argument.
	 */
	private void shareApp() {
		String appName = getString(R.string.app_name);
		String shareTemplate = getString(R.string.share_info);
		String shareContent = String.format(shareTemplate, appName);
		EventLogger2.logEvent("Share(about)");
		ShareUtil.shareInfo2Friends(shareContent, this);
	}

	/**
	 * Records in the gofblike preferences that the user went to the page, then opens it in the
	 * Facebook app. getPackageInfo throws when that app is not installed, and the catch then opens
	 * the web page in a browser instead.
	 */
	public void goFaceBook() {
		final ApplicationEx application = ApplicationEx.getInstance();
		try {
			SharedPreferences preferences = application
					.getSharedPreferences("gofblike",
							android.content.Context.MODE_PRIVATE);
			// commit writes synchronously; a preference failure is ignored so the navigation below
			// still happens.
			preferences.edit().putBoolean("isGoFB", true).commit();
		} catch (Exception e) {
		}

		try {
			int versionCode = getPackageManager().getPackageInfo(
					"com.facebook.katana", 0).versionCode; // 错误：找不到指定包
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("fb://page/" + "100000000000000"));
			startActivity(intent);
		} catch (Exception ex) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/example.page")));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_about_us_back:
				finish();
				break;

			case R.id.btn_about_us_rate:
				try {
					String packageName = getApplicationContext().getPackageName();
					Intent outintent = new Intent(Intent.ACTION_VIEW, GooglePlayUtil.getGooglePlay(packageName));
					// Targets the Play Store activity directly; if that component cannot be
					// started, the catch retries with a plain view intent that any handler may
					// take.
					outintent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
					startActivity(outintent);
				} catch (Exception e) {
					String packageName = getApplicationContext().getPackageName();
					startActivity(new Intent(Intent.ACTION_VIEW, GooglePlayUtil.getGooglePlay(packageName)));
				}

				// Posts RateUsClickedEvent 2.5 seconds later from a background thread, and skips
				// it if the activity is finishing by then.
				new Thread() {
					public void run() {
						try {
							sleep(2500);
							if (!isFinishing()) {
								EventBus.getDefault().post(new RateUsClickedEvent());
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();

				AgreementPrefs.setAgreeShowDialog(this, false);
				break;
			case R.id.btn_facebook:
				EventLogger2.logEvent("FollowFacebook");
				goFaceBook();
				break;
			case R.id.btn_google_plus:
				Uri gplusUrl = Uri.parse("https://plus.google.com/communities/100000000000000000000");
				Intent gplusIntent = new Intent(Intent.ACTION_VIEW, gplusUrl);
				// Prefers the installed Google+ app by pinning the intent's package; the lookup
				// throws when that app is absent. Each successful launch returns, so break is
				// reached only when both the app attempt and the browser attempt fail.
				try {
					EventLogger2.logEvent("GooglePlus");
					getPackageManager().getPackageInfo("com.google.android.apps.plus",
							0);
					gplusIntent.setPackage("com.google.android.apps.plus");
					startActivity(gplusIntent);
					return;
				} catch (Exception ex) {
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, gplusUrl));
					return;
				} catch (Exception ex) {
				}
				break;
			case R.id.btn_share_app:
				shareApp();
				break;
			case R.id.btn_share_apk:
				EventLogger2.logEvent("ShareApkFromAboutUs");
				// Shares a message built from two string resources that are referenced by raw id.
				ShareUtil.shareInfo2Friends(String.format(getString(2131231445), getString(2131231920)), this);
				break;
			case R.id.btn_about_us_mainpage:
				EventLogger2.logEvent("goPrivacyPolicy");
				openWebPage("http://www.app.example/privacypolicy.html",
						getString(R.string.privacy_policy));
				break;
			case R.id.btn_about_us_terms:
				EventLogger2.logEvent("goTermOfUse");
				openWebPage("http://www.app.example/termofuse.html",
						getString(R.string.term_of_use));
				break;
			case R.id.btn_about_us_feedback:
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, "contact@app.example");
				email.putExtra(Intent.EXTRA_SUBJECT, "");
				String deviceModelStr = "";
				String deviceVendor = "";
				String androidPlatform = "";
				String deviceCPUStr = "";
				String deviceRAMStr = "";
				String deviceStorageStr = "";
				String resolution = "";
				String appVersion = "";
				String appLanguage = "";
				String phoneLanguage = "";

				// This array form of EXTRA_EMAIL replaces the plain string put above, because a
				// later putExtra with the same key overwrites the earlier one.
				email.putExtra(Intent.EXTRA_CC,
						new String[] { "contact@app.example" });
				email.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "contact@app.example" });
				String reMsg = "";
				// Every field is gathered inside one try and reMsg is assigned only at the end.
				// Any failure therefore leaves the body empty, but the email still opens.
				try {
					String deviceInfoStr = (String) PrefsCache
							.getByTransfer(ApplicationEx.getInstance()
									.getApplicationContext(),
									"deviceInfoStr", "");
					if (deviceInfoStr != null
							&& !"".equals(deviceInfoStr)) {
						deviceModelStr = getModelName(deviceInfoStr);
					}

					// Falls back to Build.MODEL when the cache is empty, the JSON lacks modelName,
					// or the JSON fails to parse.
					if (deviceModelStr == null
							|| deviceModelStr.equals("")) {
						deviceModelStr = Build.MODEL;
					}

					deviceVendor = Build.MANUFACTURER;

					androidPlatform = Build.VERSION.RELEASE;

					deviceCPUStr = DeviceInfo.getNumCores() + " "
							+ getString(R.string.tv_cores) + "  "
							+ DeviceInfo.getCPUFreq();
					// Uses the singular label only when exactly one core is reported.
					if (DeviceInfo.getNumCores() == 1) {
						deviceCPUStr = DeviceInfo.getNumCores() + " "
								+ getString(R.string.tv_core) + "  "
								+ DeviceInfo.getCPUFreq();
					}

					deviceRAMStr = (DeviceInfo.getRAMSize() != null) ? DeviceInfo
							.getRAMSize() : "";

					// A totalSize of 0 means the helper from onCreate has not measured yet, so it
					// measures here once.
					if (memoryInfo.totalSize == 0) {
						memoryInfo.setTotalAndUsedSize();
					}
					deviceStorageStr = SizeFormatter.valueToDiskSize(memoryInfo.totalSize);

					resolution = new DeviceInfo(this).getScreenResolution();

					// For example, versionString "Version 1.2" with versionCode 12 gives "From
					// Version 1.2(12)"; a null or empty label gives the fixed fallback text.
					appVersion = (versionString == null || ""
							.equals(versionString)) ? "From Power Clean"
							: "From " + versionString
									+ "(" + versionCode + ")";
					// Maps the stored app language to a Locale: DEFAULT follows the system, "zh"
					// becomes Chinese for Taiwan, "zh_CN" becomes plain Chinese, and any other
					// value is used as a language code. A null value maps to English.
					String version = getSharedPreferences("com.dalrotor.removal.for.android_preferences", Context.MODE_PRIVATE).getString("lion_language", "DEFAULT");
					Locale locale;
					if (version != null) {
						if (version.equals("DEFAULT")) {
							locale = Locale.getDefault();
						} else if (version.equals("zh")) {
							locale = new Locale("zh", "TW");
						} else if (version.equals("zh_CN")) {
							locale = new Locale("zh");
						} else {
							locale = new Locale(version);
						}
					} else {
						locale = Locale.ENGLISH;
					}
					// Keeps only the language part of the system locale, so region variants report
					// the same system language.
					phoneLanguage = LanguageUtil.getLanguage(new Locale(Locale.getDefault().getLanguage()));
					appLanguage = LanguageUtil.getLanguage(locale);

					reMsg = "\n\n\n"
							+ "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"
							+ "\n"
							+ "For fixing problem, please keep info below:"
							+ "\n" + "Manufacturer:  " + deviceVendor + "\n"
							+ "CPU:  " + deviceCPUStr + "\n" + "RAM:  "
							+ deviceRAMStr + "\n" + "STORAGE:  "
							+ deviceStorageStr + "\n" + "Model:  "
							+ deviceModelStr + "\n" + "Resolution:  "
							+ resolution + "\n" + "System Language:  "
							+ phoneLanguage + "\n" + "App Language:  "
							+ appLanguage + "\n" + "Android Version:  "
							+ androidPlatform + "\n" + appVersion;

				} catch (Exception e) {
				}

				email.putExtra(Intent.EXTRA_TEXT, reMsg);

				// The message/rfc822 type makes the chooser offer apps that handle email.
				email.setType("message/rfc822");
				startActivity(Intent.createChooser(email,
						getString(R.string.tv_choose_eamil_client)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.dalrotor.removal.for_.android.R.layout.activity_about_us);
		AQuery viewQuery = new AQuery(this);
		viewQuery.id(R.id.btn_about_us_back).clicked(this);
		versionText = (TextView) findViewById(R.id.curr_version_text);
		findViewById(R.id.btn_facebook).setOnClickListener(this);
		findViewById(R.id.btn_google_plus).setOnClickListener(this);
		findViewById(R.id.btn_share_app).setOnClickListener(this);
		findViewById(R.id.btn_share_apk).setOnClickListener(this);
		findViewById(R.id.btn_about_us_rate).setOnClickListener(this);
		findViewById(R.id.btn_about_us_feedback).setOnClickListener(this);
		findViewById(R.id.btn_about_us_mainpage).setOnClickListener(this);
		findViewById(R.id.btn_about_us_terms).setOnClickListener(this);

		// Must exist before any feedback tap, because that branch reads it.
		memoryInfo = new AppUtils2(this);

		// If the package lookup fails, versionString stays null and the version text is not set.
		try {
			PackageInfo packageInfo = getPackageManager()
					.getPackageInfo(getApplication().getPackageName(), 0);
			String version = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			versionString = String.format(getString(R.string.curr_version),
					version);
			versionText.setText(versionString);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 注册广播
		homeKeyReceiver2 = new HomeKeyReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, including on a Home
		// press; the receiver picks out Home presses by the broadcast's reason extra.
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver2, homeFilter);
	}

	/**
	 * Turns a close-system-dialogs broadcast whose reason is "homekey" into a HomeKeyPressedEvent
	 * on the default EventBus, and ignores every other reason.
	 */
	private class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				EventBus.getDefault().post(new HomeKeyPressedEvent());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != homeKeyReceiver2) {
			unregisterReceiver(homeKeyReceiver2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen logs it again.
		logActivityLabel();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
