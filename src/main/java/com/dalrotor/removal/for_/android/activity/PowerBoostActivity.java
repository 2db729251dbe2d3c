package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.BoostManager;
import com.dalrotor.removal.for_.android.manager.ClearListManager;
import com.dalrotor.removal.for_.android.model.bean.ClearRecord;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Power boost: lists the apps running in the background (apps that start by themselves first) and
 * closes the checked ones. With the accessibility service on, each is force-stopped on its system
 * details screen; without it PowerBoostAnimationActivity stops them. Then the result opens, or, for
 * a game boost (extras "boost_game", "gamepackage"), the game starts.
 */
public class PowerBoostActivity extends SystemDialogWatchActivity {
    private static final long FORCE_STOP_TIMEOUT = 6000;

    public static class BoostAppInfo implements Serializable {
        public String packageName;
        public String label;
        public transient Drawable icon;
        public boolean selected = true;
    }

    private final Handler handler = new Handler();
    private final List<BoostAppInfo> apps = new ArrayList<BoostAppInfo>();
    private final List<BoostAppInfo> stopQueue = new ArrayList<BoostAppInfo>();
    private final List<ClearRecord> stopped = new ArrayList<ClearRecord>();
    private BaseAdapter adapter;
    private Button boostButton;
    private TextView summaryText;
    private String gamePackage;
    private boolean stopping;

