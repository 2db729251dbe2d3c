package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;

/**
 * Turns notification access on for this app through the accessibility service, which switches it
 * on in the settings screen this opens.
 */
public class DefaultOpenNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerAccessibilityService.openNotificationAccess(this);
        finish();
    }
}
