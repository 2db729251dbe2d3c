/*
 * Runs the app-lock management screen. It first walks the user through choosing a numeric PIN or a
 * pattern in two rounds, enter and then confirm, and then replaces that setup UI with a searchable
 * list of apps that can be toggled for locking. LockSettingController holds the lock settings and
 * the pending first entry, and drives this activity back through LockCallback to show the pad or
 * the pattern, reload the list or change the lock type. stepMode and actionType decide what the
 * right and left buttons do next. When overlay or usage access is missing, a background thread
 * polls for it while a floating step banner is shown.
 */
package com.dalrotor.removal.for_.android.locker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.TimerUtils;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.GetPermissionBackActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.locker.adapter.AppLockAdapter;
import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.locker.lockcontrol.AppLockLoader;
import com.dalrotor.removal.for_.android.locker.lockcontrol.LockSettingController;
import com.dalrotor.removal.for_.android.locker.view.PasswordDotText;
import com.dalrotor.removal.for_.android.locker.view.PasswordView;
import com.dalrotor.removal.for_.android.locker.view.PatternView;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.model.event.SwitchPatternEvent;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.CustomTextView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Acts as the click listener for its own buttons, the item-click listener for the app list and the
 * event listener of AppLockAdapter, which reports through onLoadComplete and onDirtyStateChanged.
 */
public class AppLockSettingActivity extends SystemDialogWatchActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AppLockAdapter.OnEventListener {

    /**
     * Holds the last index passed to LockCallback.changePW. It is static, so it outlives this
     * activity and can be read from other classes. It keeps its start value of 3 until changePW is
     * first called.
     */
    public static int pwType = 3;

    /**
     * Registered in initLockData for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy.
     */
    private HomeKeyReceiver homeKeyReceiver8;
    /**
     * windowManager and stepView are created lazily by showStep and reused on later calls;
     * hideStep detaches stepView again.
     */
    private WindowManager windowManager;
    private ViewGroup stepView;

    /**
     * CONTINUE makes the right button record the first entry through confirmInput. CONFIRM makes
     * it verify the second entry through handleConfirmClick.
     */
    private enum StepMode {
        CONFIRM, CONTINUE
    }

    /**
     * Chooses what the left button and back do during setup. RESET restarts the first round,
     * CANCEL leaves setup for the app list, and LATER defers setup; LATER is only chosen for
     * guided launches.
     */
    private enum ActionType {RESET, CANCEL, LATER}

    private PatternListener patternListener;
    private PasswordListener passwordListener;

    /**
     * Created in initLockData before initViews uses it, and set to null in onDestroy.
     */
    private LockSettingController lockManager;
    /**
     * Built at field initialization so it already exists when initLockData hands it to the
     * LockSettingController constructor.
     */
    private LockCallback lockCallback = new LockCallback();

    // view
    private View container;

    private PasswordDotText passwordDots;
    private LinearLayout footerLayout;
    private PatternView patternView;
    private PasswordView passwordView;
    private ViewGroup passwordContainer;
    private ViewGroup dotContainer;
    private ViewGroup buttonContainer;
    private ButtonFillet leftButton;
    private ButtonFillet rightButton;
    private View hintView;
    private TextView promptText;
    private TextView forgotText;
    /**
     * Starts null until resetSetup sets CONTINUE; onClick compares it to CONTINUE only, so any
     * other value, null included, routes the right button to handleConfirmClick.
     */
    private StepMode stepMode;
    private ActionType actionType;
    private EditText searchInput;
    /**
     * Cleared by showApps once openFeature has been acted on, so that action runs a single time.
     * openedFromLockView keeps the launch origin for the back handling.
     */
    private boolean fromLockView;

    private ImageView searchButton;
    private ImageView settingsButton;

    private View firstRunView, welcomeView;
    private View searchBar;

    private AppLockAdapter appAdapter;
    private View titleBar;
    private TextView titleView;

    /**
     * The "fromWarning" extra. A value of 1 cancels the pending warning message and makes back
     * reopen MainActivity.
     */
    private int warningFrom;

    private ListView appList;

    private ViewGroup headerView;

    /**
     * Runs on the main looper because changePWType touches views; the permission polling thread
     * posts message 0 here once the permissions it waits for are granted.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Rebuilds the settings if they are missing, so the null checks below
                        // cannot fail on lockSettings itself.
                        if (lockManager.lockSettings == null)
                            lockManager.lockSettings = new LockConfig(AppLockSettingActivity.this);
                        // When either lockQuestion or safeEmail is already stored, the message
                        // changes nothing.
                        if (lockManager.lockSettings.lockQuestion != null || lockManager.lockSettings.safeEmail != null)
                            break;

                        // With neither value stored, the user is sent into pattern setup.
                        changePWType(2);

                    } catch (Exception e) {
                    }
                    // Any exception in the block is swallowed, so a failed switch leaves the
                    // screen as it was.
                    break;
            }

            // Returning true tells the Handler the message is consumed, so its own handleMessage
            // is not called afterwards.
            return true;
        }
    });

    // number pad
    private int passwordLength = 4;
    /**
     * -1 means the activity was not opened from the guide. For a value of 0 the first-run title is
     * formatted with (2, 2), and for any other guided value it is formatted with (2, 3).
     */
    private int fromGuide = -1;
    /**
     * Read from the "openFeature" extra and used only by showApps when launched from the lock
     * view: 0 opens the email dialog, 1 the settings dialog, 2 the pattern view, and other values
     * do nothing.
     */
    private int openFeature = -1;
    private boolean openedFromLockView;

    /**
     * Armed from the launch intent and cleared the first time handleConfirmClick starts the
     * permission flow, so that method starts it at most once per launch.
     */
    private boolean needPermissionCheck;
    /**
     * True while a guided setup is still open. resetSetup offers Later only while it is set;
     * onLaterAction and handleConfirmClick clear it.
     */
    private boolean pendingStep;
    /**
     * Set when the permission screen is launched. onResume uses it to decide whether to show the
     * list, and HomeKeyReceiver clears it when Home or recents is pressed.
     */
    private boolean waitingPermission = false;
    /**
     * Set when a first lock is being confirmed, so the settings dialog follows a successful setup.
     * If the permission flow runs first, onResume shows the dialog on return instead.
     */
    boolean showDialogPending = false;

    /**
     * Set by the adapter's onLoadComplete; the full list is only restored after a search once this
     * is true.
     */
    private boolean loadComplete = false;

    /**
     * Lets only one poller run: requestOverlayPermission starts a new thread only when this one is
     * null or has finished.
     */
    private Thread permissionThread;

