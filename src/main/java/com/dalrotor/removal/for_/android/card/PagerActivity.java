/*
 * Hosts a swipeable set of TouchViewFragment pages whose fragment list and titles come from
 * subclasses. onCreate applies theme and language, sets the pager layout and registers with
 * EventBus. It then runs initData before initViews, because the adapter needs the fragment list,
 * and finally registers a home-key receiver. Each page change moves the touch views from the old
 * fragment to the new one, updates the indicator and stores the page in a static field shared by
 * all instances. BooleanFlag events toggle a loading view, and browser intents this activity
 * starts are reported through NotifyUtil.
 */
package com.dalrotor.removal.for_.android.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.google.ads.conversiontracking.R;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.TimerUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.event.BooleanFlag;
import com.dalrotor.removal.for_.android.view.ApkManagerViewPager;
import com.dalrotor.removal.for_.android.view.DeviceInfoIndicator;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

public abstract class PagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, DeviceInfoIndicator.ViewPagerListener {
    /**
     * Static, so it outlives each activity instance. initViews opens the pager on this page, and
     * onPageSelected updates it only for positions inside the fragment list.
     */
    protected static int lastSelectedPage = 0;

    protected int pageIndex = -1;
    protected int currentPage = 0;
    private int pageWidth;
    private List<String> titles;
    private List<TouchViewFragment> fragments;
    private FragmentPagerAdapter adapter;
    private ApkManagerViewPager pager;
    private DeviceInfoIndicator indicator;
    private View loadingView;
    /**
     * Receives the old currentPage in onPageSelected before currentPage moves, and stays -1 until
     * the first page change.
     */
    public int previousPage = -1;
    private List<View> touchViews;
    /**
     * Created and registered in onCreate. onDestroy unregisters it only when it is non-null.
     */
    private HomeKeyReceiver homeKeyReceiver = null;

    protected abstract List<String> getPagerViewTitles();

    protected abstract List<TouchViewFragment> getPagerViewFragmentList();

