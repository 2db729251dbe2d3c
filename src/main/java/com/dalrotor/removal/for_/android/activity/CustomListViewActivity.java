/*
 * Shows the stored custom scan entries in a list and routes the user to add, edit or remove them.
 * onCreate shows a loading layout and posts message 1. loadCustomList reads the entries from
 * CustomFolderStore into customList and posts message 2. refreshViews then shows the empty-state
 * layout or builds a new CustomListAdapter over customList. Tapping a folder row turns its
 * ScanConfig into JSON and opens CustomListAddTypesActivity in edit mode. The remove icon asks the
 * store to drop that position and reposts message 2.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.CustomFolderStore;
import com.dalrotor.removal.for_.android.model.bean.ScanConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomListViewActivity extends SystemDialogWatchActivity {
    /**
     * Top level view query object.
     */
    private AQuery ViewQuery;

    /**
     * Entries shown by the list. The adapter holds this same reference, and refreshViews reads it
     * without reloading from the store.
     */
    private ArrayList<ScanConfig> customList;

    private ListView listView;

    private CustomListAdapter adapter;

    String logTag = "sampletools";

    /**
     * Same two-step main-thread sequence as the edit screen: message 1 loads and message 2
     * redraws. Messages that arrive while the activity is finishing are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            case 1:
                loadCustomList();
                break;
            case 2:
                refreshViews();
                break;
            }

        }
    };

    /**
     * Invoked when the Activity is created. Initializes the basic Activity
     * properties including the user interface.
     * 
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_custom_list_view_activity);

        ViewQuery = new AQuery(this);
        // AQuery calls addcustomlist and onReturn by name, so both must stay public with one View
        // parameter.
        this.ViewQuery.id(R.id.addcustomlist).clicked(this,
                "addcustomlist");

        ViewQuery.id(R.id.tool_bar_title).text(R.string.customjun);

        Drawable drawable = FontIconDrawable
                .inflate(this, R.xml.font_back_arrow);
        ViewQuery.id(R.id.back_icon_imageview).image(drawable);

        ViewQuery.id(R.id.tool_bar_return_home).clicked(this, "onReturn");
        Message msg = Message.obtain();
        showLoadingState();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Logs creation and loads every stored entry. A null or empty result
     * leads to the empty-state layout.
     */
    private void loadCustomList() {
        EventLogger2.logEvent("CustomJunkListActivityCreate");

        customList = CustomFolderStore.getAllCustomList(this);

        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Hands the list and position to CustomFolderStore.removeUserCustom, then redraws without
     * reloading. The redraw shows customList as the store leaves it, and refreshViews switches to
     * the empty-state layout if it is empty.
     */
    private void removeCustomEntry(int position) {
        CustomFolderStore.removeUserCustom(this, customList, position);
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Builds a new adapter on every redraw instead of updating the old one. Rows therefore reflect
     * customList as it is now, and each row's listeners capture current positions.
     */
    private void setupListView() {
        adapter = new CustomListAdapter(this, customList);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Invoked when the Activity is started.
     * 
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Invoked when the activity resumes; logs the screen view.
     * 
     */
    @Override
    protected void onResume() {
        super.onResume();
        logScreenView();
    }

    private void logScreenView() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
            String name = info.loadLabel(pm).toString();
            String description = getResources().getString(R.string.app_name);
            if (name == null || "".equals(name) || description.equals(name)) {
                name = info.name;
                EventLogger2.logEvent(name.substring(name.lastIndexOf(".") + 1));
            } else {
                EventLogger2.logEvent(name);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Gives the activity a chance to respond to a pause request.
     * 
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Gives the activity a chance to respond to a stop request.
     * 
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Gives the activity a chance to respond to a destruction request.
     * 
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showLoadingState() {
        findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
        findViewById(R.id.listview).setVisibility(View.GONE);
        findViewById(R.id.non_installed_layout).setVisibility(View.GONE);
    }

    /**
     * A null or empty list shows the not-installed hint layout. Otherwise the list view appears
     * and is given a fresh adapter.
     */
    private void refreshViews() {

        if (customList == null || customList.size() == 0) {
            findViewById(R.id.scrollview).setVisibility(View.GONE);
            findViewById(R.id.listview).setVisibility(View.GONE);
            findViewById(R.id.non_installed_layout).setVisibility(View.VISIBLE);

            ViewQuery.id(R.id.tv_common_app_hint).text(R.string.not_install);
        } else {
            findViewById(R.id.scrollview).setVisibility(View.GONE);
            findViewById(R.id.listview).setVisibility(View.VISIBLE);
            findViewById(R.id.non_installed_layout).setVisibility(View.GONE);

            setupListView();
        }
    }

    /**
     * Opens the add screen and finishes, so coming back to the list goes through a new instance
     * that reloads it.
     */
    public void addcustomlist(View view) {
        startActivity(new Intent(this, CustomListAddActivity.class));
        finish();
    }

    /**
     * Back always starts MainSettingActivity, then this screen finishes.
     */
    public void onReturn(final View view) {

        startActivity(new Intent(this, MainSettingActivity.class));
        this.finish();

    }

    @Override
    public void onBackPressed() {
        onReturn(null);
        super.onBackPressed();
    }

    /**
     * Adapter over the shared customList. getCount treats a null list as empty, and getItemId
     * simply returns the position.
     */
    class CustomListAdapter extends BaseAdapter {
        private ArrayList<ScanConfig> items;
        private LayoutInflater inflater;

        public CustomListAdapter(Context context, ArrayList<ScanConfig> list) {
            inflater = LayoutInflater.from(context);
            items = list;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(final int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(final int i) {
            return i;
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag. It then rebinds text, icon
         * and both click listeners on every call, so a recycled row acts on the position it now
         * shows.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.layout_scan_device_list_item, null);
                vh = new ViewHolder();
                vh.iconView = (ImageView) convertView
                        .findViewById(R.id.imageview_icon);
                vh.pathView = (TextView) convertView.findViewById(R.id.pathview);
                vh.modeView = (TextView) convertView.findViewById(R.id.modeview);
                vh.titleView = (TextView) convertView
                        .findViewById(R.id.titleview);
                vh.removeView = (ImageView) convertView.findViewById(R.id.remove);
                vh.rowLayout = (LinearLayout) convertView.findViewById(R.id.row);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The title is the ScanConfig path field and the path line is the name field, matching
            // the folder-name / absolute-path split made by addFolderEntry.
            vh.titleView.setText(items.get(position).path);

            // Only recursive entries show the path and mode lines and the folder icon. The others
            // get the file icon and cannot be opened for editing.
            if (items.get(position).recursive) {
                vh.iconView.setImageResource(R.drawable.lion_custom_folder);
                vh.pathView.setVisibility(View.VISIBLE);
                vh.modeView.setVisibility(View.VISIBLE);
            } else {
                vh.iconView.setImageResource(R.drawable.lion_custom_file);
                vh.pathView.setVisibility(View.GONE);
                vh.modeView.setVisibility(View.GONE);
            }
            vh.pathView.setText(String.format(getString(R.string.list_path),
                    items.get(position).name));
            // The mode label checks enableNotify, then enableRoot. Anything else, including both
            // being false, gets the all-and-subfolders text.
            if (items.get(position).enableNotify) {
                vh.modeView.setText(R.string.files_only);
            } else if (items.get(position).enableRoot) {
                vh.modeView.setText(R.string.files_and_subfolders);
            } else {
                vh.modeView.setText(R.string.files_all_and_subfolders);
            }
            // Opens the entry for editing, passing its settings as JSON.
            vh.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // Ignores a position outside the current list, and ignores non-recursive
                        // entries.
                        if (position >= 0 && position < getCount()
                                && items.get(position).recursive) {
                            ScanConfig folder = items.get(position);
                            if (folder != null) {
                                // The edit screen reads the keys desc, path, isAllFiletypes,
                                // isFilesonly, isFilesAndSubs and typeslist. isDir, isCustomtypes
                                // and isFilesAndSubsAll are written too, but that screen derives
                                // those choices from the other flags.
                                JSONObject object = new JSONObject();
                                object.put("desc", folder.path);
                                object.put("path", folder.name);
                                object.put("isDir", folder.recursive);
                                object.put("isAllFiletypes", folder.enableApk);
                                object.put("isCustomtypes", folder.enableMedia);
                                object.put("isFilesonly", folder.enableNotify);
                                object.put("isFilesAndSubs", folder.enableRoot);
                                object.put("isFilesAndSubsAll", folder.enableLog);

                                // typeslist is written only for a non-empty list; without it, the
                                // edit screen leaves the type field empty.
                                if (folder.excludedPaths != null
                                        && folder.excludedPaths.size() > 0) {
                                    JSONArray arr = new JSONArray();
                                    for (String s : folder.excludedPaths) {
                                        arr.put(s);
                                    }
                                    object.put("typeslist", arr);
                                }

                                Intent intent = new Intent(
                                        CustomListViewActivity.this,
                                        CustomListAddTypesActivity.class);
                                intent.putExtra("customPathDetail",
                                        object.toString());
                                // This extra makes the edit screen's onReturn come back to this
                                // list instead of the add screen.
                                intent.putExtra("fromList", "fromList");
                                CustomListViewActivity.this
                                        .startActivity(intent);
                                CustomListViewActivity.this.finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            vh.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The same bounds check as the row click, run before asking the store to
                        // remove the entry.
                        if (position >= 0 && position < getCount()) {
                            removeCustomEntry(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views so findViewById runs only once per inflated row.
     */
    final static class ViewHolder {
        public LinearLayout rowLayout;
        public TextView pathView;
        public TextView modeView;
        public TextView titleView;
        public ImageView iconView;
        public ImageView removeView;
    }
}
