/*
 * Measures the sequential write and read speed of the internal or external storage named by the
 * "sdType" intent extra, shows the results and stores them in preferences. onCreate calls
 * initViews, which starts a worker thread running loadSdInfo; that method probes the read_ahead_kb
 * settings and picks a storage path, then posts a message to the handler. On message 0, initLayout
 * starts a write SpeedTestTask, whose onPostExecute chains a read task, and the read task's
 * onPostExecute calls showResult. When both storages exist and the internal one was tested first,
 * showResult switches sdType and calls initViews again, so the external storage is measured in a
 * second pass.
 */
package com.dalrotor.removal.for_.android.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.PreferenceHelper;
import com.fentedex.util.ShellUtils;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.DataPoster;
import com.dalrotor.removal.for_.android.model.bean.SDCard;
import com.dalrotor.removal.for_.android.view.CircleProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.fentedex.util.SizeFormatter;

public class SDOptimizeActivity extends SystemDialogWatchActivity implements View.OnClickListener {

    /**
     * Created in initViews and used for view lookups by id; showResult and initViews rely on it
     * having been created before any result is shown.
     */
    private AQuery query;
    /**
     * Only read in showResult, where it must be true together with a non-empty readAheadValue for
     * the bottom bar and hint to be shown instead of the action button.
     */
    private boolean canRestore;
    /**
     * Filled in loadSdInfo from storageHelper; initLayout compares totalSpace minus usedSpace
     * against the test size before writing anything.
     */
    private long totalSpace;
    private long usedSpace;
    private AppUtils2 storageHelper;
    /**
     * Redirect suffixes such as "\">/sys/devices/virtual/bdi/179:0/read_ahead_kb", each appended
     * to an echo of a value in restoreSdCacheValue; initViews replaces the list on every pass, so
     * suffixes do not pile up.
     */
    private List<String> commands;
    /**
     * The label text of the storage being tested, compared against R.string.action_sd and
     * R.string.action_internal_sd; showResult changes it to the external label before the second
     * pass.
     */
    private String sdType;
    private boolean hasExternalStorage;
    /**
     * Raw shell output of the read_ahead_kb read; reset to "" in initViews, so an empty value
     * means neither probe returned output in this pass.
     */
    private String readAheadValue;
    private PreferenceHelper prefs;
    /**
     * Static, so when loadSdInfo switches it to the 1:0 device, the switch stays in effect for
     * later instances in the same process.
     */
    private static String readAheadCommand = "cat /sys/devices/virtual/bdi/179:0/read_ahead_kb";
    /**
     * The write test writes blocks of this many megabytes, testSizeMb megabytes per file;
     * initViews resets both to 1 and 10 on every pass.
     */
    private static int blockSizeMb = 1;
    private static int testSizeMb = blockSizeMb * 10;

    private SpeedTestTask speedTestTask;
    private View loadingLayout;
    private View contentLayout;
    private View errorLayout;
    private View bottomBar;
    private View hintLayout;
    private CircleProgressBar progressBar;
    private TextView speedText;
    private TextView statusText;
    private TextView titleView;
    /**
     * Set from the read speed shown in the final result; initViews resets it to 0.
     */
    private int currentReadValue;
    /**
     * Holds the internal storage read speed from the first pass; a non-null value also stops
     * initViews from showing the loading view again on the second pass.
     */
    private String currentSdValue;
    private Button actionButton;

    /**
     * Shared between loadSdInfo, initLayout and the two tasks; the tasks write their measurements
     * into its fields.
     */
    private SDCard sdCard;
    private ApplicationEx app;