    /**
     * Must run before initViews, which hands the fragments list to the adapter. The screen width
     * is split evenly among the titles, with one part used when titles is null or empty. For
     * example, a 1080-pixel screen with 3 titles gives a pageWidth of 360, and with no titles it
     * gives 1080.
     */
    protected void initData() {
        fragments = getPagerViewFragmentList();
        titles = getPagerViewTitles();
        int size = 1;
        if (titles != null && !titles.isEmpty()) {
            size = titles.size();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        pageWidth = dm.widthPixels / size;
    }


    protected abstract void initHeaderView();

    /**
     * Relies on initData having set fragments. It keeps up to three offscreen pages on each side
     * alive and makes this activity both the indicator's click listener and the page-change
     * listener. It then jumps to lastSelectedPage.
     */
    private void initViews() {
        initHeaderView();
        pager = ((ApkManagerViewPager) findViewById(com.dalrotor.removal.for_.android.R.id.pager));
        pager.setOffscreenPageLimit(3);
        indicator = ((DeviceInfoIndicator) findViewById(com.dalrotor.removal.for_.android.R.id.indicator));
        indicator.setOnClickTextListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        adapter = new PageFragmentAdapter(fragmentManager, fragments);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        ((ImageView) findViewById(com.dalrotor.removal.for_.android.R.id.imageview_clean)).setImageDrawable(FontIconDrawable.inflate(this, 2131034139));
        ((ImageView) findViewById(com.dalrotor.removal.for_.android.R.id.imageview_antivirus)).setImageDrawable(FontIconDrawable.inflate(this, 2131034128));
        loadingView = findViewById(com.dalrotor.removal.for_.android.R.id.loading_view);

        pager.setCurrentItem(lastSelectedPage);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Passes the fractional scroll position to the indicator so it follows the swipe as it
     * happens.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.setIndext(position, positionOffset);
    }

    /**
     * Hands touch handling from the page being left to the newly selected one. For example, moving
     * from page 0 to page 2 calls removeTouchViews on fragment 0 and addTouchViews on fragment 2,
     * then sets previousPage to 0 and currentPage to 2.
     */
    public void onPageSelected(int position) {
        if (position < fragments.size()) {
            lastSelectedPage = position;
        }

        previousPage = currentPage;
        if (fragments != null && fragments.size() > currentPage) {
            fragments.get(currentPage).removeTouchViews();
        }
        if (fragments != null && fragments.size() > position) {
            fragments.get(position).addTouchViews();
        }
        currentPage = position;

        // Turns swiping back on and re-applies lastSelectedPage, which for an in-range position is
        // the page just selected.
        pager.setScrollable(true);
        pager.setCurrentItem(lastSelectedPage);

        indicator.setTextColor(position);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The adapter holds this same list reference, so clearing it also leaves the adapter with
        // zero pages.
        if (fragments != null) {
            fragments.clear();
        }

        super.onDestroy();

        // Runs after super.onDestroy. The receiver exists only once registerHomeKeyReceiver has
        // run in onCreate.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBackPressed() {
        // If the superclass back handling throws, the activity is finished instead, so back still
        // leaves the screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setTitleColor(this);
        ThemeUtils.setThemStyle(this);
        LanguageUtil.initLanguage(this);
        setContentView(com.dalrotor.removal.for_.android.R.layout.activity_pager);
        // Any exception from SDK initialization is swallowed so the rest of onCreate still runs.
        try {
            FacebookSdk.sdkInitialize(this.getApplicationContext());
        } catch (Exception e) {
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: initData fills fragments and titles that initViews reads, and initViews
        // looks up the loading view that BooleanFlag events use.
        initData();
        initViews();
        registerHomeKeyReceiver();
    }

    /**
     * EventBus calls this on the main thread for each posted BooleanFlag. True shows the loading
     * view, and false hides it with GONE so it also gives up its layout space.
     */
    public void onEventMainThread(BooleanFlag flag) {
        if (flag.flag) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Serves the same list instance the activity holds, so changes made to that list are seen
     * here.
     */
    private class PageFragmentAdapter extends FragmentPagerAdapter {
        private List<TouchViewFragment> fragments;

        private PageFragmentAdapter(FragmentManager fm, List<TouchViewFragment> fs) {
            super(fm);
            fragments = fs;
        }

        public int getCount() {
            // A null list counts as zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        public Fragment getItem(int position) {
            if (fragments != null && position < fragments.size()) {
                return fragments.get(position);
            }
            return null;
        }
    }

    /**
     * Adds the view only when touchViews has been assigned; otherwise the view is ignored.
     */
    public void addTouchView(View view) {
        if (touchViews != null) {
            touchViews.add(view);
        }
    }

    @Override
    public void changeViewPager(int index) {
        pager.setCurrentItem(index);
    }

    @Override
    public void startActivity(Intent intent) {
        // The launch happens first, so the reporting below cannot stop or change it.
        super.startActivity(intent);

        // A null extras bundle throws inside this try, and the exception is only logged.
        try {
            // Browser intents that open a new tab: report the last "=" part of the data string
            Bundle bundle = intent.getExtras();
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && (key.contains("com.android.browser.application_id") || key.contains("create_new_tab"))) {
                    String dataString = intent.getDataString();
                    if (!TextUtils.isEmpty(dataString)) {
                        // For example, a data string of a?x=1&y=2 splits into a?x, 1&y and 2, so 2
                        // is reported.
                        String[] split = dataString.split("=");
                        if (split.length != 0) {
                            NotifyUtil.postBlockPackageName(split[split.length - 1], this, "fb");
                        }
                    }
                    // Stops after the first matching key, so each intent is reported at most once.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts the timer when the home key closes the system dialogs
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the reason extra carried by the close-system-dialogs broadcast.
            String action = intent.getStringExtra("reason");
            // Acts only when the "reason" extra is "homekey" and ApplicationEx.lockTime is
            // nonzero.
            if ("homekey".equals(action) && 0L != ApplicationEx.lockTime) {
                TimerUtils.startTimer();
            }
        }
    }

    /**
     * Listens for the broadcast sent when system dialogs close, which carries the reason that
     * HomeKeyReceiver checks.
     */
    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(homeKeyReceiver, homeFilter);
    }
}
