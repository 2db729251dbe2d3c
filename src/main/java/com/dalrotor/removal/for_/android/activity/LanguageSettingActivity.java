/*
 * Lets the user pick the app's display language from the language_list string array and applies it
 * at once. On create, the current resources locale is mapped to one of the native-script names in
 * that array so the adapter can mark that row selected. Tapping a row maps the chosen name back to
 * a Locale, stores its code in two preference stores and rewrites the resources configuration. It
 * then discards cached junk and device-info data, posts two events on the default EventBus and
 * returns to MainSettingActivity.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.prefs.PrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.adapter.SelectableListAdapter;
import com.dalrotor.removal.for_.android.model.event.EmptyModelW;
import com.dalrotor.removal.for_.android.model.event.UnusedModelL;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class LanguageSettingActivity extends SystemDialogWatchActivity {

	private TextView titleView;
	private SelectableListAdapter adapter;
	private ListView listView;
	/**
	 * Set in onCreate and read by saveLangusge; if the cast there throws, it stays null.
	 */
	private ApplicationEx app;

	/**
	 * Maps the current locale's language code to the native name used in language_list; any
	 * unlisted code falls back to the English name. Chinese is split by country: zh with CN gives
	 * the simplified name, zh with TW or any other country gives the traditional one.
	 */
	private int indexOfCurrentLanguage(String[] array) {
		Locale locale = getResources().getConfiguration().locale;
		String language;
		if (locale.getLanguage().equals("en")) {
			language = "English";
		} else if (locale.getLanguage().equals("de")) {
			language = "Deutsch";
		} else if (locale.getLanguage().equals("it")) {
			language = "Italiano";
		} else if (locale.getLanguage().equals("es")) {
			language = "Español";
		} else if (locale.getLanguage().equals("ja")) {
			language = "日本語";
		} else if (locale.getLanguage().equals("fr")) {
			language = "Français";
		} else if (locale.getLanguage().equals("pt")) {
			language = "Português";
		} else if (locale.getLanguage().equals("ru")) {
			language = "P\u0443\u0441\u0441\u043a\u0438\u0439";
		} else if (locale.getLanguage().equals("ar")) {
			language = "العربية";
		} else if (locale.getLanguage().equals("tr")) {
			language = "Türkçe";
		} else if (locale.getLanguage().equals("in")) {
			language = "Indonesia";
		} else if (locale.getLanguage().equals("zh")) {
			if (locale.getCountry().equals("CN")) {
				language = "简体中文";
			} else {
				language = "繁體中文";
			}
		} else if (locale.getLanguage().equals("vi")) {
			language = "Tiếng Việt";
		} else if (locale.getLanguage().equals("hi")) {
			language = "हिन्दी";
		} else if (locale.getLanguage().equals("th")) {
			language = "ไทย";
		} else if (locale.getLanguage().equals("ko")) {
			language = "한국어";
		} else {
			language = "English";
		}

		// A name missing from the array leaves index at 0, the first row. The loop does not break,
		// so a name listed twice selects its last occurrence.
		int index = 0;
		for (int i = 0; i < array.length; i++) {
			if (language.equals(array[i])) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Runs after every language switch; nulls the application's junk list and blanks the stored
	 * device-info list.
	 */
	private void clearCachedData() {
		ApplicationEx.getInstance().setJunks(null);
		clearDeviceInfoList();
	}

	/**
	 * Reads the same language_list array the adapter shows, so list positions match array indices.
	 * Each recognised name saves its locale code and then applies the locale; a name matching no
	 * branch changes nothing.
	 */
	private void applyLanguage(int position) {
		String[] array = getResources().getStringArray(R.array.language_list);
		String language = array[position];

		if (language.equals("English")) {
			Locale locale = Locale.ENGLISH;
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("Português")) {
			Locale locale = new Locale("pt");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("Deutsch")) {
			Locale locale = Locale.GERMAN;
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("Italiano")) {
			Locale locale = new Locale("it");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("Español")) {
			Locale locale = new Locale("es");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("日本語")) {
			Locale locale = new Locale("ja");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);

		} else if (language.equals("Français")) {
			Locale locale = new Locale("fr");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("Português")) {
			Locale locale = new Locale("pt");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("P\u0443\u0441\u0441\u043a\u0438\u0439")) {
			Locale locale = new Locale("ru");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("العربية")) {
			Locale locale = new Locale("ar");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);

		} else if (language.equals("Türkçe")) {
			Locale locale = new Locale("tr");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("Indonesia")) {
			Locale locale = new Locale("in");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);

		} else if (language.equals("简体中文")) {
			// Simplified Chinese saves the combined code zh_CN, while traditional Chinese below
			// saves only zh even though it switches to zh_TW.
			Locale locale = new Locale("zh", "CN");
			saveLangusge("zh_CN");
			switchLanguage(locale);
		} else if (language.equals("繁體中文")) {
			Locale locale = new Locale("zh", "TW");
			saveLangusge("zh");
			switchLanguage(locale);
		} else if (language.equals("हिन्दी")) {
			Locale locale = new Locale("hi");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);

		} else if (language.equals("Tiếng Việt")) {
			Locale locale = new Locale("vi");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("ไทย")) {
			Locale locale = new Locale("th");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		} else if (language.equals("한국어")) {
			Locale locale = new Locale("ko");
			saveLangusge(locale.getLanguage());
			switchLanguage(locale);
		}

	}

	private void clearDeviceInfoList() {
		try {
			// An empty string is stored under generalDeviceInfoList; any exception is ignored, so
			// a failed write does not stop the language change.
			PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "generalDeviceInfoList", "");
		} catch (Exception e1) {
		}

	}

	/**
	 * Logs the page under the activity's manifest label, or under the simple class name when the
	 * label is empty or equals app_name. For example, a class name a.b.LanguageSettingActivity
	 * with no own label logs LanguageSettingActivity. Any error is swallowed.
	 */
	private void logActivityLabel() {
		try {
			PackageManager pm = getPackageManager();
			ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), 0);
			String label = activityInfo.loadLabel(pm).toString();
			String appName = getResources().getString(R.string.app_name);
			if (label == null || "".equals(label) || appName.equals(label)) {
				String activityClass = activityInfo.name;
				EventLogger2.logEvent(activityClass.substring((activityClass.lastIndexOf(".") + 1)));
			} else {
				EventLogger2.logEvent(label);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_screen);
		titleView = (TextView) this.findViewById(R.id.headview_title);
		titleView.setText(R.string.language_settings);

		try {
			app = (ApplicationEx) getApplication();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ImageView backImage = (ImageView) this.findViewById(R.id.headview_back_icon_img);
		backImage.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_arrow_back));

		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.headview_back_region);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.lv_list);
		String[] array = getResources().getStringArray(R.array.language_list);
		// Preselects the row for the locale currently in effect.
		int index = indexOfCurrentLanguage(array);
		adapter = new SelectableListAdapter(this.getBaseContext(), array, index);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is marked before the locale is switched and this activity finishes.
				adapter.setSelectIndex(position);
				adapter.notifyDataSetChanged();

				// Order here: save and apply the locale, clear the caches, post the events, then
				// relaunch settings.
				applyLanguage(position);

				clearCachedData();
				EventBus.getDefault().post(new UnusedModelL());
				EventBus.getDefault().post(new EmptyModelW());

				Intent intent = new Intent(LanguageSettingActivity.this, MainSettingActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
				// MainSettingActivity in the task. With the standard launch mode that instance is
				// recreated, so it inflates using the new configuration.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				LanguageSettingActivity.this.finish();
				return;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs on every resume, not only the first show.
		logActivityLabel();
	}

	/**
	 * Writes the code under language in the default shared preferences and under lion_language in
	 * the application's global settings, each with a synchronous commit. If app is null, the
	 * second write throws and is only printed, and the first write stays in place.
	 */
	public void saveLangusge(String lang) {
		try {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
					.edit();
			editor.putString("language", lang).commit();
			// also stored in the application's global settings
			SharedPreferences.Editor globalEditor = app.getGlobalSettingPreference().edit();
			globalEditor.putString("lion_language", lang).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the live Configuration returned by getResources and pushes it back with
	 * updateConfiguration. Strings loaded from these resources afterwards use the new locale, but
	 * views already inflated keep their text.
	 */
	public void switchLanguage(Locale locale) {
		Configuration config = getResources().getConfiguration();
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

}
