package com.dalrotor.removal.for_.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.ChargeMonitorManager;
import com.dalrotor.removal.for_.android.model.event.ClearModelHolder;
import com.dalrotor.removal.for_.android.model.holder.CacheItem;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.smartlock.SmartLockManager;
import com.dalrotor.removal.for_.android.smartlock.SmartLockPanel;
import com.dalrotor.removal.for_.android.view.dialog.UpdateDialog;
import com.fentedex.feedback.AgreementPrefs;
import com.fentedex.feedback.FeedbackDialog;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.CachePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/** Settings, language, about, feedback, family apps and update jobs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private ServiceController<fentedexService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the smart lock panel and its host live for the process; each test is a new process
        ReflectionHelpers.setStaticField(SmartLockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SmartLockPanel.class, "sInstance", null);
        SmartLockManager.isViewShown = false;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the service as SplashActivity does and waits for its charge monitor to listen. */
    private void startService() throws Exception {
        service = Robolectric.buildService(fentedexService.class, new Intent(app, fentedexService.class)).create();
        for (int i = 0; i < 500; i++) {
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                if (w.broadcastReceiver.getClass().getName().startsWith(ChargeMonitorManager.class.getName())) {
                    return;
                }
            }
            idle(10);
            Thread.sleep(10);
        }
        throw new AssertionError("charge monitor not registered");
    }

    private void clickPreference(PreferenceActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, 0);
                idle(100);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /** Picks a row of the choice dialog that is showing. */
    private void choose(int row) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.multi_dialog_list);
        list.performItemClick(null, row, 0);
        idle(100);
    }

    private Intent nextStarted(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError(type.getName() + " not started");
    }

    @Test
    public void eachSettingIsKeptAndReadByTheFeatureItRules() throws Exception {
        startService();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        ActivityController<MainSettingActivity> controller = Robolectric.buildActivity(MainSettingActivity.class,
                new Intent(app, MainSettingActivity.class)).setup();
        MainSettingActivity settings = controller.get();

        // the toolbar notification goes away with its setting
        clickPreference(settings, "notification");
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // Fahrenheit, a 45 °C threshold, smart lock on, and the charge monitor's own screen
        clickPreference(settings, "temp_type");
        choose(1);
        clickPreference(settings, "temp_value");
        choose(0);
        clickPreference(settings, "boost_charging");
        // sister apps hear of it
        Intent status = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.dalrotor.removal.for.android.boost_chargine_status".equals(sent.getAction())) {
                status = sent;
            }
        }
        assertTrue(status.getBooleanExtra("boostChargingOpen", false));
        clickPreference(settings, "charge_monitor");
        nextStarted(ChargeMonitorSettingActivity.class);
        controller.pause().stop();
        assertEquals(45, ApplicationEx.tempThreshold);

        // a charge at 50 °C: the smart lock panel shows the temperature in °F, and its CPU cooler
        // is told the shown temperature is over the threshold
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 70)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 500));
        idle(2000);
        View panel = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                panel = v;
            }
        }
        // a CPU sensor of this machine, when it has one, is shown before the battery
        int shown = ApplicationEx.globalCpuTemp > 0 ? ApplicationEx.globalCpuTemp : 50;
        assertEquals(BatteryUtil.temperatureConvert2Fahrenheit(shown) + "\u2109",
                ((TextView) panel.findViewById(R.id.tempcell_1_text)).getText().toString());
        panel.findViewById(R.id.btn_cpu).performClick();
        assertEquals(shown >= 45 ? 1 : 2, nextStarted(CPUBoostActivity.class).getIntExtra("from", 0));
    }

    private static Locale locale(Activity screen) {
        return screen.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void chosenLanguageAppliesToTheAppsScreens() {
        // the home screen is only created: resumed, its device page polls the sensors every second
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        home.findViewById(R.id.drawer_language).performClick();
        LanguageSettingActivity language = Robolectric.buildActivity(LanguageSettingActivity.class,
                nextStarted(LanguageSettingActivity.class)).setup().get();
        ListView list = language.findViewById(R.id.lv_list);
        assertEquals("Deutsch", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 0);
        assertTrue(language.isFinishing());
        assertEquals("de", ApplicationEx.getInstance().getGlobalSettingPreference().getString("lion_language", ""));
        Intent back = nextStarted(MainSettingActivity.class);

        restartInDeviceLanguage();
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class, back).setup().get();
        assertEquals("de", locale(settings).getLanguage());
        assertEquals("Deutsch", settings.findPreference("language").getSummary());
        restartInDeviceLanguage();
        assertEquals("de", locale(Robolectric.buildActivity(MainActivity.class).create().get()).getLanguage());
        restartInDeviceLanguage();
        assertEquals("de", locale(Robolectric.buildActivity(AboutUsActivity.class).setup().get()).getLanguage());
    }

    /** As after a restart of the app: the resources start out in the device's language. */
    private void restartInDeviceLanguage() {
        Configuration config = app.getResources().getConfiguration();
        config.setLocale(Locale.US);
        app.getResources().updateConfiguration(config, null);
    }

    @Test
    public void aboutOffersShareFeedbackRateAndItsWebPages() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, new Intent(app, AboutUsActivity.class))
                .setup().get();
        assertEquals(about.getString(R.string.curr_version, "2.6.6"),
                ((TextView) about.findViewById(R.id.curr_version_text)).getText().toString());

        about.findViewById(R.id.btn_share_app).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(about.getString(R.string.app_name)));

        // the feedback mail carries this device's details
        about.findViewById(R.id.btn_about_us_feedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model:  " + Build.MODEL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Language:  English"));

        // going to rate stops the result pages from asking for feedback
        about.findViewById(R.id.btn_about_us_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(!AgreementPrefs.getIsAgreeShowDialog(app));

        about.findViewById(R.id.btn_about_us_mainpage).performClick();
        AppGoogleSearchActivity page = Robolectric.buildActivity(AppGoogleSearchActivity.class,
                nextStarted(AppGoogleSearchActivity.class)).setup().get();
        assertEquals("http://www.app.example/privacypolicy.html",
                shadowOf((WebView) page.findViewById(R.id.searchWebview)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.privacy_policy), ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());

        // the feedback box of the result pages sends its text to the support address
        FeedbackDialog feedback = new FeedbackDialog(about, true);
        feedback.show();
        ViewGroup box = (ViewGroup)
                ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("Great app");
        box.getChildAt(1).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:contact@app.example", sent.getDataString());
        assertEquals("Great app", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(!feedback.isShowing());
    }

    @Test
    public void familyAppsPageOpensFromAResultCardAndWaitsForApps() {
        // with no house ads on this machine the page shows its waiting state
        LionFamilyActivity family = Robolectric.buildActivity(LionFamilyActivity.class, new Intent(app, LionFamilyActivity.class)
                .putExtra("focus_app", "com.fentedex.battery").putExtra("from_result_page", true)).setup().get();
        assertEquals(family.getString(R.string.title_lion_family),
                ((TextView) family.findViewById(R.id.headview_title)).getText().toString());
        assertEquals(View.VISIBLE, family.findViewById(R.id.layout_waiting).getVisibility());
        assertEquals(View.GONE, family.findViewById(R.id.pb_app_list).getVisibility());
    }

    /** Starts the home screen and waits for its update check to end; the update dialog or null. */
    private Dialog homeUpdateDialog(String json) throws Exception {
        File file = new File(app.getFilesDir(), "update.json");
        FileWriter out = new FileWriter(file);
        out.write(json);
        out.close();
        System.setProperty("update.url", file.toURI().toString());
        try {
            Robolectric.buildActivity(MainActivity.class).create();
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                idle(10);
                if (ShadowDialog.getLatestDialog() instanceof UpdateDialog) {
                    return ShadowDialog.getLatestDialog();
                }
            }
            return null;
        } finally {
            System.clearProperty("update.url");
        }
    }

    @Test
    public void homeScreenOffersANewerVersionFromTheUpdateAddress() throws Exception {
        assertEquals(null, homeUpdateDialog("{\"versionCode\": 266, \"title\": \"2.6.6\"}"));
        Dialog dialog = homeUpdateDialog("{\"versionCode\": 270, \"title\": \"Version 2.7.0\", "
                + "\"description\": \"Faster junk scan\"}");
        assertEquals("Version 2.7.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        assertEquals("Faster junk scan", ((TextView) dialog.findViewById(R.id.discription)).getText().toString());
        dialog.findViewById(R.id.update_confirm_btn).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndDownloadsItsApk() throws Exception {
        File apk = new File(app.getFilesDir(), "new.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[40000]);
        out.close();
        Dialog dialog = homeUpdateDialog("{\"versionCode\": 270, \"force\": true, \"googlePlay\": false, \"url\": \""
                + apk.toURI() + "\"}");
        assertEquals(app.getString(R.string.update), ((TextView) dialog.findViewById(R.id.confirm_ignore_btn)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        assertTrue(!shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.update_confirm_btn).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.update_confirm_btn_box).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_box).getVisibility());
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(20);
            idle(10);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.update_progress)).getProgress());
    }

    private static int primaryColor(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void themeChosenInTheSettingsColorsTheAppsScreens() {
        // the service's defaults at the app's start, then the home screen and its drawer
        PreferenceManager.setDefaultValues(app, "com.dalrotor.removal.for.android_preferences", 0, R.xml.power_save, false);
        Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.drawer_settings).performClick();
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class,
                nextStarted(MainSettingActivity.class)).setup().get();
        clickPreference(settings, "theme");
        choose(2);
        assertEquals("2", ApplicationEx.getInstance().getGlobalSettingPreference().getString("theme", ""));
        assertEquals(0xFF56D8BE, primaryColor(Robolectric.buildActivity(AboutUsActivity.class).setup().get()));
        assertEquals(0xFF56D8BE, primaryColor(Robolectric.buildActivity(MainActivity.class).create().get()));
    }

    @Test
    public void chineseChoicesKeepTheirScripts() {
        String[][] choices = {{"11", "zh_CN", "CN", "\u7b80\u4f53\u4e2d\u6587"}, {"12", "zh", "TW", "\u7e41\u9ad4\u4e2d\u6587"}};
        for (String[] choice : choices) {
            LanguageSettingActivity language = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
            ((ListView) language.findViewById(R.id.lv_list)).performItemClick(null, Integer.parseInt(choice[0]), 0);
            assertEquals(choice[1], ApplicationEx.getInstance().getGlobalSettingPreference().getString("lion_language", ""));
            restartInDeviceLanguage();
            MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
            assertEquals("zh", locale(settings).getLanguage());
            assertEquals(choice[2], locale(settings).getCountry());
            assertEquals(choice[3], settings.findPreference("language").getSummary());
        }
    }

    /** Cleans an app's cache folder holding a big and a small picture, as the junk clean does. */
    private void cleanCacheWithPictures() throws Exception {
        File cache = new File(app.getExternalCacheDir(), "appcache");
        cache.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(cache, "big.jpg"));
        out.write(new byte[600 * 1024]);
        out.close();
        out = new FileOutputStream(new File(cache, "small.jpg"));
        out.write(new byte[1000]);
        out.close();
        ClearItem.CacheDetail detail = new ClearItem.CacheDetail();
        detail.path = cache.getPath();
        CacheItem item = new CacheItem();
        item.getExpandableContent().add(detail);
        ClearModelHolder clean = new ClearModelHolder();
        clean.setClearModel(item);
        EventBus.getDefault().post(clean);
        for (int i = 0; i < 500 && cache.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(!cache.exists());
    }

    @Test
    public void autoKillSettingsOpenFromTheSettingsAndTurningItOffClearsItsResults() {
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class,
                new Intent(app, MainSettingActivity.class)).setup().get();
        clickPreference(settings, "process_autokill");
        ProcessAutoKillSettingActivity autoKill = Robolectric.buildActivity(ProcessAutoKillSettingActivity.class,
                nextStarted(ProcessAutoKillSettingActivity.class)).setup().get();
        clickPreference(autoKill, "autokill");
        clickPreference(autoKill, "autokillreults");
        CheckBoxPreference results = (CheckBoxPreference) autoKill.findPreference("autokillreults");
        assertTrue(results.isChecked());
        clickPreference(autoKill, "autokill");
        assertFalse(results.isChecked());
    }

    @Test
    public void aTapOnTheBackArrowOfTheSettingsLeavesThem() {
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class,
                new Intent(app, MainSettingActivity.class)).setup().get();
        // the arrow takes no taps itself; they reach the view that holds it
        ((View) settings.findViewById(R.id.back_img).getParent()).performClick();
        assertTrue(settings.isFinishing());
    }

    private static int count(File dir) {
        return dir.list() == null ? 0 : dir.list().length;
    }

    @Test
    public void recycleBinSettingDecidesWhetherCleanedPicturesAreKept() throws Exception {
        startService();
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class,
                new Intent(app, MainSettingActivity.class)).setup().get();
        File bin = new File(CachePaths.ROOT_DIR + "Recycle", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        int before = count(bin);
        clickPreference(settings, "recycle_bin");
        cleanCacheWithPictures();
        // only the picture over 500 KB is kept
        assertEquals(before + 1, count(bin));

        clickPreference(settings, "recycle_bin");
        cleanCacheWithPictures();
        assertEquals(before + 1, count(bin));
    }
}