    /**
     * This handles the left button and back during setup, switching on
     * actionType. A null actionType resets the label to Reset and clears the current input.
     */
    private void handleLeftButtonClick() {
        if (actionType == ActionType.RESET) {
            // Goes back to the first round and discards whatever was entered.
            resetSetup();
        } else if (actionType == ActionType.CANCEL) {
            // A lock is already stored, so leaving setup just shows the app list.
            if (lockManager.lockSettings.lockQuestion != null || lockManager.lockSettings.safeEmail != null) {
                hideLockViewsAndShowApps();
            } else {
                // On a guided first run the welcome page replaces the first-run page, and the apps
                // picked in the guide are saved. Once welcome is visible this block is skipped, so
                // the apps are saved only once.
                if (welcomeView.getVisibility() != View.VISIBLE) {
                    welcomeView.setVisibility(View.VISIBLE);
                    firstRunView.setVisibility(View.GONE);
                    persistLockedApps();
                }
                hideLockViewsAndShowApps();
            }
        } else if (actionType == ActionType.LATER) {
            onLaterAction();
        } else {
            leftButton.setText(getResources().getString(R.string.reset));
            actionType = ActionType.RESET;
            // lockType 1 is the number pad and 2 is the pattern; other values clear nothing, but
            // the right button is still disabled.
            switch (lockManager.lockSettings.lockType) {
                case 1:
                    if (passwordDots != null)
                        passwordDots.setText("");
                    passwordView.clearPassword();
                    passwordView.setButtonsEnabled();
                    break;
                case 2:
                    patternView.clearPattern();
                    break;
            }
            disableRightButton();
        }
    }

