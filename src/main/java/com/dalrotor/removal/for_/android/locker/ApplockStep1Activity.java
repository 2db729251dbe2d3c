/*
 * First step of the app-lock setup guide: it loads the lockable apps on a background thread,
 * animates a lock icon, and lets the user tick the apps to lock. LockHandler is the hub. Message 2
 * records view positions after layout. Message 0 carries the loaded list: it hides the loading
 * view, starts the animation and fills the list. Message 1 replays the animation, which re-posts
 * itself at its end, so it loops while the activity lives. Ticks keep each entry's checked flag
 * and selectedPackages in step. The enable button saves that set to ApplicationEx and opens
 * AppLockSettingActivity. hideStep runs from several lifecycle points and tolerates repeated
 * calls.
 */
package com.dalrotor.removal.for_.android.locker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.AnimatorUtil;
import com.fentedex.util.AppUtils;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;
import com.dalrotor.removal.for_.android.locker.lockcontrol.AppLockLoader;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.locker.view.LockAnimationView;
import com.dalrotor.removal.for_.android.locker.view.adapter.AppListAdapter;

import com.androidquery.AQuery;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplockStep1Activity extends SystemDialogWatchActivity implements AppLockLoader.LoadCallback {
    /**
     * The anim*, icon* and start* fields hold on-screen positions and sizes written by LockHandler
     * message 2 and read by playUnlockAnimation; they stay 0 until that message has run.
     */
    private int animWidth;
    private int animHeight;
    private int iconX;
    private int iconY;
    /**
     * Set once message 2 has captured positions and cleared in onDestroy; the end of each
     * animation run only schedules a replay while it is true.
     */
    private boolean measured;
    private int startX;
    private int startY;
    private int startWidth;
    private int startHeight;
    private int animX;
    private int animY;
    private int iconWidth;
    private int iconHeight;
    /**
     * Taken from the launching intent's fromWarning extra, defaulting to 0; nonzero makes back
     * navigation go to MainActivity, and the value is forwarded to AppLockSettingActivity.
     */
    private int fromWarning = 0;
    /**
     * Written by a TaskRunner task started in startLoading and read in onActivityResult; false
     * until that task has finished.
     */
    private boolean oomScoreOk=false;

    private WindowManager windowManager;
    private ViewGroup overlayView;
    /**
     * True exactly when selectedPackages is non-empty; the enable button's click does nothing
     * while it is false.
     */
    private boolean hasSelection;
    private LockAnimationView lockAnimationView;
    private ImageView lockIcon;
    private View animatedView;
    private View readyView;
    private View loadingView;
    /**
     * Created in initViews on the main thread, so its messages are handled on the main looper.
     */
    LockHandler handler;
    private ImageView startIcon;

    ListView listView;
    AppListAdapter adapter;
    AQuery query;

    private List<AppLockInfo> appList;
    /**
     * Package names of the checked entries; it is created in showAppList together with appList, so
     * it is null until the list has arrived.
     */
    private Set<String> selectedPackages;
    /**
     * Registered in startLoading for system-dialog-close broadcasts and unregistered in onDestroy.
     */
    private HomeKeyReceiver homeKeyReceiver9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalrotor.removal.for_.android.R.layout.activity_applock_step1);
        // initViews must run before startLoading, which posts a delayed message to the handler
        // that initViews creates.
        initViews();
        startLoading();

        Intent intent = getIntent();
        // A notification click is reported only when the launch carries from_notification set to
        // true.
        if (intent.getBooleanExtra("from_notification", false)) {
            NotifyUtil.postClickNotify(this, 10);
        }

        EventLogger2.openAppLockGuid(ApplicationEx.appContext);
    }


    /**
     * Binds the views, creates LockHandler and wires the back button; the card header added to the
     * list takes row 0, which shifts item click positions by one.
     */
    private void initViews() {
        handler = new LockHandler(this);
        query = new AQuery(this);
        query.id(R.id.back_btn).image(FontIconDrawable.inflate(this, R.xml.ic_icon_back)).clicked(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        query.id(R.id.btn_enable).backgroundColor(ThemeUtils.getThemColor());
        listView = (ListView) findViewById(R.id.app_listview);
        View view = View.inflate(this, R.layout.cardview_layout, null);
        listView.addHeaderView(view);
        lockAnimationView = (LockAnimationView) findViewById(R.id.anim_view);
        startIcon = (ImageView) findViewById(R.id.icon_view);
        lockIcon = (ImageView) findViewById(R.id.icon);
        animatedView = findViewById(R.id.anim_panel);
        readyView = findViewById(R.id.ready_panel);
        loadingView = findViewById(R.id.loading_view);
        lockAnimationView.setDuration(1000);
    }

    /**
     * The label count always comes from selectedPackages.size(); checkNums only picks the style,
     * e.g. 0 gives a grey button ending "(0)", while 3 gives theme-coloured "(3)".
     */
    private void updateButtons(int checkNums) {
        query.id(R.id.applocked_num).text(String.format(getResources().getString(R.string.type_to_add_privacy), selectedPackages.size()));
        if (checkNums == 0) {
            query.id(R.id.btn_enable).text(getResources().getString(R.string.clean_finished_enable) + "(0)").backgroundColor(getResources().getColor(R.color.background_4)).textColor(getResources().getColor(R.color.textcolor_title));
        } else {
            query.id(R.id.btn_enable).text(getResources().getString(R.string.clean_finished_enable) + "(" + selectedPackages.size() + ")").backgroundColor(ThemeUtils.getThemColor()).textColor(getResources().getColor(R.color.background_4));
        }
    }

    /**
     * Runs on the main thread from message 0; it builds a new adapter over the same list object
     * that toggleApp later mutates.
     */
    private void showAppList(List<AppLockInfo> appList) {
        this.appList = appList;
        adapter = new AppListAdapter(this.appList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去列表头部
                toggleApp(position - 1);
            }
        });

        // The selection is rebuilt from the entries' checked flags, so the set and the flags start in
        // step.
        selectedPackages = new HashSet<>();

        for (AppLockInfo info : ApplockStep1Activity.this.appList) {
            if (info.checked) {
                selectedPackages.add(info.packageName);
            }
        }
        updateButtons(selectedPackages.size());

        // The all-in-one button appears only once the list is shown.
        query.id(R.id.singleon_btn).visibility(View.VISIBLE);

        // An empty starting selection repeats the grey styling and leaves the enable button
        // inactive until toggleApp selects an app.
        if (selectedPackages.size() > 0) {
            hasSelection = true;
        } else {
            query.id(R.id.btn_enable).textColor(getResources().getColor(R.color.textcolor_title)).backgroundColor(getResources().getColor(R.color.background_4));
            hasSelection = false;
        }
        query.id(R.id.btn_enable).visibility(View.VISIBLE).clickable(true);
        query.id(R.id.btn_enable).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelection) {
                    // Both branches save the selection and open AppLockSettingActivity; they
                    // differ only in fromGuid, which is 1 when usage-stats access is still
                    // blocking or overlay drawing is not allowed, and 0 otherwise.
                    if (AppLockUtil.UsagetatsPermissionIsBlocking(ApplockStep1Activity.this) || !AppLockUtil.canDrawOverlays(ApplockStep1Activity.this)) {
                        saveSelection();
                        Intent intent = new Intent(ApplockStep1Activity.this, AppLockSettingActivity.class);
                        intent.putExtra("fromGuid", 1);
                        intent.putExtra("fromWarning", fromWarning);
                        startActivity(intent);
                    } else {
                        saveSelection();
                        Intent intent = new Intent(ApplockStep1Activity.this, AppLockSettingActivity.class);
                        intent.putExtra("fromGuid", 0);
                        intent.putExtra("fromWarning", fromWarning);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void startLoading() {
        Intent intent = getIntent();
        if(intent!=null)
            fromWarning = intent.getIntExtra("fromWarning", 0);
        // Records in the global preferences that the guide has been opened; apply writes
        // asynchronously.
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("alreadyAppLock", true).apply();
        try {
            // Home and recents presses close system dialogs, and the receiver uses that broadcast
            // to remove the overlay; registration errors are ignored.
            homeKeyReceiver9 = new HomeKeyReceiver();
            final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver9, filter);
        } catch (Exception e) {
        }

        // Clears any selection saved by an earlier run, so only saveSelection in this run sets it
        // again.
        if (ApplicationEx.getInstance().getApplockedList() != null)
            ApplicationEx.getInstance().setApplockedList(null);

        final AppLockLoader loader = new AppLockLoader(this);

        // The loader reports through onLoadFinish, which only posts a message, so views are
        // touched on the main thread whichever thread calls back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loader.getApplockAppList(ApplockStep1Activity.this);
            }
        }).start();

        // The OOM-score check runs off the main thread; its result only matters in
        // onActivityResult on API levels below 24.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                oomScoreOk = AppUtils.isReadOomScore(ApplicationEx.getInstance().getApplicationContext());
            }
        });


        // The 200 ms delay gives the first layout pass time to finish, so positions and sizes read
        // in message 2 are measured values rather than zeros.
        handler.sendEmptyMessageDelayed(2, 200);

    }




    @Override
    public void onLoadFinish(List<AppLockInfo> appList) {
        // what 0 selects the list-loaded case in LockHandler; the list rides in obj and is cast
        // back there.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = appList;
        handler.sendMessage(message);
    }

    /**
     * Static and holding only a weak reference, so delayed messages do not keep a destroyed
     * activity alive; messages are dropped once the activity is gone or finishing.
     */
    static class LockHandler extends Handler {
        private WeakReference<ApplockStep1Activity> activityRef;

        private LockHandler(ApplockStep1Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ApplockStep1Activity mainActivity = activityRef.get();
            if (mainActivity == null || mainActivity.isFinishing())
                return;
            // Any exception inside a case is swallowed, leaving the screen as it was.
            try {
                switch (msg.what) {
                    case 2:
                        // 记录动画所需的各视图位置和尺寸
                        int[] startViewLocation = new int[2];
                        mainActivity.startIcon.getLocationOnScreen(startViewLocation);
                        mainActivity.startX = startViewLocation[0];
                        mainActivity.startY = startViewLocation[1];
                        mainActivity.startWidth = mainActivity.startIcon.getWidth();
                        mainActivity.startHeight = mainActivity.startIcon.getHeight();

                        int[] iconLocation = new int[2];
                        mainActivity.lockIcon.getLocationOnScreen(iconLocation);
                        mainActivity.iconX = iconLocation[0];
                        mainActivity.iconY = iconLocation[1];
                        mainActivity.iconWidth = mainActivity.lockIcon.getWidth();
                        mainActivity.iconHeight = mainActivity.lockIcon.getHeight();

                        int[] animViewLocation = new int[2];
                        mainActivity.lockAnimationView.getLocationOnScreen(animViewLocation);
                        mainActivity.animX = animViewLocation[0];
                        mainActivity.animY = animViewLocation[1];
                        mainActivity.animWidth = mainActivity.lockAnimationView.getWidth();
                        mainActivity.animHeight = mainActivity.lockAnimationView.getHeight();

                        mainActivity.measured = true;
                        break;
                    // Posted one second after each animation ends while measured is true, so the
                    // animation repeats until onDestroy clears the queue.
                    case 1:
                        mainActivity.playUnlockAnimation();
                        break;
                    // If loading finishes within 200 ms this runs before message 2, and the first
                    // animation pass computes its offsets from zero positions.
                    case 0:
                        mainActivity.loadingView.setVisibility(View.GONE);
                        mainActivity.playUnlockAnimation();
                        mainActivity.showAppList((List<AppLockInfo>) msg.obj);
                        break;
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * position is an index into appList, already corrected for the header. Negative positions and
     * an empty list are ignored. The checked flag is flipped and mirrored into selectedPackages so both
     * stay in step, and hasSelection is true exactly when the set is non-empty.
     */
    private void toggleApp(int position) {
        if (appList != null && appList.size() > 0 && position >= 0) {
            if (!appList.get(position).checked) {
                selectedPackages.add(appList.get(position).packageName);
            } else {
                selectedPackages.remove(appList.get(position).packageName);
            }
            appList.get(position).checked = !appList.get(position).checked;
            if (selectedPackages.size() == 0) {
                hasSelection = false;
            } else {
                hasSelection = true;
            }
            updateButtons(selectedPackages.size());
            // The adapter wraps this same list, so redrawing shows the flipped flag.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Chains animations through end listeners, each step starting from the previous step's end
     * value so the icon never jumps: move, pulse, reveal the panel, three moves across the lock
     * view, and a return to translation 0. The last step swaps the panels back and may schedule
     * message 1.
     */
    private void playUnlockAnimation() {

        readyView.setVisibility(View.GONE);

        // Offset from the lock icon to the start icon, e.g. iconX 300, startX 100, startWidth 60,
        // iconWidth 90 gives 300-100-30+30 = 200, so the icon slides 200 px left.
        final int dx = iconX - startX - (startWidth / 2) + (iconWidth / 3);
        final int dy = iconY - startY - (startHeight / 2) + (iconHeight / 5);

        ObjectAnimator.ofFloat(lockIcon, "translationX", 0, -dx).setDuration(500).start();
        // X and Y move together for 500 ms; only the Y animator's end continues the chain.
        ObjectAnimator moveAnim2 = ObjectAnimator.ofFloat(lockIcon, "translationY", 0, -dy);
        moveAnim2.setDuration(500).start();


        moveAnim2.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // Pulses the icon to 80% size and back over 500 ms.
                ObjectAnimator.ofFloat(lockIcon, "scaleX", 1, 0.8f, 0.8f, 1).setDuration(500).start();

                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(lockIcon, "scaleY", 1, 0.8f, 0.8f, 1);
                scaleYAnim.setDuration(500).start();

                scaleYAnim.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Grows animatedView from nothing to full size, pivoting on its
                        // bottom-right corner.
                        ScaleAnimation animation1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                        animation1.setDuration(500);
                        animation1.setAnimationListener(new AnimatorUtil.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Icon offset to a point on the lock view, e.g. iconX 300, animX
                                // 50, iconWidth 90, animWidth 240 gives 300-50+30-40 = 240.
                                int targetX = iconX - animX + iconWidth / 3 - animWidth / 6;
                                int targetY = iconY - animY;
                                ObjectAnimator moveAnim = ObjectAnimator.ofFloat(lockIcon, "translationX", -dx, -targetX).setDuration(500);
                                moveAnim.start();
                                ObjectAnimator moveAnim2 = ObjectAnimator.ofFloat(lockIcon, "translationY", -dy, -targetY).setDuration(500);
                                moveAnim2.addListener(new AnimatorEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Lowers the icon to two thirds of the lock view's height;
                                        // the division is done first, so animHeight 100 gives 33*2
                                        // = 66, not 66.7.
                                        int targetY2 = iconY - (animY + animHeight / 3 * 2);
                                        // The lock view's own animation starts as the icon begins
                                        // its drop.
                                        lockAnimationView.start();
                                        ObjectAnimator moveAnim2 = ObjectAnimator.ofFloat(lockIcon, "translationY", -targetY, -targetY2).setDuration(500);
                                        moveAnim2.addListener(new AnimatorEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Offset to the horizontal centre of the lock view.
                                                int currentX = iconX - (animX + animWidth / 2);
                                                ObjectAnimator moveAnim3 = ObjectAnimator.ofFloat(lockIcon, "translationX", -targetX, -currentX).setDuration(500);
                                                moveAnim3.addListener(new AnimatorEndListener() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        // Both axes return to 0, putting the icon back at
                                                        // its laid-out position.
                                                        ObjectAnimator.ofFloat(lockIcon, "translationX", -currentX, 0).setDuration(500).start();
                                                        ObjectAnimator moveAnim4 = ObjectAnimator.ofFloat(lockIcon, "translationY", -targetY2, 0).setDuration(500);
                                                        moveAnim4.addListener(new AnimatorEndListener() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                // The ready panel returns and the animation panel
                                                                // hides, ready for a replay.
                                                                readyView.setVisibility(View.VISIBLE);
                                                                animatedView.setVisibility(View.INVISIBLE);
                                                                if (measured)
                                                                    handler.sendEmptyMessageDelayed(1, 1000);
                                                            }
                                                        });
                                                        moveAnim4.start();
                                                    }
                                                });
                                                moveAnim3.start();
                                            }
                                        });
                                        moveAnim2.start();
                                    }
                                });
                                moveAnim2.start();
                            }
                        });
                        // The lock view is reset before its panel is revealed, so each replay
                        // starts from its initial state.
                        lockAnimationView.initialData();
                        animatedView.startAnimation(animation1);
                        animatedView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }


    /**
     * Passes the current set to ApplicationEx; startLoading clears it at the next guide run.
     */
    private void saveSelection() {
        ApplicationEx.getInstance().setApplockedList(selectedPackages);
    }

    /**
     * Removes the overlay only when both the window manager and the view are set; any exception,
     * such as removing a view that is not attached, is swallowed, so repeated calls are harmless.
     */
    public void hideStep() {
        try {
            if (windowManager != null && overlayView != null)
                windowManager.removeView(overlayView);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            // Continues with fromGuid 1 either below API 24 when the OOM-score check passed, or on
            // any version once usage-stats access no longer blocks.
            if ((Build.VERSION.SDK_INT < 24 && oomScoreOk) || !AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                hideStep();
                saveSelection();
                Intent intent = new Intent(ApplockStep1Activity.this, AppLockSettingActivity.class);
                intent.putExtra("fromGuid", 1);
                intent.putExtra("fromWarning", fromWarning);
                startActivity(intent);
            }

        }
    }

    /**
     * Reacts only to a reason extra of homekey or recentapps; a null reason or any other value is
     * ignored.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                hideStep();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from a warning, back goes to MainActivity with CLEAR_TOP and finishes this
        // screen; otherwise it uses the default back handling. hideStep runs in both cases.
        if(fromWarning!=0){
            Intent intent = new Intent(ApplockStep1Activity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
        hideStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The step header reads step 1 of 3 while usage-stats access is still needed, and 1 of 2
        // otherwise.
        if (AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
            query.id(R.id.topDesc).text(String.format(getResources().getString(R.string.step_with), 1, 3));
        } else {
            query.id(R.id.topDesc).text(String.format(getResources().getString(R.string.step_with), 1, 2));
        }

        hideStep();

        // Checked on every resume, so returning here after app lock has been turned on closes the
        // guide.
        if (AppLockUtil.isApplockOpen()) {
            finish();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideStep();
        // Cleared so a pending animation end will not schedule another replay.
        measured = false;

        if (homeKeyReceiver9 != null)
            unregisterReceiver(homeKeyReceiver9);
        // Drops pending messages 1 and 2 so they cannot run after destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