    /**
     * Runs on its own thread so the post does not block the caller, which is doInBackground of the
     * read task. The "read" and "write" values passed there are the trimmed sums of the 98 middle
     * samples, not the averages.
     */
    private void sendSpeedReport(final int read, final int write, final String type, final String sdRoot) {

        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("read", read + "");
                params.put("write", write + "");
                params.put("sd_type", type);

                // For internal storage the size string comes from the helper; otherwise the size
                // of the given root path is formatted as a disk size.
                if ("internal".equals(type)) {
                    params.put("sd_size", storageHelper.getInternalStorageString());

                } else {
                    long size1 = AppUtils2.getStorageSize(sdRoot);
                    String size = SizeFormatter.valueToDiskSize(size1);

                    params.put("sd_size", size + "");

                }

                params.put("rom", Build.DISPLAY);
                params.put("api_level", Build.VERSION.SDK_INT + "");
                DataPoster.postData(app, params, "sd_result");

            }
        }.start();

    }

    /**
     * Built without an explicit Looper, so it is bound to the thread constructing the activity,
     * and the messages sent from the worker thread and the tasks run there. What 0 starts the
     * test, 4 shows the unsupported view, 5 reloads storage info, 7 shows the failure state and 9
     * shows the finished state.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A message may arrive after the activity has started finishing; the views are then
            // left untouched.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 0:
                    initLayout();
                    break;
                case 4:
                    showNotSupported();
                    break;
                case 5:
                    loadSdInfo();
                    break;
                case 7:
                    showFailure();
                    break;
                case 9:
                    showFinishState(true);
                    break;
            }
        }
    };

    /**
     * Chooses between two outcomes. In the first pass of a two-storage run it saves the internal
     * read speed and restarts everything for the external storage. Otherwise it fills in the final
     * view.
     */
    private void showResult(SDCard card, String readSpeed, String wrtiteSpeed) {
        float textSize = getResources().getDimension(R.dimen.report_action_text_size);
        // Example: with has_external_storage true and sdType equal to the internal label, the
        // internal read speed, say "35", is kept in currentSdValue, sdType becomes the external
        // label, and initViews reruns detection and the tests.
        if (hasExternalStorage && sdType.equals(getString(R.string.action_internal_sd))) {

            currentSdValue = readSpeed;
            sdType = getString(R.string.action_sd);
            initViews();

        } else {

            // In a two-storage run, disp_value shows the internal speed saved in the first pass
            // and text_value_current shows the speed just measured; a single-storage run only
            // updates the speed text.
            if (hasExternalStorage) {
                query.id(R.id.disp_value).text(getString(R.string.sd_read_speed) + ": " + String.format(getString(R.string.disp_feedback_sd_status_before), currentSdValue)).textSize(textSize);
                query.id(R.id.text_value_current).visibility(View.VISIBLE).text(getString(R.string.sd_current_read_speed) + ": " + String.format(getString(R.string.disp_feedback_sd_status_before), readSpeed)).textSize(textSize);
            } else {
                speedText.setText(String.format(getString(R.string.disp_feedback_sd_status_before), readSpeed));
            }

            // readSpeed is sdCard.name, produced by String.valueOf on an int, so it parses as a
            // whole number.
            currentReadValue = Integer.parseInt(readSpeed);

            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            statusText.setText(R.string.disp_feedback_sd_optimized);

            query.id(R.id.btn_back).visibility(View.GONE);

            // The bottom bar and hint are shown only when both conditions hold; otherwise the
            // padding that keeps the 56 dp bar from covering the content is removed and the action
            // button is shown.
            if (canRestore && !TextUtils.isEmpty(readAheadValue)) {
                contentLayout.setPadding(0, 0, 0, ViewUtils.dpToPx(this, 56));
                bottomBar.setVisibility(View.VISIBLE);
                query.id(R.id.linear_for_hint).visibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
            } else {
                contentLayout.setPadding(0, 0, 0, 0);
                bottomBar.setVisibility(View.GONE);
                query.id(R.id.linear_for_hint).visibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes depth first: subdirectories go through deletePath, which renames them and then
     * recurses, while plain files are deleted directly; the directory itself is deleted last,
     * after its children. A missing or null path returns at once.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists())
            return;
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles can return null, for example on an I/O error; the children are then
            // skipped and only the final delete is tried.
            if (children != null)
                for (File child : children) {
                    if (child.isDirectory()) {
                        deletePath(child.getPath());
                    } else {
                        child.delete();
                    }
                }
        }

        fileOrDirectory.delete();
    }

    /**
     * Writes restoreValue into every read_ahead_kb path in commands through the shell helper.
     * Example: value "128" and suffix "\">/sys/devices/virtual/bdi/179:0/read_ahead_kb" produce
     * echo "128">/sys/devices/virtual/bdi/179:0/read_ahead_kb. An empty value does nothing.
     */
    private void restoreSdCacheValue(String restoreValue) {

        if (TextUtils.isEmpty(restoreValue))
            return;

        ArrayList<String> list = new ArrayList<String>();
        for (String command : commands) {
            list.add("echo \"" + restoreValue + command);
        }

        ShellUtils.CommandResult execResult = ShellUtils.execCommand(list, true);

        // The stored current value is updated only when the shell reported no error output.
        if (TextUtils.isEmpty(execResult.errorOutput)) {
            //restore successfully!
            prefs.setPrefString("sd_cache_value_current", restoreValue);

        }

    }

    /**
     * Shows the content with the bottom bar and hint, and a toast that tells apart failure (false)
     * from completion (true).
     */
    private void showFinishState(boolean isFinished) {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setPadding(0, 0, 0, ViewUtils.dpToPx(this, 56));
        bottomBar.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.VISIBLE);
        if (!isFinished) {
            ToastUtils.showToast(this, getResources().getString(R.string.sd_measure_toast_0));
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.sd_measure_toast_1));
        }
    }

    /**
     * The path is renamed with the current time in milliseconds appended before deletion, so the
     * original name stops existing at once, even if removing the renamed tree leaves entries
     * behind. If the rename fails, the renamed path does not exist, and deleteRecursive returns
     * without deleting anything.
     */
    private void deletePath(String path) {
        File file = new File(path);
        if (file != null && file.exists()) {
            File temp = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(temp);

            deleteRecursive(temp);
        }
    }

    /**
     * Runs from onCreate and again from showResult for the second storage pass, so it must stay
     * repeatable: it recreates the helpers, the command list and the view references, and resets
     * the test sizes and readAheadValue.
     */
    private void initViews() {

        //check the memory of the device
        try {
            long totalMemSize = AdUtils.getTotalMemory(ApplicationEx.getInstance()) / 1024;
        } catch (Exception e) {
        }

        // The static test sizes are restored here because the SpeedTestTask buffers and the free
        // space check in initLayout read them.
        blockSizeMb = 1;
        testSizeMb = blockSizeMb * 10;

        app = (ApplicationEx) getApplication();
        app.getGlobalSettingPreference();
        currentReadValue = 0;

        query = new AQuery(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        query.id(R.id.btn_back).text(getString(R.string.finish).toUpperCase(Locale.ENGLISH));

        commands = new ArrayList<String>();
        storageHelper = new AppUtils2(this);

        // Named preferences holding the default and current read-ahead values and the measured
        // speeds.
        prefs = new PreferenceHelper(getBaseContext(), "powerclean_sdcard_presets");

        readAheadValue = "";

        loadingLayout = findViewById(R.id.view_state_loading);
        contentLayout = findViewById(R.id.view_content);
        errorLayout = findViewById(R.id.view_state_error);
        bottomBar = findViewById(R.id.tab_linearLayout);
        hintLayout = findViewById(R.id.linear_for_hint);

        progressBar = (CircleProgressBar) findViewById(R.id.progress_wheel);
        titleView = (TextView) findViewById(R.id.txt_title);
        // For the listed Chinese language values the storage label and the word "optimize" are
        // joined without a space; for all other languages a space is inserted.
        String lang = AdUtils.getCurrentLanguage(SDOptimizeActivity.this);
        if ("zh".equalsIgnoreCase(lang) || "简体中文".equalsIgnoreCase(lang)
                || "zh_CN".equalsIgnoreCase(lang) || "繁體中文".equalsIgnoreCase(lang)) {
            titleView.setText(sdType + getResources().getString(R.string.optimize));
        } else {
            titleView.setText(sdType + " " + getResources().getString(R.string.optimize));
        }

        query.id(R.id.img_title).image(FontIconDrawable.inflate(this, R.xml.ic_feedback));
        findViewById(R.id.layout_title_back).setOnClickListener(this);
        speedText = (TextView) findViewById(R.id.disp_value);
        statusText = (TextView) findViewById(R.id.disp_status);
        actionButton = (Button) findViewById(R.id.btn_sd_action);
        findViewById(R.id.btn_sd_action).setOnClickListener(this);

        // Only the first pass shows the loading view; in the second pass currentSdValue already
        // holds the first result, so the earlier results stay on screen.
        if (currentSdValue == null) {
            showLoading();
        }

        // The worker thread runs loadSdInfo and its shell calls itself, off the thread the
        // activity was created on; the result reaches the handler after initViews returns.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // If the activity finished before the thread started, no probing is done and no
                // message is sent.
                if (isFinishing()) {
                    return;
                }
                loadSdInfo();

            }
        }).start();

    }

    /**
     * Runs on the worker thread and ends by sending exactly one message: 0 when a storage path was
     * found, 4 when none was found or any exception was thrown. Along the way it builds the list
     * of read-ahead paths, reads the storage sizes, and reapplies a stored read-ahead value if the
     * live one differs.
     */
    private void loadSdInfo() {

        Message msg = Message.obtain();

        try {
            // Lists the block device entries; names starting with "179" become redirect targets
            // for restoreSdCacheValue.
            ShellUtils.CommandResult execResult = ShellUtils.execCommandForMultiLineOutput(new String[] { "ls /sys/devices/virtual/bdi/" }, false, true);

            if (!TextUtils.isEmpty(execResult.output)) {
                String[] cacheDirs = execResult.output.split("\\n");
                if (cacheDirs != null) {
                    for (String dir : cacheDirs) {

                        if (TextUtils.isEmpty(dir))
                            continue;

                        if (dir.startsWith("179")) {

                            commands.add("\">/sys/devices/virtual/bdi/" + dir.trim() + "/read_ahead_kb");
                        }

                    }
                }

            }

            // With no matching entry, the 179:0 device is used as the single target.
            if (commands.size() == 0) {
                commands.add("\">/sys/devices/virtual/bdi/179:0/read_ahead_kb");
            }

            storageHelper.setTotalAndUsedSize();
            totalSpace = storageHelper.totalSize;
            usedSpace = storageHelper.usedSize;

            // Both values come from earlier runs; the default is the first read-ahead value ever
            // seen, the current one the last value written successfully.
            String currentValue = prefs.getPrefString("sd_cache_value_current", null);
            String defaultValue = prefs.getPrefString("sd_cache_value_default", null);

            execResult = ShellUtils.execCommand(readAheadCommand, false);
            if (execResult.exitCode != -1 && !TextUtils.isEmpty(execResult.output)) {

                readAheadValue = execResult.output;

                // The stored value is written back only when it differs from both the recorded
                // default and the live value. Example: default "128", current "512", live "128"
                // restores "512"; live "512" does nothing.
                if (!TextUtils.isEmpty(defaultValue) && !TextUtils.isEmpty(currentValue) && !defaultValue.equals(currentValue) && !currentValue.equals(readAheadValue)) {

                    restoreSdCacheValue(currentValue);

                }

                // The first successful read becomes the default and is never overwritten
                // afterwards.
                if (prefs.getPrefString("sd_cache_value_default", null) == null) {

                    prefs.setPrefString("sd_cache_value_default", readAheadValue);
                }
            }

            // If the 179:0 device gave no output, the same read, restore and default steps are
            // repeated for the 1:0 device.
            if (TextUtils.isEmpty(readAheadValue)) {

                readAheadCommand = "cat /sys/devices/virtual/bdi/1:0/read_ahead_kb";
                execResult = ShellUtils.execCommand(readAheadCommand, false);
                if (execResult.exitCode != -1 && !TextUtils.isEmpty(execResult.output)) {
                    readAheadValue = execResult.output;

                    if (!TextUtils.isEmpty(defaultValue) && !TextUtils.isEmpty(currentValue) && !defaultValue.equals(currentValue) && !currentValue.equals(readAheadValue)) {
                        restoreSdCacheValue(currentValue);

                    }

                    if (prefs.getPrefString("sd_cache_value_default", null) == null) {

                        prefs.setPrefString("sd_cache_value_default", readAheadValue);
                    }
                }
            }
            // A null card means no search path matched the requested storage type, which leads to
            // the unsupported view.
            sdCard = detectSdCard();

            if (sdCard != null) {
                EventLogger2.logEvent("SDOptimizeInitSucc");
                msg.what = 0;
            } else {
                EventLogger2.logEvent("SDOptimizeNotSupport");
                msg.what = 4;
            }

        } catch (Exception e) {
            msg.what = 4;
        }

        // Sent from the worker thread; the handler runs the view changes on its own thread.
        handler.sendMessage(msg);

    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentLayout.setPadding(0, 0, 0, 0);
        bottomBar.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * Reached through handler message 7, sent by the write task when it throws.
     */
    private void showFailure() {
        showFinishState(false);
    }

    /**
     * Picks the storage path to test from the helper's search list. With more than one path,
     * external mode skips paths containing the default external storage path and internal mode
     * skips the others. With a single path, that path is used for either mode.
     */
    private SDCard detectSdCard() {
        SDCard card = null;
        List<String> searchPathList = storageHelper.getSearchPathList();

        String defaultPath = Environment.getExternalStorageDirectory().getPath();

        if (searchPathList != null) {
            for (String path : searchPathList) {

                // with several storages, skip the paths that do not belong to the requested type
                if ((searchPathList.size() > 1 && sdType.equals(getString(R.string.action_sd)) && path.indexOf(defaultPath) != -1) || (searchPathList.size() > 1 && sdType.equals(getString(R.string.action_internal_sd)) && path.indexOf(defaultPath) == -1)) {
                    // card is replaced on each path that passes, so the last matching path in the
                    // list is the one tested; null is returned for a null or empty list or when
                    // every path is skipped.
                    continue;
                }

                card = new SDCard();
                card.uuid = path;

                // mountPoint is "external" or "internal"; onPostExecute chooses the preference
                // keys from it and sendSpeedReport uses it as sd_type.
                if (sdType.equals(getString(R.string.action_sd))) {
                    storageHelper.getExternalStorageString();
                    card.mountPoint = "external";
                } else {
                    storageHelper.getInternalStorageString();
                    card.mountPoint = "internal";
                }

            }

        }

        return card;
    }

    private void showNotSupported() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        contentLayout.setPadding(0, 0, 0, 0);
        bottomBar.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        ((TextView) errorLayout.findViewById(R.id.hint_error)).setText(R.string.fail_feedback_sd);
    }

    /**
     * Logs the activity's label, or when the label is empty or equals the "unknown" string, the
     * class name after the last dot, for example "SDOptimizeActivity" from a.b.SDOptimizeActivity.
     * Every exception is swallowed.
     */
    private void logActivityName() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
            String name = info.loadLabel(pm).toString();

            String unknown = getResources().getString(R.string.unknow);

            if (name != null && !"".equals(name) && !unknown.equals(name)) {
                EventLogger2.logEvent(name);
            } else {
                String activityName = info.name;
                EventLogger2.logEvent(activityName.substring(activityName.lastIndexOf(".") + 1));
            }

        } catch (Exception ep) {
            // ignore the log error
        }
    }

    /**
     * Runs on handler message 0, after loadSdInfo found a card. It either warns that space is
     * short or starts the write pass.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initLayout() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // The test writes 10 files of 10 MB each, so free space must exceed testSizeMb * 10 MB,
        // that is 104857600 bytes; equal or less only shows a toast.
        try {

            //check if there exists enough space for the assignment.
            if ((totalSpace - usedSpace == 0) || ((totalSpace - usedSpace) <= testSizeMb * 10 * 1024 * 1024))

            {
                ToastUtils.showToast(SDOptimizeActivity.this, getResources().getString(R.string.notenough_sdcard));
            } else {
                // The argument 50 is the sleep in milliseconds between blocks in doInBackground.
                // On API 11 and later the thread pool executor runs the task without waiting
                // behind other AsyncTasks on the serial executor.
                speedTestTask = new SpeedTestTask("write", sdCard);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    speedTestTask = (SpeedTestTask) speedTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 50);
                } else {
                    speedTestTask.execute(50);
                }
            }

        } catch (Exception e) {
            // If starting the test throws, any test directory already created is removed.
            deletePath(sdCard.uuid + "/sdSpeedTest");
        }

    }

    @Override
    public void onBackPressed() {

        // cancel(true) interrupts the worker; AsyncTask then calls onCancelled instead of
        // onPostExecute, and onCancelled removes the test directory.
        if (speedTestTask != null && !speedTestTask.isCancelled()) {
            speedTestTask.cancel(true);
        }
        finish();

        super.onBackPressed();

    }

    /**
     * Every click listener in this screen leads to the same exit path as the back key.
     */
    @Override
    public void onClick(View v) {
        this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sd_optimize);
        EventLogger2.logEvent("SDOptmizeActivityCreate");
        // Both extras decide the flow: sdType picks the storage to measure, and
        // has_external_storage enables the second pass in showResult.
        sdType = getIntent().getStringExtra("sdType");

        hasExternalStorage = getIntent().getBooleanExtra("has_external_storage", false);

        if (TextUtils.isEmpty(sdType)) {
            finish();
        }

        initViews();

    }

    @Override
    protected void onDestroy() {
        // Stops a running test when the activity is destroyed, so its callbacks do not update
        // views that are no longer in use.
        if (speedTestTask != null && !speedTestTask.isCancelled()) {
            speedTestTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        logActivityName();
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs one measurement pass in the given mode: "write" creates ten 10 MB files in sdSpeedTest
     * under the card path, and any other mode reads them back. Each pass keeps 100 per-block speed
     * samples, drops the lowest and highest after sorting, and stores the average of the remaining
     * 98 in the card.
     */
    protected class SpeedTestTask extends AsyncTask<Integer, Integer, String> {

        private SDCard sdCard;
        private String mode;

        /**
         * Touches views, so it must be constructed on the UI thread, as initLayout and
         * onPostExecute do.
         */
        public SpeedTestTask(String mode, SDCard sdCard) {
            this.sdCard = sdCard;
            this.mode = mode;
            String status = null;
            if (this.mode.equals("write")) {
                status = getResources().getString(R.string.sd_measure_testwrite);

            } else {
                status = getResources().getString(R.string.sd_measure_testread);
            }

            statusText.setText(status);
            speedText.setText(String.format(getString(R.string.disp_feedback_sd_status_before), "0"));
            progressBar.setProgress(0);

        }

        @Override
        protected String doInBackground(Integer... params) {

            if (mode.equals("write")) { // write mode

                RandomAccessFile raf_out = null;
                long time;

                try {
                    // One slot per block: 10 rounds of 10 blocks, indexed testCount * 10 + i - 1,
                    // so 0 to 99. Slots of rounds skipped by cancellation stay 0 and still take
                    // part in the average.
                    int[] speedRecord = new int[100];
                    int testCount = 0;
                    //testcount开始为0，总次数10
                    while (testCount < 10 && !isCancelled()) {

                        // Each round is timed from its own start, so a sample is the average speed
                        // of the current file so far, not of the last block only.
                        time = System.currentTimeMillis();
                        //新建一个空文件夹，如果没有该文件夹
                        File testDir = new File(sdCard.uuid + "/sdSpeedTest");
                        File testFile = new File(sdCard.uuid + "/sdSpeedTest/writeText_" + testCount);
                        // Deleting and recreating the file makes each round start from an empty
                        // file; the previous round's file is closed before the new one is opened.
                        testDir.mkdir();
                        testFile.delete();
                        testFile.createNewFile();

                        if (raf_out != null) {
                            raf_out.close();
                        }
                        raf_out = new RandomAccessFile(testFile, "rw");
                        //测试文件大小
                        byte[] buffer = new byte[1 * blockSizeMb * 1024 * 1024];
                        // testSizeMb / blockSizeMb is 10 with the values set in initViews, which
                        // keeps progressValue within 1 to 100.
                        for (int i = 1; i <= testSizeMb / blockSizeMb; i++) {
                            if (isCancelled()) {
                                break;
                            }
                            //写入内容
                            raf_out.write(buffer);
                            int progressValue = testCount * 10 + i;
                            // Cumulative MB/s for this round so far: blocks written times
                            // blockSizeMb, divided by the seconds since the round started. The
                            // elapsed time excludes the sleeps between blocks and counts as at
                            // least 1 ms. Example: 5 blocks of 1 MB after 2500 ms gives
                            // floor(5 / 2.5) = 2.
                            speedRecord[progressValue - 1] = (int) Math.floor((float) (blockSizeMb * i * 1.0 / (Math.max(1, System.currentTimeMillis() - time) / 1000.0)));
                            //“通知”更新每一轮的平均速度
                            this.publishProgress(progressValue, speedRecord[progressValue - 1]);

                            long sleepStart = System.currentTimeMillis();
                            try {
                                Thread.sleep(params[0]);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Moving the start time forward by the sleep keeps the sleep out of
                            // the measured time; for example a 50 ms sleep after a block adds 50
                            // to time.
                            time += System.currentTimeMillis() - sleepStart;
                        }
                        testCount++;

                    }

                    // After sorting ascending, index 0 holds the minimum and index 99 the maximum;
                    // the loop below sums indices 1 to 98 only.
                    Arrays.sort(speedRecord);
                    int sum = 0;
                    int delNum = 2;

                    for (int i = 0; i < 100; i++) {
                        if (i != 0 && i != 99) {
                            sum = sum + speedRecord[i];
                        }

                    }

                    // The card's fields carry the write results: totalSpaceRate holds the trimmed
                    // sum and path holds the average. Example: 98 samples of 20 give 1960 and 1960
                    // / 98 = 20, using integer division.
                    sdCard.totalSpaceRate = sum;
                    sdCard.path = String.valueOf((int) Math.floor(sum / (100 - delNum)));

                } catch (Exception e) {
                    e.printStackTrace();
                    // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so
                    // no read pass starts, and message 7 shows the failure state.
                    cancel(false);
                    handler.sendEmptyMessage(7);
                } finally {
                    if (raf_out != null) {
                        try {
                            raf_out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            else { // read mode
                long time;
                RandomAccessFile raf_in = null;

                try {
                    int[] speedRecord = new int[100];
                    int testCount = 0;
                    // Reads back the files the write pass created; a round whose file is missing
                    // is skipped and its 10 slots stay 0.
                    while (testCount < 10 && !isCancelled()) {
                        time = System.currentTimeMillis();
                        //再从刚才新建后的id打开那个文件，准备读出写的内容
                        File testFile = new File(sdCard.uuid + "/sdSpeedTest/writeText_" + testCount);
                        if (testFile != null && testFile.exists()) {
                            if (raf_in != null) {
                                raf_in.close();
                            }
                            raf_in = new RandomAccessFile(testFile, "r");
                        } else {
                            testCount++;
                            continue;
                        }

                        byte[] buffer = new byte[1 * blockSizeMb * 1024 * 1024];
                        // No upper bound is needed: a 10 MB file yields 10 full 1 MB reads and the
                        // next read returns -1, so i stays within 1 to 10.
                        for (int i = 1; ; i++) {
                            if (raf_in.read(buffer) == -1 || isCancelled()) {
                                break;
                            }

                            int progressValue = testCount * 10 + i;
                            speedRecord[progressValue - 1] = (int) Math.floor((float) (blockSizeMb * i * 1.0 / (Math.max(1, System.currentTimeMillis() - time) / 1000.0)));
                            this.publishProgress(progressValue, speedRecord[progressValue - 1]);

                            long sleepStart = System.currentTimeMillis();
                            try {
                                Thread.sleep(params[0]);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            time += System.currentTimeMillis() - sleepStart;
                        }
                        testCount++;

                    }

                    // Same trimming as in write mode: the smallest and largest samples are dropped
                    // and the remaining 98 are averaged.
                    Arrays.sort(speedRecord);
                    int sum = 0;
                    int delNum = 2;
                    for (int i = 0; i < 100; i++) {
                        if (i != 0 && i != 99) {
                            sum = sum + speedRecord[i];
                        }
                    }

                    // The read results go to freeSpaceRate (trimmed sum) and name (average);
                    // showResult and the preference keys read name as the read speed.
                    sdCard.freeSpaceRate = sum;
                    sdCard.name = String.valueOf((int) Math.floor(sum / (100 - delNum)));

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (raf_in != null) {
                        try {
                            raf_in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Sent even when the read loop threw, after the finally block has closed the file.
                sendSpeedReport(sdCard.freeSpaceRate, sdCard.totalSpaceRate, sdCard.mountPoint, sdCard.uuid);

            }

            return "excute finished.";
        }

        /**
         * Runs instead of onPostExecute after any cancel, including the one from a failed write,
         * so the test files are removed on every cancelled path.
         */
        @Override
        protected void onCancelled() {
            deletePath(sdCard.uuid + "/sdSpeedTest");

            super.onCancelled();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onPostExecute(String result) {

            // Write completion starts the read pass on the same card, replacing the activity's
            // task reference, so back and onDestroy cancel the task that is currently running.
            if (mode.equals("write")) {
                try {
                    speedTestTask = new SpeedTestTask("read", sdCard);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        speedTestTask = (SpeedTestTask) speedTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 50);

                    } else {
                        speedTestTask.execute(50);
                    }
                } catch (Exception e) {
                    deletePath(sdCard.uuid + "/sdSpeedTest");
                }

            } else {

                try {

                    // name is the read average and path the write average from the two passes.
                    showResult(sdCard, sdCard.name, sdCard.path);

                    // Speeds are stored under separate keys for external and internal storage,
                    // chosen by mountPoint.
                    if (sdCard.mountPoint.equals("external")) {
                        prefs.setPrefString("sd_read_speed_external", sdCard.name);
                        prefs.setPrefString("sd_write_speed_external", sdCard.path);
                    } else {
                        prefs.setPrefString("sd_read_speed_internal", sdCard.name);
                        prefs.setPrefString("sd_write_speed_internal", sdCard.path);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The test files are deleted after every read pass, whether showing or saving the
                // results succeeded or threw.
                deletePath(sdCard.uuid + "/sdSpeedTest");

            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * values[0] is the sample index from 1 to 100, used directly as progress, and values[1] is
         * that sample's speed.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            String status = null;
            if (mode.equals("write")) {
                status = getResources().getString(R.string.sd_measure_testwrite);

            } else {
                status = getResources().getString(R.string.sd_measure_testread);
            }
            progressBar.setProgress(values[0]);
            statusText.setText(status);
            speedText.setText(String.format(getString(R.string.disp_feedback_sd_status_before), values[1]));

            super.onProgressUpdate(values);
        }

    }

}
