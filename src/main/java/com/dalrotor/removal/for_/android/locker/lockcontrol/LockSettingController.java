package com.dalrotor.removal.for_.android.locker.lockcontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.AppLockSettingActivity;
import com.dalrotor.removal.for_.android.locker.LockConfig;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;
import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;
import com.dalrotor.removal.for_.android.locker.view.ConfirmDialog;
import com.dalrotor.removal.for_.android.locker.view.PasswordView;
import com.dalrotor.removal.for_.android.locker.view.PatternView;
import com.dalrotor.removal.for_.android.view.dialog.EmailVerifyDialog;
import com.dalrotor.removal.for_.android.view.dialog.LockOptionsDialog;
import com.dalrotor.removal.for_.android.view.preference.ChoiceDialog;

public class LockSettingController {
    public LockConfig lockSettings;
    private final AppLockSettingActivity activity;
    public boolean showingSetupUI = false;
    public String pendingPassword;
    public String pendingPattern;
    private SettingListener listener;
    private EmailVerifyDialog emailDialog;
    private LockOptionsDialog settingsDialog;
    private final LockPreferences prefs;

    public LockSettingController(AppLockSettingActivity activity, SettingListener listener) {
        this.activity = activity;
        this.listener = listener;
        lockSettings = new LockConfig(activity);
        prefs = new LockPreferences(activity);
        emailDialog = new EmailVerifyDialog(activity);
    }

    public void dimssDialog() {
        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
    }

