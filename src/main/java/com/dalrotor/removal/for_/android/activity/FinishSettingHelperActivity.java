package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;

public class FinishSettingHelperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only with isNeedStart does this open storage settings and stay alive; otherwise it
        // closes at once.
        if (getIntent().getBooleanExtra("isNeedStart", false)) {
            // The service flag is set before the settings screen opens.
            PowerAccessibilityService.setCando(FinishSettingHelperActivity.this, true);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setAction("android.settings.INTERNAL_STORAGE_SETTINGS");
            FinishSettingHelperActivity.this.overridePendingTransition(0, 0);
            FinishSettingHelperActivity.this.startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent without isNeedStart is the signal to close this helper.
        if (!intent.getBooleanExtra("isNeedStart", false)) {
            FinishSettingHelperActivity.this.finish();
        }
    }
}
