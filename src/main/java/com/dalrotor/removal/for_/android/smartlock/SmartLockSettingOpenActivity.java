/*
 * Settings screen for turning smart lock on or off and choosing the time format. initViews reads
 * the stored states into the checkboxes and text views, then bindListeners wires the rows and
 * calls updateViews, which needs the views set up by both. Turning smart lock off logs a close
 * event with the "open_param" extra, and it can show one dialog ad per activity instance when
 * server config allows it. The time-format row follows the smart-lock state, while its
 * "time_format" preference defaults to true and is changed only by a click on that row.
 */
package com.dalrotor.removal.for_.android.smartlock;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.ads.core.AdController;
import com.fentedex.ads.core.AdData;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.view.dialog.AdDialog;

public class SmartLockSettingOpenActivity extends SystemDialogWatchActivity implements View.OnClickListener {
    private CheckBox smartLockCheckBox, timeFormatCheckBox;
    private View smartLockRow, timeFormatRow;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Set from the "open_param" extra, defaulting to 0; it is passed to closeSmartLockEvent when
     * smart lock is turned off.
     */
    private int openParam = 0;

    /**
     * Set true in initViews and cleared the first time the dialog-ad branch runs, so at most one
     * dialog ad appears per activity instance.
     */
    private boolean dialogAdPending = false;


    private void readOpenParam() {
        if (getIntent() != null) {
            openParam = getIntent().getIntExtra("open_param", 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_setting_open);

        readOpenParam();
        initViews();
        bindListeners();
    }

    /**
     * Enables the time-format row only while smart lock is on. When it is off, the checkbox shows
     * unchecked, but the stored "time_format" value is left as it was.
     */
    private void updateViews(boolean isOpen) {
        timeFormatRow.setEnabled(isOpen);
        timeFormatCheckBox.setChecked(isOpen);

        if (isOpen) {
            titleText.setTextColor(getResources().getColor(R.color.text_title_content));
            subtitleText.setTextColor(getResources().getColor(R.color.text_title_des));

            timeFormatCheckBox.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("time_format", true));
        } else {
            titleText.setTextColor(getResources().getColor(R.color.text_title_disabled_content));
            subtitleText.setTextColor(getResources().getColor(R.color.text_title_disabled_content));

            timeFormatCheckBox.setChecked(false);
        }
    }

    private void initViews() {
        dialogAdPending = true;

        ImageView backImage = (ImageView) findViewById(R.id.iv_back);
        FontIconDrawable fontIcon = FontIconDrawable.inflate(SmartLockSettingOpenActivity.this, R.xml.font_icon_title_back);
        backImage.setImageDrawable(fontIcon);
        smartLockCheckBox = (CheckBox) findViewById(R.id.sl_settings_open_checkbox);
        boolean smartLockOpen = BatteryUtil.getSmartLockStatusValue();
        smartLockCheckBox.setChecked(smartLockOpen);

        timeFormatCheckBox = (CheckBox) findViewById(R.id.sl_settings_time_format_checkbox);
        timeFormatCheckBox.setChecked(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("time_format", true));

        titleText = (TextView) findViewById(R.id.tv_time_format);
        subtitleText = (TextView) findViewById(R.id.sl_settings_time_format_subtitle);
    }

    /**
     * updateViews must run after timeFormatRow is assigned here and after the text views are set
     * in initViews.
     */
    private void bindListeners() {
        // This raw view ID is also a case in onClick, where it acts like the back action.
        findViewById(2131558939).setOnClickListener(this);
        smartLockRow = findViewById(R.id.sl_settings_open_row);
        smartLockRow.setOnClickListener(this);
        timeFormatRow = findViewById(R.id.sl_settings_time_format_row);
        timeFormatRow.setOnClickListener(this);

        updateViews(BatteryUtil.getSmartLockStatusValue());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sl_settings_open_row:
                boolean smartLockOpen = BatteryUtil.getSmartLockStatusValue();
                if (smartLockOpen) {
                    EventLogger2.closeSmartLockEvent(SmartLockSettingOpenActivity.this, openParam);
                    // The flag is cleared before the ad lookup, so a null ad still uses up this
                    // instance's one chance.
                    if (ServerConfig.getInstance().showSmartLockDialog.get() && dialogAdPending) {
                        dialogAdPending = false;
                        AdData adData = AdController.getInstance(this).getAd("DIALOG_AD");
                        if (adData != null) {
                            AdDialog dialog = new AdDialog(this, adData);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                }

                // Flips the state that was read before any logging, and keeps the checkbox, the
                // stored value and the dependent row in step.
                boolean isOpen = !smartLockOpen;
                smartLockCheckBox.setChecked(isOpen);
                BatteryUtil.setSmartLockStatusValue(isOpen);
                updateViews(isOpen);
                break;
            case 2131558939:
                onBackPressed();
                break;
            case R.id.sl_settings_time_format_row:
                boolean isChecked = timeFormatCheckBox.isChecked();
                timeFormatCheckBox.setChecked(!isChecked);
                // Stores the new value taken from the checkbox's previous state; for example, a
                // checked box becomes false in both the view and the preference.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("time_format", !isChecked).apply();
                break;
        }
    }
}