    public void doComparePassword(final PasswordView view, final Context context) {
        if (view.getPassword().equals(lockSettings.lockQuestion)) {
            long timeNow = System.currentTimeMillis();
            LockPreferences aprefs = new LockPreferences(context);
            aprefs.put(R.string.key_lock_after_auth_time, timeNow);
            aprefs.apply();
            view.clearPassword();
            if (showingSetupUI) {
                showingSetupUI = false;
            }
            listener.onLoadApps();
        } else {// wrong password
            Handler handl = new Handler();
            handl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.enterpassword_wrong));
                    view.clearPassword();
                    listener.onUpdatePassword();
                    if (view != null) {
                        view.setButtonsEnabled();
                    }
                }
            }, 200);

        }
    }

    public void doComparePattern(PatternView view, Context context) {
        if (view.getPatternString().equals(lockSettings.safeEmail)) {
            long timeNow = System.currentTimeMillis();
            LockPreferences aprefs = new LockPreferences(context);
            aprefs.put(R.string.key_lock_after_auth_time, timeNow);
            aprefs.apply();
            listener.onLoadApps();
        } else { // wrong pattern
            if (lockSettings.autoLock) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.enterpattern_wrong));
                view.clearPattern();
                view.setEnabled(true);
            } else {
                view.setDisplayMode(PatternView.DisplayMode.Wrong);
                view.clearPattern(600);
            }
        }
    }

    public boolean doConfirmPassword(final PasswordView view, final Context context) {
        String pw1 = view.getPassword();
        String pw2 = pw1;
        // Prompt to re-enter the password
        if (!pw2.equals(pendingPassword)) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.enterpassword_mismatch));
            view.clearPassword();
            listener.onMatchFailure();
            view.setButtonsEnabled();
            return false;
        } else {
            LockPreferences aprefs = new LockPreferences(context);
            aprefs.put(R.string.key_lock_question_answer, pw1);
            aprefs.putString(R.string.key_what_type, R.string.lock_type_password);
            aprefs.apply();
            aprefs.put(R.string.key_lock_after_auth_time, System.currentTimeMillis());
            aprefs.apply();
            if (showingSetupUI) {
                showingSetupUI = false;
            }
            ToastUtils.showToast(context, context.getResources().getString(R.string.enterpassword_already_change));
            return true;
        }
    }

    public boolean doConfirmPattern(final PatternView view, final Context context) {
        String pattern = view.getPatternString();
        // Prompt to re-enter the pattern
        if (!pattern.equals(pendingPattern)) {
            view.setDisplayMode(PatternView.DisplayMode.Wrong);
            view.clearPattern(600);
            listener.onMatchFailure();
            return false;
        } else {
            LockPreferences aprefs = new LockPreferences(context);
            aprefs.put(R.string.key_lock_pattern_auth, pattern);
            aprefs.putString(R.string.key_what_type, R.string.lock_type_pattern);
            aprefs.put(R.string.key_lock_timeout, String.valueOf(lockSettings.timeoutSeconds));
            aprefs.apply();
            aprefs.put(R.string.key_lock_after_auth_time, System.currentTimeMillis());
            aprefs.apply();
            return true;
        }
    }

    public void loadsubview(int reqCode) {
        lockSettings = new LockConfig(activity);
        switch (lockSettings.lockType) {
            case 1:
                if (lockSettings.lockQuestion != null) {
                    listener.onShowPasswdView();
                } else {
                    listener.onLoadApps();
                }
                break;
            case 2:
                if (reqCode == -1 && lockSettings.safeEmail == null) {
                    listener.onLoadApps();
                } else {
                    listener.onShowPatternView();
                }
                break;
            default:
                break;
        }
    }

    public void showEmailSettingDialog(final AppLockInfo info) {
        try {
            if (null != emailDialog) {
                emailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        View view = activity.getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                });
                emailDialog.setListener(new EmailVerifyDialog.EmailListener() {
                    @Override
                    public void OkBtn(final String pwd) {
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("lock_safe_email", pwd).commit();
                        listener.onEmailSetting(info);
                        emailDialog.closeInput();
                        Handler handl = new Handler();
                        handl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                emailDialog.dismiss();
                                emailDialog.initEdit();
                            }
                        }, 600);

                    }

                    @Override
                    public void CancelBtn() {
                    }
                });
                emailDialog.show();
                ViewUtils.openKeyBoard(emailDialog.getEd_enter_email(), "open");
            }
        } catch (Exception e) {
        }
    }

    public void showLockSettingDialog(final Context context) {
        try {
            final LockPreferences locklPrefs = new LockPreferences(context);
            boolean isShowDrawPath = locklPrefs.getDrawPathBoo();
            boolean delayLockStatus = locklPrefs.getDefaultDelayLockStatus();
            boolean errorProtect = locklPrefs.getBoolean("password_retry_limit", true);
            boolean alert = locklPrefs.getBoolean("applock_waring", false);
            boolean screenLock = locklPrefs.getBoolean(R.string.key_lock_after_screen_off, R.bool.lock_after_screen_off_default);

            settingsDialog = new LockOptionsDialog(context, isShowDrawPath, delayLockStatus, screenLock, errorProtect, alert);

            settingsDialog.setListener(new LockOptionsDialog.LockOptionsListener() {
                @Override
                public void changeEmail() {
                    showEmailSettingDialog(null);
                }

                @Override
                public void changepassword() {
                    LockConfig settings = new LockConfig(context);
                    int defi = 0;
                    if (settings.lockType == 1) {
                        if (settings.lockQuestion == null || settings.lockQuestion.length() == 4) {
                            defi = 0;
                        } else {
                            defi = 1;
                        }
                    } else {
                        defi = 2;
                    }
                    ChoiceDialog dialog = new ChoiceDialog(context, new String[]{
                            context.getResources().getString(R.string.setting_lock_password_four),
                            context.getResources().getString(R.string.setting_lock_password_six),
                            context.getResources().getString(2131231180)},
                            null,
                            defi,
                            context.getResources().getString(R.string.lock_set_passwd_type));
                    dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
                        @Override
                        public void changePW(int which) {
                            listener.changePW(which);
                        }
                    });

                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }

                @Override
                public void isShowPath(boolean isShow) {
                    if (isShow) {
                        locklPrefs.setDrawPathBoo(R.bool.lock_draw_path_default);
                    } else {
                        locklPrefs.setDrawPathBoo(R.bool.key_not_draw_path);
                    }
                    locklPrefs.apply();
                }


                @Override
                public void minutesAddLock(boolean isMinutes) {
                    if (isMinutes) {
                        locklPrefs.putBoolean(R.string.key_lock_default_8, R.bool.lock_default_8_default);
                    } else {
                        locklPrefs.putBoolean(R.string.key_lock_default_8, R.bool.not_lock_default_8);
                    }
                    locklPrefs.apply();
                }

                @Override
                public void passwordRetryLimit(boolean isFalse) {
                    locklPrefs.putBoolean("password_retry_limit", isFalse);
                    locklPrefs.apply();
                }

                @Override
                public void passwordWrongAlert(boolean show) {
                    locklPrefs.putBoolean("applock_waring", show);
                    locklPrefs.apply();
                }

                @Override
                public void screenOffAddLock(boolean isMinutes) {
                    if (isMinutes) {
                        locklPrefs.putBoolean(R.string.key_lock_after_screen_off, R.bool.lock_after_screen_off_default);
                    } else {
                        locklPrefs.putBoolean(R.string.key_lock_after_screen_off, R.bool.not_lock_after_screen_off);
                    }
                    locklPrefs.apply();
                }
            });
            if (!activity.isFinishing()) {
                settingsDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SettingListener {
        void changePW(int which);

        void onEmailSetting(AppLockInfo info);

        void onShowPasswdView();

        void onShowPatternView();

        void onMatchFailure();

        void onUpdatePassword();

        void onLoadApps();

        void openSystemsting();
    }

    public void showRepeatPermissionDialog() {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(activity);
        mConfirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void clickOk() {
                listener.openSystemsting();
            }

            @Override
            public void clickCancel() {
            }
        });
        mConfirmDialog.setCanceledOnTouchOutside(false);
        mConfirmDialog.show();
    }
}
