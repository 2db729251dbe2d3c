package com.dalrotor.removal.for_.android.antivirus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.util.NotifyUtil;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.prefs.PrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.antivirus.dialog.SingleChoiceDialog;
import com.dalrotor.removal.for_.android.antivirus.dialog.UpdateReminderDialog;
import com.dalrotor.removal.for_.android.antivirus.model.AppScanResult;
import com.dalrotor.removal.for_.android.antivirus.model.ScanResultModel;
import com.dalrotor.removal.for_.android.antivirus.model.ScanSettings;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.quietnotifications.storage.AntivirusDao;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DaoFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The virus scan screen. It runs AntivirusScanner and shows each app as it goes by, then hands the
 * reported apps to AntivirusListActivity (through ApplicationEx) or, with none, opens the result
 * page. Before scanning it may remind the user to update the virus database, that is, to have the
 * cloud check every app again instead of reusing the cached verdicts.
 * Extras: from (5 = back from the database update result), fromWarning, fromAntivirusCheck.
 */
public class AntivirusActivity extends SystemDialogWatchActivity implements AntivirusScanner.ScanCallback {

    /** Reminder intervals in days for the choices of the frequency picker; 0 = never. */
    private static final int[] REMINDER_DAYS = {1, 3, 7, 0};
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** The scan animation takes at least this long. */
    private static final long MIN_SCAN_TIME = 4000;

    private final Handler handler = new Handler();
    private AntivirusScanner scanner;
    private int from;
    private int fromWarning;
    private boolean updateMode;

    private ProgressBar progressBar;
    private TextView percentText;
    private TextView appText;
    private TextView countText;

    private List<AppScanResult> scannedApps;
    private int shownIndex;
    private List<AppScanResult> results;

    /** The apps the user ignored on the threat list; scans no longer report their kept verdicts. */
    public static List<String> getVirusWhiteList() {
        String saved = (String) PrefsCache.get(ApplicationEx.getInstance(), "virus_white_list", "");
        return new ArrayList<String>(Arrays.asList(TextUtils.split(saved, ",")));
    }

    /** Adds the apps still listed in the sections (not removed) to the whitelist. */
    static void ignoreApps(Context context, List<ScanResultModel> sections) {
        Set<String> packages = new LinkedHashSet<String>(getVirusWhiteList());
        for (ScanResultModel section : sections) {
            for (ContentNode<AppScanResult> node : section.items) {
                packages.add(node.getContent().getPkgName());
            }
        }
        PrefsCache.put(context, "virus_white_list", TextUtils.join(",", packages));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus);
        from = getIntent().getIntExtra("from", 0);
        fromWarning = getIntent().getIntExtra("fromWarning", 0);
        if (fromWarning != 0 && getIntent().hasExtra("fromAntivirusCheck")) {
            NotifyUtil.postClickNotify(this, 8);
            WarningMsgManager.cancelWarningMsgCommit();
        }

        ((ImageView) findViewById(R.id.antivirus_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_back));
        findViewById(R.id.antivirus_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.antivirus_progress);
        percentText = (TextView) findViewById(R.id.antivirus_percent);
        appText = (TextView) findViewById(R.id.antivirus_scanning_app);
        countText = (TextView) findViewById(R.id.antivirus_app_count);

