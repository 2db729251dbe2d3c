/*
 * Builds the home screen: a ViewPager whose first page is always a HomeFragment and whose optional
 * second page is a card fragment from CardManager, plus buttons that open the junk-clean,
 * memory-boost, power-boost, antivirus and app-lock screens. onCreateView must set rootView before
 * onActivityCreated wraps it in AQuery, wires the buttons and fills the pager. Cards are added in
 * onActivityCreated and onResume. They are removed through removeSecondPage when a card reports
 * its feature already used, or when it calls removeCard through MainPagerChangerListener. A Timer
 * posts to the handler to shake the lock icon while app lock is off, and onDestroy stops it.
 */
package com.dalrotor.removal.for_.android.card;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.androidquery.AQuery;
import com.google.ads.conversiontracking.R;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.DateUtils;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.antivirus.AntivirusActivity;
import com.dalrotor.removal.for_.android.locker.AppLockSettingActivity;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.CardManager;
import com.dalrotor.removal.for_.android.model.event.ShowCardEvent;
import com.dalrotor.removal.for_.android.model.listener.MainPagerChangerListener;
import com.dalrotor.removal.for_.android.view.TabDotText;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends TouchViewFragment implements MainPagerChangerListener {

    /**
     * The card added most recently; onResume reassigns it each time it fetches a new card and
     * checks it for whether its feature has already been used.
     */
    MainPagerFragment cardFragment;
    private Timer lockTimer;
    private TimerTask lockTask;
    private View rootView;
    private AQuery query;
    private ApplicationEx app;
    private CardManager manager;
    /**
     * The adapter holds this same list, so adding or removing entries and then calling
     * notifyDataSetChanged changes the pager. Index 0 is the HomeFragment and index 1 is the card,
     * if there is one.
     */
    private List<Fragment> pages;
    private TabDotText dotIndicator;
    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private HomeFragment infoFragment;
    /**
     * Set to true by updateRedDot when it makes the red dot visible.
     */
    private boolean showRedDot = false;
    /**
     * Time of the last accepted memory-boost tap, used on API 26 and up to ignore taps that come
     * within 2000 ms of it.
     */
    private long lastBoostClick = 0;
    private ImageView lockIcon;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. The lock TimerTask runs on a timer thread and sends what 0 here so that the shake
     * animation runs on that looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Timer messages can arrive after the activity has finished, so the shake is
                // skipped then. It is also skipped once app lock has been turned on.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (!AppLockUtil.isApplockOpen()) {
                        Animation shake = AnimationUtils.loadAnimation(ApplicationEx.getInstance(),
                                com.dalrotor.removal.for_.android.R.anim.shake);
                        if (lockIcon != null && shake != null) {
                            lockIcon.startAnimation(shake);
                        }
                    }
                }
                break;

            default:
                break;
            }

        }
    };

    public MainFragment() {
        pages = new ArrayList<Fragment>();
    }

    /**
     * Removes only index 1 and hides the dots, so with three or more pages the third moves up to
     * index 1. It does nothing with fewer than two pages or before onActivityCreated has set the
     * pager, adapter and indicator. Because getItemPosition returns POSITION_NONE for any page
     * other than the first, the pager drops the removed card on notifyDataSetChanged.
     */
    private void removeSecondPage() {
        if (pages != null && pages.size() > 1 && pagerAdapter != null && dotIndicator != null && pager != null ) {
            pages.remove(1);
            pagerAdapter.notifyDataSetChanged();
            dotIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to a new Handler on the calling thread. After time ms it replaces the pager's scroller
     * so that the slide to page 1 takes a fixed 600 ms with a slight overshoot, and then selects
     * page 1.
     */
    private void scrollToSecondPageDelayed(int time) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setScrollDuration(pager, 600);
                    pager.setCurrentItem(1);
                }
            }, time);
        } catch (Exception e) {

        }
    }

    /**
     * Scroller that ignores any duration the pager passes in and uses the value stored by
     * setDuration. That value is 0 until setDuration is called.
     */
    class FixedDurationScroller extends Scroller {

        private int duration;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * The duration argument is thrown away in favour of the stored value, which replaces the
         * duration ViewPager would compute from the scroll distance.
         */
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    // replaces the pager's private scroller through reflection to control the scroll duration
    private void setScrollDuration(ViewPager view, int duration) {
        Field sScrollerField;
        try {
            // mScroller is a private field of the support ViewPager. If the lookup or the write
            // fails, the stack trace is printed and the pager keeps its default scroller.
            sScrollerField = ViewPager.class.getDeclaredField("mScroller");
            sScrollerField.setAccessible(true);
            // A tension of 0.6 carries the page a little past its target before it settles.
            Interpolator sInterpolator = new OvershootInterpolator(0.6f);
            FixedDurationScroller mScroller = new FixedDurationScroller(view.getContext(), sInterpolator);
            sScrollerField.set(view, mScroller);
            mScroller.setDuration(duration);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        rootView.findViewById(R.id.ll_main_first_junk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onJunkFiles(v);
            }
        });

        rootView.findViewById(R.id.ll_main_third_junk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJunkFiles(v);
            }
        });
        rootView.findViewById(R.id.ll_main_first_mem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 26 and up, a tap within 2 s of the last accepted one is dropped. For
                // example, taps at t, t+1500 and t+2100 ms open TaskActivity at t and at t+2100
                // only.
                if(Build.VERSION.SDK_INT >= 26){
                    //2s
                    if(System.currentTimeMillis() - lastBoostClick > 2000){
                        lastBoostClick = System.currentTimeMillis();
                    }else{
                        return;
                    }
                }
                onMemBoost(v);
            }
        });
        rootView.findViewById(R.id.ll_main_first_power).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPowerBoost();
            }
        });
        rootView.findViewById(R.id.ll_main_first_antivirus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVirusScan();
            }
        });
        query.id(R.id.iv_main_first_junk).image(FontIconDrawable.inflate(getActivity(), R.xml.icon_rubbish));
        query.id(R.id.iv_main_third_junk).image(FontIconDrawable.inflate(getActivity(), R.xml.icon_rotation));
        FontIconDrawable memDrawable = FontIconDrawable.inflate(getActivity(), R.xml.icon_main_mem);
        memDrawable.setTextColor(getResources().getColor(R.color.title_bar_background));
        query.id(R.id.iv_main_first_mem).image(memDrawable);
        FontIconDrawable antivirusDrawable = FontIconDrawable.inflate(getActivity(), R.xml.icon_main_lock);
        antivirusDrawable.setTextColor(getResources().getColor(R.color.title_bar_background));
        query.id(R.id.iv_main_first_antivirus).image(antivirusDrawable);
        // The third junk button spins when no clean date is stored, or when the stored one is more
        // than 259200000 ms (72 hours) old. For example, a clean 80 hours ago gives 288000000,
        // which is above the limit, so it spins. The date is stored as a string of milliseconds,
        // hence the parse. maybeRotateMainButton applies its own further checks.
        if (!app.getGlobalSettingPreference().contains("last_junkclean_date")) {
            maybeRotateMainButton();
        } else {
            long lastJunkCleanDate = Long.parseLong(app.getGlobalSettingPreference()
                    .getString("last_junkclean_date", "0"));
            if (System.currentTimeMillis() - lastJunkCleanDate > 259200000L) {
                maybeRotateMainButton();
            }
        }
        initMenuButton();
    }

    private void initMenuButton() {
        final FontIconDrawable garbageDawable = FontIconDrawable.inflate(ApplicationEx.getInstance()
                .getApplicationContext(), R.xml.icon_menu);
        garbageDawable.setTextColor(getResources().getColor(R.color.menu_icon_color));
        query.id(R.id.top_func).image(garbageDawable);
        query.id(R.id.top_func_layout).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // If the host activity is not a MainActivity, the cast throws, the exception
                    // is swallowed and the tap does nothing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((MainActivity) getActivity()).openDrawer();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Sets the lock icon and its click handler. Then, if app lock is off and 24 hours have passed
     * since first_launch_time, it starts a timer that sends the shake message 3 s later and every
     * 7 s after that. A missing first_launch_time reads as 0 and so counts as long past. Any
     * earlier timer and task are cancelled first, so repeated calls leave one timer running. Any
     * exception abandons the rest of the setup silently.
     */
    private void initLockButton() {
        try {
            FontIconDrawable lockDawable = FontIconDrawable.inflate(ApplicationEx.getInstance()
                    .getApplicationContext(), R.xml.icon_lock);
            lockDawable.setTextColor(ThemeUtils.getThemColor());
            lockIcon = (ImageView) getView().findViewById(R.id.mainfunc);
            lockIcon.setImageDrawable(lockDawable);
            query.id(R.id.mainfunc_lay).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockIcon.clearAnimation();
                    ApplicationEx.clickFrom = 6;
                    // When app lock is already on, the tap opens its settings; otherwise it opens
                    // the first setup step.
                    if (AppLockUtil.isApplockOpen()) {
                        Intent intent = new Intent(getActivity(), AppLockSettingActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ApplockStep1Activity.class);
                        startActivity(intent);
                    }

                }
            });
            long firstLaunchTime = ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getLong("first_launch_time", 0);
            if (AppLockUtil.isApplockOpen() || System.currentTimeMillis() - firstLaunchTime < 24 * 60 * 60 * 1000) {
                return;
            }
            if (lockTimer != null) {
                lockTimer.cancel();
                lockTimer = null;
            }
            if (lockTask != null) {
                lockTask.cancel();
                lockTask = null;
            }
            lockTask = new TimerTask() {

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            };
            lockTimer = new Timer();
            lockTimer.schedule(lockTask, 3000, 7000);

        } catch (Exception e) {

        }
    }

    private void maybeRotateMainButton() {
        SharedPreferences preference = ApplicationEx.getInstance().getGlobalSettingPreference();
        long lastRotation = preference.getLong("rotation_main_button", 0);
        long launchTime = preference.getLong("launch_number", 0);
        // Spins only when launch_number is above 2 and the last spin was not today, where 0 means
        // never; for example, a third launch with yesterday's timestamp passes. The new timestamp
        // is committed before the 1800 ms delay, so a second call on the same day does nothing
        // even if the view is gone by the time the delay ends.
        if (launchTime > 2 && (lastRotation == 0 || !DateUtils.isToday(lastRotation))) {
            app.getGlobalSettingPreference().edit().putLong("rotation_main_button", System.currentTimeMillis()).commit();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getView() != null && getView().findViewById(R.id.ll_main_third_junk) != null) {
                            // The spin is skipped when ChargingUtil's ROM check returns true and
                            // the API level is 24 or higher.
                            if (!ChargingUtil.checkIsHuaweiRom() || Build.VERSION.SDK_INT < 24) {
                                getView().findViewById(R.id.ll_main_third_junk).animate().rotationY(360).setDuration(1700).start();
                            }
                        }
                    }

                }

            }, 1800);
        }
    }

    private void openVirusScan() {
        Intent virusScanner = new Intent(getContext(), AntivirusActivity.class);
        virusScanner.putExtra("from", 6);
        startActivity(virusScanner);
        EventLogger2.logEvent("首页点击杀毒文字入口");
    }

    /**
     * Shows the dot only when first_launch_time is set and more than 2 days (172800000 ms) old and
     * isShowRedDotforLion is false. For example, a first launch 3 days ago with the flag unset
     * shows it, while an unset launch time of 0 hides it.
     */
    private void updateRedDot() {
        boolean isShowRedDot = app.getGlobalSettingPreference().getBoolean("isShowRedDotforLion",
                false);
        long firstLaunchTime = app.getGlobalSettingPreference().getLong("first_launch_time", 0);
        if (System.currentTimeMillis() - app.getGlobalSettingPreference().getLong("first_launch_time", 0) > 2 * 24
                * 60 * 60 * 1000 && firstLaunchTime != 0 && !isShowRedDot) {
            query.id(R.id.reddot).visibility(View.VISIBLE);
            showRedDot = true;
        } else {
            query.id(R.id.reddot).visibility(View.GONE);
        }
    }

    @Override
    public void addTouchViews() {

    }

    /**
     * Any failure, including a host that is not a MainActivity, counts as not being on the first
     * tab.
     */
    private boolean isOnFirstTab() {
        try {
            int index = ((MainActivity) getActivity()).getIndex();
            if (index == 0) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The three bars load in order. An exception from any of them, such as infoFragment not yet
     * existing before onActivityCreated, skips the remaining bars silently.
     */
    public void loadAnimatorBar() {
        try {
            infoFragment.loadStorageBar();
            infoFragment.loadRamBar();
            infoFragment.loadBatteryTemperatureBar();
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs rootView from onCreateView; the AQuery lookups in initViews, initMenuButton and
        // updateRedDot all go through it.
        query = new AQuery(rootView);
        app = (ApplicationEx) getActivity().getApplication();
        manager = CardManager.getInstance(getContext());
        // The check stops a repeated onActivityCreated from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();

        pager = (ViewPager) getView().findViewById(R.id.pager);
        dotIndicator = (TabDotText) getView().findViewById(R.id.dotIndicator);
        // The adapter keeps a reference to pages rather than a snapshot, so creating it before the
        // list is cleared and refilled still shows the new pages.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), pages);
        pages.clear();
        infoFragment = new HomeFragment();
        pages.add(infoFragment);

        // A card is shown only from the fourth launch on. It becomes page 1, the dots appear on
        // page 0, and the pager slides to the card 1.5 s later.
        cardFragment = (MainPagerFragment) manager.getFragment();
        if (cardFragment != null && ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0) >= 4) {
            cardFragment.setMainPagerChangerListener(this);
            pages.add(cardFragment);
            dotIndicator.setDotLength(2);
            dotIndicator.setNumber(0);
            dotIndicator.setVisibility(View.VISIBLE);
            scrollToSecondPageDelayed(1500);
        }

        // Asks the parents not to intercept at first, but the listener below allows interception
        // again on every touch. Returning false keeps the pager's own swipe handling.
        pager.requestDisallowInterceptTouchEvent(true);
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pager.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator matched to the selected page, whether the user swipes or
                // the code scrolls.
                dotIndicator.setNumber(position);
            }
        });
        // The adapter is set after pages is filled, so the first layout already contains the card.
        pager.setAdapter(pagerAdapter);
        initLockButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }

    /**
     * Stops the shake timer and clears queued messages so that no shake reaches the handler after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        if (lockTask != null) {
            lockTask.cancel();
            lockTask = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters with the view, since onEventMainThread scrolls the pager that belongs to
        // that view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ShowCardEvent; it slides to page 1
     * after 500 ms.
     */
    public void onEventMainThread(ShowCardEvent unused) {
        scrollToSecondPageNow();
    }

    private void scrollToSecondPageNow() {
        scrollToSecondPageDelayed(500);
    }

    /**
     * Chooses the log event from the id of the tapped view; an id other than the two junk buttons
     * logs nothing. Either way it opens JunkClearActivity.
     */
    public void onJunkFiles(View view) {
        if (view.getId() == R.id.ll_main_first_junk) {
            EventLogger2.logEvent("JunkFiles1");
        } else if (view.getId() == R.id.ll_main_third_junk) {
            EventLogger2.logEvent("JunkFiles3");
        }
        Intent intent = new Intent(getContext(), JunkClearActivity.class);
        startActivity(intent);
    }

    @Override
    public void removeTouchViews() {

    }

    public void onMemBoost(View view) {
        EventLogger2.logEvent("MemBoost1");
        Intent boostIntent = new Intent(getContext(), TaskActivity.class);
        startActivity(boostIntent);
    }

    public void onPowerBoost() {
        PowerBoostActivity.start(getActivity(), null);
        EventLogger2.logEvent("PowerBoost");

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOnFirstTab()) {
            EventLogger2.logEvent("首页展示", "MainPage");
        }
        // remove the card once its feature has already been used
        if (cardFragment != null && cardFragment.determineMainPagerCardFunctionOpen()) {
            removeSecondPage();
        }
        // Also checks whatever fragment is at index 1 now, which can differ from cardFragment once
        // earlier resumes have reassigned it.
        if (pages != null && pages.size() >= 2 && pages.get(1) instanceof MainPagerFragment
                && ((MainPagerFragment) pages.get(1)).determineMainPagerCardFunctionOpen()) {
            removeSecondPage();
        }

        if (app.getGlobalSettingPreference().getBoolean("isShowJunkCleanDot", false)) {
            String theme = app.getGlobalSettingPreference().getString("theme", "0");
            // A theme value of 3 selects the primary red dot background; any other numeric value
            // selects the plain red one.
            if (Integer.parseInt(theme) == 3) {
                getView().findViewById(R.id.junk_clean_dot).setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.bg_dot_primary_red));
            } else {
                getView().findViewById(R.id.junk_clean_dot).setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.bg_dot_red));
            }
            getView().findViewById(R.id.junk_clean_dot).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.junk_clean_dot).setVisibility(View.GONE);
        }
        EventLogger2.sendAPPLanguage();
        try {
            updateRedDot();
        } catch (Exception e) {

        }

        // The removal checks above run before this, so a card whose feature was used is taken out
        // before a guide card is added. From the fourth launch on, the guide card is appended, the
        // dots reset to page 0 and the pager slides to it after 1 s.
        cardFragment = (MainPagerFragment) manager.getGuideAdvanceFragment();
        if (cardFragment != null&& ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0) >= 4) {
            cardFragment.setMainPagerChangerListener(MainFragment.this);
            pages.add(cardFragment);
            pagerAdapter.notifyDataSetChanged();
            dotIndicator.setDotLength(2);
            dotIndicator.setNumber(0);
            dotIndicator.setVisibility(View.VISIBLE);
            scrollToSecondPageDelayed(1000);
        }

        // When CardManager reports that power boost should be judged again, its card from
        // getFragment(1) is appended and CardManager.resetJudge clears that state before the pager
        // slides to the card.
        if (manager.isNeedToJudgeAgainPowerBoost()) {
            cardFragment = (MainPagerFragment) manager.getFragment(1);
            cardFragment.setMainPagerChangerListener(MainFragment.this);
            pages.add(cardFragment);
            pagerAdapter.notifyDataSetChanged();
            CardManager.resetJudge();
            dotIndicator.setDotLength(2);
            dotIndicator.setNumber(0);
            dotIndicator.setVisibility(View.VISIBLE);
            scrollToSecondPageDelayed(1000);
        }

        // Once app lock is on, the shake stops and its timer is cancelled here; initLockButton
        // will not restart it while the lock stays on.
        if (AppLockUtil.isApplockOpen()) {
            lockIcon.clearAnimation();
            if (lockTimer != null) {
                lockTimer.cancel();
                lockTimer = null;
            }
            if (lockTask != null) {
                lockTask.cancel();
                lockTask = null;
            }
        }
    }

    @Override
    public void removeCard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSecondPage();
            }
        }, 500);
    }

    /**
     * Slides to the card after 500 ms, and only when the pager exists and holds at least two
     * pages.
     */
    public void pageSecond() {
        if (pager != null && pages != null && pages.size() > 1 ) {
            scrollToSecondPageDelayed(500);
        }
    }

    /**
     * FragmentPagerAdapter over the shared pages list; getCount and getItem read that list on
     * every call.
     */
    class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private List<Fragment> fragments;
        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
             super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // only the first page keeps its position; every other page is recreated on change
        @Override
        public int getItemPosition(Object object) {
            // The object is the fragment that getItem returned, so a match with index 0 identifies
            // the HomeFragment.
            if (fragments != null && fragments.size() > 0 && object.equals(fragments.get(0))) {
            	return PagerAdapter.POSITION_UNCHANGED;
            }
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (fragments != null && fragments.size() == 0)
                return PagerAdapter.POSITION_NONE;
            if (position == 0) {
                return PagerAdapter.POSITION_UNCHANGED;
            } else {
                return PagerAdapter.POSITION_NONE;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
