/*
 * Lets the user configure the charge monitor: turn it on or off, and set the alert interval, the
 * alert tone, a do-not-disturb time range and the DND auto-start option, with every choice saved
 * to the global setting preferences. onCreate runs initData and then initViews, and initViews
 * reads the labels and times that initData loads. onResume reloads the tone title written by
 * ChooseTonesActivity and re-applies the enabled or disabled look from the main switch. On Android
 * 5.0 and later, turning on auto-start may need usage-stats access, and a background thread polls
 * for that grant. onDestroy stops that thread and logs a summary of the settings.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.view.dialog.TimeRangeDialog;
import com.dalrotor.removal.for_.android.view.preference.ChoiceDialog;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Everything here is read from and written back to the preference objects held by ApplicationEx,
 * so the screen keeps no settings of its own beyond the cached DND times.
 */
public class ChargeMonitorSettingActivity extends SystemDialogWatchActivity {
	private CheckBox monitorSwitch;
	private View intervalLayout, toneLayout, dndLayout, dndAutoStartLayout;
	private TextView intervalLabel, intervalText, toneLabel, toneText, dndLabel, dndTimeText, dndAutoStartLabel,
			dndAutoStartHint;
	/**
	 * Labels for the interval choices, in the same order as getChargeTime: index 0 is 5 minutes, 1
	 * is 15, 2 is 30 and 3 is 60, and the stored "charge_monitor_time" value indexes this array.
	 */
	private String[] durationOptions;
	/**
	 * Cached copies of the stored DND times; they are seeded into TimeRangeDialog and replaced
	 * when the user confirms a new range.
	 */
	private String dndStartTime, dndEndTime;
	private CheckBox dndAutoStartCheck;
	/**
	 * Polling thread for the usage-stats grant; a new one is started only when none exists or the
	 * last one has ended, so at most one runs from this screen, and onDestroy interrupts it.
	 */
	private Thread monitorThread;

    /**
     * Index lookup with no bounds check: a value outside 0 to the array length minus one throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getToneName(int index, String[] options) {
        return options[index];
    }

    /**
     * Must run before initViews, which formats the interval label from durationOptions and shows
     * dndStartTime and dndEndTime.
     */
    private void initData() {

        durationOptions = new String[]{getResources().getString(R.string.cm_duration_n_minutes, 5)
                , getResources().getString(R.string.cm_duration_n_minutes, 15),
                getResources().getString(R.string.cm_duration_n_minutes, 30),
                getResources().getString(R.string.cm_duration_n_minutes, 60)
        };

        // With nothing stored, the range shows as "23:00 - 7:00".
        dndStartTime = ApplicationEx.getInstance().getGlobalSettingPreference()
                .getString("charge_monitor_dnd_start_time", "23:00");
        dndEndTime = ApplicationEx.getInstance().getGlobalSettingPreference().getString("charge_monitor_dnd_end_time",
                "7:00");

    }

