package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.card.AdvancedFragment;
import com.dalrotor.removal.for_.android.card.DeviceInfoFragment;
import com.dalrotor.removal.for_.android.card.MainFragment;
import com.dalrotor.removal.for_.android.card.TouchViewFragment;
import com.dalrotor.removal.for_.android.model.event.EmptyModelP;
import com.dalrotor.removal.for_.android.model.event.HomeAnimationEndEvent;
import com.dalrotor.removal.for_.android.model.event.IndexHolder;
import com.dalrotor.removal.for_.android.model.event.ShowCardEvent;
import com.dalrotor.removal.for_.android.model.listener.FlurrySender;
import com.dalrotor.removal.for_.android.view.dialog.UpdateDialog;
import com.fentedex.sdk.update.UpdateManager;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The home screen: a side drawer and a pager of three pages, home (MainFragment), tools
 * (AdvancedFragment) and device information (DeviceInfoFragment).
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private View[] tabs;
    private View advancedDot;
    private final List<TouchViewFragment> fragments = new ArrayList<TouchViewFragment>();
    private MainFragment mainFragment;
    private DeviceInfoFragment deviceInfoFragment;
    private FlurrySender sendFlurryListener;
    private boolean animator = true;
    private boolean isNeedSend = true;
    private int currentDevicePage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the theme and language chosen in the settings, as PagerActivity takes them
        ThemeUtils.setTitleColor(this);
        ThemeUtils.setThemStyle(this);
        LanguageUtil.initLanguage(this);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        mainFragment = new MainFragment();
        deviceInfoFragment = new DeviceInfoFragment();
        Bundle args = new Bundle();
        args.putInt("deviceInfoTab", getIntent().getIntExtra("deviceInfoTab", 0));
        deviceInfoFragment.setArguments(args);
        fragments.add(mainFragment);
        fragments.add(new AdvancedFragment());
        fragments.add(deviceInfoFragment);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        advancedDot = findViewById(R.id.tab_advanced_dot);
        tabs = new View[] {findViewById(R.id.tab_home), findViewById(R.id.tab_advanced), findViewById(R.id.tab_device)};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        bindDrawerItem(R.id.drawer_settings, MainSettingActivity.class);
        bindDrawerItem(R.id.drawer_language, LanguageSettingActivity.class);
        bindDrawerItem(R.id.drawer_about, AboutUsActivity.class);

        // A launch from the desktop plays the home animation, and its end brings the promo card.
        ApplicationEx.notifyAnimationEnd = getIntent().getBooleanExtra("fromDesktop", false);
        readExtras(getIntent());
        // offers a newer version when the update address names one
        new UpdateManager(this, new UpdateDialog(this)).checkUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
    }

    private void readExtras(Intent intent) {
        animator = intent.getBooleanExtra("animator", true);
        int page = intent.getIntExtra("mainpageTab", 0);
        if (intent.getIntExtra("todevice", 0) == 1) {
            page = 2;
        }
        if (page == 2) {
            setViewPagerCurrentItem(2, intent.getIntExtra("deviceInfoTab", 0));
        } else {
            viewPager.setCurrentItem(page);
            selectTab(page);
        }
        if (intent.getBooleanExtra("isNeedPage", false) && page == 0) {
            EventBus.getDefault().post(new ShowCardEvent());
        }
    }

    private void bindDrawerItem(int id, final Class<?> target) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(MainActivity.this, target));
            }
        });
    }

    public void onEventMainThread(HomeAnimationEndEvent event) {
        ApplicationEx.notifyAnimationEnd = false;
        mainFragment.pageSecond();
    }

    public int getIndex() {
        return viewPager.getCurrentItem();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public boolean isAnimator() {
        return animator;
    }

    public void setViewPagerCurrentItem(int page, int deviceTab) {
        setCurrentDevicePage(deviceTab);
        viewPager.setCurrentItem(page);
        selectTab(page);
        if (page == 2) {
            deviceInfoFragment.changeViewPager(deviceTab);
            EventBus.getDefault().post(new IndexHolder(deviceTab));
        }
    }

    public void setIsNeedSend(boolean isNeedSend) {
        this.isNeedSend = isNeedSend;
    }

    public void setSendFlurryListener(FlurrySender listener) {
        this.sendFlurryListener = listener;
    }

    public DeviceInfoFragment getDeviceInfoFragment() {
        return deviceInfoFragment;
    }

    public int getCurrentDevicePage() {
        return currentDevicePage;
    }

    public void setCurrentDevicePage(int page) {
        this.currentDevicePage = page;
    }

    public void hideAdvancedDot() {
        advancedDot.setVisibility(View.GONE);
    }

    private void selectTab(int page) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) {
                fragments.get(i).addTouchViews();
            } else {
                fragments.get(i).removeTouchViews();
            }
        }
        selectTab(position);
        if (position == 0) {
            mainFragment.loadAnimatorBar();
        } else if (position == 2) {
            // the overview adds the camera rows it could not read before the device page showed
            EventBus.getDefault().post(new EmptyModelP());
            if (isNeedSend && sendFlurryListener != null) {
                sendFlurryListener.sendFlurry();
            }
            isNeedSend = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
