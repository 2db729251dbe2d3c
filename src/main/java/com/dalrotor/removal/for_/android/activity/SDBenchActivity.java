/*
 * Shows an entry screen for optimizing the storage type named by the sdType extra, and forwards to
 * SDOptimizeActivity when the optimize button is pressed. onCreate builds the title and button
 * text and wires up the back header and the button. onResume logs the activity's label each time
 * the screen comes to the foreground, and creation and the button press log their own events.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.AdUtils;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.ApplicationEx;

import java.util.Locale;

public class SDBenchActivity extends SystemDialogWatchActivity {
	private String	sdType;

	private AQuery	viewQuery;

	private TextView	titleText;

	// Logs the activity label, or the class name when the label is empty or the app name
	private void logActivityLabel() {
		try {
			PackageManager pm = getPackageManager();
			ActivityInfo activityInfor = pm.getActivityInfo(getComponentName(), 0);
			String name = activityInfor.loadLabel(pm).toString();
			String str = getResources().getString(R.string.app_name);
			// Falls back to the simple class name after the last dot, so a name ending in
			// .SDBenchActivity logs SDBenchActivity. Any exception, such as the component not
			// being found, is dropped and nothing is logged.
			if ((name == null) || ("".equals(name)) || (str.equals(name))) {
				String str1 = activityInfor.name;
				String commponentName = str1.substring(str1.lastIndexOf(".") + 1);
				EventLogger2.logEvent(commponentName);
			} else {
				EventLogger2.logEvent(name);

			}

		} catch (Exception localException) {

		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sd_bench);

		sdType = getIntent().getStringExtra("sdType");
		// finish only schedules closing, so the rest of onCreate still runs with the empty sdType.
		if (TextUtils.isEmpty(sdType)) {
			finish();
		}
		viewQuery = new AQuery(this);

		// AQuery binds the click by method name, so onSDOptimize must stay public, keep that name
		// and take a single View.
		viewQuery.id(R.id.optimize_button).clicked(this, "onSDOptimize");

		((ApplicationEx) getApplication()).getGlobalSettingPreference();

		// Upper-cases with the English locale, so the result does not depend on the case rules of
		// the device locale.
		String buttonStr = getString(R.string.sd_optimize).toUpperCase(Locale.ENGLISH);
		((Button) findViewById(R.id.optimize_button)).setText(buttonStr);
		viewQuery.id(R.id.content).text(getString(R.string.sd_optimize));

		titleText = (TextView) findViewById(R.id.title);
		String currentLanguage = AdUtils.getCurrentLanguage(this);
		// Chinese language settings join type and label with no space; every other language puts a
		// space between them.
		if ("zh".equalsIgnoreCase(currentLanguage) || "简体中文".equalsIgnoreCase(currentLanguage)
				|| "zh_CN".equalsIgnoreCase(currentLanguage)) {//简体中文
			titleText.setText(sdType + getResources().getString(R.string.sd_optimize));

		} else if ("繁體中文".equalsIgnoreCase(currentLanguage)) {//繁体中文
			titleText.setText(sdType + getResources().getString(R.string.sd_optimize));

		} else {
			titleText.setText(sdType + " " + getResources().getString(R.string.sd_optimize));
		}
		viewQuery.id(R.id.ic_back).image(FontIconDrawable.inflate(SDBenchActivity.this, R.xml.font_backs));
		viewQuery.id(R.id.layoutHead).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		EventLogger2.logEvent("SDBenchActivityCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		logActivityLabel();
	}

	/**
	 * Forwards sdType and the has_external_storage flag from this screen's intent, which defaults
	 * to false. This screen stays in the back stack because it does not finish.
	 */
	public void onSDOptimize(View view) {
		Intent intent = new Intent(SDBenchActivity.this, SDOptimizeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sdType", sdType);
		intent.putExtra("has_external_storage", getIntent().getBooleanExtra("has_external_storage", false));
		startActivity(intent);
		EventLogger2.logEvent("onSDOptimize");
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