    /**
     * Binds the views, shows the stored values and installs one click handler per row; the main
     * switch row sets the enabled state of the other four rows.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.back_image)).setImageDrawable(FontIconDrawable.inflate(this,
                R.xml.font_back_icon));
        ((RelativeLayout) findViewById(R.id.back_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        monitorSwitch = (CheckBox) findViewById(R.id.cb_switch);

        // Launching with "enable" true switches the monitor on before the screen is drawn and also
        // sets "has_opened_monitor".
        if (getIntent().getBooleanExtra("enable", false)) {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_charge_monitor", true)
                    .apply();
            ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                    .putBoolean("has_opened_monitor", true)
                    .apply();

            monitorSwitch.setChecked(true);
        } else {
            monitorSwitch.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getBoolean("open_charge_monitor", false));
        }

        intervalLayout = findViewById(R.id.interval_layout);
        intervalLabel = (TextView) findViewById(R.id.interval_label);
        intervalText = (TextView) findViewById(R.id.interval_text);
        // For a stored index of 2, the label is built from the "30 minutes" option and passed
        // through Html.fromHtml, so the format string may contain markup.
        intervalText.setText(Html.fromHtml(getResources().getString(R.string.cm_duration_any, getToneName(ApplicationEx
                .getInstance().getGlobalSettingPreference().getInt("charge_monitor_time", 0), durationOptions))));
        toneLayout = findViewById(R.id.tone_layout);
        toneLabel = (TextView) findViewById(R.id.tone_label);
        toneText = (TextView) findViewById(R.id.tone_text);
        // The title stored by ChooseTonesActivity; with no choice made yet, the default tone label
        // is shown.
        toneText.setText(ApplicationEx.getInstance().getGlobalSettingPreference()
                .getString("select_tone_title", getResources().getString(R.string.tone_default)));

        dndLayout = findViewById(R.id.dnd_layout);
        dndLabel = (TextView) findViewById(R.id.dnd_label);
        dndTimeText = (TextView) findViewById(R.id.dnd_text);
        dndTimeText.setText(dndStartTime + " - " + dndEndTime);

        dndAutoStartLayout = findViewById(R.id.dnd_auto_start_layout);
        dndAutoStartLabel = (TextView) findViewById(R.id.dnd_auto_start_label);
        dndAutoStartHint = (TextView) findViewById(R.id.dnd_auto_start_hint);
        dndAutoStartCheck = (CheckBox) findViewById(R.id.dnd_auto_start_checkbox);

        findViewById(R.id.monitor_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the stored flag, not of the checkbox, so the
                // preference stays the source of truth.
                boolean newState = false;

                if (ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false)) {
                    newState = false;
                    disableOptions();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                            .putBoolean("has_opened_monitor", true)
                            .apply();
                } else {
                    newState = true;
                    enableOptions();
                    // Turning on also marks "last_charge_of_monitor" in the monitor preferences;
                    // that write is synchronous because it uses commit.
                    ApplicationEx.getInstance().getMonitorPreference().edit()
                            .putBoolean("last_charge_of_monitor", true).commit();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                            .putBoolean("has_opened_monitor", true)
                            .apply();
                }

                monitorSwitch.setChecked(newState);
                // Written with commit, so onResume and onDestroy read the new value right away.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                        .putBoolean("open_charge_monitor", newState)
                        .commit();
            }
        });

        intervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the stored interval index preselected.
                ChoiceDialog chargeDialog = new ChoiceDialog(ChargeMonitorSettingActivity.this, durationOptions,
                        null, ApplicationEx.getInstance().getGlobalSettingPreference().getInt("charge_monitor_time", 0),
                        getString(R.string.ok));
                chargeDialog.show();
                chargeDialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
                    @Override
                    public void changePW(int newValue) {
                        intervalText.setText(Html.fromHtml(getResources().getString(R.string.cm_duration_any,
                                getToneName(newValue, durationOptions))));
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                                .putInt("charge_monitor_time", newValue).commit();

                    }
                });
            }
        });

        toneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeMonitorSettingActivity.this, ChooseTonesActivity.class);
                startActivity(intent);
            }
        });

        dndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cached times seed the dialog, so a second open shows the range confirmed
                // last time.
                TimeRangeDialog chargeDialog = new TimeRangeDialog(ChargeMonitorSettingActivity.this, getResources()
                        .getString(R.string.ok), dndStartTime, dndEndTime);
                chargeDialog.show();
                chargeDialog.setListener(new TimeRangeDialog.TimeRangeListener() {
                    @Override
                    public void onSelect(String start, String end) {
                        dndTimeText.setText(start + " - " + end);
                        // The fields are updated as well as the preferences so that reopening the
                        // dialog without recreating the screen shows the new range.
                        dndStartTime = start;
                        dndEndTime = end;
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                                .putString("charge_monitor_dnd_start_time", start).commit();
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                                .putString("charge_monitor_dnd_end_time", end).commit();
                    }
                });

            }
        });

        dndAutoStartLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Current stored auto-start state; the checkbox is not read, and a tap toggles
                // this value.
                boolean mOpenMonitored = ApplicationEx.getInstance().getGlobalSettingPreference()
                        .getBoolean("open_charge_monitor_dnd_auto_start", false);
                // Stays false on any path that does not reach an enable branch, so a tap on an
                // enabled option turns it off.
                boolean willEnable = false;
                if (Build.VERSION.SDK_INT >= 21) {
                    // While usage-stats access is missing, the tap opens the permission screen and
                    // leaves the option off; the polling thread enables it later.
                    if (AppLockUtil.UsagetatsPermissionIsBlocking(ChargeMonitorSettingActivity.this)) {

                        Intent intent = new Intent(ChargeMonitorSettingActivity.this,
                                GetPermissionBackActivity.class);
                        intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
                        intent.putExtra(GetPermissionBackActivity.extraFromKey,
                                "ChargeMonitorSettingActivity");
                        startActivity(intent);

                        // poll until the usage stats permission is granted, then come back
                        if (monitorThread == null || !monitorThread.isAlive()) {
                            // Setting this static flag before the thread starts keeps the loop
                            // running; clearing it from anywhere stops the poll.
                            GetPermissionBackActivity.homePressed = true;
                            // Polls until access is granted, the activity is finishing or
                            // destroyed, or homePressed is cleared.
                            monitorThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // isFinishing is checked along with interrupt because
                                    // onDestroy interrupts the thread but the flag may still be
                                    // set.
                                    while (!ChargeMonitorSettingActivity.this.isFinishing()
                                            && !Thread.currentThread().isInterrupted()
                                            && GetPermissionBackActivity.homePressed
                                            ) {
                                        if (!AppLockUtil
                                                .UsagetatsPermissionIsBlocking(ChargeMonitorSettingActivity.this)) {
                                            // Cleared first so the loop ends after this pass and
                                            // the return screen is launched only once.
                                            GetPermissionBackActivity.homePressed = false;
                                            // open app again once the permission is granted
                                            Intent intent = new Intent(ChargeMonitorSettingActivity.this,
                                                    GetPermissionBackActivity.class);
                                            intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
                                            intent.putExtra(GetPermissionBackActivity.extraFromKey,
                                                    "ChargeMonitorSettingActivity");

                                            // NO_HISTORY and CLEAR_TOP keep the return screen off
                                            // the back stack and clear the activities above it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                            startActivity(intent);

                                            // The preference is set, but the checkbox is not
                                            // touched from this thread; onResume then runs
                                            // enableOptions, which reads this value back.
                                            ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                                                    .putBoolean("open_charge_monitor_dnd_auto_start", true).commit();

                                        }
                                        // Checks every 50 ms; the thread sleeps in
                                        // SystemClock.sleep, which does not end on interrupt, so
                                        // an interrupt stops the loop only at the next condition
                                        // check.
                                        SystemClock.sleep(50);
                                    }

                                }
                            });

                            monitorThread.start();
                        }
                        // Posted on the default EventBus each time the permission screen is opened
                        // from this row.
                        EventBus.getDefault().post(new PairHolder(3, 10));
                    } else {
                        if (!mOpenMonitored) {
                            willEnable = true;
                        }
                    }
                } else {
                    // Before Android 5.0 no permission is checked, so the tap just toggles the
                    // stored value.
                    if (!mOpenMonitored) {
                        willEnable = true;
                    }
                }

                // The checkbox and the preference always get the same value here.
                dndAutoStartCheck.setChecked(willEnable);
                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                        .putBoolean("open_charge_monitor_dnd_auto_start", willEnable).commit();
            }

        });

    }

    /**
     * Restores normal colours and clickability on the four option rows and syncs the auto-start
     * checkbox from the preference.
     */
    private void enableOptions() {
        intervalLayout.setEnabled(true);
        intervalLabel.setTextColor(getResources().getColor(
                R.color.sub_textcolor));
        intervalText.setTextColor(getResources().getColor(R.color.list_sub_title_textcolor));

        toneLayout.setEnabled(true);
        toneLabel.setTextColor(getResources().getColor(
                R.color.sub_textcolor));
        toneText.setTextColor(getResources().getColor(R.color.list_sub_title_textcolor));

        dndLayout.setEnabled(true);
        dndLabel.setTextColor(getResources().getColor(
                R.color.sub_textcolor));
        dndTimeText.setTextColor(getResources().getColor(R.color.list_sub_title_textcolor));

        dndAutoStartLayout.setEnabled(true);
        dndAutoStartLabel.setTextColor(getResources().getColor(
                R.color.sub_textcolor));
        dndAutoStartHint.setTextColor(getResources().getColor(R.color.list_sub_title_textcolor));

        if (Build.VERSION.SDK_INT >= 21) {
            // On Android 5.0 and later the box is shown checked only if the option is stored on
            // and usage-stats access is granted.
            dndAutoStartCheck.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getBoolean("open_charge_monitor_dnd_auto_start", false)
                    && !AppLockUtil
                    .UsagetatsPermissionIsBlocking(this));
        } else {
            dndAutoStartCheck.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getBoolean("open_charge_monitor_dnd_auto_start", false));
        }

    }

    /**
     * Greys out and disables the four option rows while the monitor is off.
     */
    private void disableOptions() {
        intervalLayout.setEnabled(false);
        intervalLabel.setTextColor(getResources().getColor(
                R.color.list_title_disabled_textcolor));
        intervalText.setTextColor(getResources().getColor(
                R.color.list_title_disabled_textcolor));

        toneLayout.setEnabled(false);
        toneLabel.setTextColor(getResources().getColor(
                R.color.list_title_disabled_textcolor));
        toneText.setTextColor(getResources().getColor(
                R.color.list_title_disabled_textcolor));

        dndLayout.setEnabled(false);
        dndLabel.setTextColor(getResources().getColor(
                R.color.list_title_disabled_textcolor));
        dndTimeText.setTextColor(getResources().getColor(
                R.color.list_title_disabled_textcolor));

        dndAutoStartLayout.setEnabled(false);
        dndAutoStartLabel.setTextColor(getResources().getColor(
                R.color.list_title_disabled_textcolor));
        dndAutoStartHint.setTextColor(getResources().getColor(
                R.color.list_title_disabled_textcolor));

        // Only the checkbox is cleared; the stored auto-start value stays, so turning the monitor
        // back on restores it.
        dndAutoStartCheck.setChecked(false);
    }

	/**
	 * Maps a stored interval index to minutes: 1 gives 15, 2 gives 30, 3 gives 60, and 0 or any
	 * other value gives 5.
	 */
	public static long getChargeTime(int index) {
		switch (index) {
			case 1:
				return 15;
			case 2:
				return 30;
			case 3:
				return 60;
			default:
				return 5;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_charge_monitor);

		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The result is always RESULT_CANCELED, whatever the user changed.
		setResult(RESULT_CANCELED);
		// Stops the permission poll when the screen is destroyed.
		if (monitorThread != null) {
			monitorThread.interrupt();
		}
		super.onDestroy();
		Map<String, String> map = new HashMap<String, String>();
		// Builds a map of the settings for EventLogger2; the keys and values are fixed literal
		// strings, and all four keys are filled in either branch.
		if (ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false)) {
			map.put("开关", "开");
			// For a stored index of 3 the value is "60" followed by the unit suffix.
			map.put("间隔", getChargeTime(ApplicationEx.getInstance().getGlobalSettingPreference().getInt(
					"charge_monitor_time", 0))
					+ "分钟");
			// The tone counts as off when the shown title still equals the default tone label.
			if (toneText.getText().equals(getResources().getString(R.string.tone_default)))
				map.put("铃声", "关");
			else
				map.put("铃声", "开");

			if (dndAutoStartCheck.isChecked())
				map.put("阻止自启", "开");
			else
				map.put("阻止自启", "关");
		} else {
			map.put("开关", "关");
			map.put("间隔", "无");
			map.put("铃声", "无");
			map.put("阻止自启", "无");
		}
		EventLogger2.setChargeMonitorSettingEvent(map);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on each resume because ChooseTonesActivity may have changed the stored title.
		toneText.setText(ApplicationEx.getInstance().getGlobalSettingPreference()
				.getString("select_tone_title", getResources().getString(R.string.tone_default)));

		// The hint is shown only while usage-stats access is missing.
		if (AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
			dndAutoStartHint.setVisibility(View.VISIBLE);
		} else {
			dndAutoStartHint.setVisibility(View.GONE);
		}

		// Uses the switch state set in initViews or by the last tap, so the row looks and the
		// auto-start checkbox are re-synced after returning from other screens.
		if (monitorSwitch.isChecked()) {
			enableOptions();
		} else {
			disableOptions();
		}
	}

}
