/*
 * Opens GetPermissionBackActivity and starts a thread that polls every 50 ms while the static flag
 * GetPermissionBackActivity.homePressed is true. When usage-stats access stops blocking, the
 * thread clears the flag, reopens GetPermissionBackActivity, posts StopLockFlag(false) and
 * finishes this activity. The loop also ends if other code clears the shared flag. onResume
 * finishes the activity once the thread has started running.
 */
package com.dalrotor.removal.for_.android.locker;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.dalrotor.removal.for_.android.activity.GetPermissionBackActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.model.event.StopLockFlag;

import de.greenrobot.event.EventBus;

public class EmptyPermissionActivity extends SystemDialogWatchActivity {
    private Thread permissionThread;
    private boolean threadStarted=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Intent intent = new Intent(this, GetPermissionBackActivity.class);
            intent.putExtra(GetPermissionBackActivity.extraFromKey, "AppLockSettingActivity");
            intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
            startActivity(intent);
            // The guard only prevents a second thread within the same instance, since
            // permissionThread is an instance field.
            if(permissionThread==null||!permissionThread.isAlive()) {
                // The flag must be set before the thread starts, or its loop would end at once.
                GetPermissionBackActivity.homePressed = true;
                // 轮询权限状态，获得权限后返回
                permissionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        threadStarted=true;
                        while (GetPermissionBackActivity.homePressed) {
                            if (!AppLockUtil.UsagetatsPermissionIsBlocking(EmptyPermissionActivity.this)) {
                                GetPermissionBackActivity.homePressed = false;
                                Intent intent = new Intent(EmptyPermissionActivity.this, GetPermissionBackActivity.class);
                                intent.putExtra(GetPermissionBackActivity.extraFromKey, "AppLockSettingActivity");
                                intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
                                // NO_HISTORY and CLEAR_TOP reuse any existing
                                // GetPermissionBackActivity and keep the reopened one out of the
                                // back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                startActivity(intent);
                                EventBus.getDefault().post(new StopLockFlag(false));
                                if (!isFinishing())
                                    finish();
                            }
                            SystemClock.sleep(50);
                        }
                    }
                });
                permissionThread.start();
            }
            // Posted on every creation, whether or not a new thread was started.
            EventBus.getDefault().post(new PairHolder(3,4));
        }catch (Exception e){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // threadStarted is set on the polling thread, so at the first resume it may still be
            // false and the activity stays open.
            if(threadStarted)
                if (!isFinishing())
                    finish();
        }catch (Exception e){

        }
    }
}
