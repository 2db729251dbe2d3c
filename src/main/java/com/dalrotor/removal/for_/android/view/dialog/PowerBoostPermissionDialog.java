/*
 * Asks whether to open the system settings needed by the power boost feature and logs the answer.
 * Confirm records a yes, calls the SystemSettingListener and closes; cancel records a no and
 * closes. The overridden dismiss logs the recorded choice to both event loggers, so any close,
 * including one that bypasses the buttons, reports a choice.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.EventLogger;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.R;

import java.util.HashMap;
import java.util.Map;

public class PowerBoostPermissionDialog extends Dialog implements android.view.View.OnClickListener {
    private String message;

    public interface SystemSettingListener {
        public void opensystemsting();
    }

    private SystemSettingListener listener;
    /**
     * Starts false, so any close that does not come through the confirm button is logged as N.
     */
    private boolean settingsOpened;

    /**
     * Sends the same Y or N answer twice: as a string map to EventLogger2 and as a Bundle to
     * EventLogger.
     */
    private void logChoice(boolean choise) {
        Map<String, String> params = new HashMap<>();
        Bundle bundle = new Bundle();
        if (choise) {
            bundle.putString("Prompt dialog", "Y");
            params.put("Prompt dialog", "Y");
            EventLogger2.logEvent("PowerBoost授权提示对话框", params);
        } else {
            bundle.putString("Prompt dialog", "N");
            params.put("Prompt dialog", "N");
            EventLogger2.logEvent("PowerBoost授权提示对话框", params);
        }
        EventLogger.getInstance().logEvent("Click SetingGuidDialog", bundle);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss, so each dismiss call logs once, using the choice stored before
        // it.
        logChoice(this.settingsOpened);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.settingsOpened = false;
                dismiss();
                return;
            case R.id.btn_confirm:
                // Set before dismiss so that the log reports Y.
                this.settingsOpened = true;
                if (this.listener != null) {
                    this.listener.opensystemsting();
                }
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ps_message);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // With a null message the layout's own description text stays.
        if (this.message != null) {
            ((TextView) findViewById(R.id.dialog_description)).setText(this.message);
        }
    }

    public PowerBoostPermissionDialog(Context context, String message, SystemSettingListener listener) {
        // Uses the default dialog theme and leaves the window background unchanged.
        super(context);
        this.message = message;
        this.listener = listener;
    }
}
