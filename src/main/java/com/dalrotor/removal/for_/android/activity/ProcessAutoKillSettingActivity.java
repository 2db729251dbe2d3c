/*
 * Preference screen for automatic process killing. onCreate applies a theme from the global
 * "theme" setting before setting the layout, then loads auto_kill_settings and listens to changes
 * on "autokill" and "autokillreults". Turning autokill off unchecks the results checkbox and swaps
 * its layout for a disabled style; turning it on restores the normal layout.
 * ApplicationEx.autoKillSettingVisible is true from onResume until onPause, and onStop posts an
 * EmptyModelL on the default EventBus.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.event.EmptyModelL;

import de.greenrobot.event.EventBus;

public class ProcessAutoKillSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    Preference autoKillPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is stored as a string; a non-numeric value makes parseInt throw here. 0 to 4
        // pick specific themes and any other number, such as 7 or -1, falls to LightPurple.
        String s = ((ApplicationEx) this.getApplication()).getGlobalSettingPreference().getString("theme", "0");
        int i = Integer.parseInt(s);

        if (i == 0) {
            this.setTheme(R.style.AppTheme_Default);
        } else if (i == 1) {
            this.setTheme(R.style.AppTheme_TomatoOrange);
        } else if (i == 2) {
            this.setTheme(R.style.AppTheme_AppleGreen);
        } else if (i == 3) {
            this.setTheme(R.style.AppTheme_SkyBlue);
        } else if (i == 4) {
            this.setTheme(R.style.AppTheme_RoseRed);
        } else {
            this.setTheme(R.style.AppTheme_LightPurple);
        }

        // setTheme above must come before setContentView or the chosen theme won't apply to the
        // inflated views.
        this.setContentView(R.layout.process_autokill_setting);

        com.androidquery.AQuery         query    = new com.androidquery.AQuery(this);
        query.id(R.id.top_back_btn).text(R.string.process_autokill_setting);
        query.id(R.id.icon_tv).image(FontIconDrawable.inflate(this, R.xml.font_backtop));
        query.id(R.id.top_back_layout).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        this.addPreferencesFromResource(com.dalrotor.removal.for_.android.R.xml.auto_kill_settings);
        // These preferences exist only after addPreferencesFromResource, so the lookups must
        // follow it.
        autoKillPreference = findPreference("autokill");
        autoKillPreference.setOnPreferenceChangeListener(this);
        findPreference("autokillreults").setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationEx.autoKillSettingVisible = false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the autokill key drives this logic; a change to "autokillreults" falls through and
        // is simply accepted.
        if (preference.getKey().equals(this.autoKillPreference.getKey())) {
            if (!((Boolean) newValue)) {
                CheckBoxPreference reults = (CheckBoxPreference) this.findPreference("autokillreults");

                reults.setChecked(false);
                reults.setLayoutResource(R.layout.pref_checkbox_disable_autokill);
            } else {
                ((CheckBoxPreference) this.findPreference("autokillreults")).setLayoutResource(R.layout.pref_checkbox);
            }
        }

        // Returning true accepts every change so the new value is saved.
        return true;
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Log Activity Label
        try {
            // Logs the activity label, or the simple class name when the label is empty or equals
            // the app name; errors are ignored.
            PackageManager pm     = this.getPackageManager();
            ActivityInfo   ai     = pm.getActivityInfo(this.getComponentName(), 0);
            String         acName = ai.loadLabel(pm).toString();
            String         defaultName = this.getResources().getString(R.string.app_name);

            if ((acName != null) &&!"".equals(acName) &&!defaultName.equals(acName)) {
                EventLogger2.logEvent(acName);
            } else {
                String className = ai.name;

                EventLogger2.logEvent(className.substring(className.lastIndexOf(".") + 1));
            }
        } catch (Exception e) {}

        // Set after logging so the flag is raised even if label lookup failed.
        ApplicationEx.autoKillSettingVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The EventLogger2 settings are applied again on every start.
        EventLogger2.setLogEnabled(false);
        EventLogger2.setLogLevel(2);
        EventLogger2.setLogEvents(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted each time the screen stops, so subscribers hear about it once the user leaves.
        EventBus.getDefault().post(new EmptyModelL());
    }
    
   
}
