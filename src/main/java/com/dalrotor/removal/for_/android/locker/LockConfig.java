/*
 * Reads the app-lock settings once, in the constructor, from LockPreferences into fields that are
 * mostly final, and implements Serializable. Animation names become string resource ids through
 * resolveAnimTitle, and numeric settings are parsed from stored strings with resource defaults.
 * The static hasLockEmail separately checks the global preferences for a stored safety email.
 */
package com.dalrotor.removal.for_.android.locker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.ads.conversiontracking.R;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;

import java.io.Serializable;

/**
 * 应用锁的配置
 */
public class LockConfig implements Serializable {

    /**
     * 锁类型
     */
    public int lockType;

    /**
     * 锁的标题
     */
    public final String lockTitle;

    /**
     * 锁的描述
     */
    public final String lockDescription;

    /**
     * 锁的动画名称
     */
    public final String animationName;

    /**
     * 锁入场动画标题
     */
    public final int enterTitleRes;

    /**
     * 锁入场动画延迟
     */
    public final int enterDelay;

    /**
     * 锁离场动画标题
     */
    public final int exitTitleRes;

    /**
     * 锁离场动画延迟
     */
    public final int exitDelay;

    /**
     * 保密问题
     */
    public final String lockQuestion;

    /**
     * 安全邮箱
     */
    public final String safeEmail;

    /**
     * 是否开启震动
     */
    public final boolean vibrateEnabled;

    /**
     * 是否显示提示
     */
    public boolean showTip;

    /**
     * Pattern drawn without its path (the "draw path" option off).
     */
    public final boolean stealthMode;

    /**
     * 是否开启自动上锁
     */
    public final boolean autoLock;

    /**
     * 自动上锁超时时间
     */
    public int timeoutSeconds;

    /**
     * Boxed Boolean that the constructor always sets to false.
     */
    public final Boolean lockedByDefault;


    /**
     * 当前锁是否启用
     */
    public boolean enabled = true;

    /**
     * Always true when the constructor runs, so the preference branch is taken; the other branch
     * reads resource defaults and ignores stored values.
     */
    private boolean useDefaults = true;

    public LockConfig(Context context) {
        LockPreferences preferences = new LockPreferences(context);

        // Read first, before the other settings.
        lockType=preferences.getCurrentLockTypeInt();

            lockTitle = preferences.getString(R.string.applock_title);

            // 是否默认锁定
            lockedByDefault = false;

            // 锁的描述
            lockDescription = preferences.getString(R.string.applock_desc);

            if (useDefaults) {
                // The slide-left tag resource is passed as the fallback when no animation name is
                // stored.
                animationName = preferences.getString(R.string.applock_anim_name,
                        R.string.tag_anim_slide_left);

                // true selects the entering title resource for the stored or default enter
                // animation name.
                enterTitleRes = resolveAnimTitle(context,
                        preferences.getString(R.string.applock_enter_anim,
                                R.string.applock_enter_anim_default_value), true);

                // Parses the stored delay, passing the default-value resource as the fallback.
                enterDelay = preferences.parseInt(R.string.applock_enter_anim_delay,
                        R.string.lock_enter_delay_default_value);

                exitTitleRes = resolveAnimTitle(context,
                        preferences.getString(R.string.applock_exit_anim,
                                R.string.applock_exit_anim_default_value), false);

                exitDelay = preferences.parseInt(R.string.applock_exit_anim_delay,
                        R.string.lock_exit_delay_default_value);

            } else {
                animationName = context.getString(R.string.tag_anim_slide_left);

                enterTitleRes = resolveAnimTitle(context, context.getString(R.string.applock_enter_anim_default_value), true);

                enterDelay = Integer.parseInt(context.getString(R.string.lock_enter_delay_default_value));

                exitTitleRes = resolveAnimTitle(context, context.getString(R.string.applock_exit_anim_default_value), false);

                exitDelay = Integer.parseInt(context.getString(R.string.lock_exit_delay_default_value));

            }

            // 保密问题
            lockQuestion = preferences.getString(R.string.key_lock_question_answer);
            vibrateEnabled = preferences.getBoolean(R.string.applock_vibrate,
                    R.bool.applock_vibrate_default_value);

            safeEmail = preferences.getString(R.string.key_lock_pattern_auth);
            // Inverts the stored draw-path setting: true when the path is not drawn.
            stealthMode = !preferences.getDrawPathBoo();
            showTip = preferences.getBoolean(R.string.applock_tip,
                    R.bool.applock_tip_default_value);

            autoLock = preferences.getBoolean(R.string.applock_auto_lock,
                    R.bool.applock_auto_lock_default_value);

            // Parsed from a stored string with the default-delay resource as the fallback.
            timeoutSeconds = preferences.parseInt(R.string.key_lock_timeout,
                    R.string.applock_lock_delay_default_value);

    }


    /**
     * Maps an animation name to a title resource id; inside picks the entering title and false the
     * exiting one. Slide-left and slide-right match literal names, while zoom-in matches the tag
     * resource's text. Null or any other name returns 0, e.g. ("anim_slide_right", false) returns
     * auth_client_needs_installation_title.
     */
    private static int resolveAnimTitle(Context context, String animName,
                                        boolean inside) {
        if (animName != null) {
            if (animName.equals("anim_slide_left")) {
                return inside ? R.string.common_signin_button_text_long
                        : R.string.auth_client_needs_enabling_title;
            } else if (animName.equals("anim_slide_right")) {
                return inside ? R.string.auth_client_using_bad_version_title
                        : R.string.auth_client_needs_installation_title;
            } else if (animName.equals(context
                    .getString(R.string.tag_anim_zoom_in))) {
                return inside ? R.string.common_google_play_services_install_button
                        : R.string.common_google_play_services_enable_title;
            }
        }

        return 0;
    }


    /**
     * Returns true when applicationEx is null or reading the preferences throws; otherwise true
     * only when lock_safe_email is present and non-empty, so a missing key gives false.
     */
    public static boolean hasLockEmail(ApplicationEx applicationEx) {
        boolean flag = true;
        if (applicationEx != null) {
            try {
                SharedPreferences pref = applicationEx.getGlobalSettingPreference();
                if (pref.contains("lock_safe_email")
                        && !TextUtils.isEmpty(pref.getString("lock_safe_email", ""))) {
                    return flag;
                }
                flag = false;
            } catch (Exception e) {
            }
        }
        return flag;
    }
}
