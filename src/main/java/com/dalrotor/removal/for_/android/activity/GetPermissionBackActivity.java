/*
 * Acts as a relay between a feature screen and the system permission settings. The int extra under
 * "open" picks the permission kind (1 usage access, 2 accessibility service, 3 notification
 * listener, 4 overlay), and the string extra under "from" names the calling screen. On its first
 * resume it checks that permission: if it is missing it opens the matching settings page,
 * otherwise it logs a grant event and finishes. When a page started for a result returns,
 * onActivityResult maps the request code back to the same event and finishes. While the activity
 * lives, a receiver for system-dialog closes resets the shared homePressed flag.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;

public class GetPermissionBackActivity extends SystemDialogWatchActivity {
    /**
     * Intent extra keys read in onCreate: "open" carries an int permission kind and "from" the
     * name of the calling screen, so callers must use these exact keys.
     */
    public static String      extraOpenKey    = "open";
    public static String      extraFromKey    = "from";
    /**
     * Shared across the process; this class only ever sets it to false, when the home key closes
     * system dialogs. It is volatile so a write from the receiver is seen by readers on other
     * threads.
     */
    public static volatile boolean homePressed     = false;
    public static String      homePressedTag  = "HomePressedReceiverFromTest";

    /**
     * Copied from the "open" extra; -1 when the extra is absent, which lands in the default branch
     * of onResume and finishes at once.
     */
    private int               openType        = -1;
    /**
     * onCreate overwrites this empty default with getStringExtra, which yields null when the
     * "from" extra is absent.
     */
    private String            fromSource      = "";
    /**
     * Set in onCreate and cleared on the first onResume, so the permission check and any settings
     * launch happen once per creation rather than on every return to the foreground, such as
     * coming back from a settings page.
     */
    private boolean           resumePending   = false;
    private HomeKeyReceiver   homeKeyReceiver3 = null;

    /**
     * The system puts a "reason" extra on ACTION_CLOSE_SYSTEM_DIALOGS; only the "homekey" reason
     * resets homePressed, and other reasons are ignored.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                homePressed = false;
            }
        }
    }

    /**
     * Runs when a settings screen started with startActivityForResult returns. resultCode and data
     * are not read; the event is chosen from the request code alone. Example: open=1 from
     * "NetSpeedActivity" without usage access starts settings with 2048, and on return, on API 21
     * or later, the "Net protection authorization" usage-stats event is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String currentPage = null;
        String currentPageEN = null;
        switch (requestCode) {
            case 1025:
                currentPage = "防通知打扰是否授权成功";
                currentPageEN ="QuietNotification authorization";
                EventLogger2.notifitionSettingFlurry(this,currentPage,currentPageEN);
                break;
            case 1026:
                currentPage = "充电消息通知是否授权成功";
                currentPageEN ="QuickChargingNotification authorization";
                EventLogger2.notifitionSettingFlurry(this,currentPage,currentPageEN);
                break;
            case 2048:
                // Usage-access events are logged only on API 21 and later, where
                // Settings.ACTION_USAGE_ACCESS_SETTINGS exists.
                if (Build.VERSION.SDK_INT >= 21) {
                    currentPage = "网速保护是否授权成功";
                    currentPageEN ="Net protection authorization";
                    EventLogger2.usageStatsFlurry(this,currentPage,currentPageEN);
                }
                break;
            // 1586 is told apart by fromSource rather than openType; a source not listed here
            // leaves currentPage null, so nothing is logged.
            case 1586:
                if (fromSource.equals("PowerBoostActivity")) {
                    currentPage = "PowerBoost是否授权成功";
                    currentPageEN ="PowerBoost authorization";

                } else if (fromSource.equals("GameBoostActivity")) {
                    currentPage = "GameBoost是否授权成功";
                    currentPageEN ="GameBoost authorization";

                } else if (fromSource.equals("SystemCacheActivity")) {
                    currentPage = "System Cache是否授权成功";
                    currentPageEN ="SystemCache authorization";

                } else if (fromSource.equals("AppLockSettingActivity")) {
                    currentPage = "AppLock(Pro)是否授权成功";
                    currentPageEN ="AppLock(Pro) authorization";
                }
                if (currentPage != null) {
                    EventLogger2.accessibilityFlurry(this,currentPage,currentPageEN);
                }
                break;

            case 1024:
                if (Build.VERSION.SDK_INT >= 21) {
                    currentPage = "频率排序是否授权成功";
                    currentPageEN ="Frequency ordering authorization";
                    EventLogger2.usageStatsFlurry(this,currentPage,currentPageEN);
                }
                break;
            case 1027:
                if (Build.VERSION.SDK_INT >= 21) {
                }
                break;
            // 2049 is shared by the usage-access and overlay flows from AppLockSettingActivity.
            // The overlay flow (openType 4) is logged as an overlay event, the other as usage-stats.
            case 2049:
                if (openType == 4) {
                    EventLogger2.notifitionSettingFlurry(this,"悬浮窗是否授权成功","AppLock authorization");
                } else if (Build.VERSION.SDK_INT >= 21) {
                    currentPage = "AppLock是否授权成功";
                    currentPageEN ="AppLock authorization";
                    EventLogger2.usageStatsFlurry(this,currentPage,currentPageEN);
                }
                break;
            default:
                break;
        }
        // finish runs after every request code, including unknown ones that fall to the default
        // branch.
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permission_back);

        // The extras are read once here; onResume works from these fields rather than re-reading
        // the intent.
        openType = getIntent().getIntExtra(extraOpenKey, -1);
        fromSource = getIntent().getStringExtra(extraFromKey);

        FrameLayout logoLayout = (FrameLayout) findViewById(R.id.page_logo_layout);
        // The logo area of the layout is hidden, leaving only the title and the return icon in the
        // header.
        logoLayout.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.text_page_title)).setText(R.string.check_result);

        ImageView btnReturn =(ImageView) findViewById(R.id.img_page_return);
        btnReturn.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_return));


        // Arms the one-shot check that onResume performs.
        resumePending = true;
        // Any failure to register is swallowed, and the activity carries on without the home-key
        // receiver.
        try{
            homeKeyReceiver3 = new HomeKeyReceiver();
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver3, iFilter);
        }catch (Exception e){

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver object was created, pairing with the registration in
        // onCreate.
        if (homeKeyReceiver3 != null) {
            unregisterReceiver(homeKeyReceiver3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, for example when a settings page closes, do nothing here; results come
        // back through onActivityResult instead.
        if(!resumePending) return;
        resumePending = false;
        try {
            // Each case handles a fixed set of sources. For any other source the case does nothing
            // and the activity stays on screen.
            switch (openType) {
                case 1:
                    if (fromSource.equals("UninstallFragment")) {
                        if (AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen off the back
                            // stack once the user leaves it. The request code tells
                            // onActivityResult which source asked: 1024 UninstallFragment, 2048
                            // NetSpeedActivity, 2049 AppLockSettingActivity, 1027
                            // ChargeMonitorSettingActivity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivityForResult(intent, 1024);
                        } else {
                            EventLogger2.usageStatsFlurry(this, "频率排序是否授权成功","Frequency ordering authorization");
                            finish();
                        }
                    } else if (fromSource.equals("NetSpeedActivity")) {
                        if (AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivityForResult(intent, 2048);
                        } else {
                            EventLogger2.usageStatsFlurry(this, "网速保护是否授权成功","Net protection authorization");
                            finish();
                        }
                    } else if (fromSource.equals("AppLockSettingActivity")) {
                        if (AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivityForResult(intent, 2049);
                        } else {
                            EventLogger2.usageStatsFlurry(this, "AppLock是否授权成功","AppLock authorization");
                            finish();
                        }
                    } else if (fromSource.equals("ChargeMonitorSettingActivity")) {
                        if (AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivityForResult(intent, 1027);
                        } else {
                            // With access already granted, this source finishes without logging
                            // anything.
                            finish();
                        }
                    }
                    break;
                case 2: {
                    // Accessibility state is read once and shared by all four sources below;
                    // showAccessibilitySettings is given this activity to open the settings
                    // screen.
                    boolean isEnableBoost = PowerAccessibilityService.isEnabled(getApplicationContext());
                    if (fromSource.equals("PowerBoostActivity")) {
                        if (!isEnableBoost) {
                            PowerAccessibilityService.showAccessibilitySettings(this);
                        } else {
                            EventLogger2.accessibilityFlurry(this, "PowerBoost是否授权成功","PowerBoost authorization");
                            finish();
                        }
                    } else if (fromSource.equals("GameBoostActivity")) {
                        if (!isEnableBoost) {
                            PowerAccessibilityService.showAccessibilitySettings(this);
                        } else {
                            EventLogger2.accessibilityFlurry(this, "GameBoost是否授权成功","GameBoost authorization");
                            finish();
                        }
                    }else if (fromSource.equals("SystemCacheActivity")) {
                        if (!isEnableBoost) {
                            PowerAccessibilityService.showAccessibilitySettings(this);
                        } else {
                            EventLogger2.accessibilityFlurry(this, "System Cache是否授权成功","SystemCache authorization");
                            finish();
                        }
                    } else if (fromSource.equals("AppLockSettingActivity")) {
                        if (!isEnableBoost) {
                            PowerAccessibilityService.showAccessibilitySettings(this);
                        } else {
                            EventLogger2.accessibilityFlurry(this, "AppLock(Pro)是否授权成功","AppLock(Pro) authorization");
                            finish();
                        }
                    }
                    break;
                }
                case 3:
                    // Notification-listener settings are opened through the raw action string;
                    // request codes 1025 and 1026 tell the two sources apart on return.
                    if (fromSource.equals("QuietNotificationsIntroActivity")) {
                        boolean notificationStatus = NotificationAccessChecker.isEnabled(getApplicationContext());
                        if (!notificationStatus) {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivityForResult(intent, 1025);
                        } else {
                            EventLogger2.notifitionSettingFlurry(this,"防通知打扰是否授权成功","QuietNotification authorization");
                            finish();
                        }
                    } else if (fromSource.equals("QuickChargingNotificationFragment")) {
                        boolean notificationStatus = NotificationAccessChecker.isEnabled(getApplicationContext());
                        if (!notificationStatus) {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivityForResult(intent, 1026);
                        } else {
                            EventLogger2.notifitionSettingFlurry(this,"充电消息通知是否授权成功","QuickChargingNotification authorization");
                            finish();
                        }
                    }
                    break;
                case 4:

                    // The package: URI makes the overlay settings page open for this app.
                    if (fromSource.equals("AppLockSettingActivity")) {
                        boolean appLockStatus = AppLockUtil.canDrawOverlays(getApplicationContext());

                        if (!appLockStatus) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            overridePendingTransition(0, 0);
                            startActivityForResult(intent, 2049);
                        } else {
                            EventLogger2.notifitionSettingFlurry(this,"悬浮窗是否授权成功","AppLock authorization");
                            finish();
                        }
                    }
                    break;
                default:
                    // A missing or unknown "open" value (default -1) has nothing to check, so the
                    // activity closes immediately.
                    finish();
                    break;
            }

            // This return is the normal exit. Anything thrown inside the switch, such as a failed
            // settings launch, is caught below and ignored without finishing.
            return;

        } catch (Exception ex) {

        }
    }
}
