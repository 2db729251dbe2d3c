/*
 * Plays a per-app "boost" animation over a list of apps passed in the launching intent, then opens
 * a result screen. onCreate wires the views, reads the list, and starts a background thread that
 * asks ActivityManager to kill each listed package. It then shows the first app and starts a
 * two-second progress animation. Each time the animation ends it posts message 0 to
 * AnimationHandler, which pops the next app and restarts the animation. When the list is empty,
 * message 1 saves the shown apps as clear records and launches CleanResultActivity. boostItems is
 * read by the grid adapter, showNextItem and the handler, all on the main thread, while the kill
 * thread works on its own copy.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.manager.ClearListManager;
import com.dalrotor.removal.for_.android.model.bean.ClearRecord;
import com.dalrotor.removal.for_.android.view.MyGridView;
import com.dalrotor.removal.for_.android.view.PowerBoostProgressBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PowerBoostAnimationActivity extends SystemDialogWatchActivity {
    private ImageView iconView;
    private TextView titleText;
    private ImageView actionIcon;
    private MyGridView appGrid;
    private PowerBoostProgressBar progressBar;
    private AnimationHandler animationHandler;
    private ActivityManager activityManager;

    /**
     * Apps not yet shown; entries leave from the front as each is shown, and the grid adapter
     * reads this list directly, so the grid lists only the apps still waiting.
     */
    private List<PowerBoostActivity.BoostAppInfo> boostItems;

    /**
     * Size of the list when loaded; handler case 1 subtracts what is left to count the apps shown,
     * e.g. 5 loaded and 3 left when close is tapped gives 2.
     */
    private int totalCount;
    /**
     * One record per shown app with the time it was shown, saved in a single call in handler case
     * 1.
     */
    private List<ClearRecord> cleanRecords;
    /**
     * Cleared by the close button so that a message 0 posted by a running animation no longer
     * advances to the next app.
     */
    private boolean animating;

    /**
     * Taken from the "isNeedBoost" extra; it selects the subtitle and is forwarded to the result
     * screen.
     */
    private boolean needBoost;

    public final int normalMode = 0;
    public final int boostMode = 1;

    private void loadBoostItems() {
        Bundle extras = getIntent().getExtras();
        // A missing "data" list becomes an empty one, giving totalCount 0; the first animation end
        // then goes straight to the result screen with a result of 0.
        boostItems = (List<PowerBoostActivity.BoostAppInfo>) extras.getSerializable("data");
        if (boostItems == null) {
            boostItems = new ArrayList<PowerBoostActivity.BoostAppInfo>();
        }
        totalCount = boostItems.size();

        // Set only after boostItems is non-null, because the adapter's getCount reads its size.
        appGrid.setAdapter(gridAdapter);
        FontIconDrawable uncheckDrawable = FontIconDrawable.inflate(this, R.xml.ic_uncheck_white);
        actionIcon.setImageDrawable(uncheckDrawable);
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        titleText = (TextView) findViewById(R.id.title);
        actionIcon = (ImageView) findViewById(R.id.action_icon);
        appGrid = (MyGridView) findViewById(R.id.app_grid);
        progressBar = (PowerBoostProgressBar) findViewById(R.id.progressBar);

        TextView subTitleTextView = (TextView) findViewById(R.id.dialog_open_subtitle);
        ImageView closeView = (ImageView) findViewById(R.id.close_dialog);
        needBoost = getIntent().getBooleanExtra("isNeedBoost", false);
        if (needBoost) {
            subTitleTextView.setText(getString(R.string.temperature_appboost_title));
        } else {
            subTitleTextView.setText(getString(R.string.memory_appboost_title));
        }

        closeView.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_close));

        // Starts true; only the close button sets it back to false.
        animating = true;
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animating = false;

                // Skips the remaining apps and goes straight to the result screen, reporting only
                // the apps shown so far.
                animationHandler.sendEmptyMessage(1);
            }
        });

        // Created in onCreate, so it runs on the main thread's looper, where all list and view
        // changes happen.
        animationHandler = new AnimationHandler(this);
        cleanRecords = new ArrayList<>();
    }

    /**
     * Moves the head of boostItems into the header views, records it as cleared and removes it
     * from the list. It does nothing on an empty list, and any exception is swallowed.
     */
    private void showNextItem() {
        try {
            iconView.setVisibility(View.VISIBLE);
            if (boostItems.size() > 0) {
                // Uses the icon carried in the item when present; otherwise loads the package icon
                // at 36dp, with a default drawable as fallback.
                if (boostItems.get(0).icon == null) {
                    ImageLoader.getInstance().loadAppIcon(boostItems.get(0).packageName, ViewUtils.dpToPx(this, 36), R.drawable.ic_apk_default, iconView);
                } else {
                    iconView.setImageDrawable(boostItems.get(0).icon);
                }
                ClearRecord clearRecord = new ClearRecord();
                clearRecord.setClearTime(System.currentTimeMillis());
                clearRecord.setPkgName(boostItems.get(0).packageName);
                cleanRecords.add(clearRecord);
                // Resets the bar so the next animation fills it from zero.
                progressBar.setProgress(0.0F);
                titleText.setText(boostItems.get(0).label);
                // Removed only after every field of the item has been read.
                boostItems.remove(0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs the loop in two steps: message 0 advances to the next app, and message 1 saves the
     * records and opens the result screen. Messages that arrive once the activity is finishing, or
     * after it is gone, are ignored.
     */
    private class AnimationHandler extends Handler {
        SoftReference<PowerBoostAnimationActivity> activityRef;

        AnimationHandler(PowerBoostAnimationActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing() || msg == null) {
                return;
            }

            switch (msg.what) {

                case 0:
                    if (!animating) {
                        break;
                    }
                    if (boostItems.size() > 0) {
                        showNextItem();
                        startProgressAnimation();
                        // Refreshes the grid after showNextItem removed the head, so the shown app
                        // drops out of it.
                        gridAdapter.notifyDataSetChanged();
                    } else {
                        // Posts the finish step instead of running it inline, so it goes through
                        // the same finishing guard.
                        sendEmptyMessage(1);
                    }
                    break;

                case 1:
                    ClearListManager.setMemoClearNotShowList(PowerBoostAnimationActivity.this, cleanRecords);
                    Intent intent = new Intent();
                    intent.setClass(PowerBoostAnimationActivity.this, CleanResultActivity.class);
                    intent.putExtra("result_mode", 1);
                    // E.g. 4 loaded and all shown gives 4 - 0 = 4.
                    intent.putExtra("boostResult", Long.valueOf(totalCount - boostItems.size()));
                    intent.putExtra("isAutostart", true);
                    intent.putExtra("isNeedBoost", PowerBoostAnimationActivity.this.needBoost);
                    intent.putExtra("fromToolBar", 1);
                    PowerBoostAnimationActivity.this.startActivity(intent);
                    PowerBoostAnimationActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Animates the bar from 0 to 100 over 2000 ms after a 100 ms delay, so each app is on screen
     * for about 2.1 s. Its end posts message 0, which closes the loop with AnimationHandler.
     */
    private void startProgressAnimation() {
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 100);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                progressBar.setProgress(progress);
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationHandler.sendEmptyMessage(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        progressAnimator.setStartDelay(100);
        progressAnimator.setDuration(2000);
        progressAnimator.start();
    }

    /**
     * Copies the list before showNextItem removes its head, so every loaded package is killed, not
     * only the ones still waiting. The thread iterates its own copy, so removals on the main
     * thread cannot affect it.
     */
    private void killBackgroundApps() {
        final List<PowerBoostActivity.BoostAppInfo> snapshot = new ArrayList<PowerBoostActivity.BoostAppInfo>();
        snapshot.addAll(boostItems);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (PowerBoostActivity.BoostAppInfo appInfo : snapshot) {
                    activityManager.killBackgroundProcesses(appInfo.packageName);
                }
            }
        }).start();
    }

    /**
     * Caches a grid cell's child views so recycled cells skip findViewById.
     */
    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
    }

    /**
     * Backed directly by boostItems, so each notifyDataSetChanged reflects the apps that remain.
     */
    private BaseAdapter gridAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return boostItems.size();
        }

        @Override
        public Object getItem(int position) {
            return boostItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_boost_app, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);

                // The icon carries its cell's checkbox as a tag, so clickListener can forward icon
                // taps to it.
                viewHolder.iconView.setTag(viewHolder.checkBox);
                viewHolder.iconView.setOnClickListener(clickListener);

                convertView.setTag(viewHolder);
            }

            // A recycled cell: the holder comes from the tag set when the cell was created.
            if (viewHolder == null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PowerBoostActivity.BoostAppInfo boostAppInfo = boostItems.get(position);
            String packageName = boostAppInfo.packageName;

            // Always loads through ImageLoader by package name; the grid never uses the item's own
            // icon.
            ImageLoader.getInstance().loadAppIcon(packageName, ViewUtils.dpToPx(PowerBoostAnimationActivity.this, 36), R.drawable.ic_apk_default, viewHolder.iconView);

            viewHolder.nameView.setText(boostAppInfo.label);
            // The checkbox state is bound, but on the next line the checkbox's parent is hidden
            // for every cell.
            viewHolder.checkBox.setChecked(boostAppInfo.selected);
            ((View) viewHolder.checkBox.getParent()).setVisibility(View.GONE);
            return convertView;
        }

        // Forwards a tap on an icon to the checkbox stored in its tag; any exception, such as a
        // tag of another type, is swallowed.
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CheckBox checkBox = (CheckBox) v.getTag();
                    if (checkBox != null)
                        checkBox.performClick();
                } catch (Exception e) {

                }
            }
        };
    };

    /**
     * Back is ignored, so the close button or the end of the list are the only ways out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_boost_animation);

        // initViews must run first, since loadBoostItems uses appGrid and actionIcon.
        initViews();
        loadBoostItems();
        // Must follow loadBoostItems, which loads boostItems, and precede showNextItem,
        // which removes the first entry.
        killBackgroundApps();
        showNextItem();
        startProgressAnimation();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so that no result screen is launched after the activity is
        // destroyed.
        animationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
