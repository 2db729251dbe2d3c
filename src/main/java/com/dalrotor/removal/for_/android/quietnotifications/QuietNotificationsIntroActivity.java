package com.dalrotor.removal.for_.android.quietnotifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.GetPermissionBackActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;

/**
 * Introduces the notification cleaner and turns it on. Extra type: 0 when the switch is off, 1
 * when it is on but notification access is missing. Enabling sets the switch, seeds the allow
 * and block lists and asks for notification access; once access is there the cleaner opens.
 */
public class QuietNotificationsIntroActivity extends SystemDialogWatchActivity {

    private boolean waitingForAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiet_notifications_intro);
        int type = getIntent().getIntExtra("type", 0);

        ((ImageView) findViewById(R.id.quiet_intro_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_back));
        findViewById(R.id.quiet_intro_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.quiet_intro_icon)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_icon_quiet));
        Button enableButton = (Button) findViewById(R.id.quiet_intro_button);
        enableButton.setText(type == 1 ? R.string.sec_quiet_intro_grant : R.string.sec_quiet_intro_enable);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuietPreferences.getPreference(QuietNotificationsIntroActivity.this).edit()
                        .putBoolean("quiet_notifications_switch", true).apply();
                QuietNotificationManager.getInstance(getApplicationContext()).startAppList();
                if (NotificationAccessChecker.isEnabled(getApplicationContext())) {
                    openCleaner();
                } else {
                    waitingForAccess = true;
                    Intent intent = new Intent(QuietNotificationsIntroActivity.this, GetPermissionBackActivity.class);
                    intent.putExtra(GetPermissionBackActivity.extraFromKey, "QuietNotificationsIntroActivity");
                    intent.putExtra(GetPermissionBackActivity.extraOpenKey, 3);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForAccess && NotificationAccessChecker.isEnabled(getApplicationContext())) {
            openCleaner();
        }
    }

    private void openCleaner() {
        startActivity(new Intent(this, QuietNotificationsActivity.class));
        finish();
    }
}
