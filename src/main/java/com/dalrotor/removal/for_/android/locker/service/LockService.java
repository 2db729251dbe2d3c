package com.dalrotor.removal.for_.android.locker.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.LockConfig;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;
import com.dalrotor.removal.for_.android.locker.snapshot.PhotoCapture;
import com.dalrotor.removal.for_.android.locker.view.PasswordDotText;
import com.dalrotor.removal.for_.android.locker.view.PasswordView;
import com.dalrotor.removal.for_.android.locker.view.PatternView;
import com.dalrotor.removal.for_.android.model.bean.AppDetail;
import com.dalrotor.removal.for_.android.notification.WarningNotifier;
import com.dalrotor.removal.for_.android.view.dialog.RemindLockDialog;

import org.json.JSONObject;

/**
 * Draws the lock screen over a locked app (started with ACTION_LOCK by AppLockMonitor) and asks
 * for the stored PIN or pattern. A right entry unlocks the app; back or too many wrong entries
 * leave to the home screen. With the wrong-password alert on, a front camera photo is taken.
 */
public class LockService extends Service {

    public static final String ACTION_LOCK = "com.dalrotor.removal.for.android.locker.action.LOCK";
    public static final String ACTION_HIDE = "com.dalrotor.removal.for.android.locker.action.HIDE";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_LOCKED_PACKAGE_NAME = "locked_package_name";

    /** Wrong entries before the intruder photo is taken. */
    private static final int SELFIE_ATTEMPTS = 2;
    /** Wrong entries before the retry limit ends the attempt. */
    private static final int RETRY_LIMIT = 5;

    private static volatile boolean showing = false;
    private static boolean newImage = false;
    private static boolean showResentSelfie = false;

    private WindowManager windowManager;
    private View lockView;
    private Intent lockIntent;
    private String packageName;
    private LockConfig config;
    private int wrongCount = 0;
    private boolean selfieTaken;

    public static Intent getLockIntent(Context context, String packageName) {
        Intent intent = new Intent(context, LockService.class);
        intent.putExtra(EXTRA_LOCKED_PACKAGE_NAME, packageName);
        return intent;
    }

    /** Removes the lock screen if one is shown. */
    public static void hide(Context context) {
        if (showing) {
            context.startService(new Intent(context, LockService.class).setAction(ACTION_HIDE));
        }
    }

    public static void setHasNewImage(boolean hasNewImage) {
        newImage = hasNewImage;
    }

    public static boolean hasNewImage() {
        return newImage;
    }

    /** Set when intruder photos wait to be shown to the owner after the next unlock. */
    public static void setShowResentSelfie(boolean show) {
        showResentSelfie = show;
    }

