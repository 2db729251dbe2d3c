/*
 * Shows device information as two swipeable pages, an overview and a status page, in a ViewPager
 * with an indicator strip and a dropdown menu button. onCreateView inflates the layout and
 * registers with EventBus. onActivityCreated then builds the views, fills the page list, attaches
 * the adapter and jumps to the tab named by the "deviceInfoTab" argument. Swipes, indicator clicks
 * and posted IndexHolder events all move the pager. On a page change the activity is told the
 * current page, and the page is logged and announced with an EmptyModelG or EmptyModelH post,
 * which needSendFlurry can suppress once for the status page.
 */
package com.dalrotor.removal.for_.android.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.model.listener.FlurrySender;
import com.dalrotor.removal.for_.android.model.event.EmptyModelG;
import com.dalrotor.removal.for_.android.model.event.EmptyModelH;
import com.dalrotor.removal.for_.android.model.event.IndexHolder;
import com.dalrotor.removal.for_.android.model.holder.AppItem;
import com.dalrotor.removal.for_.android.view.ApkManagerViewPager;
import com.dalrotor.removal.for_.android.view.DeviceInfoIndicator;
import com.dalrotor.removal.for_.android.view.PopupMenu;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoFragment extends TouchViewFragment implements FlurrySender, DeviceInfoIndicator.ViewPagerListener {
    private View rootView;
    private ApkManagerViewPager viewPager;
    private List<Fragment> fragments;
    private int currentTab;
    private AQuery viewQuery;
    private boolean firstLoad;
    private boolean needSendFlurry;
    private DeviceInfoIndicator indicator;
    private PopupMenu menuPopup;
    private View placeholderView = null;

    /**
     * Serves pages straight from the list it is given, so page count and order follow that list.
     */
    class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private List<Fragment> fragments;

        private TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments == null ? 0 : this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end yields null instead of throwing.
            if (this.fragments != null && position < this.fragments.size()) {
                return this.fragments.get(position);
            }
            return null;
        }
    }

    /**
     * The order of the adds fixes the page indices, 0 for overview and 1 for status, which
     * onPageSelected, sendFlurry and onEventMainThread rely on. It must run after initViews has
     * created the list.
     */
    private void initFragments(){
        Fragment fragment;
        fragment = new DeviceInfoOverviewFragment();
        fragments.add(fragment);
        // Only the overview page receives the "downloadImg" argument set to true.
        Bundle data=new Bundle();
        data.putBoolean("downloadImg",true);
        fragment.setArguments(data);

        fragment = new DeviceInfoFragment2();
        fragments.add(fragment);

        // firstLoad is cleared here and set to true again at the end of onActivityCreated.
        firstLoad = false;
        needSendFlurry = true;
    }

    /**
     * Skipped when the fragment is detached or the activity is finishing, so no call reaches a
     * dead MainActivity.
     */
    private void showDevicePage(int page) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MainActivity) getActivity()).setCurrentDevicePage(page);
        }
    }

    private void initViews() {
        viewQuery = new AQuery(getActivity());
        viewPager = (ApkManagerViewPager) rootView.findViewById(R.id.viewPager);
        indicator= (DeviceInfoIndicator) rootView.findViewById(R.id.page_indicator);
        indicator.setOnClickTextListener(this);

        // If there are no arguments, getArguments() returns null and the exception is swallowed,
        // so the tab stays 0.
        currentTab = 0;
        try {
            currentTab = getArguments().getInt("deviceInfoTab", 0);
        } catch (Exception e) {
        }
        // The activity learns the starting page before the pager is even built.
        showDevicePage(currentTab);
        fragments = new ArrayList<Fragment>();
        FontIconDrawable drawable = FontIconDrawable.inflate(getActivity(), R.xml.icon_message);
        drawable.setTextColor(ThemeUtils.getThemColor());
        viewQuery.id(R.id.iv_menu_icon).image(drawable);
        viewQuery.id(R.id.menu_popup).image(FontIconDrawable.inflate(getActivity(), R.xml.icon_journal_set));

        ((MainActivity) getActivity()).setSendFlurryListener(this);

        viewQuery.id(R.id.menu_popup).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowMenu(v);
            }
        });


        // The popup shows two entries, built from AppItem objects that carry only a name.
        List<AppItem> menuItems = new ArrayList<AppItem>();
        AppItem menuItem = new AppItem();
        menuItem.setName(getString(R.string.info_caption));
        menuItems.add(menuItem);

        menuItem = new AppItem();
        menuItem.setName(getString(R.string.dialog_trash_tip_info));
        menuItems.add(menuItem);
        menuPopup = new PopupMenu(getActivity(), menuItems);
    }

    @Override
    public void removeTouchViews() {

    }

    @Override
    public void addTouchViews() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initFragments();

        // The child manager is used because the pages are nested inside this fragment.
        FragmentManager fragmentManager =  getChildFragmentManager();
        viewPager.setAdapter(new TabPagerAdapter(fragmentManager, fragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the drag fraction so the indicator can follow a swipe partway between
                // pages.
                indicator.setIndext(position,positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (position < fragments.size()) {
                    currentTab = position;
                    showDevicePage(currentTab);

                    if (currentTab == 0) {  //概览
                        EventLogger2.logEvent("设备信息-概览页展示", "DeviceInfo - Overview");
                        EventBus.getDefault().post(new EmptyModelG());
                    } else if (currentTab == 1) {  //状态
                        // When the flag is false, one status-page log and post are skipped, and
                        // the flag is reset so the next selection logs normally.
                        if (needSendFlurry) {
                            EventLogger2.logEvent("设备信息-状态页展示", "DeviceInfo - Status");
                            EventBus.getDefault().post(new EmptyModelH());
                        } else {
                            needSendFlurry = true;
                        }
                    }

                    // The menu button is shown only on page 0.
                    viewQuery.id(R.id.menu_popup).visibility(position == 0 ? View.VISIBLE : View.GONE);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        indicator.setTextColor(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Jumps without animation. A tab value outside the two pages is ignored and the pager
        // stays on its default page.
        if (currentTab < fragments.size()) {
            viewPager.setCurrentItem(currentTab,false);
        }

        if (firstLoad) {
            if (currentTab == 0) {
                EventLogger2.logEvent("设备信息-概览页展示", "DeviceInfo - Overview");
            } else {
                EventLogger2.logEvent("设备信息-状态页展示", "DeviceInfo - Status");
            }
        } else {
            firstLoad = true;
        }
    }

    /**
     * Called when indicator text is clicked. The viewPager null check covers a click arriving
     * before onActivityCreated has built the pager.
     */
    @Override
    public void changeViewPager(final int position) {
        if (getActivity() != null && !getActivity().isFinishing() && viewPager!=null) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Valid only after onActivityCreated, because the pager is null until initViews runs.
     */
    public int getViewPagerItem(){
        return viewPager.getCurrentItem();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered for the view's lifetime, so onEventMainThread receives IndexHolder posts.
        // EventBus delivers that method on the main thread, where the pager may be touched.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_device_info, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events stop reaching the pager once its
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(IndexHolder indexHolder) {
        int position = indexHolder.index;
        // Only indices below 2 are applied, matching the two pages; for example, an index of 3 is
        // dropped.
        if(position<2) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onShowMenu(View v) {
        // The AQuery is rebuilt on each call before the popup is anchored under the menu button.
        viewQuery = new AQuery(getActivity());

        if (!getActivity().isFinishing()) {
            menuPopup.showAsDropDown(viewQuery.id(R.id.menu_popup).getView());
        }
    }

    /**
     * Unlike onPageSelected, this ignores needSendFlurry. Page 0 logs the overview, and any other
     * page logs the status page.
     */
    @Override
    public void sendFlurry() {
        if (viewPager.getCurrentItem() == 0) {
            EventLogger2.logEvent("设备信息-概览页展示", "DeviceInfo - Overview");
            EventBus.getDefault().post(new EmptyModelG());
        } else {
            EventLogger2.logEvent("设备信息-状态页展示", "DeviceInfo - Status");
            EventBus.getDefault().post(new EmptyModelH());
        }
    }

    /**
     * Passing false makes the next switch to the status page skip its log and post.
     */
    public void setIsNeedSendFlurry_Circles(boolean b) {
        needSendFlurry = b;
    }
}
