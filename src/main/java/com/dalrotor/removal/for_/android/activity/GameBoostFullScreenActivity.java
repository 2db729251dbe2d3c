package com.dalrotor.removal.for_.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.BoostManager;
import com.dalrotor.removal.for_.android.manager.ClearListManager;

import java.util.Set;

/**
 * Game boost where the accessibility service can't be used: closes the background apps (not
 * whitelisted ones) while it shows the game, then starts the game (extra "gamepackage").
 */
public class GameBoostFullScreenActivity extends SystemDialogWatchActivity {
    private static final long MIN_SHOW_TIME = 2000;
    private final Handler handler = new Handler();
    private String gamePackage;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost_full_screen);
        gamePackage = getIntent().getStringExtra("gamepackage");
        statusText = (TextView) findViewById(R.id.game_boost_status);
        PackageManager pm = getPackageManager();
        String label = gamePackage;
        try {
            ImageView icon = (ImageView) findViewById(R.id.game_boost_icon);
            icon.setImageDrawable(pm.getApplicationIcon(gamePackage));
            label = pm.getApplicationLabel(pm.getApplicationInfo(gamePackage, 0)).toString();
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.game_boost_title)).setText(getString(R.string.cleaner_game_boosting, label));
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.uptimeMillis();
                final int closed = closeBackgroundApps();
                SystemClock.sleep(Math.max(0, MIN_SHOW_TIME - (SystemClock.uptimeMillis() - start)));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(getString(R.string.cleaner_game_boost_closed, closed));
                        launchGame();
                    }
                });
            }
        }).start();
    }

    private int closeBackgroundApps() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> keep = ClearListManager.getMemoryBoostWhiteList(this);
        keep.addAll(ClearListManager.getNoShowList(this));
        keep.add(gamePackage);
        int closed = 0;
        for (String pkg : BoostManager.getRunningPackages(this)) {
            if (!keep.contains(pkg)) {
                am.killBackgroundProcesses(pkg);
                closed++;
            }
        }
        return closed;
    }

    private void launchGame() {
        if (isFinishing()) {
            return;
        }
        Intent launch = gamePackage == null ? null : getPackageManager().getLaunchIntentForPackage(gamePackage);
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