    public void setWrongPasswordCounter(int count) {
        wrongCount = count;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_LOCK.equals(intent.getAction())) {
            String pkg = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            if (!showing || !pkg.equals(packageName)) {
                removeLockView();
                showLock(intent, pkg);
            }
        } else if (intent != null && ACTION_HIDE.equals(intent.getAction())) {
            finish(false);
        }
        return START_NOT_STICKY;
    }

    private void showLock(Intent intent, String pkg) {
        config = new LockConfig(this);
        String secret = config.lockType == 1 ? config.lockQuestion : config.safeEmail;
        if (secret == null) {
            stopSelf();
            return;
        }
        lockIntent = intent;
        packageName = pkg;
        wrongCount = 0;
        selfieTaken = false;

        lockView = LayoutInflater.from(this).inflate(R.layout.lock_screen_view, null);
        lockView.setFocusableInTouchMode(true);
        lockView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finish(true);
                }
                return true;
            }
        });
        ((ImageView) lockView.findViewById(R.id.lock_app_icon)).setImageDrawable(PhotoCapture.getAppIconD(this, pkg));
        ((TextView) lockView.findViewById(R.id.lock_app_name)).setText(PhotoCapture.getAppName(this, pkg));
        ViewGroup container = (ViewGroup) lockView.findViewById(R.id.lock_input_container);
        final PasswordDotText dots = (PasswordDotText) lockView.findViewById(R.id.lock_passwd_dots);
        final TextView prompt = (TextView) lockView.findViewById(R.id.lock_prompt);
        if (config.lockType == 1) {
            prompt.setText(R.string.sec_lock_enter_pin);
            final PasswordView passwordView = new PasswordView(this, null);
            passwordView.setTactileFeedbackEnabled(config.vibrateEnabled);
            passwordView.setSwitchButtons(config.showTip);
            passwordView.setListener(new PasswordView.Listener() {
                @Override
                public void onNumberButton(String password) {
                    dots.setText(password);
                    if (password.length() == config.lockQuestion.length()) {
                        if (password.equals(config.lockQuestion)) {
                            unlock();
                        } else {
                            passwordView.clearPassword();
                            dots.setText("");
                            prompt.setText(R.string.sec_lock_wrong_pin);
                            onWrongEntry();
                        }
                    }
                }

                @Override
                public void onBackButton() {
                    dots.setText(passwordView.getPassword());
                }

                @Override
                public void onBackButtonLong() {
                    dots.setText("");
                }

                @Override
                public void onOkButton() {
                }

                @Override
                public void onOkButtonLong() {
                }

                @Override
                public void onStart() {
                }
            });
            container.addView(passwordView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            dots.setVisibility(View.GONE);
            prompt.setText(R.string.sec_lock_draw_pattern);
            final PatternView patternView = new PatternView(this, null);
            patternView.setSize(config.timeoutSeconds);
            patternView.setTactileFeedbackEnabled(config.vibrateEnabled);
            patternView.setInStealthMode(config.stealthMode);
            patternView.setInErrorStealthMode(config.autoLock);
            patternView.setBitmap(R.drawable.ic_pin_dot, R.drawable.ic_pin_dot_gray, R.color.lock_green);
            patternView.onShow();
            patternView.setOnPatternListener(new PatternView.Listener() {
                @Override
                public void onPatternStart() {
                    patternView.cancelClearDelay();
                    patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                }

                @Override
                public void onPatternCellAdded() {
                }

                @Override
                public void onPatternCleared() {
                }

                @Override
                public void onPatternDetected() {
                    if (patternView.getPatternString().equals(config.safeEmail)) {
                        unlock();
                    } else {
                        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                        patternView.clearPattern(600);
                        prompt.setText(R.string.sec_lock_wrong_pattern);
                        onWrongEntry();
                    }
                }
            });
            container.addView(patternView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.OPAQUE);
        try {
            windowManager.addView(lockView, params);
            lockView.requestFocus();
            showing = true;
        } catch (Exception e) {
            // Without the overlay permission no lock screen can be drawn.
            lockView = null;
            stopSelf();
        }
    }

    private void onWrongEntry() {
        wrongCount++;
        LockPreferences prefs = new LockPreferences(this);
        if (!selfieTaken && wrongCount >= SELFIE_ATTEMPTS && prefs.getBoolean("applock_waring", false)) {
            selfieTaken = true;
            takeSelfie();
        }
        if (wrongCount >= RETRY_LIMIT && prefs.getBoolean("password_retry_limit", true)) {
            if (ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("remind_lock_dialog", false)) {
                wrongCount = 0;
                finish(true);
            } else {
                RemindLockDialog dialog = new RemindLockDialog(this, R.style.FullHeightDialog);
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /** Takes a front camera photo; PhotoCapture stores it under the locked app's name. */
    private void takeSelfie() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    Camera camera = Camera.open(i);
                    camera.setPreviewTexture(new SurfaceTexture(0));
                    camera.startPreview();
                    camera.takePicture(null, null, new PhotoCapture(this, lockIntent));
                    return;
                }
            }
        } catch (Exception e) {
            // No usable camera: no photo.
        }
    }

    /** Records the unlock so the monitor lets the app through (for three minutes if set). */
    private void unlock() {
        long now = System.currentTimeMillis();
        LockPreferences prefs = new LockPreferences(this);
        prefs.putString(R.string.key_lock_un_yet_locked_event, packageName);
        prefs.put(R.string.key_lock_after_auth_time, now);
        try {
            String json = prefs.getUnlockTimeJsonInfo();
            JSONObject times = json == null ? new JSONObject() : new JSONObject(json);
            times.put(packageName, now);
            prefs.putUnlockTimeJsonInfo(times.toString());
        } catch (Exception e) {
        }
        prefs.apply();
        boolean showSelfies = showResentSelfie || newImage;
        finish(false);
        if (showSelfies) {
            startService(new Intent(this, ResentService.class));
        }
    }

    private void removeLockView() {
        if (lockView != null) {
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
            }
            lockView = null;
        }
        showing = false;
    }

    /** Closes the lock screen; with goHome the home screen is brought up over the locked app. */
    public void finish(boolean goHome) {
        removeLockView();
        if (newImage) {
            ResentService.updateFileName(this, wrongCount);
            newImage = false;
            showResentSelfie = true;
            // The intruder notification (WarningNotifier id 13) opens the app lock settings.
            new WarningNotifier(this, ApplicationEx.getInstance(), null).showNotification(13,
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), new AppDetail());
        }
        if (goHome) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        removeLockView();
        super.onDestroy();
    }
}
