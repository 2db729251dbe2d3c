/*
 * Builds the app's settings screen from an XML preference resource and handles edits of selected
 * keys in onPreferenceChange, which posts EventBus events, sends broadcasts, logs events and
 * updates the layouts or summaries of related preferences. onCreate reads the stored theme,
 * temperature type and language from the global settings preferences to set up the screen. It also
 * registers this activity with EventBus and registers a receiver for close-system-dialogs
 * broadcasts. onDestroy undoes both registrations and compares the auto-clean status captured at
 * creation with the current one to log a change. Back navigation chooses its target from the
 * "from" and "fromRecycle" extras and from whether the theme changed during this visit, while
 * onResume and onPause toggle a static foreground flag in ApplicationEx.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.fentedex.util.AdUtils;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.TimerUtils;
import com.fentedex.util.prefs.InstallPrefsCache;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.event.RestartSettingsEvent;
import com.dalrotor.removal.for_.android.model.event.SmartLockClosedEvent;
import com.dalrotor.removal.for_.android.model.event.SwitcherState;
import com.dalrotor.removal.for_.android.model.event.TempTypeChangedEvent;
import com.dalrotor.removal.for_.android.view.preference.LionShoutDialogPreference;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is the change listener for the temp_type, theme, boost_charging, task_reminder,
 * cpu_reminder and temp_reminder preferences, and for notification only when the SDK is above 10;
 * onPreferenceChange returns true, so the framework accepts every new value.
 */