    private final BroadcastReceiver stopDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.removeCallbacks(stopNext);
            handler.postDelayed(stopNext, 300);
        }
    };

    private final Runnable stopNext = new Runnable() {
        @Override
        public void run() {
            stopNextApp();
        }
    };

    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * autoBoost: close at once, without waiting for the user. onlyGiven: list only the given
     * packages (else they are added to the running apps).
     */
    public static Intent createStartIntent(Context context, boolean autoBoost, boolean onlyGiven, String... packages) {
        Intent intent = new Intent(context, PowerBoostActivity.class);
        intent.putExtra("auto_boost", autoBoost);
        intent.putExtra("only_given", onlyGiven);
        intent.putExtra("packages", packages);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static boolean start(Context context, String... packages) {
        return start(context, false, false, packages);
    }

    /** False where the power boost can't run; the caller then stops the apps itself. */
    public static boolean start(Context context, boolean autoBoost, boolean onlyGiven, String[] packages) {
        if (!isSupport()) {
            return false;
        }
        context.startActivity(createStartIntent(context, autoBoost, onlyGiven, packages));
        return true;
    }

    /**
     * The background apps a power boost would close: running user apps that are not whitelisted,
     * hidden or closed in the last half hour. Mode 0: only those that start by themselves (at boot);
     * otherwise all of them.
     */
    public static List<BoostAppInfo> willAutostartAppInfosOfCheck(Context context, int mode) {
        PackageManager pm = context.getPackageManager();
        Set<String> skip = ClearListManager.getMemoryBoostWhiteList(context);
        skip.addAll(ClearListManager.getNoShowList(context));
        skip.addAll(ClearListManager.getPowerBoostNoShowList(context));
        Set<String> autostart = autostartPackages(pm);
        List<BoostAppInfo> list = new ArrayList<BoostAppInfo>();
        for (String pkg : BoostManager.getRunningPackages(context)) {
            if (skip.contains(pkg) || (mode == 0 && !autostart.contains(pkg))) {
                continue;
            }
            BoostAppInfo info = toBoostApp(pm, pkg);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    private static Set<String> autostartPackages(PackageManager pm) {
        Set<String> set = new HashSet<String>();
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
            set.add(info.activityInfo.packageName);
        }
        return set;
    }

    // a user app, or null
    private static BoostAppInfo toBoostApp(PackageManager pm, String pkg) {
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return null;
            }
            BoostAppInfo info = new BoostAppInfo();
            info.packageName = pkg;
            info.label = pm.getApplicationLabel(ai).toString();
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_boost);
        ImageView back = (ImageView) findViewById(R.id.power_boost_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.icon_arrow_left));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        summaryText = (TextView) findViewById(R.id.power_boost_summary);
        boostButton = (Button) findViewById(R.id.power_boost_button);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boost();
            }
        });
        adapter = new AppAdapter();
        ((ListView) findViewById(R.id.power_boost_list)).setAdapter(adapter);
        PowerAccessibilityService.addCallback(this, stopDone);

        gamePackage = getIntent().getBooleanExtra("boost_game", false) ? getIntent().getStringExtra("gamepackage") : null;
        loadApps();
        if (gamePackage != null || getIntent().getBooleanExtra("auto_boost", false)) {
            boost();
        }
    }

    private void loadApps() {
        PackageManager pm = getPackageManager();
        String[] given = getIntent().getStringArrayExtra("packages");
        Set<String> listed = new HashSet<String>();
        if (given != null) {
            for (String pkg : given) {
                BoostAppInfo info = toBoostApp(pm, pkg);
                if (info != null && listed.add(pkg)) {
                    apps.add(info);
                }
            }
        }
        if (!getIntent().getBooleanExtra("only_given", false) || given == null) {
            List<BoostAppInfo> running = willAutostartAppInfosOfCheck(this, 1);
            Set<String> autostart = autostartPackages(pm);
            for (BoostAppInfo info : running) {
                if (!info.packageName.equals(gamePackage) && listed.add(info.packageName)) {
                    // apps that start by themselves come first
                    apps.add(autostart.contains(info.packageName) ? 0 : apps.size(), info);
                }
            }
        }
        for (BoostAppInfo info : apps) {
            try {
                info.icon = pm.getApplicationIcon(info.packageName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        updateViews();
    }

    private void updateViews() {
        int count = 0;
        for (BoostAppInfo info : apps) {
            if (info.selected) {
                count++;
            }
        }
        summaryText.setText(apps.isEmpty() ? getString(R.string.cleaner_power_boost_none)
                : getString(R.string.cleaner_power_boost_summary, apps.size()));
        boostButton.setText(apps.isEmpty() ? getString(R.string.cleaner_done)
                : getString(R.string.cleaner_power_boost_button, count));
        adapter.notifyDataSetChanged();
    }

    private void boost() {
        if (stopping) {
            return;
        }
        List<BoostAppInfo> selected = new ArrayList<BoostAppInfo>();
        for (BoostAppInfo info : apps) {
            if (info.selected) {
                selected.add(info);
            }
        }
        if (selected.isEmpty() && gamePackage == null) {
            finish();
            return;
        }
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putLong("lastpowerboosttime", System.currentTimeMillis()).apply();
        if (PowerAccessibilityService.isEnabled(this)) {
            stopping = true;
            boostButton.setEnabled(false);
            stopQueue.addAll(selected);
            stopNextApp();
        } else if (gamePackage != null) {
            Intent intent = new Intent(this, GameBoostFullScreenActivity.class);
            intent.putExtra("gamepackage", gamePackage);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PowerBoostAnimationActivity.class);
            intent.putExtra("data", (Serializable) selected);
            intent.putExtra("isNeedBoost", getIntent().getIntExtra("fromWarning", 0) == 2);
            startActivity(intent);
            finish();
        }
    }

    // force-stops the next queued app; the service's callback or the timeout moves on
    private void stopNextApp() {
        if (isFinishing()) {
            return;
        }
        if (stopQueue.isEmpty()) {
            PowerAccessibilityService.setCando(this, false);
            finishBoost();
            return;
        }
        BoostAppInfo info = stopQueue.remove(0);
        ClearRecord record = new ClearRecord();
        record.setPkgName(info.packageName);
        record.setClearTime(System.currentTimeMillis());
        stopped.add(record);
        summaryText.setText(getString(R.string.cleaner_power_boost_stopping, info.label));
        handler.postDelayed(stopNext, FORCE_STOP_TIMEOUT);
        PowerAccessibilityService.forceStop(this, info.packageName);
    }

    private void finishBoost() {
        ClearListManager.setMemoClearNotShowList(this, stopped);
        if (gamePackage != null) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(gamePackage);
            if (launch != null) {
                startActivity(launch);
            }
        } else {
            Intent intent = new Intent(this, CleanResultActivity.class);
            intent.putExtra("result_mode", 1);
            intent.putExtra("boostResult", (long) stopped.size());
            intent.putExtra("isAutostart", true);
            intent.putExtra("isNeedBoost", getIntent().getIntExtra("fromWarning", 0) == 2);
            intent.putExtra("fromToolBar", getIntent().getIntExtra("fromToolBar", 0));
            intent.putExtra("fromWarning", getIntent().getIntExtra("fromWarning", 0));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(stopNext);
        PowerAccessibilityService.removeCallback(this, stopDone);
        super.onDestroy();
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_power_boost_app, parent, false);
            }
            final BoostAppInfo info = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.power_boost_item_icon)).setImageDrawable(info.icon);
            ((TextView) convertView.findViewById(R.id.power_boost_item_name)).setText(info.label);
            final CheckBox check = (CheckBox) convertView.findViewById(R.id.power_boost_item_check);
            check.setChecked(info.selected);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.selected = !info.selected;
                    updateViews();
                }
            });
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.selected = check.isChecked();
                    updateViews();
                }
            });
            return convertView;
        }
    }
}
