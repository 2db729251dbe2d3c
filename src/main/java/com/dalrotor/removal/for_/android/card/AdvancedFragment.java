/*
 * Builds a RecyclerView page of feature shortcuts and opens the matching screen when one is
 * tapped. The page holds start tiles, passed to the manager three at a time, followed by a list of
 * more rows. onCreateView inflates the layout. onActivityCreated then reads the application
 * object, finds the RecyclerView and calls initCardList, which has the shared HomeItemManager
 * assemble rows that are copied into cardList for AdListAdapter. Taps come back through
 * advanceClick, which matches the tapped model's type string to a launcher method and resets that
 * tile's highlight state. doAnimator and refreshNotificationItem edit tile models in place and
 * notify the adapter, so they depend on initCardList having run.
 */
package com.dalrotor.removal.for_.android.card;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.EventLogger2;
import com.mopub.mobileads.MoPubView;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.activity.CPUBoostActivity;
import com.dalrotor.removal.for_.android.activity.CleanSysCacheActivity;
import com.dalrotor.removal.for_.android.activity.DownloadManagerActivity;
import com.dalrotor.removal.for_.android.activity.FileRecycleNewActivity;
import com.dalrotor.removal.for_.android.activity.GameBoostActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.NetSpeedActivity;
import com.dalrotor.removal.for_.android.activity.PicSimilarActivity;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.antivirus.AntivirusActivity;
import com.dalrotor.removal.for_.android.locker.AppLockSettingActivity;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.HomeItemManager;
import com.dalrotor.removal.for_.android.model.adapter.AdListAdapter;
import com.dalrotor.removal.for_.android.model.bean.AdItem;
import com.dalrotor.removal.for_.android.model.listener.AdClickListener;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsIntroActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;
import com.dalrotor.removal.for_.android.savespace.whatsapp.SpecialCleanActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedFragment extends TouchViewFragment implements AdClickListener {

    /**
     * Set in onCreateView and read by findRecyclerView, so it is only usable after the view has
     * been created.
     */
    private View             rootView;
    /**
     * Rows handed to the adapter, filled in initCardList from the manager's data list; the click
     * handlers index it by adapter position, so its order must match the rendered rows.
     */
    private List<AdItem>     cardList;
    private RecyclerView     recyclerView;
    private AdListAdapter    adapter;
    /**
     * Shared helper from HomeItemManager.getHelper; initCardList clears it with cleanData before
     * each build so rows from an earlier build do not carry over.
     */
    private HomeItemManager  listManager;
    private ApplicationEx    app;
    /**
     * Released in onDestroy when non-null.
     */
    private MoPubView        adView;
    private long             lastUpdateTime      = 0;
    private long             lastCheckTime       = 0;
    /**
     * Type keys for the more rows: buildMoreItems stores them on rows and advanceClick's group-2
     * switch matches them. They work as case labels because each is final and initialized with a
     * literal.
     */
    private final String     similarType         = "similar_activity";
    private final String     systemCacheType     = "system_cache_activity";
    private final String     watchAppType        = "watch_app_activity";
    private final String     downloadManagerType = "down_load_manager_activity";
    private final String     fileRecycleType     = "file_recycle_activity";
    private final String     gameBoostType       = "game_boost_activity";
    private final String     antivirusType       = "antivirus_activity";

    /**
     * Required by TouchViewFragment; this page adds no touch views.
     */
    @Override
    public void addTouchViews() {

    }

    /**
     * Flags the start tile whose type equals the key so that it plays its start effect, optionally
     * recoloring it. Only rows of type 0 are searched, and the first match in each such row is
     * updated and that row notified. A nonzero color replaces the start color, and the original is
     * saved in defaultColor only on the first override, so advanceClick can restore it. If the
     * tile showed the hot mark, the mark is cleared and the host's dot hidden, which assumes the
     * host is MainActivity.
     */
    public void doAnimator(String type, int color) {
        if (cardList != null) {
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).getType() == 0) {
                    List<AdItem.StartModel> models = cardList.get(i).getStartModels();
                    for (int j = 0; j < models.size(); j++) {
                        if (models.get(j).getsType().equals(type)) {
                            AdItem.StartModel itemModel = models.get(j);
                            itemModel.setNeedStart(true);
                            // Zero means keep the current color.
                            if (color != 0) {
                                // Saving only when not already recolored keeps the true default.
                                // Example: two calls with colors A then B still leave the original
                                // color saved, not A.
                                if (!itemModel.isChargeColor()) {
                                    itemModel.setDefaultColor(itemModel.getStartColor());
                                }
                                itemModel.setChargeColor(true);
                                itemModel.setStartColor(color);
                            }
                            // The start effect replaces the hot mark, and the activity dot goes
                            // with it.
                            if (itemModel.isNeedShow()) {
                                itemModel.setNeedShow(false);
                                ((MainActivity) getActivity()).hideAdvancedDot();
                            }
                            // The adapter is still null until initCardList runs.
                            if (adapter != null) {
                                adapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * True only on API levels above 18 when the hot flag is set and the user has neither clicked
     * the quiet-notification tile nor entered that feature; each flag defaults to false. Example:
     * on API 21 with the hot flag true and the other two false, this returns true. After
     * onMutedNotification stores the click flag, it returns false.
     */
    public boolean isNeedShowHotOfNotification(ApplicationEx app) {
        if (Build.VERSION.SDK_INT > 18 && app.getGlobalSettingPreference().getBoolean("is_show_notification_hot", false) && !app.getGlobalSettingPreference().getBoolean("is_click_quiet_notification", false) && !app.getGlobalSettingPreference().getBoolean("enter_notification", false)) {
            return true;
        }
        return false;
    }

    /**
     * Called from onResume to drop the notification tile's hot mark once the condition above no
     * longer holds. The whole scan is wrapped, so a null list or adapter before initialization, or
     * a host that is not MainActivity, is swallowed silently.
     */
    private void refreshNotificationItem() {
        try {
            for (AdItem item : cardList) {
                if (item.getType() == 0) {
                    for (AdItem.StartModel itemModel : item.getStartModels()) {
                        if (itemModel.getsType().equals("notification_activity")) {
                            if (!isNeedShowHotOfNotification(app)) {
                                itemModel.setNeedShow(false);
                                ((MainActivity) getActivity()).hideAdvancedDot();
                            }
                            // The full refresh is issued whether or not the mark changed.
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs whether the app lock tile currently has its start effect pending, choosing between two
     * fixed labels. The label keeps its default when no such tile exists. Nothing is logged when
     * cardList is null.
     */
    private void logPowerLockEvent() {
        if (cardList != null) {
            Map<String, String> params = new HashMap<String, String>();
            String result = "无";
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).getType() == 0) {
                    List<AdItem.StartModel> models = cardList.get(i).getStartModels();
                    for (int j = 0; j < models.size(); j++) {
                        if (models.get(j).getsType().equals("app_lock_activity")) {
                            if (models.get(j).isNeedStart()) {
                                result = "扩散动画";
                            } else {
                                result = "无";
                            }
                            break;
                        }
                    }
                }
            }
            params.put("引导效果", result);
            EventLogger2.logEvent("Sidebar-PowerLock", params);
        }
    }

    /**
     * Works like logPowerLockEvent for the notification tile, with a third label for the hot mark.
     * A pending start effect outranks the hot mark.
     */
    private void logQuietNotificationsEvent() {
        if (cardList != null) {
            Map<String, String> params = new HashMap<String, String>();
            String result = "无";
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).getType() == 0) {
                    List<AdItem.StartModel> models = cardList.get(i).getStartModels();
                    for (int j = 0; j < models.size(); j++) {
                        if (models.get(j).getsType().equals("notification_activity")) {
                            if (models.get(j).isNeedStart()) {
                                result = "扩散动画";
                            } else if (models.get(j).isNeedShow()) {
                                result = "Hot";
                            } else {
                                result = "无";
                            }
                            break;
                        }
                    }
                }
            }
            params.put("引导效果", result);
            EventLogger2.logEvent("SideBar-QuietNotifications", params);
        }
    }

    /**
     * 初始化页面
     */
    private void initCardList() {
        // The manager keeps its own data list. After cleanData, the calls below produce these
        // sections in order: divider, title, start tiles, divider, ad layout, title, more rows.
        listManager = HomeItemManager.getHelper();
        cardList = new ArrayList<>();
        listManager.cleanData();
        // 1 构建分割线

        listManager.addDivide();
        // 2 构建标题
        listManager.addTitleModel(2131231495);
        // 2-1 构建start项
        buildStartItems();

        listManager.addDivide();

        // add Ads
        listManager.addAdLayout();
        listManager.addTitleModel(2131231492);
        // 3 构建其他item
        buildMoreItems();

        // 4 构建数据adapter
        cardList.clear();
        // Cleared first so a rebuild does not double the rows. Later edits to models reached
        // through cardList are shown by the adapter's notify calls.
        cardList.addAll(listManager.getaDataList());
        adapter = new AdListAdapter(getContext(), cardList);
        adapter.setListener(this);

        // Needs recyclerView, which onActivityCreated sets by calling findRecyclerView first.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds two groups of three start tiles, each with no start effect pending. Only the
     * notification tile can begin with the hot mark. Below API 18 the notification slot in the
     * first group holds the network tile instead, and the second group's third slot is null, so
     * the network tile appears exactly once either way.
     */
    private void buildStartItems() {
        AdItem.StartModel itemModel1 = new AdItem.StartModel();
        itemModel1.setStartColor(2131427338);
        itemModel1.setStartFontIcon(2131034124);
        itemModel1.setStartTitle(2131230795);
        itemModel1.setNeedStart(false);
        itemModel1.setNeedShow(false);
        itemModel1.setsType("app_lock_activity");


        AdItem.StartModel itemModel2;
        // The hot mark is read once here; afterwards refreshNotificationItem can only clear it.
        if (!isLegacySdk()) {
            itemModel2 = new AdItem.StartModel();
            itemModel2.setStartTitle(2131230924);
            itemModel2.setStartColor(2131427337);
            itemModel2.setStartFontIcon(2131034125);
            itemModel2.setNeedStart(false);
            itemModel2.setNeedShow(isNeedShowHotOfNotification(app));
            itemModel2.setsType("notification_activity");
        } else {
            itemModel2 = new AdItem.StartModel();
            itemModel2.setStartTitle(2131231478);
            itemModel2.setStartColor(2131427332);
            itemModel2.setStartFontIcon(2131034131);
            itemModel2.setNeedStart(false);
            itemModel2.setNeedShow(false);
            itemModel2.setsType("network_analysis");
        }

        AdItem.StartModel itemModel3 = new AdItem.StartModel();
        itemModel3.setStartTitle(2131230857);
        itemModel3.setStartColor(2131427485);
        itemModel3.setStartFontIcon(2131034116);
        itemModel3.setNeedStart(false);
        itemModel3.setNeedShow(false);
        itemModel3.setsType("app_manager_activity");

        listManager.addStartModel(itemModel1, itemModel2, itemModel3);

        AdItem.StartModel itemModel11 = new AdItem.StartModel();
        // The title depends on whether a positive battery temperature exists; onClickCPU applies
        // the same test to pick its temperature source.
        if (ApplicationEx.globalBatteryTemp > 0) {
            itemModel11.setStartTitle(2131230949);
        } else {
            itemModel11.setStartTitle(2131231005);
        }
        itemModel11.setStartColor(2131427335);
        itemModel11.setStartFontIcon(2131034120);
        itemModel11.setNeedStart(false);
        itemModel11.setNeedShow(false);
        itemModel11.setsType("cpu_cool_activity");

        AdItem.StartModel itemModel22 = new AdItem.StartModel();
        itemModel22.setStartTitle(2131231097);
        itemModel22.setStartColor(2131427336);
        itemModel22.setStartFontIcon(2131034122);
        itemModel22.setNeedStart(false);
        itemModel22.setNeedShow(false);
        itemModel22.setsType("game_boost_activity");

        // Stays null on legacy devices, where the network tile already sits in the first group,
        // and is passed to addStartModel as null.
        AdItem.StartModel itemModel33 = null;
        if (!isLegacySdk()) {
            itemModel33 = new AdItem.StartModel();
            itemModel33.setStartTitle(2131231478);
            itemModel33.setStartColor(2131427332);
            itemModel33.setStartFontIcon(2131034131);
            itemModel33.setNeedStart(false);
            itemModel33.setNeedShow(false);
            itemModel33.setsType("network_analysis");
        }

        listManager.addStartModel(itemModel11, itemModel22, itemModel33);
    }

    /**
     * Adds the more rows in a fixed order. The system cache row is added only on some API levels.
     * The messaging-cleanup row is added only when a stored flag is set or the checked package is
     * installed. Each row's type is what advanceClick's group-2 switch reads.
     */
    private void buildMoreItems() {
        String type;
        int sRes;
        int color;

        // 图片管理器
        type = similarType;
        sRes = 2131231450;
        color = 2131427337;
        listManager.addMoreItem(sRes, color, 2131034126, type);

        // M is API 23 and O is 26, so this covers 23 through 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 系统缓存
            type = systemCacheType;
            sRes = 2131231498;
            color = 2131427333;

            listManager.addMoreItem(sRes, color, 2131034123, type);
        }

        // whatsapp
        if (app.getGlobalSettingPreference().getBoolean("show_whats_app_to_old", false) || AppUtils2.isAppInstalled(getContext(), "com.whatsapp")) {
            type = watchAppType;
            sRes = 2131230927;
            color = 2131427334;

            listManager.addMoreItem(sRes, color, 2131034172, type);
        }

        // download manager
        type = downloadManagerType;
        sRes = 2131231030;
        color = 2131427332;

        listManager.addMoreItem(sRes, color, 2131034127, type);

        // file recycle
        type = fileRecycleType;
        sRes = 2131231363;
        color = 2131427338;

        listManager.addMoreItem(sRes, color, 2131034141, type);

    }

    /**
     * Requires rootView, so it must run after onCreateView.
     */
    private void findRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before initCardList, because both build methods read global settings through
        // it.
        app = (ApplicationEx) getActivity().getApplication();
        findRecyclerView();
        initCardList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(2130903250, null);
        return rootView;
    }


    /**
     * True below API 18, the JELLY_BEAN_MR2 level.
     */
    private boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    @Override
    public void removeTouchViews() {

    }

    /**
     * Logs the page view only when the host pager is on this page. It then refreshes the
     * notification tile, whose hot condition may have changed while another screen was open.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (isAdvancedPageSelected()) {
            EventLogger2.logEvent("进阶功能页展示", "Advanced Page");
        }
        refreshNotificationItem();

    }

    /**
     * Logs the same page view when the pager reports this page as visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EventLogger2.logEvent("进阶功能页展示", "Advanced Page");
        }
    }

    /**
     * Index 1 is treated as this page. Any failure, such as no activity or a host that is not
     * MainActivity, yields false.
     */
    private boolean isAdvancedPageSelected() {
        boolean isSelected = false;
        try {
            int curPagerIndex = ((MainActivity) getActivity()).getIndex();
            isSelected = curPagerIndex == 1;
        } catch (Exception e) {
        }
        return isSelected;
    }


    /**
     * Group 0 is a tap on a start tile, where child is the tile's index within its row. Group 2 is
     * a tap on a more row, keyed by the row's own type. Other groups are ignored. For start tiles,
     * each known type first launches its feature. A pending start effect is then cleared and any
     * overridden color restored from defaultColor; otherwise a hot mark is cleared. Either change
     * is followed by a row refresh.
     */
    @Override
    public void advanceClick(View view, int group, int child) {

        if (group == 0) {
            // The tag is cast to Integer and unboxed, so it must hold the row index; a null or
            // non-Integer tag throws.
            int pos = (int) view.getTag();
            List<AdItem.StartModel> models = cardList.get(pos).getStartModels();
            // Ignores a child index past the row's tile count.
            if (models.size() > child) {
                AdItem.StartModel model = models.get(child);
                String type = model.getsType();
                if (!TextUtils.isEmpty(type)) {
                    switch (type) {
                        case "app_lock_activity":
                            onApplock();
                            // Only one of the two states is cleared per tap, with the start effect
                            // checked first.
                            if (model.isNeedStart()) {
                                model.setNeedStart(false);
                                if (model.isChargeColor()) {
                                    model.setStartColor(model.getDefaultColor());
                                    model.setChargeColor(false);
                                }
                                adapter.notifyItemChanged(pos);
                            } else if (model.isNeedShow()) {
                                model.setNeedShow(false);
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        case "notification_activity":
                            onMutedNotification();
                            if (model.isNeedStart()) {
                                model.setNeedStart(false);
                                // notifyItemChanged only schedules a rebind, so the color restore
                                // that follows still shows.
                                adapter.notifyItemChanged(pos);
                                if (model.isChargeColor()) {
                                    model.setStartColor(model.getDefaultColor());
                                    model.setChargeColor(false);
                                }
                            } else if (model.isNeedShow()) {
                                // Clearing this mark also hides the activity's dot, as
                                // refreshNotificationItem does.
                                model.setNeedShow(false);
                                ((MainActivity) getActivity()).hideAdvancedDot();
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        case "network_analysis":
                            onNetworkSpeed();
                            if (model.isNeedStart()) {
                                model.setNeedStart(false);
                                adapter.notifyItemChanged(pos);
                                if (model.isChargeColor()) {
                                    model.setStartColor(model.getDefaultColor());
                                    model.setChargeColor(false);
                                }
                            } else if (model.isNeedShow()) {
                                model.setNeedShow(false);
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        case "cpu_cool_activity":
                            onClickCPU();
                            if (model.isNeedStart()) {
                                model.setNeedStart(false);
                                adapter.notifyItemChanged(pos);
                                if (model.isChargeColor()) {
                                    model.setStartColor(model.getDefaultColor());
                                    model.setChargeColor(false);
                                }
                            } else if (model.isNeedShow()) {
                                model.setNeedShow(false);
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        case "app_manager_activity":
                            onAppManager();
                            if (model.isNeedStart()) {
                                model.setNeedStart(false);
                                adapter.notifyItemChanged(pos);
                                if (model.isChargeColor()) {
                                    model.setStartColor(model.getDefaultColor());
                                    model.setChargeColor(false);
                                }
                            } else if (model.isNeedShow()) {
                                model.setNeedShow(false);
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        case "power_boost_activity":
                            onPowerBoost();
                            if (model.isNeedStart()) {
                                model.setNeedStart(false);
                                adapter.notifyItemChanged(pos);
                                if (model.isChargeColor()) {
                                    model.setStartColor(model.getDefaultColor());
                                    model.setChargeColor(false);
                                }
                            } else if (model.isNeedShow()) {
                                model.setNeedShow(false);
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        case "game_boost_activity":
                            onGameBoostClick();
                            if (model.isNeedStart()) {
                                model.setNeedStart(false);
                                adapter.notifyItemChanged(pos);
                                if (model.isChargeColor()) {
                                    model.setStartColor(model.getDefaultColor());
                                    model.setChargeColor(false);
                                }
                            } else if (model.isNeedShow()) {
                                model.setNeedShow(false);
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        case "antivirus_activity":
                            onAntivirusClick();
                            if (model.isNeedStart()) {
                                model.setNeedStart(false);
                                adapter.notifyItemChanged(pos);
                                if (model.isChargeColor()) {
                                    model.setStartColor(model.getDefaultColor());
                                    model.setChargeColor(false);
                                }
                            } else if (model.isNeedShow()) {
                                model.setNeedShow(false);
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (group == 2) {
            int pos = (int) view.getTag();
            // More rows carry their type on the row itself, not in start models.
            String type = cardList.get(pos).getsType();
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case similarType:
                        onGalleryManager();
                        break;
                    case systemCacheType:
                        onCleanSysCache();
                        break;
                    case watchAppType:
                        onWhatsappCleanClick();
                        break;
                    case downloadManagerType:
                        onDownloadManager();
                        break;
                    case fileRecycleType:
                        onRecycleBinClick();
                        break;
                    case gameBoostType:
                        onGameBoostClick();
                        break;
                    case "app_manager_activity":
                        onAppManager();
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner view before the fragment's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Unlike the other launchers, this one starts the screen with FLAG_ACTIVITY_NEW_TASK.
     */
    public void onCleanSysCache() {
        EventLogger2.logEvent("SideBar-SystemCache");

        Intent intent = new Intent(getActivity(), CleanSysCacheActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    public void onDownloadManager() {

        EventLogger2.logEvent("SideBar-DownloadManager");
        Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
        startActivity(intent);
    }

    public void onRecycleBinClick() {

        EventLogger2.logEvent("SideBar-RecycleBin");
        Intent intent = new Intent(getActivity(), FileRecycleNewActivity.class);
        intent.putExtra("from_to_advanced", true);
        startActivity(intent);

    }

    public void onNetworkSpeed() {

        EventLogger2.logEvent("SideBar-NetSpeed");
        Intent intent = new Intent(getActivity(), NetSpeedActivity.class);
        startActivity(intent);

    }

    /**
     * Logs the tile state first, because the log reads the pending-effect and hot flags before
     * advanceClick clears them. Storing the click flag then makes isNeedShowHotOfNotification
     * false from then on. The target depends on the quiet switch and notification access: switch
     * on with access opens the main screen, switch on without access opens the intro with type 1,
     * and switch off opens the intro with type 0. Any exception is printed and swallowed.
     */
    public void onMutedNotification() {

        try {
            logQuietNotificationsEvent();
            app.getGlobalSettingPreference().edit().putBoolean("is_click_quiet_notification", true).apply();

            // 开关已开启时判断是否授权：未授权-跳转引导页，已授权-跳转主页
            if (QuietPreferences.getPreference(getContext()).getBoolean(
                    "quiet_notifications_switch", false)) {
                if (NotificationAccessChecker.isEnabled(getContext().getApplicationContext())) {
                    Intent intent = new Intent(getActivity(), QuietNotificationsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), QuietNotificationsIntroActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), QuietNotificationsIntroActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAppManager() {

        // Always writes 2, whereas onApplock keeps an existing value of 1.
        ApplicationEx.enterSource =2;
        EventLogger2.logEvent("Sidebar-AppManager");
        Intent intent = new Intent(getContext(), ApkManagerActivity.class);
        startActivity(intent);
    }

    /**
     * Records the first visit only after the quiet-notification tile has been clicked, storing the
     * current time in milliseconds under the size-named key. Once the flag is set, later visits
     * leave both values unchanged.
     */
    public void onGalleryManager() {
        if (!app.getGlobalSettingPreference().getBoolean("is_click_duplicate_photos", false)
                && app.getGlobalSettingPreference().getBoolean("is_click_quiet_notification", false)) {
            app.getGlobalSettingPreference().edit().putBoolean("is_click_duplicate_photos", true).apply();
            app.getGlobalSettingPreference().edit().putLong("is_click_photos_size", System.currentTimeMillis()).apply();
        }
        EventLogger2.logEvent("Sidebar-GalleryManager");
        Intent intent = new Intent(getActivity(), PicSimilarActivity.class);
        startActivity(intent);
    }

    public void onWhatsappCleanClick() {


        EventLogger2.logEvent("SideBar-Whatsapp");
        Intent intent = new Intent(getActivity(), SpecialCleanActivity.class);
        intent.putExtra("packageName", "com.whatsapp");
        startActivity(intent);
    }

    /**
     * When the feature reports no support, nothing happens, not even the log event.
     */
    public void onPowerBoost() {
        if (PowerBoostActivity.isSupport()) {

            EventLogger2.logEvent("Sidebar-PowerBoost");
            PowerBoostActivity.start(getActivity(), (String[]) null);
        }
    }

    /**
     * Logs the tile state before anything is cleared. It opens lock settings if app lock is
     * already on, otherwise the first setup step.
     */
    public void onApplock() {
        logPowerLockEvent();
        // Keeps an existing value of 1 and sets 2 for any other value.
        if (ApplicationEx.enterSource != 1) {
            ApplicationEx.enterSource = 2;
        }
        if (AppLockUtil.isApplockOpen()) {
            Intent intent = new Intent(getActivity(), AppLockSettingActivity.class);
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), ApplockStep1Activity.class));
        }

    }

    /**
     * Uses battery temperature when a positive reading exists, otherwise CPU temperature. That
     * value is compared with the threshold stored as a string in settings, defaulting to
     * ApplicationEx.tempThreshold. Below the threshold gives status 2, otherwise 1. Example:
     * battery 38 with a stored "40" gives from 2, click 1 and side true.
     */
    public void onClickCPU() {

        EventLogger2.logEvent("Sidebar-CPUCooler");
        int status = 0;

        int temp;
        boolean isBatteryTemperature = ApplicationEx.globalBatteryTemp > 0;
        temp = isBatteryTemperature ? ApplicationEx.globalBatteryTemp  : ApplicationEx.globalCpuTemp;

        // Integer.valueOf throws NumberFormatException if the stored string is not a whole number,
        // and nothing here catches it.
        if (temp < Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference().getString(
                "temp_value", String.valueOf(ApplicationEx.tempThreshold)))) {
            status = 2;
        } else {
            status = 1;
        }

        Intent intent = new Intent(getActivity(), CPUBoostActivity.class);
        intent.putExtra("from", status);
        intent.putExtra("click", isBatteryTemperature ? 1 : 2);
        intent.putExtra("side", isBatteryTemperature);
        intent.putExtra("isFromSmartLock", true);
        // CLEAR_TOP brings an existing instance forward and clears the activities above it in the
        // new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onGameBoostClick() {

        // Logged with two labels, unlike the single-name events elsewhere.
        EventLogger2.logEvent("侧边栏-游戏加速"
                , "Sidebar - Game Boost");
        Intent intent = new Intent(getActivity(), GameBoostActivity.class);
        intent.putExtra("gameboost_manage_mode", true);
        startActivity(intent);
    }

    public void onAntivirusClick() {
        EventLogger2.logEvent("Advanced-Antivirus");
        Intent intent = new Intent(getActivity(), AntivirusActivity.class);
        // Passes from=1 to the target screen.
        intent.putExtra("from", 1);
        startActivity(intent);
    }

}