public class MainSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	ApplicationEx application;

	/**
	 * Set from the "fromRecycle" extra; together with themeChanged it decides whether back returns
	 * normally or reopens the recycle screen.
	 */
	private boolean fromRecycle = false;
	/**
	 * Theme index read in onCreate before any edit, so applyThemeStyle can tell whether the user
	 * switched themes during this visit.
	 */
	private int initialTheme;
	/**
	 * Only ever set to true, so switching back to the starting theme still counts as a change.
	 */
	private boolean themeChanged = false;
	/**
	 * Keeps the scroll in onWindowFocusChanged to one run per instance, even though focus can
	 * return many times.
	 */
	private boolean listScrolled = false;
	/**
	 * Value of the "from" extra, -1 when absent; 0 sends back navigation to main tab 0, limits
	 * auto-clean logging to switch-offs and triggers the first-focus scroll.
	 */
	private int fromPage = -1;
	/**
	 * Tab index from the "index" extra (default 0), handed back to MainActivity on back
	 * navigation.
	 */
	private int mainTabIndex;
	/**
	 * Stays null until registerCloseDialogReceiver runs, which lets onDestroy skip unregistering
	 * when registration never happened.
	 */
	private HomeKeyReceiver homeKeyReceiver = null;

	/**
	 * Receives the close-system-dialogs broadcast registered in onCreate and reads its cause from
	 * the "reason" extra.
	 */
	private class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Acts only on the "homekey" reason of a close-system-dialogs broadcast, and only
			// while lockTime is non-zero.
			if (!("homekey".equals(reason))) {
				return;
			}
			if (ApplicationEx.lockTime == 0) {
				return;
			}
			TimerUtils.startTimer();
		}
	}

	/**
	 * Called just before the screen restarts itself on a RestartSettingsEvent.
	 */
	private void enableAdManagerData() {
        ApplicationEx.getInstance().setAdManagerData(true);
    }

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the task are
	 * cleared instead of stacking a new one on top, and finish removes this screen; the chosen tab
	 * travels in "mainpageTab" along with fixed "animator" and "isNeedPage" extras.
	 */
	private void openMainPage(int mainTabIndex) {
		Intent intent =  new Intent(MainSettingActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("mainpageTab", mainTabIndex);
		intent.putExtra("animator", false);
		intent.putExtra("isNeedPage",true);
		startActivity(intent);
		finish();
	}

	/**
	 * Maps a theme value to a theme name and logs it under one fixed event name; "0" to "5" each
	 * have a name, for example "5" logs Purple_theme, and any other value logs nothing.
	 */
	private void applyThemeColor(String index){
		Map<String,String> map =  new HashMap<String,String>();
		
		Bundle bundle = new Bundle();
		if ("0".equals(index)) {
			bundle.putString("themeColor", "Medium_Slate_Blue_theme");
			map.put("themeColor", "Medium_Slate_Blue_theme");
			EventLogger2.logEvent("更改主题色", map);
		} else if ("1".equals(index)) {
			bundle.putString("themeColor", "Steel_Blue_theme");
			map.put("themeColor", "Steel_Blue_theme");
			EventLogger2.logEvent("更改主题色", map);
		} else if ("5".equals(index)) {
			bundle.putString("themeColor", "Purple_theme");
			map.put("themeColor", "Purple_theme");
			EventLogger2.logEvent("更改主题色", map);
		} else if ("2".equals(index)) {
			bundle.putString("themeColor", "Blue_theme");
			map.put("themeColor", "Blue_theme");
			EventLogger2.logEvent("更改主题色", map);
		} else if ("3".equals(index)) {
			bundle.putString("themeColor", "Gray_theme");
			map.put("themeColor", "Gray_theme");
			EventLogger2.logEvent("更改主题色", map);
		} else if ("4".equals(index)) {
			bundle.putString("themeColor", "Pink_theme");
			map.put("themeColor", "Pink_theme");
			EventLogger2.logEvent("更改主题色", map);
		}
		// Runs for every value, including ones that matched no branch above.
		ThemeUtils.setTitleColor(MainSettingActivity.this);
	}

	/**
	 * Used when the screen was opened from the recycle screen and the theme changed; the recycle
	 * screen is reached through CLEAR_TOP with a "changeTheme" extra rather than a plain back, and
	 * this screen then finishes.
	 */
	private void openFileRecycle() {
		Intent intent = new Intent(MainSettingActivity.this,
				FileRecycleNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("changeTheme",true );
		startActivity(intent);
		finish();
	}
	
	/**
	 * Logs the manifest label, or the simple class name when the label is empty or equals the app
	 * name; for example ai.name "x.y.MainSettingActivity" logs "MainSettingActivity". Any failure,
	 * such as a lookup error, is swallowed.
	 */
	private void logActivityName(){
		try {
			PackageManager pm = MainSettingActivity.this.getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(MainSettingActivity.this.getComponentName(), 0);
			
			String activityTitle = ai.loadLabel(pm).toString();
			
			String appName = MainSettingActivity.this.getResources().getString(R.string.app_name);
			if(activityTitle == null || ("").equals(activityTitle) || appName.equals(activityTitle)){
				String name = ai.name;
				EventLogger2.logEvent(name.substring(name.lastIndexOf(".")+1));
			}else{
				EventLogger2.logEvent(activityTitle);
			}
		} catch (Exception e) {
		}
	}
	
	AQuery query;

	/**
	 * Reads the stored theme string (default "0"), sets themeChanged when it differs from
	 * initialTheme, and applies a style: 0 to 4 each pick their own style and any other number,
	 * such as 5, falls to the Purple style. A non-numeric value makes parseInt throw, which the
	 * theme branch of onPreferenceChange catches.
	 */
	private void applyThemeStyle() {
		SharedPreferences globalPreferences = ((ApplicationEx) getApplication())
				.getGlobalSettingPreference();
		int theme = Integer.parseInt(globalPreferences.getString("theme", "0"));
		if (initialTheme != theme)
			themeChanged = true;

		if (theme == 0) {
			setTheme(R.style.FenteDex_Light_for_BlueColorSetting);
		} else if (theme == 1) {
			setTheme(R.style.FenteDex_Light_for_BlackColorSetting);
		} else if (theme == 2) {
			setTheme(R.style.FenteDex_Light_for_Medium_Slate_Blue_theme);
		} else if (theme == 3) {
			setTheme(R.style.FenteDex_Light_for_Steel_Blue_theme);
		} else if (theme == 4) {
			setTheme(R.style.FenteDex_Light_for_Blue_theme);
		} else{
			setTheme(R.style.FenteDex_Light_for_Purple_theme);
		}

		// The back icon is set again after the theme switch.
		query.id(R.id.back_img).image(FontIconDrawable
				.inflate(MainSettingActivity.this, R.xml.icon_top_back));
	}

	/**
	 * Called at the end of onCreate; the receiver is kept in a field so onDestroy can unregister
	 * it.
	 */
	private void registerCloseDialogReceiver() {
		homeKeyReceiver = new HomeKeyReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, filter);
	}

	/**
	 * Tests run in order: from 0 opens main tab 0; from recycle with no theme change does a normal
	 * back; from recycle with a changed theme reopens the recycle screen; anything else returns to
	 * MainActivity at mainTabIndex. For example, from -1, no fromRecycle and index 2 opens tab 2.
	 */
	@Override
	public void onBackPressed() {
		if (fromPage == 0) {
			openMainPage(0);
		} else if (fromRecycle && !themeChanged) {
			super.onBackPressed();
		} else if (fromRecycle && themeChanged) {
			openFileRecycle();
		}else {
			openMainPage(mainTabIndex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageUtil.initLanguage(this);
		fromRecycle = getIntent().getBooleanExtra("fromRecycle", false);

		EventBus.getDefault().register(this);
		ApplicationEx app = (ApplicationEx) getApplication();
		// Captured before the user can edit anything, so later comparisons in applyThemeStyle see
		// the starting value.
		initialTheme = Integer.parseInt(app.getGlobalSettingPreference().getString("theme", "0"));
		ThemeUtils.setTitleColor(this);

		ThemeUtils.setThemStyle(this);
		setContentView(R.layout.cu_settings);
		application = (ApplicationEx) getApplication();
		query = new AQuery(this);
		query.id(R.id.tv_top_title)
				.text(R.string.toolbar_settings);
		query.id(R.id.back_img).image(FontIconDrawable.inflate(
				MainSettingActivity.this, R.xml.icon_top_back));

		// Tapping the toolbar's left title follows the same routing as the hardware back key.
		query.id(R.id.left_title).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mainTabIndex = getIntent().getIntExtra("index", 0);

		// Only when boost_charging has never been stored: passes BatteryUtil's current smart-lock
		// value back through its setter before the preference screen is inflated.
		if (!app.getGlobalSettingPreference().contains("boost_charging")) {
			BatteryUtil
					.setSmartLockStatusValue(BatteryUtil.getSmartLockStatusValue());
		}

		// Every findPreference call below depends on its key existing in this resource; a missing
		// key would make the following call fail with a null reference.
		addPreferencesFromResource(R.xml.preferences);
		String tempType = app.getGlobalSettingPreference().getString(
				"temp_type", "0");
		findPreference("temp_type").setOnPreferenceChangeListener(this);

		// At startup only temp type "1" replaces the temp_value summaries; other types keep the
		// summaries from the XML until temp_type is changed.
		if (tempType.equals("1")) {
			LionShoutDialogPreference temp_value = (LionShoutDialogPreference) findPreference("temp_value");
			temp_value.setSummary1_array(getResources().getStringArray(
					R.array.tempformats_settings_values));
			temp_value.updateSummary();
		}
		findPreference("theme").setOnPreferenceChangeListener(this);
		findPreference("boost_charging").setOnPreferenceChangeListener(this);
		CheckBoxPreference notification = (CheckBoxPreference) findPreference("notification");

		// Above SDK 10 the notification checkbox stays active; otherwise it is forced unchecked
		// and disabled together with notifi_frequency and reminder_junk, all with the layout that
		// has the image.
		if (Build.VERSION.SDK_INT > 10) {
			notification.setLayoutResource(R.layout.preference_layout_noimage);
			notification.setOnPreferenceChangeListener(this);
		} else {
			notification.setEnabled(false);
			notification.setChecked(false);
			notification.setLayoutResource(R.layout.preference_layout);
			findPreference("notifi_frequency").setLayoutResource(
					R.layout.preference_layout);
			findPreference("notifi_frequency").setEnabled(false);
			findPreference("reminder_junk").setLayoutResource(
					R.layout.preference_layout);
			findPreference("reminder_junk").setEnabled(false);
		}

		CheckBoxPreference task_reminder = (CheckBoxPreference) findPreference("task_reminder");
		task_reminder.setOnPreferenceChangeListener(this);

		CheckBoxPreference cpu_reminder = (CheckBoxPreference) findPreference("cpu_reminder");
		cpu_reminder.setOnPreferenceChangeListener(this);

		CheckBoxPreference temp_reminder = (CheckBoxPreference) findPreference("temp_reminder");
		temp_reminder.setOnPreferenceChangeListener(this);

		Preference temp_value_pref = findPreference("temp_value");

		// The temp_value layout follows the temp_reminder box: the noimage layout when checked,
		// the other layout when not; onPreferenceChange repeats this rule on toggles.
		if (temp_reminder.isChecked()) {
			temp_value_pref
					.setLayoutResource(R.layout.preference_layout_noimage);
		} else {
			temp_value_pref.setLayoutResource(R.layout.preference_layout);
		}

		// Picks the language summary from language_entries_settings by index: a stored
		// lion_language code maps directly, for example "de" to 0 and "en" to 1. "DEFAULT" or an
		// unknown code falls back to the device locale with the same table, where zh splits into
		// 11 for country CN and 12 otherwise, and an unlisted language shows entry 1. Any
		// exception leaves the summary unchanged.
		try {
			Preference languagePreference = findPreference("language");

			String language = app.getGlobalSettingPreference().getString(
					"lion_language", "DEFAULT");
			if (language.equals("en")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[1]);
			} else if (language.equals("de")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[0]);
			} else if (language.equals("it")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[5]);
			} else if (language.equals("es")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[2]);
			} else if (language.equals("ja")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[10]);
			} else if (language.equals("fr")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[3]);
			} else if (language.equals("pt")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[6]);
			} else if (language.equals("ru")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[7]);
			} else if (language.equals("ar")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[9]);
			} else if (language.equals("tr")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[8]);
			} else if (language.equals("in")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[4]);
			} else if (language.equals("zh_CN")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[11]);
			} else if (language.equals("zh")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[12]);
			} else if (language.equals("vi")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[13]);
			} else if (language.equals("hi")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[14]);
			} else if (language.equals("th")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[15]);
			} else if (language.equals("ko")) {
				languagePreference.setSummary(getResources().getStringArray(
						R.array.language_entries_settings)[16]);
			} else {
				Locale def = Locale.getDefault();
				if (def.getLanguage().equals("en")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[1]);
				} else if (def.getLanguage().equals("de")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[0]);
				} else if (def.getLanguage().equals("it")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[5]);
				} else if (def.getLanguage().equals("es")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[2]);
				} else if (def.getLanguage().equals("ja")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[10]);
				} else if (def.getLanguage().equals("fr")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[3]);
				} else if (def.getLanguage().equals("pt")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[6]);
				} else if (def.getLanguage().equals("ru")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[7]);
				} else if (def.getLanguage().equals("ar")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[9]);
				} else if (def.getLanguage().equals("tr")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[8]);
				} else if (def.getLanguage().equals("in")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[4]);
				} else if (def.getLanguage().equals("zh")) {
					if (def.getCountry().equals("CN")) {
						languagePreference.setSummary(getResources()
								.getStringArray(
										R.array.language_entries_settings)[11]);
					} else {
						languagePreference.setSummary(getResources()
								.getStringArray(
										R.array.language_entries_settings)[12]);
					}
				} else if (def.getLanguage().equals("vi")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[13]);
				} else if (def.getLanguage().equals("hi")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[14]);
				} else if (def.getLanguage().equals("th")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[15]);
				} else if (def.getLanguage().equals("ko")) {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[16]);
				} else {
					languagePreference.setSummary(getResources()
							.getStringArray(R.array.language_entries_settings)[1]);
				}
			}
		} catch (Exception e) {

		}
		// Read here although the screen is already built; onBackPressed, onDestroy and
		// onWindowFocusChanged all consult it later.
		fromPage = getIntent().getIntExtra("from", -1);

		// Snapshot that onDestroy compares with the current status to detect a toggle made while
		// this screen was open.
		autoCleanEnabled = BatteryUtil.getAutoCleanStatusValue();
		registerCloseDialogReceiver();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();

		// Logs only when the auto-clean status differs from the snapshot; from page 0 only a
		// switch-off is logged, with that page's source label, while other entry points log either
		// direction with the "Settings" source.
		if (autoCleanEnabled != BatteryUtil.getAutoCleanStatusValue()) {
			if (fromPage == 0) {
				// 三个点
				if (autoCleanEnabled)
					EventLogger2.setAutoCleanOnOffEvent("AutoOptimize-关闭", "三个点");
			} else {
				if (autoCleanEnabled)
					EventLogger2.setAutoCleanOnOffEvent("AutoOptimize-关闭", "Settings");
				else
					EventLogger2.setAutoCleanOnOffEvent("AutoOptimize-开启", "Settings");
			}
		}

		if (homeKeyReceiver != null){
			unregisterReceiver(homeKeyReceiver);
		}
	}

	/**
	 * Sets the ad-manager flag, then starts a fresh instance of this screen; the new intent
	 * carries no extras, so from, fromRecycle and index fall back to their defaults there.
	 */
	public void onEventMainThread(RestartSettingsEvent FileRecycledefultErrorAction) {
		enableAdManagerData();
		finish();
		startActivity(new Intent(MainSettingActivity.this,
				MainSettingActivity.class));
	}

	/**
	 * Copies a smart-lock close into BatteryUtil and ignores any failure.
	 */
	public void onEventMainThread(SmartLockClosedEvent SmartLockState) {
		try {
			BatteryUtil.setSmartLockStatusValue(false);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here and set again in onResume, so the flag is true only while this screen is in
		// the foreground.
		ApplicationEx.settingsForeground = false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The cast of newValue depends on the key: Boolean for the checkbox keys, String for
		// temp_type and theme.
		if (preference.getKey().equals("notification")) {
			ApplicationEx app = (ApplicationEx) getApplication();
			boolean newSet = (Boolean) newValue;

			// Posts a SwitcherState carrying the new notification state to EventBus subscribers.
			if (newSet) {
				SwitcherState event =  new SwitcherState();
				event.setSwitcher(true);
				EventBus.getDefault().post(event);
			} else {
				SwitcherState event =  new SwitcherState();
				event.setSwitcher(false);
				EventBus.getDefault().post(event);
			}

			 // The same state is also broadcast in the "pc_notification_opened" extra; a failed
			 // send is ignored.
			 try { 
				 Intent intent = new
			     Intent("com.dalrotor.removal.for.android.notification_status");
			     intent.putExtra("pc_notification_opened", newSet);
			     sendBroadcast(intent);
			 }catch (Exception e) {
			
			}
			 
		} else if (preference.getKey().equals("boost_charging")) {
			boolean newSet = (Boolean) newValue;

			// Recorded for both directions, before the on/off branches run.
			AdUtils.setClickSmartLockSettings(ApplicationEx.getInstance(), true);

			// Switching on resets SMART_LOCK_CLOSED_TIME to 0; switching off stores the cached
			// LAST_SERVER_TIME, or the current device time when nothing is cached.
			if (newSet) {
				EventLogger2.openSmartLockEvent(MainSettingActivity.this, 5);// Settings开启

				InstallPrefsCache.put(
						ApplicationEx.getInstance().getApplicationContext(),
						"SMART_LOCK_CLOSED_TIME", new Long(0));
			} else {
				EventLogger2.closeSmartLockEvent(MainSettingActivity.this, 0);// Settings关闭
				InstallPrefsCache.put(
						ApplicationEx.getInstance().getApplicationContext(),
						"SMART_LOCK_CLOSED_TIME",
						new Long(
								(Long) InstallPrefsCache.get(
										ApplicationEx.getInstance()
												.getApplicationContext(),
										"LAST_SERVER_TIME",
										Long.valueOf(System
												.currentTimeMillis()))));
			}

			// Stored as the inverse of the new value, so switching off records true.
			InstallPrefsCache.put(
					ApplicationEx.getInstance().getApplicationContext(),
					"SMART_LOCK_CLOSED_BY_USER", new Boolean(!newSet));

			// Broadcasts the new state in the "boostChargingOpen" extra.
			Intent intent = new
			    Intent("com.dalrotor.removal.for.android.boost_chargine_status");
			intent.putExtra("boostChargingOpen", newSet);
			sendBroadcast(intent);

		} else if (preference.getKey().equals("task_reminder")) {
			// nothing to update for this key

		} else if (preference.getKey().equals("cpu_reminder")) {
			boolean newSet = (Boolean) newValue;

		} else if (preference.getKey().equals("temp_reminder")) {
			// Applies the same layout rule as onCreate whenever temp_reminder is toggled.
			boolean newSet = (Boolean) newValue;
			Preference temp_value_pref = findPreference("temp_value");
			if (newSet) {
				temp_value_pref
						.setLayoutResource(R.layout.preference_layout_noimage);
			} else {
				temp_value_pref.setLayoutResource(R.layout.preference_layout);
			}

		} else if (preference.getKey().equals("temp_type")) {
			String newSet = (String) newValue;
			LionShoutDialogPreference temp_value = (LionShoutDialogPreference) findPreference("temp_value");

			// "1" selects tempformats_settings_values and any other value the valuesF array;
			// updateSummary then refreshes the text, and TempTypeChangedEvent notifies other
			// EventBus subscribers.
			if (newSet.equals("1")) {
				temp_value.setSummary1_array(getResources().getStringArray(
						R.array.tempformats_settings_values));
			} else {
				temp_value.setSummary1_array(getResources().getStringArray(
						R.array.tempformats_settings_valuesF));
			}
			temp_value.updateSummary();
			EventBus.getDefault().post(new TempTypeChangedEvent());

		} else if (preference.getKey().equals("theme")) {
			// The new theme is committed before the method returns true because applyThemeStyle
			// reads it back from the global preferences; any parse or lookup failure is swallowed.
			try {
				String newSet = (String) newValue;
				((ApplicationEx) getApplication()).getGlobalSettingPreference().edit()
						.putString("theme", newSet).commit();
				applyThemeColor(newSet);

				applyThemeStyle();

			} catch (Exception e) {
			}
		}

		return true;
	}

	/**
	 * Set at the end of onCreate and compared in onDestroy.
	 */
	boolean autoCleanEnabled;

	@Override
	protected void onResume() {
		super.onResume();
		
		// Does the same label-or-class-name logging as logActivityName, written out inline.
		try {
			PackageManager pm = MainSettingActivity.this.getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(MainSettingActivity.this.getComponentName(), 0);

			String activityTitle = ai.loadLabel(pm).toString();

			String appName = MainSettingActivity.this.getResources().getString(R.string.app_name);
			if(activityTitle == null || ("").equals(activityTitle) || appName.equals(activityTitle)){
				String name = ai.name;
				EventLogger2.logEvent(name.substring(name.lastIndexOf(".")+1));
			}else{
				EventLogger2.logEvent(activityTitle);
			}
		} catch (Exception e) {
		}
		
		ApplicationEx.settingsForeground = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Copies the stored temp_value (default "60") into the static threshold every time the
		// screen stops; parseInt needs the stored string to be numeric.
		ApplicationEx.tempThreshold = Integer.parseInt(application
				.getGlobalSettingPreference().getString("temp_value", "60"));
	}

	// When opened from the main page, scroll the settings list once on first focus
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!listScrolled && fromPage == 0) {
			listScrolled = true;
			ListView settingList = (ListView) findViewById(android.R.id.list);
			// 22 is a fixed index into the preference list, so it points elsewhere if entries
			// above it are added or removed.
			settingList.smoothScrollToPosition(22);
		}
	}

}
