/*
 * Three-page pager activity (uninstall, APK files, move to SD card) that shares one header sort
 * button and one popup menu across its pages. onCreate loads each page's default sort index from
 * the global preferences into sortOrders and picks the starting page from the "index" extra.
 * initHeaderView builds one list of sort items per page, and updateSortForPage swaps the popup's
 * items, the sort icon and the button's visibility whenever the page changes. Fragments hook in
 * through the setters: they register popup item listeners and back listeners by page index, and
 * they toggle whether the sort button shows on pages 1 and 2. Page views are logged in
 * onPageSelected and onResume, and the activity is registered with EventBus from onStart until
 * onDestroy.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidquery.AQuery;
import com.google.ads.conversiontracking.R;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.card.ApkFilesFragment;
import com.dalrotor.removal.for_.android.card.MoveToSdFragment;
import com.dalrotor.removal.for_.android.card.PagerActivity;
import com.dalrotor.removal.for_.android.card.TouchViewFragment;
import com.dalrotor.removal.for_.android.card.UninstallFragment;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.holder.AppItem;
import com.dalrotor.removal.for_.android.view.PopupMenu;
import com.dalrotor.removal.for_.android.view.PopupMenu.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class ApkManagerActivity extends PagerActivity {

    private PopupMenu sortPopup;
    /**
     * Outer index is the page index 0 to 2; each inner list is the menu shown for that page.
     */
    private List<List<AppItem>> sortItemLists;

    /**
     * Per-page position of the chosen sort item, held in memory. The item-click listener updates
     * it; these files don't write it back to preferences.
     */
    private int[] sortOrders = null;
    private int selectedIndex = 0;
    private String selectedName = "";

    private AQuery viewQuery = new AQuery(this);
    /**
     * Four slots, but only 1 and 2 are filled by the setters. Slot 0 stays null, so on the
     * uninstall page a click only updates the header.
     */
    private ItemClickListener[] popItemListeners = new ItemClickListener[4];

    private MoveToSdFragment move2SDFragment;
    private boolean move2SDRegistered = false;
    private boolean move2SDSortVisible = false;
    private boolean apkFileSortVisible = false;

    /**
     * 1 when launched with the "fromWarning" extra. Back then reopens MainActivity with CLEAR_TOP
     * before finishing.
     */
    private int fromWarningFlag;

    public interface BackPressedListener {
        public void onBackPressed();
    }

    private BackPressedListener[] backPressedListeners;

    /**
     * Cleared in onDestroy.
     */
    public static boolean isActive = false;

    /**
     * Any exception is swallowed, for example a stored sort index beyond the page's item list. In
     * that case the header keeps its previous icon and items.
     */
    private void updateSortForPage(int index) {

        try {
            selectedIndex = sortOrders[index];

            // The expand view is hidden on every page change.
            viewQuery.id(R.id.expand)
                    .visibility(View.GONE);

            if (sortItemLists.size() > 0) {
                selectedName = sortItemLists.get(index).get(selectedIndex).getName();

                // The icon is chosen by matching the selected item's name against three strings.
                // Any other name leaves the icon that was shown before.
                if (getString(2131231473).equals(selectedName)) {
                    viewQuery.id(R.id.sort_icon)
                            .image(FontIconDrawable.inflate(this, 2131034168));
                } else if (getString(2131231467).equals(selectedName)) {
                    viewQuery.id(R.id.sort_icon)
                            .image(FontIconDrawable.inflate(this, 2131034170));
                } else if (getString(2131231471).equals(selectedName)) {
                    viewQuery.id(R.id.sort_icon)
                            .image(FontIconDrawable.inflate(this, 2131034169));
                }

                sortPopup.clearItem();
                sortPopup.addItems(sortItemLists.get(index));


                // Page 0 removes the sort button with GONE. Pages 1 and 2 show it, or make it
                // INVISIBLE so its space is kept, according to the flags their fragments set.
                if (index == 2) {
                    if (move2SDSortVisible) {
                        viewQuery.id(R.id.sort).visibility(View.VISIBLE);
                    } else {
                        viewQuery.id(R.id.sort).visibility(View.INVISIBLE);
                    }

                } else if (index == 1) {
                    if (apkFileSortVisible) {

                        viewQuery.id(R.id.sort).visibility(View.VISIBLE);
                    } else {
                        viewQuery.id(R.id.sort).visibility(View.INVISIBLE);
                    }
                } else if (index == 0) {
                    viewQuery.id(R.id.sort).visibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected List<TouchViewFragment> getPagerViewFragmentList() {
        List<TouchViewFragment> fragmentList = new ArrayList<TouchViewFragment>();

        UninstallFragment uninstallFragment = UninstallFragment.newInstance(0);

        try {
            Bundle bundle = new Bundle();
            // Passes the activity's "notification2activity" extra to the uninstall fragment under
            // another key, with -1 when the extra is absent.
            int panelPageIndex = getIntent().getIntExtra("notification2activity", -1);
            bundle.putInt("notification2fragment", panelPageIndex);
            uninstallFragment.setArguments(bundle);
        } catch (Exception ex) {
        }
        fragmentList.add(uninstallFragment);

        // Each fragment is created with its page index, in the same order as the titles and sort
        // lists.
        fragmentList.add(ApkFilesFragment.newInstance(1));

        move2SDFragment = MoveToSdFragment.newInstance(2);
        fragmentList.add(move2SDFragment);

        return fragmentList;
    }

    @Override
    protected List<String> getPagerViewTitles() {
        List<String> titles = new ArrayList<String>();
        titles.add(getString(2131231557));
        titles.add(getString(2131230782));
        titles.add(getString(2131231234));

        return titles;
    }

    @Override
    protected void initHeaderView() {

        sortItemLists = new ArrayList<List<AppItem>>();


        // Uninstall page menu, five items with no icon resource. Positions are what sortOrders
        // stores, so the default of 4 selects the last item.
        List<AppItem> itemList = new ArrayList<AppItem>();

        AppItem item1 = new AppItem();
        item1.setName(getString(2131231473));
        itemList.add(item1);

        AppItem item11 = new AppItem();
        item11.setName(getString(2131231465));
        itemList.add(item11);

        AppItem item2 = new AppItem();
        item2.setName(getString(2131231467));
        itemList.add(item2);

        AppItem item3 = new AppItem();
        item3.setName(getString(2131231471));
        itemList.add(item3);

        AppItem item4 = new AppItem();
        item4.setName(getString(2131231469));
        itemList.add(item4);

        //uninstall
        sortItemLists.add(itemList);

        // APK files page menu, three items with icons. The default order of 2 selects the third.
        itemList = new ArrayList<AppItem>();
        AppItem item5 = new AppItem();
        item5.setIcon_res(2131034168);
        item5.setName(getString(2131231473));
        itemList.add(item5);

        AppItem item6 = new AppItem();
        item6.setIcon_res(2131034170);
        item6.setName(getString(2131231467));
        itemList.add(item6);

        AppItem item7 = new AppItem();
        item7.setIcon_res(2131034169);
        item7.setName(getString(2131231471));
        itemList.add(item7);

        // apkfiles
        sortItemLists.add(itemList);

        // Move-to-SD page menu, the same three items, default order 0.
        itemList = new ArrayList<AppItem>();
        AppItem item8 = new AppItem();
        item8.setIcon_res(2131034168);
        item8.setName(getString(2131231473));
        itemList.add(item8);

        AppItem item9 = new AppItem();
        item9.setIcon_res(2131034170);
        item9.setName(getString(2131231467));
        itemList.add(item9);

        AppItem item10 = new AppItem();
        item10.setIcon_res(2131034169);
        item10.setName(getString(2131231471));
        itemList.add(item10);

        // move2sd
        sortItemLists.add(itemList);

        // The popup starts with page 0's items. updateSortForPage(0) sets up the header for that
        // page right away.
        sortPopup = new PopupMenu(ApkManagerActivity.this, sortItemLists.get(0));
        sortPopup.setOnItemClickListener(itemClickListener);

        updateSortForPage(0);

        viewQuery.id(R.id.sort)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Showing a popup while the activity is finishing could fail for lack of a
                        // valid window, so the click is ignored then.
                        if (!isFinishing()) {
                            sortPopup.showAsDropDown(view);
                        }
                    }

                });
    }

    ItemClickListener itemClickListener = new ItemClickListener() {
        // The page's own listener runs first, so the fragment can re-sort its list before the
        // header is updated to the new choice.
        @Override
        public void onItemClick(int position) {
            if (popItemListeners[lastSelectedPage] != null) {
                popItemListeners[lastSelectedPage].onItemClick(position);
            }

            sortOrders[lastSelectedPage] = position;
            selectedIndex = position;
            selectedName = sortItemLists.get(lastSelectedPage).get(
                    selectedIndex).getName();

            if (getString(2131231473).equals(selectedName)) {

                viewQuery.id(R.id.sort_icon)
                        .image(FontIconDrawable.inflate(ApkManagerActivity.this, 2131034168));

            } else if (getString(2131231467).equals(selectedName)) {

                viewQuery.id(R.id.sort_icon)
                        .image(FontIconDrawable.inflate(ApkManagerActivity.this, 2131034170));

            } else if (getString(2131231471).equals(selectedName)) {

                viewQuery.id(R.id.sort_icon)
                        .image(FontIconDrawable.inflate(ApkManagerActivity.this, 2131034169));

            }
        }
    };

    /**
     * The flag is always stored, but it is applied now only if page 1 is showing; otherwise it
     * takes effect on the next page change.
     */
    public void setApkFileSortDisplay(boolean status) {
        apkFileSortVisible = status;
        if (lastSelectedPage == 1) {
            if (status) {
                viewQuery.id(R.id.sort).visibility(View.VISIBLE);
            } else {
                viewQuery.id(R.id.sort).visibility(View.INVISIBLE);
            }

        }

    }

    public void setApkfilesPopItemListener(ItemClickListener itemListener) {
        popItemListeners[1] = itemListener;
    }

    /**
     * Same as the APK-files setter, but for page 2.
     */
    public void setMove2SDSortDisplay(boolean status) {
        move2SDSortVisible = status;

        if (lastSelectedPage == 2) {
            if (status) {
                viewQuery.id(R.id.sort).visibility(View.VISIBLE);
            } else {
                viewQuery.id(R.id.sort).visibility(View.INVISIBLE);
            }

        }
    }

    public void setMovePopItemListener(ItemClickListener itemListener) {
        popItemListeners[2] = itemListener;
    }

    public boolean isMove2SDRegisterFinish() {
        return move2SDRegistered;
    }

    public void setMove2SDRegisterFinish(boolean b) {
        move2SDRegistered = b;
    }

    /**
     * The index must be 0 to 2, and this works only after onCreate has allocated the array.
     */
    public void setBackPressedListener(BackPressedListener listener, int index) {
        backPressedListeners[index] = listener;
    }


    @Override
    public void onBackPressed() {
        try {
            // Every registered listener is notified, not just the one for the current page.
            for (BackPressedListener listener : backPressedListeners) {
                if (listener != null) {
                    listener.onBackPressed();
                }
            }
            if (fromWarningFlag == 1) {

                Intent intent = new Intent(ApkManagerActivity.this,
                        MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // If anything above throws, the catch still finishes the activity.
            finish();
            super.onBackPressed();
        } catch (Exception ex) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ApplicationEx application = (ApplicationEx) getApplication();

        // Defaults are 4, 2 and 0, one for each page in pager order.
        sortOrders = new int[3];
        sortOrders[0] = application
                .getGlobalSettingPreference().getInt("uninstall_def_sort", 4);
        sortOrders[1] = application
                .getGlobalSettingPreference().getInt("apkfiles_def_sort", 2);
        sortOrders[2] = application
                .getGlobalSettingPreference().getInt("move_def_sort", 0);

        Intent panelIntent = getIntent();
        // The starting page is set before super.onCreate runs, and super.onCreate is called only
        // when an intent is present.
        if (null != panelIntent) {
            int panelPageIndex = panelIntent.getIntExtra("index", 0);
            lastSelectedPage = panelPageIndex;
            super.onCreate(savedInstanceState);
            fromWarningFlag = panelIntent.getIntExtra("fromWarning", 0);
        }

        if (fromWarningFlag == 1) {
            WarningMsgManager.cancelWarningMsgCommit();
        }
        // Allocated here, so fragments can register back listeners only from this point on.
        backPressedListeners = new BackPressedListener[3];
        move2SDRegistered = false;
        viewQuery.id(R.id.title).text(2131230857);

        viewQuery.id(R.id.app_back)
                .image(FontIconDrawable.inflate(this, 2131034146))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Page 0 was already set up by initHeaderView. Any other starting page gets its logging
        // and header after a 500 ms delay.
        if (lastSelectedPage != 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(lastSelectedPage);
                }
            }, 500);
        }

        // Logs only when the stored launch count is exactly 1.
        if (ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0) == 1) {
            EventLogger2.logEvent("App Manager in First Launch");
        }
    }

    /**
     * Stores nothing, so a recreated activity starts again from its intent and preferences.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onStart, and the isRegistered checks stop a double
        // register or unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        isActive = false;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        switch (position) {
            case 0: {
                EventLogger2.logEvent("UninstallPage");
            }
            break;
            case 1: {
                EventLogger2.logEvent("APKFilesManagerPage");
            }
            break;
            case 2: {
                Map<String, String> eventParams = new HashMap<String, String>();
                if (move2SDFragment != null) {
                    // The logged "support Move2SD" value is Y or N depending on whether the
                    // fragment reports SD-card move support. Nothing is logged if the fragment is
                    // null.
                    if (move2SDFragment.isSupportMoveSDcard()) {
                        eventParams.put("support Move2SD", "Y");
                        EventLogger2.logEvent("Move2SDCardPage", eventParams);

                        Bundle parameters = new Bundle();
                        parameters.putString("support Move2SD", "Y");

                    } else {
                        eventParams.put("support Move2SD", "N");
                        EventLogger2.logEvent("Move2SDCardPage", eventParams);
                        Bundle parameters = new Bundle();
                        parameters.putString("support Move2SD", "N");

                    }
                }
            }
            break;
        }

        // Runs for every position, so the header always follows the page now showing.
        updateSortForPage(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is dismissed only if it is showing and the activity is not finishing.
        if (sortPopup != null && sortPopup.getShowing() && !isFinishing()) {
            sortPopup.dismiss();
        }

        // apkManagerVisible is true only between onResume and onPause.
        ApplicationEx.apkManagerVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            if (lastSelectedPage == 0) {
                EventLogger2.logEvent("UninstallPage");
            } else if (lastSelectedPage == 1) {
                EventLogger2.logEvent("APKFilesManagerPage");
            } else if (lastSelectedPage == 2) {
                EventLogger2.logEvent("Move2SDCardPage");
            }

            PackageManager packageManager = getPackageManager();

            ActivityInfo info = packageManager.getActivityInfo(
                    getComponentName(), 0);

            String appLabel = info.loadLabel(packageManager).toString();

            String defaultName = getResources().getString(2131231655);

            // If the activity has no usable label, the simple class name is logged instead. For
            // example, "a.b.ApkManagerActivity" becomes "ApkManagerActivity".
            if (appLabel == null || "".equals(appLabel)
                    || defaultName.equals(appLabel)) {

                String className = info.name;

                String label = className.substring(className.lastIndexOf(".") + 1);

                EventLogger2.logEvent(label);


            } else {
                EventLogger2.logEvent(appLabel);
            }

        } catch (Exception e) {
        }

        // Set even when the label lookup above throws, because that exception is swallowed first.
        ApplicationEx.apkManagerVisible = true;
    }
}
