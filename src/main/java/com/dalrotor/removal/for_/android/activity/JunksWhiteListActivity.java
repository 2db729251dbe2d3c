/*
 * Shows the user's junk-cleaning white list and lets entries be removed. initdata reads the APK,
 * cache and residual lists from WhiteListManager and turns each non-empty one into a collapsible
 * section, which the adapter renders for a pinned-header list view. The number 0, 1 or 2, stored
 * in both the section and the row data, marks APK, cache or residual. It picks the header icon,
 * the row's text and icon, and the WhiteListManager removal call a row's button makes. Removing
 * the last row swaps the list for the empty view.
 */
package com.dalrotor.removal.for_.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.WhiteListManager;
import com.dalrotor.removal.for_.android.model.adapter.SectionedListAdapter2;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.JunkCacheEntry;
import com.dalrotor.removal.for_.android.model.holder.FilterableList;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class JunksWhiteListActivity extends SystemDialogWatchActivity {
    private AQuery                  query;
    /**
     * Header icons are chosen by JunkSection.type in getSectionHeaderView; only the APK icon is
     * tinted with the theme colour in onCreate.
     */
    private FontIconDrawable        apkSectionIcon;
    private FontIconDrawable        cacheSectionIcon;
    private FontIconDrawable        residualSectionIcon;
    private JunkListAdapter         adapter;
    private PinnedHeaderListView    listView;
    private View                    emptyView;
    private View                    listContainer;
    /**
     * The adapter is given this same list instance, so the sections added here and the rows
     * removed from it are what the adapter draws.
     */
    List<JunkSectionGroup>          sections;
    public TextView                 titleView;
    public TextView hintView;
    /**
     * Logs one event per resume, named after the activity's label. When the label is empty or
     * equals the app name it falls back to the simple class name: "x.y.JunksWhiteListActivity"
     * gives "JunksWhiteListActivity". Lookup failures are ignored.
     */
    private void logActivityLabel() {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), 0);
            String appLabel = activityInfo.loadLabel(getPackageManager()).toString();
            String tempName = getResources().getString(R.string.app_name);
            if (appLabel == null || "".equals(appLabel) || tempName.equals(appLabel)) {
                String name = activityInfo.name;

                String logName = name.substring(name.lastIndexOf(".") + 1);
                EventLogger2.logEvent(logName);
            } else {
                EventLogger2.logEvent(appLabel);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void finish() {
        super.finish();
    }
    /**
     * Starts from the default process icon and swaps in the package's own icon only when
     * packageName is non-empty and the lookup succeeds. An unknown package throws; the exception
     * is caught and the default is kept.
     */
    public Drawable getAppIcon(String packageName) {
        PackageManager packageManager = getPackageManager();
        Drawable appIcon = getResources().getDrawable(R.drawable.app_process_icon);
        Drawable tempIcon = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                tempIcon = packageManager.getApplicationIcon(packageName);
            } catch (Exception e) {
            }
            if (tempIcon != null) {
                appIcon = tempIcon;
            }
        }

        return appIcon;
    }
    /**
     * Must run after onCreate has found emptyView and listContainer, since it uses both. Sections
     * are appended only for non-empty lists, in the order APK, cache, residual, so section indexes
     * shift: with no APK entries the cache group becomes section 0. APK rows keep only the list
     * string in path; cache and residual rows also copy packageName and the entry's description
     * into label.
     */
    public void initdata(){
            sections=new ArrayList<JunkSectionGroup>();
            JunkSectionGroup apkSection = new JunkSectionGroup();
            JunkSection apkTitle = new JunkSection();
            JunkSectionGroup cacheSection = new JunkSectionGroup();
            JunkSection cacheTitle = new JunkSection();
            JunkSectionGroup residualSection = new JunkSectionGroup();
            JunkSection residualTitle = new JunkSection();
            List<JunkChildItem> cacheChildItems = new ArrayList<JunkChildItem>();
            List<JunkChildItem> residualChildItems = new ArrayList<JunkChildItem>();
            List<JunkChildItem> apkChildItems = new ArrayList<JunkChildItem>();
            List<String> mJunkApkWhiteListforview;
            List<JunkCacheEntry> mJunkCacheWhiteList;
            List<JunkCacheEntry> mJunkResidualWhiteList;
            mJunkApkWhiteListforview = WhiteListManager.getInstance(this).getJunkApkWhiteListforview();
            mJunkCacheWhiteList = WhiteListManager.getInstance(this).getJunkCacheWhiteList();
            mJunkResidualWhiteList = WhiteListManager.getInstance(this).getJunkResidualWhiteList();
            int apknum=mJunkApkWhiteListforview.size();
            if(apknum>0){
                apkTitle.title = getString(R.string.junk_category_apk);
                apkTitle.type = 0;
                apkSection.setContent(apkTitle);
                for (String apkPackage:mJunkApkWhiteListforview) {
                    JunkChildItem child = new JunkChildItem();
                    JunkItemData item = new JunkItemData();
                    item.path= apkPackage;
                    item.type=0;
                    child.setContent(item);
                    apkSection.add(child);
                }
                sections.add(apkSection);
            }
            int cachenum=mJunkCacheWhiteList.size();
            if(cachenum>0){

                cacheTitle.title = getString(R.string.junk_category_cache);
                cacheTitle.type = 1;
                cacheSection.setContent(cacheTitle);
                for (JunkCacheEntry entry:mJunkCacheWhiteList) {
                    JunkChildItem child = new JunkChildItem();
                    JunkItemData item = new JunkItemData();
                    item.path=entry.path;
                    item.packageName=entry.packageName;
                    item.label=entry.description;
                    item.type=1;
                    child.setContent(item);
                    cacheSection.add(child);
                }
                sections.add(cacheSection);
            }
            int residualnum= mJunkResidualWhiteList.size();
            if(residualnum>0) {

                residualTitle.title = getString(R.string.junk_category_residual);
                residualTitle.type = 2;
                residualSection.setContent(residualTitle);
                for (JunkCacheEntry entry : mJunkResidualWhiteList) {
                    JunkChildItem child = new JunkChildItem();
                    JunkItemData item = new JunkItemData();
                    item.path = entry.path;
                    item.packageName=entry.packageName;
                    item.label=entry.description;
                    item.type = 2;
                    child.setContent(item);
                    residualSection.add(child);
                }
                sections.add(residualSection);
            }
            // show the empty view when no white list entry exists
            hintView=(TextView)emptyView.findViewById(R.id.detail_empty_hint_tv);
            hintView.setText(R.string.nojunkwhitelist);
            if(apknum==0&&cachenum==0&&residualnum==0){
                listContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        // The adapter keeps a reference to sections, not a copy.
        adapter = new JunkListAdapter(this, sections);

    }
    public void initview(){
        // initdata must come first, because it creates the adapter that the list view is given
        // below.
        initdata();
        listView = (PinnedHeaderListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(sectionClickListener);
        adapter.setListView(listView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_detail);
        titleView = (TextView) findViewById(R.id.text_page_title);
        emptyView = findViewById(R.id.detail_empty_view);
        // listContainer and listView both point at R.id.list, so hiding listContainer hides the
        // list itself.
        listContainer = findViewById(R.id.list);
        // init view
        titleView.setText(R.string.junkwhitelist);
        query = new AQuery(this);
        // AQuery's clicked(handler, "onReturn") finds onReturn by name, so that method must stay
        // public and take a View.
        query.id(R.id.img_page_return).image(FontIconDrawable.inflate(JunksWhiteListActivity.this,R.xml.ic_return)).clicked(JunksWhiteListActivity.this, "onReturn");
        apkSectionIcon = FontIconDrawable.inflate(this, R.xml.ic_junk_apk);
        apkSectionIcon.setTextColor(com.fentedex.util.theme.ThemeUtils.getThemColor());
        cacheSectionIcon = FontIconDrawable.inflate(this, R.xml.ic_junk_cache);
        residualSectionIcon = FontIconDrawable.inflate(this, R.xml.ic_junk);

        initview();

    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityLabel();
    }
    public void onReturn(View v) {
        finish();
    }
    /**
     * Header content of a section. type stays -1 unless initdata sets 0, 1 or 2, and -1 gets no
     * icon.
     */
    public class JunkSection {
        public String   title;
        public int      type = -1;
    }
    /**
     * Row content. type mirrors its section (0 APK, 1 cache, 2 residual), and packageName is
     * filled only for cache and residual rows.
     */
    public class JunkItemData {
        public String   label;
        public String   path;
        public int      type;
        public String packageName;
    }

    /**
     * Serves the shared section list to the pinned-header list view: row counts come from each
     * group's display items, and headers come from the group's content.
     */
    public class JunkListAdapter extends SectionedListAdapter2 {
        private List<JunkSectionGroup>  sections    = new ArrayList<JunkSectionGroup>();
        Context context;


        public JunkListAdapter(Context ctx, List<JunkSectionGroup> sections) {
            this.sections = sections;
            this.context = ctx;

        }

        @Override
        public int getClickSubViewResId() {
            return 0;
        }

        @Override
        public int getCountForSection(int s) {
            return sections.get(s).getDisplayItems().size();

        }

        @Override
        public Object getItem(int s, int i) {
            // Position -1 stands for the section header and returns the group itself, which
            // getSectionHeaderView relies on.
            if (i == -1) {
                return sections.get(s);
            }
            return sections.get(s).getDisplayItems().get(i);
        }

        @Override
        public long getItemId(int s, int i) {
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
            ContentNode<JunkItemData> node = (ContentNode<JunkItemData>) getItem(section, position);
            JunkItemData itemData = node.getContent();
            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View junkItemListView = layoutInflater.inflate(R.layout.item_junk, null);
            TextView abandonIcon = (TextView)junkItemListView.findViewById(R.id.packageabandonIcon);
            abandonIcon.setVisibility(View.GONE);
            TextView txtView_Signature_Title = (TextView)junkItemListView.findViewById(R.id.packageName);
            txtView_Signature_Title.setSingleLine(false);
            // path is captured for the click handler, which passes it to the removal call.
            final String path=itemData.path;
            ImageView appIcon = (ImageView) junkItemListView.findViewById(R.id.packageIcon);
            if(itemData.type==0){
                appIcon.setImageResource(R.drawable.app_process_icon);
                txtView_Signature_Title.setText(path);
            }
            if(itemData.type==2){
                appIcon.setImageResource(R.drawable.app_process_icon);
                txtView_Signature_Title.setText(itemData.label);
            }
            if(itemData.type==1){
                appIcon.setImageDrawable(getAppIcon(itemData.packageName));
                txtView_Signature_Title.setText(itemData.label);

            }
            View btnHandle = junkItemListView.findViewById(R.id.btn_handle);


            btnHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // section and position hold the values from when this row was drawn. The
                        // bounds check stops a stale row from removing past the end after an
                        // earlier removal has shrunk the group.
                        if (position >= 0
                                && position < sections.get(section).getDisplayItems().size()) {
                            // The type is read from the stored item so the matching
                            // WhiteListManager call is made: APK by path alone, cache by path and
                            // package name, residual by path and label.
                            int type = sections.get(section).getDisplayItems().get(position).getContent().type;
                            if (type == 0) {
                                WhiteListManager.getInstance(context).JunkApkWhiteListrm(path);
                            }
                            if (type == 1) {
                                WhiteListManager.getInstance(context).JunkCachermWhiteList(path,sections.get(section).getDisplayItems().get(position).getContent().packageName);
                            }
                            if (type == 2) {
                                WhiteListManager.getInstance(context).JunkResidualrmWhiteList(path,sections.get(section).getDisplayItems().get(position).getContent().label);
                            }
                            // Both the group's display list and its items field drop the row. The
                            // cached junk data in ApplicationEx is then cleared with
                            // setJunks(null), and the list redraws.
                            sections.get(section).getDisplayItems().remove(position);
                            JunksWhiteListActivity.this.sections.get(section).items.remove(position);
                            ApplicationEx.getInstance().setJunks(null);
                            adapter.notifyDataSetChanged();
                            int totalcleanitemnum = 0;
                            // Counts the rows left across all sections. For example, sections
                            // holding 0 and 2 rows give 2 and the list stays; 0 and 0 give 0, and
                            // the empty view is shown instead.
                            for (int i = 0; i < sections.size(); i++) {
                                    totalcleanitemnum = totalcleanitemnum + sections.get(i).getDisplayItems().size();
                            }

                            if(totalcleanitemnum==0) {
                                listContainer.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                               }
                        }

                }
            });


            return junkItemListView;
        }

        @Override
        public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
            return null;
        }
        @Override
        public int getSectionCount() {
            return sections.size();
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
            // Gets the group through getItem with -1. Its open state chooses the up or down arrow,
            // and the header's type chooses the icon.
            JunkSectionGroup node = (JunkSectionGroup) getItem(section, -1);
            JunkSection section_data = node.getContent();

            LayoutInflater li = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View sectionHeaderView = li.inflate(R.layout.item_section_header,
                    null);

            TextView sectionTitile = (TextView) sectionHeaderView.findViewById(R.id.pinnedTitle);
            sectionTitile.setText(section_data.title);

            ImageView iconView = (ImageView) sectionHeaderView.findViewById(R.id.pinnedIcon);
            switch (section_data.type) {
                case 0:
                    iconView.setImageDrawable(apkSectionIcon);
                    break;
                case 1:
                    iconView.setImageDrawable(cacheSectionIcon);
                    break;
                case 2:
                    iconView.setImageDrawable(residualSectionIcon);
                    break;
                default:
                    break;
            }
            ImageView pinnedHeaderExpand = (ImageView) sectionHeaderView
                    .findViewById(R.id.pinnedHeaderExpand);
            if (node.isOpenStatus()) {
                pinnedHeaderExpand.setBackgroundDrawable(
                        FontIconDrawable.inflate(context, R.xml.ic_up));

            } else {
                pinnedHeaderExpand.setBackgroundDrawable(
                        FontIconDrawable.inflate(context, R.xml.ic_down));
            }

            return sectionHeaderView;
        }

    }

    /**
     * Row taps do nothing. Tapping a header toggles its group between open and closed, then
     * refreshes the adapter so headers and rows are redrawn.
     */
    PinnedHeaderListView.ItemClickListener  sectionClickListener    = new PinnedHeaderListView.ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parnet, View view, int section, int position,
                long id) {
        }

        @Override
        public void onSectionClick(AdapterView<?> parnet, View view, int section, long id) {
            JunkListAdapter adapter = (JunkListAdapter) parnet.getAdapter();

            JunkSectionGroup sectionNode = (JunkSectionGroup) adapter.getItem(section, -1);
            if (sectionNode != null) {
                if (sectionNode.isOpenStatus()) {
                    sectionNode.close();
                } else {
                    sectionNode.open();
                }
            }

            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Concrete node type for one row, holding a JunkItemData.
     */
    public class JunkChildItem extends ContentNode<JunkItemData> {
    }

    /**
     * A section whose content is the JunkSection header and whose children carry JunkItemData;
     * open, close and getDisplayItems come from FilterableList.
     */
    public class JunkSectionGroup extends FilterableList<JunkSection, JunkItemData> {

    }


}