    /**
     * Saves the apps chosen in the guide on a TaskRunner task. Each package in the application's
     * locked list is written as true and committed, the count is logged, the list is cleared and
     * app lock is marked open.
     */
    private void persistLockedApps() {
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences appsPrefs = LockPreferences.appsPrefs(AppLockSettingActivity.this);
                    SharedPreferences.Editor edit = appsPrefs
                            .edit();
                    Set<String> apps = ApplicationEx.getInstance().getApplockedList();
                    // If getApplockedList returns null this loop throws, the catch below swallows
                    // it, and nothing after this point runs.
                    for (String pkg : apps) {
                        edit.putBoolean(pkg, true);
                    }
                    // commit writes synchronously, which is acceptable here because the write runs
                    // off the main thread.
                    edit.commit();

                    EventLogger2.openAppLockType(ApplicationEx.appContext, apps.size());

                    // The list is cleared only after the commit, so a failed write leaves it in
                    // place.
                    ApplicationEx.getInstance().setApplockedList(null);

                    LockPreferences.setAppLockOpen(AppLockSettingActivity.this);
                } catch (Exception e) {
                }


            }
        });
    }

    /**
     * Defers setup. When the permissions are already in place it just starts the timer; otherwise
     * it shows the step banner and starts the permission flow. Then it leaves setup for the list
     * the same way CANCEL does.
     */
    private void onLaterAction() {

        // Both conditions must hold: UsagetatsPermissionIsBlocking false and overlay drawing
        // allowed. A false result from either one sends the user to the permission flow.
        if (!AppLockUtil.UsagetatsPermissionIsBlocking(this) && AppLockUtil.canDrawOverlays(this)) {
            TimerUtils.startTimer();
        } else {
            showStep(this);
            requestOverlayPermission();
        }

        if ((lockManager.lockSettings.lockQuestion != null || lockManager.lockSettings.safeEmail != null)) {
            hideLockViewsAndShowApps();
        } else {
            if (welcomeView.getVisibility() != View.VISIBLE) {
                welcomeView.setVisibility(View.VISIBLE);
                firstRunView.setVisibility(View.GONE);
                persistLockedApps();
            }
            hideLockViewsAndShowApps();
        }

        // Cleared so that any later resetSetup offers Cancel instead of Later.
        pendingStep = false;
    }

    /**
     * Back outside setup. Launches from a warning or from the lock view reopen MainActivity with
     * CLEAR_TOP and finish this screen; any other launch falls back to the default back handling.
     */
    private void handleBack() {
        if (warningFrom == 1 || openedFromLockView) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }

    /**
     * Must run before initViews, because initViews reads fromGuide and calls into lockManager.
     * Order: controller, Home receiver, EventBus, launch extras, then the app adapter.
     */
    private void initLockData() {
        lockManager = new LockSettingController(this, lockCallback);
        try {
            homeKeyReceiver8 = new HomeKeyReceiver();
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // A failed registration is ignored; onDestroy unregisters only when the receiver field
            // is non-null.
            registerReceiver(homeKeyReceiver8, homeFilter);
        } catch (Exception e) {

        }

        // The isRegistered check avoids EventBus rejecting a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The notification click with code 10 is reported only when a non-zero fromWarning and the
        // fromOpenApplockNotify extra arrive together.
        if (getIntent().getIntExtra("fromWarning", 0) != 0 && getIntent().hasExtra("fromOpenApplockNotify")) {

            NotifyUtil.postClickNotify(this, 10);

        }

        Intent intent = getIntent();
        if (intent != null) {
            warningFrom = intent.getIntExtra("fromWarning", 0);
            fromLockView = intent.getBooleanExtra("fromlockview", false);
            fromGuide = intent.getIntExtra("fromGuid", -1);
            openFeature = intent.getIntExtra("openFeature", -1);
            // Any launch that carries an intent arms both the one-time permission check and the
            // pending guided step.
            needPermissionCheck = true;
            pendingStep = true;
            if (fromLockView) {
                openedFromLockView = true;
            }

        }

        if (warningFrom == 1) {
            WarningMsgManager.cancelWarningMsgCommit();
        }

        appAdapter = new AppLockAdapter(this);
        appAdapter.setOnEventListener(this);
        // A guided launch fills the adapter with the apps chosen in the guide; other launches pass
        // null.
        if (fromGuide != -1) {
            appAdapter.loaddatas(ApplicationEx.getInstance().getApplockedList());
        } else {
            appAdapter.loaddatas(null);
        }

    }

    /**
     * Binds every view and sets up the title, the guided first-run page and the themed search
     * cursor. lockManager.loadsubview runs last, after all findViewById calls have set the view
     * fields.
     */
    @SuppressLint("StringFormatMatches")
    private void initViews() {

        welcomeView = findViewById(R.id.welcome_page);
        firstRunView = findViewById(R.id.first_run_page);

        titleBar = findViewById(R.id.title);
        titleView = (TextView) findViewById(R.id.text_title);

        ((ImageView) findViewById(R.id.image_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_back));
        titleView.setText(getResources().getString(R.string.lock_center));

        // Guided launches show the first-run page with a step counter instead of the welcome page.
        if (fromGuide != -1) {
            welcomeView.setVisibility(View.GONE);
            firstRunView.setVisibility(View.VISIBLE);

            ((ImageView) findViewById(R.id.image_first_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_back));
            TextView tv = (TextView) findViewById(R.id.first_title);

            if (fromGuide == 0) {
                tv.setText(String.format(getResources().getString(R.string.step_2_3), 2, 2));
            } else {
                tv.setText(String.format(getResources().getString(R.string.step_2_3), 2, 3));
            }
            findViewById(R.id.first_back).setOnClickListener(this);
        }

        settingsButton = (ImageView) findViewById(R.id.btn_settings);
        settingsButton.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_setting));
        settingsButton.setOnClickListener(this);

        searchButton = (ImageView) findViewById(R.id.applocker_search);
        searchButton.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_search));
        searchButton.setOnClickListener(this);

        searchBar = findViewById(R.id.tilte_search);
        ((ImageView) findViewById(R.id.search_icon)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_search));
        searchInput = (EditText) findViewById(R.id.search);
        searchInput.addTextChangedListener(searchWatcher);
        findViewById(R.id.cancel).setOnClickListener(this);

        // tint the search cursor to match the selected theme
        try {
            // Sets TextView's private cursor drawable by reflection. If the field does not exist,
            // or the "theme" preference does not parse as an integer, the exception is printed and
            // the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            // Themes 0 to 5 each pick a cursor drawable, and any other number gets the same
            // drawable as theme 0.
            switch (Integer.parseInt(ApplicationEx.getInstance().getGlobalSettingPreference().getString("theme", "0"))) {
                case 0:
                    mCursorDrawableRes.set(searchInput, R.drawable.cursor_normal2_qihei);
                    break;
                case 1:
                    mCursorDrawableRes.set(searchInput, R.drawable.cursor_normal6_qihei);
                    break;
                case 2:
                    mCursorDrawableRes.set(searchInput, R.drawable.cursor_normal4_qihei);
                    break;
                case 3:
                    mCursorDrawableRes.set(searchInput, R.drawable.cursor_normal1_qihei);
                    break;
                case 4:
                    mCursorDrawableRes.set(searchInput, R.drawable.cursor_normal5_qihei);
                    break;
                case 5:
                    mCursorDrawableRes.set(searchInput, R.drawable.cursor_normal3_qihei);
                    break;
                default:
                    mCursorDrawableRes.set(searchInput, R.drawable.cursor_normal2_qihei);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        container = findViewById(R.id.apppass_content);
        passwordContainer = (ViewGroup) findViewById(R.id.password_container);
        footerLayout = (LinearLayout) findViewById(R.id.footer);
        hintView = findViewById(R.id.legal);
        leftButton = (ButtonFillet) findViewById(R.id.left_button);
        rightButton = (ButtonFillet) findViewById(R.id.right_button);
        promptText = (TextView) findViewById(R.id.text_prompt);

        forgotText = (TextView) findViewById(R.id.text_forgot);
        dotContainer = (ViewGroup) findViewById(R.id.dots_container);
        buttonContainer = (ViewGroup) findViewById(R.id.button_container);

        lockManager.loadsubview(fromGuide);

    }

    /**
     * Inflates a fresh number pad and dot row; removeAllViews runs first so repeated calls do not
     * stack copies. With no lockQuestion stored it enters setup through resetSetup. Otherwise it
     * enters verify mode, where PasswordListener compares the typed digits against the stored
     * value.
     */
    private boolean showPasswordView() {
        container.setVisibility(View.VISIBLE);
        passwordContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.apps_locker_passwd, passwordContainer, true);

        passwordView = (PasswordView) passwordContainer.findViewById(R.id.passwd_view);
        passwordView.setButtonBackgrounds(R.drawable.lock_pw_btn_bg_2);
        passwordView.setButtonTextColors(R.color.lock_pswbtn_color_2);
        passwordContainer.setPadding(0, 0, 0, 0);
        passwordView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.pwd_view_max_height));
        passwordView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.pwd_view_max_width));
        passwordView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.pwd_view_horizontal_spaing));
        passwordView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.pwd_view_vertical_spaing));

        dotContainer.removeAllViews();
        inflater.inflate(R.layout.apps_locker_passwd_pin, dotContainer, true);
        passwordDots = (PasswordDotText) dotContainer.findViewById(R.id.passwd_dots);
        passwordDots.setTextColor(getResources().getColor(R.color.password_text));

        passwordView.setTactileFeedbackEnabled(lockManager.lockSettings.vibrateEnabled);
        passwordView.setSwitchButtons(lockManager.lockSettings.showTip);
        passwordView.setVisibility(View.VISIBLE);

        passwordListener = new PasswordListener();
        passwordView.setListener(passwordListener);
        // In verify mode showingSetupUI is false, the setup buttons are hidden and the dots are
        // shown.
        if (lockManager.lockSettings.lockQuestion == null) {
            buttonContainer.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            dotContainer.setVisibility(View.GONE);
            passwordDots.setVisibility(View.INVISIBLE);

            resetSetup();
        } else {
            lockManager.showingSetupUI = false;
            hintView.setVisibility(View.INVISIBLE);
            footerLayout.setVisibility(View.INVISIBLE);
            buttonContainer.setVisibility(View.GONE);
            dotContainer.setVisibility(View.VISIBLE);
            passwordDots.setVisibility(View.VISIBLE);
            passwordView.clearPassword();
        }

        return true;
    }

    /**
     * Pattern counterpart of showPasswordView. It forces lockType to 2, so later button and back
     * handling treat the screen as a pattern. A null safeEmail leads to setup through resetSetup;
     * otherwise it sets verify mode, where onPatternDetected compares the drawn pattern.
     */
    private boolean showPatternView() {

        container.setVisibility(View.VISIBLE);
        passwordContainer.removeAllViews();

        passwordContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.pad5));

        lockManager.lockSettings.lockType = 2;
        LayoutInflater.from(this).inflate(R.layout.apps_locker_pattern, passwordContainer, true);
        patternView = (PatternView) passwordContainer.findViewById(R.id.pattern_view);
        patternView.setSize(lockManager.lockSettings.timeoutSeconds);
        patternView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.pettern_view_max_height));

        patternView.setTactileFeedbackEnabled(lockManager.lockSettings.vibrateEnabled);
        patternView.setInStealthMode(lockManager.lockSettings.stealthMode);
        patternView.setInErrorStealthMode(lockManager.lockSettings.autoLock);
        patternView.setBitmap(R.drawable.ic_pin_dot, R.drawable.ic_pin_dot_gray, R.color.lock_green);

        // onShow is called before the listener is attached, so no listener callback can fire
        // during it.
        patternView.onShow();

        patternListener = new PatternListener();
        patternView.setOnPatternListener(patternListener);

        if (passwordDots != null)
            passwordDots.setVisibility(View.GONE);

        if (lockManager.lockSettings.safeEmail == null) {
            buttonContainer.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            resetSetup();
        } else {
            lockManager.showingSetupUI = false;
            patternView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            promptText.setText(R.string.input_pattern_tip);
            forgotText.setVisibility(View.GONE);
            hintView.setVisibility(View.INVISIBLE);
            footerLayout.setVisibility(View.INVISIBLE);

        }

        return true;
    }

    /**
     * Puts the screen into the first round. inSetupStep makes back go through the setup handlers,
     * the pending first entry is dropped, the right button reads Next and starts disabled, and the
     * left button gets Cancel or Later.
     */
    private void resetSetup() {
        inSetupStep = true;
        lockManager.showingSetupUI = true;
        // The button listeners are attached here rather than in initViews, so the buttons respond
        // only once a setup round has started.
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        if (lockManager.lockSettings.lockType == 2) {
            patternView.setInStealthMode(false);
            patternView.clearPattern();
            forgotText.setVisibility(View.VISIBLE);
            promptText.setText(R.string.draw_pattern);
            lockManager.pendingPattern = null;
        } else {
            forgotText.setVisibility(View.GONE);
            passwordView.clearPassword();
            passwordView.setButtonsEnabled();
            lockManager.pendingPassword = null;
            // updatePasswordDots sees an empty pad here, which also keeps Next disabled.
            updatePasswordDots();
            promptText.setText(R.string.input_password);
        }
        rightButton.setText(getResources().getString(R.string.next));
        stepMode = StepMode.CONTINUE;

        // Later is offered only when launched from the guide with the guided step still open. For
        // example, fromGuide 0 with pendingStep true gives Later; after a confirmed setup clears
        // pendingStep, the same launch gets Cancel.
        if (fromGuide == -1 || !pendingStep) {
            leftButton.setText(getResources().getString(R.string.cancel));
            actionType = ActionType.CANCEL;
        } else {
            leftButton.setText(getResources().getString(R.string.later));
            actionType = ActionType.LATER;
        }
        disableRightButton();
    }

    /**
     * Records the first entry and moves to the confirm round. An empty pattern returns at once and
     * nothing changes. A password longer than passwordLength is cut down: with a length of 4,
     * "123456" becomes "1234".
     */
    private void confirmInput() {
        if (lockManager.lockSettings.lockType == 2) {
            lockManager.pendingPattern = patternView.getPatternString();
            if (lockManager.pendingPattern.length() == 0)
                return;

            promptText.setText(R.string.draw_pattern_again);
            patternView.clearPattern();
        } else {
            lockManager.pendingPassword = passwordView.getPassword();
            if (lockManager.pendingPassword.length() > passwordLength) {
                try {
                    lockManager.pendingPassword = lockManager.pendingPassword.substring(0, passwordLength);
                } catch (Exception e) {
                }
            }
            // An empty password stays in the first round and only changes the prompt.
            if (lockManager.pendingPassword.length() == 0) {
                promptText.setText(R.string.draw_pattern_again);
                return;
            }
            // The pad is cleared so the second entry starts empty; updatePasswordDots then keeps
            // Confirm disabled until enough digits are typed.
            passwordView.setPassword("");
            updatePasswordDots();

            promptText.setText(R.string.confirm_pattern);
        }

        leftButton.setText(getResources().getString(R.string.reset));
        actionType = ActionType.RESET;
        rightButton.setText(getResources().getString(R.string.confirm));
        stepMode = StepMode.CONFIRM;
        if (passwordView != null)
            passwordView.setButtonsEnabled();

    }

    /**
     * Greys out and disables Next/Confirm; the null check lets it be called before initViews has
     * bound the button.
     */
    private void disableRightButton() {
        try {
            if (rightButton != null) {
                rightButton.setBackgroundColor(getResources().getColor(R.color.unable_color));
                rightButton.setEnabled(false);
            }
        } catch (Exception err) {
            // 异常的话，这里就不做什么处理
            err.printStackTrace();
        }

    }

    private void enableRightButton() {
        try {
            if (rightButton != null) {
                rightButton.setEnabled(true);
                rightButton.setBackgroundColor(ThemeUtils.getThemColor());
            }
        } catch (Exception err) {
            // 异常的话，这里就不做什么处理
            err.printStackTrace();
        }

    }

    /**
     * Keeps the pad, the dots and the right button in step. The input is truncated to
     * passwordLength and written back when it reaches that length, Next is disabled while it is
     * shorter, and the dots mirror the pad. Example with length 4: "12345" becomes "1234" and the
     * dots show "1234"; "123" disables Next.
     */
    private void updatePasswordDots() {
        String passwd = passwordView.getPassword();
        if (passwd.length() > passwordLength) {
            try {
                passwd = passwd.substring(0, passwordLength);
            } catch (Exception e) {
            }

        }
        if (passwd.length() == passwordLength) {
            try {
                passwordView.setPassword(passwd.substring(0, passwordLength));

            } catch (Exception e) {
            }
        }
        if (passwd.length() < passwordLength) {
            disableRightButton();
        }
        // Reads the pad again instead of using passwd, so the dots show what the pad actually
        // holds after setPassword.
        passwordDots.setText(passwordView.getPassword());
    }

    /**
     * The setup views are removed first because showApps inflates the list into the same
     * passwordContainer.
     */
    private void hideLockViewsAndShowApps() {
        // find then hide
        passwordContainer.removeAllViews();
        if (dotContainer != null)
            dotContainer.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        showApps();
    }

    /**
     * Opens the permission helper for a result with open key 4 and starts a poller while the
     * static homePressed flag stays true. onResume resets that flag, so returning to this screen
     * ends the polling. Each poll step waits 50 ms.
     */
    private void requestOverlayPermission() {
        waitingPermission = true;
        Intent intent = new Intent(this, GetPermissionBackActivity.class);
        intent.putExtra(GetPermissionBackActivity.extraFromKey, "AppLockSettingActivity");
        intent.putExtra(GetPermissionBackActivity.extraOpenKey, 4);
        startActivityForResult(intent, 0);
        GetPermissionBackActivity.homePressed = true;
        if (permissionThread == null || !permissionThread.isAlive()) {
            permissionThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean barrier = false;
                    // Phase one waits for overlay permission. Once it is granted and usage access
                    // is still blocking, the PairHolder event is posted and the helper reopens
                    // with key 1, leaving homePressed set. Otherwise homePressed is cleared,
                    // message 0 is posted and the helper opens with key 4.
                    while (!isFinishing() && GetPermissionBackActivity.homePressed && !barrier) {
                        if (AppLockUtil.canDrawOverlays(AppLockSettingActivity.this)) {
                            if (AppLockUtil.UsagetatsPermissionIsBlocking(AppLockSettingActivity.this)) {
                                EventBus.getDefault().post(new PairHolder(3, 4));
                                Intent intent = new Intent(AppLockSettingActivity.this, GetPermissionBackActivity.class);
                                intent.putExtra(GetPermissionBackActivity.extraFromKey, "AppLockSettingActivity");
                                intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                startActivity(intent);
                                barrier = true;
                            } else {

                                GetPermissionBackActivity.homePressed = false;
                                if(handler!=null)
                                handler.obtainMessage(0).sendToTarget();
                                Intent intent = new Intent(AppLockSettingActivity.this, GetPermissionBackActivity.class);
                                intent.putExtra(GetPermissionBackActivity.extraFromKey, "AppLockSettingActivity");
                                intent.putExtra(GetPermissionBackActivity.extraOpenKey, 4);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                startActivity(intent);
                                barrier = true;
                            }
                        }

                        SystemClock.sleep(50);
                    }

                    // Phase two runs only when phase one left homePressed set. It waits until
                    // usage access is no longer blocking, then clears the flag, which ends this
                    // loop, posts message 0 and opens the helper with key 1.
                    while (!isFinishing() && GetPermissionBackActivity.homePressed) {

                        if (!AppLockUtil.UsagetatsPermissionIsBlocking(AppLockSettingActivity.this)) {
                            GetPermissionBackActivity.homePressed = false;
                            if(handler!=null)
                            handler.obtainMessage(0).sendToTarget();
                            Intent intent = new Intent(AppLockSettingActivity.this, GetPermissionBackActivity.class);
                            intent.putExtra(GetPermissionBackActivity.extraFromKey, "AppLockSettingActivity");
                            intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            startActivity(intent);
                        }

                        SystemClock.sleep(50);
                    }

                }
            });
            permissionThread.start();
        }

    }

    /**
     * Always enters setup for a number-pad lock, whatever is stored, and hides the search and
     * settings buttons. changePWType(1) reaches it. The pad's layout margins are reset to zero,
     * and the dots stay visible during setup.
     */
    private boolean showPasswordForSwitch() {
        container.setVisibility(View.VISIBLE);
        setapklockermenuvisible(false);
        passwordContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.apps_locker_passwd, passwordContainer, true);

        passwordView = (PasswordView) passwordContainer.findViewById(R.id.passwd_view);
        passwordView.setButtonBackgrounds(R.drawable.lock_pw_btn_bg_2);
        passwordView.setButtonTextColors(R.color.lock_pswbtn_color_2);
        passwordContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.pad5));
        passwordView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.pwd_view_max_height));
        passwordView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.pwd_view_max_width));
        passwordView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.pwd_view_horizontal_spaing));
        passwordView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.pwd_view_vertical_spaing));

        dotContainer.removeAllViews();
        inflater.inflate(R.layout.apps_locker_passwd_pin, dotContainer, true);
        passwordDots = (PasswordDotText) dotContainer.findViewById(R.id.passwd_dots);
        passwordDots.setTextColor(getResources().getColor(R.color.password_text));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        passwordView.setLayoutParams(params);

        passwordView.setTactileFeedbackEnabled(lockManager.lockSettings.vibrateEnabled);
        passwordView.setSwitchButtons(lockManager.lockSettings.showTip);
        passwordView.setVisibility(View.VISIBLE);

        passwordListener = new PasswordListener();
        passwordView.setListener(passwordListener);

        buttonContainer.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        dotContainer.setVisibility(View.VISIBLE);
        passwordDots.setVisibility(View.VISIBLE);

        resetSetup();

        return true;
    }

    /**
     * Always enters pattern setup. It replaces lockSettings with a fresh LockConfig before forcing
     * lockType 2, so the pattern size and flags below come from that new instance.
     */
    private boolean showPatternForSwitch() {
        container.setVisibility(View.VISIBLE);
        setapklockermenuvisible(false);
        if (passwordDots != null)
            passwordDots.setVisibility(View.GONE);
        passwordContainer.removeAllViews();

        passwordContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.pad5));
        lockManager.lockSettings = new LockConfig(this);
        lockManager.lockSettings.lockType = 2;

        LayoutInflater.from(this).inflate(R.layout.apps_locker_pattern, passwordContainer, true);
        patternView = (PatternView) passwordContainer.findViewById(R.id.pattern_view);

        patternListener = new PatternListener();
        patternView.setOnPatternListener(patternListener);
        patternView.setSize(lockManager.lockSettings.timeoutSeconds);
        patternView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.pettern_view_max_height));

        patternView.setTactileFeedbackEnabled(lockManager.lockSettings.vibrateEnabled);
        patternView.setInStealthMode(lockManager.lockSettings.stealthMode);
        patternView.setInErrorStealthMode(lockManager.lockSettings.autoLock);
        patternView.setBitmap(R.drawable.ic_pin_dot, R.drawable.ic_pin_dot_gray, R.color.lock_green);

        patternView.onShow();
        patternView.setupMode = true;

        buttonContainer.setVisibility(View.VISIBLE);
        patternView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);

        resetSetup();

        return true;
    }

    /**
     * Handles Confirm in the second round; the controller decides whether the two entries match.
     * On a match, settings are reloaded, a guided first run saves its apps, and the list is shown.
     * A guided launch with missing permissions then starts the permission flow once; otherwise a
     * first-time lock gets the settings dialog and the timer starts.
     */
    private void handleConfirmClick() {
        // Flagged before verification because lockSettings is replaced on success, which would
        // lose this condition.
        if ((lockManager.lockSettings.lockQuestion == null && lockManager.lockSettings.safeEmail == null)) {
            showDialogPending = true;
        }
        boolean isCorrect;
        if (lockManager.lockSettings.lockType == 2)
            isCorrect = lockManager.doConfirmPattern(patternView, ApplicationEx.getInstance());
        else
            isCorrect = lockManager.doConfirmPassword(passwordView, ApplicationEx.getInstance());
        // On a mismatch the flag is dropped and the screen stays in the confirm round.
        if (!isCorrect) {
            showDialogPending = false;
            return;
        }
        if (isCorrect) {
            // clear setting
            lockManager.lockSettings = new LockConfig(this);
            if (welcomeView.getVisibility() != View.VISIBLE) {
                welcomeView.setVisibility(View.VISIBLE);
                firstRunView.setVisibility(View.GONE);
                persistLockedApps();
            }
            hideLockViewsAndShowApps();
        }

        if (fromGuide != -1 && needPermissionCheck && (AppLockUtil.UsagetatsPermissionIsBlocking(this) || !AppLockUtil.canDrawOverlays(this))) {
            needPermissionCheck = false;
            showStep(this);
            requestOverlayPermission();
        } else {

            // When the permission branch runs instead, the flag survives and onResume shows the
            // dialog on return.
            if (showDialogPending) {
                showDialogPending = false;
                lockManager.showLockSettingDialog(this);
            }

            TimerUtils.startTimer();
        }
        pendingStep = false;

    }

    private boolean inSetupStep;

    /**
     * Only types 1 and 2 change the view; any other value is stored in lockType but leaves the
     * screen as it is.
     */
    public void changePWType(int type) {
        lockManager.lockSettings.lockType = type;
        changepassword();
    }

    public void changepassword() {
        switch (lockManager.lockSettings.lockType) {
            case 1:
                showPasswordForSwitch();
                break;
            case 2:
                showPatternForSwitch();
                break;
        }
    }

    /**
     * removeView throws for a view that is not attached; that exception is swallowed, so calling
     * this twice is harmless.
     */
    public void hideStep() {
        try {
            if (windowManager != null && stepView != null) {
                windowManager.removeView(stepView);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Request code 0 is the permission helper launched by requestOverlayPermission; on return the
     * banner is removed and the timer started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            hideStep();
            TimerUtils.startTimer();
        }
    }

    /**
     * During setup, guided launches treat back as Later and other launches treat it as the left
     * button; outside setup handleBack decides.
     */
    @Override
    public void onBackPressed() {
        if (inSetupStep) {
            if (fromGuide != -1) {
                onLaterAction();
            } else {
                handleLeftButtonClick();
            }
        } else
            handleBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                handleLeftButtonClick();
                break;
            case R.id.right_button:
                // The same button advances from the first round to the second, then verifies the
                // second round.
                if (stepMode == StepMode.CONTINUE)
                    confirmInput();
                else
                    handleConfirmClick();
                break;
            case R.id.first_back:
            case R.id.text_lock_back:
                if (warningFrom == 1 || openedFromLockView) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
                // finish runs in every case; MainActivity is started first only for warning or
                // lock-view launches.
                finish();
                break;
            case R.id.applocker_search:
                // Swaps the title bar for the search bar, focuses the field and raises the
                // keyboard.
                setapklockermenuvisible(false);
                setSearchTilteVisible(true, false);
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
                break;
            case R.id.btn_settings:
                EventLogger2.logEvent("AppLock管理页面-点击设置按钮", "Click Settings in AppLock Management");
                lockManager.showLockSettingDialog(this);
                break;
            case R.id.cancel:
                setapklockermenuvisible(true);
                setSearchTilteVisible(false, true);
                break;
        }
    }

    /**
     * Loads the layout, then the data, then binds the views, an order initViews depends on. A
     * notification launch adds one to the stored click counter; for example 2 becomes 3.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);
        initLockData();
        initViews();
        if (getIntent().getBooleanExtra("from_notification", false)) {
            NotifyUtil.postClickNotify(this, 13);
            SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
            int defaultValue = sp.getInt("lock_access_click_frequency", 0);
            sp.edit().putInt("lock_access_click_frequency", defaultValue + 1).apply();
        }
    }

    /**
     * Unregisters from EventBus and the receiver, removes the floating banner, and drops the
     * controller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (homeKeyReceiver8 != null)
            unregisterReceiver(homeKeyReceiver8);
        hideStep();

        lockManager = null;
    }

    @Override
    public void onDirtyStateChanged(boolean isDirty) {
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the switch to pattern
     * setup can touch views.
     */
    public void onEventMainThread(SwitchPatternEvent event) {
        changePWType(2);

    }

    /**
     * List positions count header rows, so the header count is subtracted: with one header,
     * position 3 is adapter item 2. Rows that are not apps are ignored. Without a lock email,
     * system apps open the email dialog instead of toggling; LockCallback.onEmailSetting toggles
     * them afterwards.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int headerCount = appList.getHeaderViewsCount();
        if (position >= headerCount) {
            AppLockInfo item = (AppLockInfo) appAdapter.getItem(position - headerCount);
            if (!item.isApp())
                return;

            if (!LockConfig.hasLockEmail(ApplicationEx.getInstance())) {
                if (AppLockLoader.getSystemApps().contains(item.packageName)) {
                    lockManager.showEmailSettingDialog(item);
                    return;
                }
            }

            appAdapter.toggle(item);
            CheckBox itemChecked = (CheckBox) view.findViewById(R.id.item_checkbox);
            // The visible checkbox is updated directly from the toggled item.
            itemChecked.setChecked(item.checked);

        }

    }

    @Override
    public void onLoadComplete() {
        loadComplete = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the controller's dialog so it is not left attached to a paused screen.
        lockManager.dimssDialog();
    }

    /**
     * Clears homePressed, which stops any permission poller, then shows a dialog left pending by
     * handleConfirmClick. After a permission trip, or when no lock is stored, it shows the list if
     * the permissions or a lock are in place. Otherwise it hides the menu and search and lets the
     * controller reload its view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GetPermissionBackActivity.homePressed = false;
        if (showDialogPending) {
            showDialogPending = false;
            lockManager.showLockSettingDialog(this);
        }
        EventLogger2.logEvent("AppLockerPage");
        // A stored lock with no permission trip pending takes the else branch.
        if (waitingPermission || (lockManager.lockSettings.lockQuestion == null && lockManager.lockSettings.safeEmail == null)) {
            if (lockManager.lockSettings.lockQuestion != null || lockManager.lockSettings.safeEmail != null)
                hideLockViewsAndShowApps();

            // A permission trip that ended with both permissions granted lands on the list.
            if (waitingPermission && (!AppLockUtil.UsagetatsPermissionIsBlocking(this) && AppLockUtil.canDrawOverlays(this))) {
                hideLockViewsAndShowApps();
            }

            waitingPermission = false;
        } else {
            setapklockermenuvisible(false);
            setSearchTilteVisible(false, false);
            lockManager.loadsubview(fromGuide);
        }

        // The service is started on every resume, not only the first one.
        startService(new Intent(this, fentedexService.class));
    }

    /**
     * Needs passwordDots to exist, which is why LockCallback.changePW calls changePWType(1) first,
     * inflating the dots, before it sets the length.
     */
    public void setPasswordLength(int length) {
        passwordLength = length;
        passwordDots.setPasswordLength(passwordLength);
    }

    /**
     * While a query is typed, the header row is removed and the adapter filters by the lower-cased
     * text. An empty query restores the full list, but only after the adapter has finished
     * loading.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            if (headerView != null)
                appList.removeHeaderView(headerView);

            if (s.toString().equals("")) {
                if (loadComplete)
                    appAdapter.recoverSearch();
            } else {
                appAdapter.searchDatas(s.toString().toLowerCase());
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    /**
     * Shows or hides the search bar in place of the title bar. Hiding it also clears the text,
     * which runs searchWatcher with an empty query, closes the keyboard and re-adds the header.
     * The header is removed first so it is not added twice. clearQuery additionally restores the
     * full list.
     */
    public void setSearchTilteVisible(boolean visible, boolean clearQuery) {
        if (visible) {
            searchBar.setVisibility(View.VISIBLE);

            titleBar.setVisibility(View.GONE);
        } else {
            searchBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            searchInput.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            if (appList != null) {
                if (headerView != null) {
                    try {
                        appList.removeHeaderView(headerView);
                        appList.addHeaderView(headerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            if (loadComplete && clearQuery)
                appAdapter.recoverSearch();
        }
    }

    public void setapklockermenuvisible(boolean visible) {
        if (visible) {

            searchButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves setup and shows the app list: inSetupStep false sends back to handleBack. The list is
     * inflated into passwordContainer. At most one header is added, chosen in this order: a
     * permission prompt, then a prompt to set a password, then a prompt to set the lock email,
     * then none.
     */
    public void showApps() {
        inSetupStep = false;

        if (appList != null) {
            if (headerView != null)
                appList.removeHeaderView(headerView);

        }

        appAdapter.sort();
        container.setVisibility(View.GONE);
        passwordContainer.setPadding(0, 0, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.app_locker_list_layout, passwordContainer, true);
        appList = (ListView) passwordContainer.findViewById(R.id.app_list);

        // With permissions missing, the header opens the permission flow; outside guided launches
        // a repeat-permission dialog is also shown once and then recorded so it is not shown
        // again.
        if (AppLockUtil.UsagetatsPermissionIsBlocking(this) || !AppLockUtil.canDrawOverlays(this)) {
            headerView = (ViewGroup) inflater.inflate(R.layout.applock_list_header_layout, null);
            ((ImageView) headerView.findViewById(R.id.item_icon)).setImageResource(R.drawable.ic_lock_a5);
            ((TextView) headerView.findViewById(R.id.item_icon_flag)).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.item_title)).setText(getString(R.string.applocker_permission_title));
            ((TextView) headerView.findViewById(R.id.item_des)).setText(getString(R.string.applocker_permission_desc));

            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setapklockermenuvisible(true);
                    setSearchTilteVisible(false, false);
                    requestOverlayPermission();

                }
            });
            try {
                appList.addHeaderView(headerView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fromGuide == -1 && LockPreferences.isShowRepeatPermissonDialog(getApplicationContext())) {
                lockManager.showRepeatPermissionDialog();
                LockPreferences.setShowRepeatPermissonDialog(getApplicationContext());
            }

        } else if (!AppLockUtil.isApplockHasPassword()) {
            headerView = (ViewGroup) inflater.inflate(R.layout.applock_list_header_layout, null);
            ((ImageView) headerView.findViewById(R.id.item_icon)).setImageResource(R.drawable.ic_lock_a);
            ((TextView) headerView.findViewById(R.id.item_icon_flag)).setVisibility(View.GONE);
            ((TextView) headerView.findViewById(R.id.item_title)).setText(getString(R.string.applocker_reset_password_title));
            ((TextView) headerView.findViewById(R.id.item_des)).setText(getString(R.string.ap_applock_reset_password_summary));

            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setapklockermenuvisible(false);
                    setSearchTilteVisible(false, false);
                    showPatternView();
                }
            });
            try {
                appList.addHeaderView(headerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!LockConfig.hasLockEmail(ApplicationEx.getInstance())) {
            headerView = (ViewGroup) inflater.inflate(R.layout.applock_list_header_layout, null);
            ((ImageView) headerView.findViewById(R.id.item_icon)).setImageResource(R.drawable.ic_lock_a2);
            ((TextView) headerView.findViewById(R.id.item_icon_flag)).setVisibility(View.GONE);
            ((TextView) headerView.findViewById(R.id.item_title)).setText(getString(R.string.ap_applock_setting_emial));
            ((TextView) headerView.findViewById(R.id.item_des)).setText(getString(R.string.ap_applock_setting_email_summary));

            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setapklockermenuvisible(true);

                    setSearchTilteVisible(false, false);
                    lockManager.showEmailSettingDialog(null);
                }
            });
            try {
                appList.addHeaderView(headerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            headerView = null;
        }
        // Headers are added before setAdapter, which older platform versions require for
        // addHeaderView.
        appList.setAdapter(appAdapter);
        appList.setOnItemClickListener(this);
        setapklockermenuvisible(true);

        // A lock-view launch runs its openFeature action once, then clears fromLockView.
        if (fromLockView) {
            switch (openFeature) {
                case 0:
                    lockManager.showEmailSettingDialog(null);
                    break;
                case 1:
                    lockManager.showLockSettingDialog(this);
                    break;
                case 2:
                    showPatternView();
                    break;
            }
            fromLockView = false;
        }

    }

    /**
     * Shows a 60 dp banner at the top of the screen as a separate window. It is not focusable and
     * not touch-modal, so touches outside it reach the screen below. If adding the window fails,
     * the exception is printed and no banner appears. The banner's back link stops polling and
     * reopens the helper with key -1.
     */
    public void showStep(final Context context) {
        try {
            hideStep();
            if (windowManager == null)
                windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

            if (stepView == null)
                stepView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.applocker_step_permission_view, null);

            ((ImageView) stepView.findViewById(R.id.image_back)).setImageDrawable(FontIconDrawable.inflate(context, R.xml.ic_back));

            ((CustomTextView) stepView.findViewById(R.id.text_title)).setText(String.format(context.getString(R.string.step_2_3, 3, 3)));
            stepView.findViewById(R.id.text_lock_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideStep();
                    GetPermissionBackActivity.homePressed = false;
                    Intent intent = new Intent(AppLockSettingActivity.this, GetPermissionBackActivity.class);
                    intent.putExtra(GetPermissionBackActivity.extraFromKey, "AppLockSettingActivity");
                    intent.putExtra(GetPermissionBackActivity.extraOpenKey, -1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    startActivity(intent);

                }
            });
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = ViewUtils.dpToPx(context, 60);

            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.format = PixelFormat.TRANSLUCENT;
            wmParams.gravity = Gravity.TOP;
            wmParams.x = 0;
            wmParams.y = 0;
            wmParams.verticalMargin = 0;
            wmParams.horizontalMargin = 0;

            // A view that is still attached must be removed first, because addView throws for a
            // view that already has a parent.
            if (stepView.getParent() != null)
                windowManager.removeView(stepView);
            windowManager.addView(stepView, wmParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. Home or recents clears
     * waitingPermission, so the next onResume does not treat that resume as a return from the
     * permission screen.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                waitingPermission = false;
            }

        }

    }

    /**
     * Reacts to the pattern during setup and hands the pattern to the controller in verify mode.
     */
    private class PatternListener implements PatternView.Listener {

        @Override
        public void onPatternCellAdded() {
            if (lockManager.showingSetupUI) {
                promptText.setText(R.string.release_finger);
            }
        }

        @Override
        public void onPatternCleared() {
            if (lockManager.showingSetupUI) {
                disableRightButton();
            }
        }

        /**
         * In the first round, fewer than 3 cells is rejected and the pattern is cleared after 600
         * ms; 2 cells fail and 3 are accepted, which freezes the view and enables Next. In the
         * confirm round, a pattern equal to pendingPattern enables Confirm. A different one is
         * cleared after 600 ms with Confirm disabled, staying in the confirm round.
         */
        @Override
        public void onPatternDetected() {
            if (!lockManager.showingSetupUI) {
                lockManager.doComparePattern(patternView, ApplicationEx.getInstance());
            } else {
                if (stepMode == StepMode.CONTINUE) {
                    int size = patternView.getSize();
                    if (size < 3) {
                        promptText.setText(R.string.min_4dot);
                        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                        patternView.clearPattern(600);
                    } else {
                        patternView.setDisplayMode(PatternView.DisplayMode.LINE_GREEN);
                        patternView.setEnabled(false);
                        promptText.setText(R.string.pattern_hint);
                        leftButton.setText(getResources().getString(R.string.reset));
                        actionType = ActionType.RESET;
                        enableRightButton();
                    }

                } else if (stepMode == StepMode.CONFIRM) {
                    String pt = patternView.getPatternString();
                    if (pt.equals(lockManager.pendingPattern)) {
                        patternView.setDisplayMode(PatternView.DisplayMode.LINE_GREEN);
                        patternView.setEnabled(false);
                        promptText.setText(R.string.pattern_reset);
                        leftButton.setText(getResources().getString(R.string.reset));
                        actionType = ActionType.RESET;
                        enableRightButton();
                    } else {
                        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                        patternView.clearPattern(600);
                        promptText.setText(R.string.whether_2_input);
                        leftButton.setText(getResources().getString(R.string.reset));
                        actionType = ActionType.RESET;
                        disableRightButton();
                    }

                }

            }
        }

        @Override
        public void onPatternStart() {
            // Cancels any delayed clear still pending from a wrong attempt, so it does not wipe
            // the new pattern.
            patternView.cancelClearDelay();
            patternView.setDisplayMode(PatternView.DisplayMode.Correct);

        }

    }

    /**
     * Keeps the dots and the right button in step with the number pad.
     */
    private class PasswordListener implements PasswordView.Listener {

        @Override
        public void onBackButton() {
            updatePasswordDots();
        }

        @Override
        public void onBackButtonLong() {
            updatePasswordDots();
        }

        @Override
        public void onNumberButton(String passwd) {
            passwordDots.setText(passwd);

            // In verify mode the comparison runs as soon as the typed length equals the stored
            // lockQuestion length; with a stored length of 4 it runs on the fourth digit.
            if (!lockManager.showingSetupUI && passwd.length() == lockManager.lockSettings.lockQuestion.length()) {
                lockManager.doComparePassword(passwordView, ApplicationEx.getInstance());
            }

            // During setup Next is enabled once at least passwordLength digits are typed, for
            // example 4 of 4.
            if (lockManager.showingSetupUI && passwd.length() >= passwordLength) {
                enableRightButton();
            }

        }

        @Override
        public void onOkButton() {

        }

        @Override
        public void onOkButtonLong() {

        }

        @Override
        public void onStart() {
            if (lockManager.showingSetupUI) {
                disableRightButton();
            }

        }
    }

    /**
     * The controller's way back into this activity.
     */
    private class LockCallback implements LockSettingController.SettingListener {

        @Override
        public void changePW(int index) {
            // Index 0 gives a 4-digit pad, 1 a 6-digit pad and 2 a pattern; the length is set
            // after changePWType has inflated the dots.
            pwType = index;
            switch (index) {
                case 0:
                    changePWType(1);
                    setPasswordLength(4);
                    break;
                case 1:
                    changePWType(1);
                    setPasswordLength(6);
                    break;
                case 2:
                    changePWType(2);
                    break;
            }

        }

        @Override
        public void onEmailSetting(AppLockInfo info) {
            // Toggles the system app that onItemClick held back until a lock email was set, then
            // reloads the list.
            if (appAdapter != null && info != null)
                appAdapter.toggle(info);
            onLoadApps();

        }

        @Override
        public void onLoadApps() {
            hideLockViewsAndShowApps();

        }

        /**
         * After a failed comparison, the dots are cleared for a password lock and the buttons are
         * set to Reset and Confirm.
         */
        @Override
        public void onMatchFailure() {
            if (lockManager.lockSettings.lockType != 2) {
                if (passwordDots != null)
                    passwordDots.setText("");
            }
            leftButton.setText(getResources().getString(R.string.reset));
            actionType = ActionType.RESET;

            rightButton.setText(getResources().getString(R.string.confirm));
            stepMode = StepMode.CONFIRM;
        }

        @Override
        public void onShowPasswdView() {
            showPasswordView();

        }

        @Override
        public void onShowPatternView() {
            showPatternView();

        }

        @Override
        public void onUpdatePassword() {
            updatePasswordDots();

        }

        @Override
        public void openSystemsting() {
            requestOverlayPermission();

        }

    }
}