        if (from == 5 || !showUpdateReminder()) {
            startScan();
        }
    }

    private static String virusCode(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(time);
    }

    /**
     * The virus database code is the date of the cloud data last fetched on the user's request. A
     * reminder is due once that is as many days old as the chosen frequency. Returns whether the
     * reminder is shown; the scan then starts from its buttons.
     */
    private boolean showUpdateReminder() {
        String today = virusCode(System.currentTimeMillis());
        String oldCode = (String) PrefsCache.get(this, "old_virus_code", "");
        if (oldCode.length() == 0) {
            PrefsCache.put(this, "old_virus_code", today);
            return false;
        }
        int interval = REMINDER_DAYS[(Integer) PrefsCache.get(this, "virus_update_reminder_frequency", 1)];
        long days;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            days = (format.parse(today).getTime() - format.parse(oldCode).getTime()) / DAY;
        } catch (ParseException e) {
            days = Long.MAX_VALUE;
        }
        if (interval == 0 || days < interval) {
            return false;
        }
        UpdateReminderDialog dialog = new UpdateReminderDialog(this, String.valueOf(days), today);
        dialog.setListener(new UpdateReminderDialog.ReminderListener() {
            @Override
            public void onOKClick() {
                updateMode = AppLockUtil.isNetworkConnected(AntivirusActivity.this);
                if (updateMode) {
                    clearCachedVerdicts();
                } else {
                    ToastUtils.showToast(AntivirusActivity.this, getString(R.string.sec_antivirus_no_network));
                }
                startScan();
            }

            @Override
            public void onCancelClick() {
                startScan();
                showFrequencyPicker();
            }
        });
        dialog.show();
        return true;
    }

    private void showFrequencyPicker() {
        int current = (Integer) PrefsCache.get(this, "virus_update_reminder_frequency", 1);
        SingleChoiceDialog dialog = new SingleChoiceDialog(this,
                getResources().getStringArray(R.array.sec_antivirus_reminder_choices), null, current,
                getString(R.string.sec_antivirus_reminder_title));
        dialog.setListener(new SingleChoiceDialog.ChoiceListener() {
            @Override
            public void changePW(int index) {
            }

            @Override
            public void onCancelClick(int index) {
            }

            @Override
            public void onOKClick(int index) {
                PrefsCache.put(AntivirusActivity.this, "virus_update_reminder_frequency", index);
            }
        });
        dialog.show();
    }

    /** Drops the cached cloud verdicts so that this scan asks the cloud about every app. */
    private void clearCachedVerdicts() {
        AntivirusDao dao = (AntivirusDao) DaoFactory.getInstance().createItemDao(4);
        for (AppScanResult item : dao.findAllItems()) {
            dao.deleteItem(item);
        }
    }

    private void startScan() {
        appText.setText(R.string.sec_antivirus_preparing);
        scanner = new AntivirusScanner(this);
        scanner.scanAntivirus(this);
    }

    @Override
    public void scanFinish(List<AppScanResult> items, Set<String> packages) {
        scannedApps = items;
        countText.setText(getString(R.string.sec_antivirus_app_count, items.size()));
        shownIndex = 0;
        handler.post(progressStep);
    }

    @Override
    public void obtainMD5Finish(Map<String, String> md5Map) {
    }

    @Override
    public void callback(List<AppScanResult> results, int virusCount, int warningCount) {
        if (isFinishing()) {
            return;
        }
        this.results = results;
        if (shownIndex >= scannedApps.size()) {
            showResults();
        }
    }

    /** Shows the apps one by one; the last one stays, below 100%, until the scanner has answered. */
    private final Runnable progressStep = new Runnable() {
        @Override
        public void run() {
            int total = scannedApps.size();
            if (shownIndex < total) {
                appText.setText(scannedApps.get(shownIndex).getAppName());
                shownIndex++;
                int percent = Math.min(99, shownIndex * 100 / total);
                progressBar.setProgress(percent);
                percentText.setText(getString(R.string.sec_antivirus_percent, percent));
            }
            if (shownIndex < total || results == null) {
                handler.postDelayed(this, Math.max(20, MIN_SCAN_TIME / Math.max(1, total)));
            } else {
                showResults();
            }
        }
    };

    private void showResults() {
        handler.removeCallbacks(progressStep);
        PrefsCache.put(this, "last_use_antivirus_time", System.currentTimeMillis());
        if (updateMode) {
            Intent intent = new Intent(this, AntivirusResultActivity.class);
            intent.putExtra("result_mode", 12);
            intent.putExtra("results", (long) (scannedApps == null ? 0 : scannedApps.size()));
            intent.putExtra("fromWarning", fromWarning);
            startActivity(intent);
            finish();
            return;
        }

        Map<String, String> names = new HashMap<String, String>();
        if (scannedApps != null) {
            for (AppScanResult app : scannedApps) {
                names.put(app.getPkgName(), app.getAppName());
            }
        }
        ScanResultModel virusSection = newSection(getString(R.string.sec_antivirus_section_virus), 2);
        ScanResultModel warningSection = newSection(getString(R.string.sec_antivirus_section_warning), 0);
        for (AppScanResult result : results) {
            if (result.getPkgName() == null || !names.containsKey(result.getPkgName())) {
                continue;
            }
            result.setAppName(names.get(result.getPkgName()));
            boolean virus = result.getScore() > 7;
            result.setChecked(virus);
            ContentNode<AppScanResult> node = new ContentNode<AppScanResult>();
            node.setContent(result);
            (virus ? virusSection : warningSection).add(node);
        }

        List<ScanResultModel> sections = ApplicationEx.getInstance().getAntivirusSectionItemNodes();
        sections.clear();
        for (ScanResultModel section : new ScanResultModel[]{virusSection, warningSection}) {
            if (section.getItems().size() > 0) {
                section.getContent().text += " (" + section.getItems().size() + ")";
                section.getContent().position = sections.size();
                sections.add(section);
            }
        }

        Intent intent;
        if (sections.isEmpty()) {
            intent = new Intent(this, AntivirusResultActivity.class);
            intent.putExtra("result_mode", 11);
            intent.putExtra("virusSize", 0);
            intent.putExtra("ignoreSize", 0);
            intent.putExtra("fromWarning", fromWarning);
        } else {
            intent = new Intent(this, AntivirusListActivity.class);
            // From a notification there is nothing behind this screen, so back goes home.
            intent.putExtra("from", fromWarning != 0 ? 1 : 0);
        }
        startActivity(intent);
        finish();
    }

    private static ScanResultModel newSection(String title, int checkState) {
        ScanSettings settings = new ScanSettings();
        settings.text = title;
        settings.checkState = checkState;
        settings.selected = true;
        ScanResultModel section = new ScanResultModel();
        section.setContent(settings);
        section.checkState = checkState;
        return section;
    }

    @Override
    public void onBackPressed() {
        if (scanner != null) {
            scanner.stopThread();
        }
        handler.removeCallbacks(progressStep);
        if (fromWarning != 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressStep);
        super.onDestroy();
    }
}
