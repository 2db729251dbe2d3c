/*
 * Shows a list of media items, taken from an application-wide holder, sorted into date sections
 * under pinned headers, and deletes the ones the user checks. onCreate loads the list, buildGroups
 * wraps it into sections and the adapter displays them. Items can be checked one at a time in the
 * adapter, a whole section at once, or from another screen through a broadcast. Each of these
 * paths ends in updateGroupStates, which recomputes every section's tri-state check and then calls
 * refreshView to redraw the button and the empty view. Deleting goes from the button to a confirm
 * dialog, then to clearSelectedJunk, which starts a background DeleteThread and posts the deleted
 * items on EventBus.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.DateUtils;
import com.fentedex.util.FileRecycler;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.DetailSimilarImageActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.model.bean.CheckedPath;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaGroup;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItemModel;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaType;
import com.dalrotor.removal.for_.android.savespace.whatsapp.view.CleanConfirmDialog;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpecialCleanGridViewActivity extends SystemDialogWatchActivity {

    private PinnedHeaderListView       listView;
    private int                        titleRes;
    private ButtonFillet               cleanButton;
    /**
     * Created in initViews after buildGroups. Many methods test it for null because refreshView
     * can run before it exists.
     */
    private MediaGridAdapter           adapter;
    private View                       emptyView;
    private AQuery                     viewQuery;

    /**
     * Assigned in onCreate after initViews. No delete can start before that, because deleting
     * needs a button click and a confirmation. DeleteThread also locks on this object.
     */
    private ContentResolver            resolver;

    /**
     * The same list object that onCreate gets from ApplicationEx, so the checked flags changed
     * here are visible to other holders of that list. buildGroups replaces a null list with an
     * empty one, which lets onDestroy loop over it without a null check.
     */
    private ArrayList<MediaItem>       cleanModels;
    private ArrayList<MediaItemModel> groups;

    /**
     * Rebuilt each time buildGroups runs. A section that ends up with no items is kept here but
     * left out of groups.
     */
    MediaItemModel               todayGroup     = null;
    MediaItemModel 				yesterdayGroup = null;
    MediaItemModel 				weekGroup  = null;
    MediaItemModel 				monthGroup = null;
    MediaItemModel 				olderGroup = null;

    /**
     * Keeps this screen in step with check changes made elsewhere. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver         imageReceiver     = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender puts a CheckedPath under the "image_intent" key. It carries the file path
            // and the new checked value.
            CheckedPath checkedPaths = (CheckedPath) intent.getSerializableExtra("image_intent");
            if(cleanModels == null || cleanModels.size() <= 0) return;

            for(MediaItem item : cleanModels) {

                // Only the first item whose path matches is changed. A path listed twice would
                // update only its first entry.
                if(checkedPaths.getPath().equals(item.path)){
                    item.checked = checkedPaths.isCheck();
                    break;
                }
            }

            // Section states are recomputed even when no path matched, so the button and the empty
            // view are refreshed either way.
            updateGroupStates();
        }
    };

    private void readTitleRes() {
        // Falls back to R.string.app_special_clean when the intent has no "title" extra.
        // refreshView compares this value to choose the empty-list message.
        titleRes = getIntent().getIntExtra("title", R.string.app_special_clean);
    }

    /**
     * Sets the button label from the selected byte count. A count of 0 shows the plain clean
     * label, and any other count adds a space and the size as formatted by SizeFormatter. The text
     * color and the theme background are set again on every call.
     */
    private void updateCleanButton(long size) {
        // Looked up lazily because refreshView, which calls this, can run before initViews has
        // stored the button.
        if (cleanButton == null) {
            cleanButton = (ButtonFillet) findViewById(R.id.button_fillet_btn);
        }
        if (cleanButton != null) {
            String space = getString(R.string.clean);
            if (size == 0) {
                cleanButton.setText(space);
            } else {
                space += (" " + SizeFormatter.valueToDiskSize(size));
                cleanButton.setText(space);
            }
            cleanButton.setTextColor(getResources().getColor(R.color.clean_button_text));
            cleanButton.setBackgroundColor(ThemeUtils.getThemColor());
        }

    }

    /**
     * The order matters here. titleRes must already be read, buildGroups must fill groups before
     * the adapter is built on it, and refreshView runs last so the empty view matches the data.
     */
    private void initViews() {
        setContentView(R.layout.activity_special_clean_grid);

        viewQuery = new AQuery(this);
        viewQuery.id(R.id.top_back_icon).image(
                FontIconDrawable.inflate(this, R.xml.ic_back)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewQuery.id(R.id.top_title_text).text(getString(titleRes));

        emptyView = findViewById(R.id.empty_layout);

        buildGroups();


        listView = (PinnedHeaderListView) findViewById(R.id.listview);
        // The adapter gets the groups list itself, so later changes to the sections' check states
        // show up after notifyDataSetChanged.
        adapter = new MediaGridAdapter(this, groups, listView);
        adapter.setListener(changeListener);
        adapter.setOnSubViewClickListener(subViewClickListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(sectionClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        cleanButton = (ButtonFillet) findViewById(R.id.button_fillet_btn);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // n only acts as a flag: it is 1 when the adapter reports at least one selected
                // item and 0 otherwise.
                int n = 0;
                if (adapter == null) {
                    n = 0;
                } else if (adapter.hasSelectedItem()) {
                    n = 1;
                }

                if (n != 0) {
                    CleanConfirmDialog dialog = new CleanConfirmDialog(SpecialCleanGridViewActivity.this);
                    dialog.setListener(cleanListener);
                    // The dialog is not shown while the activity is finishing. The method still
                    // returns, so the toast is skipped as well.
                    if (!SpecialCleanGridViewActivity.this.isFinishing()) {
                        dialog.show();
                    }
                    return;
                }

                // Reached only when nothing is selected; the toast tells the user instead of
                // opening the dialog.
                ToastUtils.showToast(SpecialCleanGridViewActivity.this, getResources().getString(R.string.optimize_memory_toast_info));

            }

        });
        adapter.setListView(listView);

        refreshView();
    }


    /**
     * The adapter calls this after a single item's check changes, so the section headers and the
     * button size stay current.
     */
    MediaGridAdapter.SelectionListener changeListener = new MediaGridAdapter.SelectionListener() {
        @Override
        public void checkChanged() {
            updateGroupStates();
        }
    };


    /**
     * Handles taps on a section header's check box and toggles the whole section. With check
     * states 0, 1 and 2, both 0 and 1 become 2, and only 2 becomes 0, so a partly checked section
     * becomes fully checked.
     */
    PinnedHeaderListView.SubViewClickListener subViewClickListener = new PinnedHeaderListView.SubViewClickListener() {
        @Override
        public void onSubViewClicked(View topView, PinnedHeaderListView.SubViewHolder subViewHolder, int position) {
            // The child index -1 makes the adapter return the section model itself rather than one
            // of its items.
            MediaItemModel model = (MediaItemModel) adapter.getItem(position, -1);
            CleanRecord record = model.getContent();

            View checkBtn = topView.findViewById(R.id.check_icon);


            // check state: 0 = unchecked, 1 = partly checked, 2 = checked
            if (record.checkState != 2) {
                record.checkState = 2;
            } else {
                record.checkState = 0;
            }
            // The model keeps its own copy of the state next to the record's.
            model.checkState = record.checkState;
            if (record.checkState == 0) {
                checkBtn.setBackgroundResource(R.drawable.check_box_unchecked);
            } else if (record.checkState == 2) {
                checkBtn.setBackgroundResource(R.drawable.check_box_checked);
            } else {
                checkBtn.setBackgroundResource(R.drawable.check_box_partly_checked);
            }

            // Pushes the section's new state down to every item in it. updateGroupStates then
            // derives the record's state again from those items.
            if (record.checkState == 2) {
                for (ContentNode<MediaItem> node : model.items) {
                    MediaItem item = node.getContent();
                    item.checked = true;
                }
            } else if (record.checkState == 0) {

                for (ContentNode<MediaItem> node : model.items) {
                    MediaItem item = node.getContent();
                    item.checked = false;
                }
            }

            adapter.notifyDataSetChanged();
            updateGroupStates();
        }
    };

    /**
     * Taps on single grid items are ignored here; only a tap on a section header does something.
     */
    PinnedHeaderListView.ItemClickListener sectionClickListener = new PinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int section, int position, long id) {

        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View clickedView, int section, long id) {
            // record.done and model.opened are flipped together, and model.opened decides whether the section
            // is opened or closed.
            MediaItemModel model = (MediaItemModel) adapter.getItem(section, -1);
            model.getContent().done = !model.getContent().done;
            model.opened = !model.opened;
            // open or close is called to match the new opened value, and the list is redrawn
            // afterwards.
            if (model.opened) {
                model.open();
            } else {
                model.close();
            }


            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds the five date sections from cleanModels. Every item goes into exactly one section,
     * and each record.totalSize sums the item.length values of its section. record.sectionIndex numbers the sections 0 to
     * 4 from today to older.
     */
    private void buildGroups() {
        // Each call starts from new sections with sizes of 0, so the totals are not added twice.
        groups = new ArrayList<MediaItemModel>();
        todayGroup = new MediaItemModel();
        todayGroup.checkState = 0;
        CleanRecord record  = new CleanRecord();
        record.done = true;
        record.checkState = 0;
        record.path = getString(R.string.today);
        record.sectionIndex = 0;
        record.totalSize = 0;

        todayGroup.setContent(record);

        yesterdayGroup = new MediaItemModel();
        yesterdayGroup.checkState = 0;
        record = new CleanRecord();
        record.done = true;
        record.checkState = 0;
        record.path = getString(R.string.yesterday);
        record.sectionIndex = 1;
        record.totalSize = 0;

        yesterdayGroup.setContent(record);

        weekGroup = new MediaItemModel();
        weekGroup.checkState= 0;
        record = new CleanRecord();
        record.done = true;
        record.checkState = 0;
        record.path = getString(R.string.a_week_ago);
        record.sectionIndex = 2;
        record.totalSize = 0;

        weekGroup.setContent(record);

        monthGroup = new MediaItemModel();
        monthGroup.checkState = 0;
        record = new CleanRecord();
        record.done = true;
        record.checkState = 0;
        record.path = getString(R.string.a_month_ago);
        record.sectionIndex = 3;
        record.totalSize = 0;

        monthGroup.setContent(record);

        olderGroup = new MediaItemModel();
        olderGroup.checkState = 0;
        record = new CleanRecord();
        record.done = true;
        record.checkState= 0;
        record.path = getString(R.string.older);
        record.sectionIndex = 4;
        record.totalSize = 0;

        olderGroup.setContent(record);

        if (cleanModels == null) {
            cleanModels = new ArrayList<MediaItem>();
        }

        // sort each item into a group by its age and sum the group sizes
        for (MediaItem item : cleanModels) {

            ContentNode<MediaItem> node = new ContentNode<MediaItem>();
            node.setContent(item);


            // Today and yesterday are tested first with DateUtils. Older items are then sorted by
            // their age in milliseconds measured from now.
            if (DateUtils.isToday(item.lastModified)) {
                   todayGroup.add(node);
                   todayGroup.getContent().totalSize += item.length;

            }else if (DateUtils.isYesterday(item.lastModified)){

                yesterdayGroup.add(node);
                yesterdayGroup.getContent().totalSize += item.length;

            }else{

                // 7*24*60*60*1000L is 604,800,000 ms. An item modified 3 days ago that is neither
                // today nor yesterday goes into the week section.
                if (System.currentTimeMillis() - item.lastModified < 7 * 24 * 60 * 60 * 1000L) {
                    weekGroup.add(node);
                    weekGroup.getContent().totalSize += item.length;

                } else {

                    // 30*24*60*60 is 2,592,000, which still fits in an int, and multiplying by
                    // 1000L makes it the long 2,592,000,000 ms. Anything at least that old goes
                    // into the older section.
                    if(System.currentTimeMillis() - item.lastModified < 30 * 24 * 60 * 60 * 1000L){
                        monthGroup.add(node);
                        monthGroup.getContent().totalSize += item.length;

                    }else {
                        olderGroup.add(node);
                        olderGroup.getContent().totalSize  += item.length;

                    }
                }
            }
        }

        // Only sections with items are listed. Each one is inserted at index 0, so the list ends
        // up in reverse: older, month, week, yesterday, today. For example, with only today's and
        // one older item, the list is [older, today].
        if(todayGroup.items.size() > 0){
            groups.add(0, todayGroup);
        }

        if(yesterdayGroup.items.size() > 0){
            groups.add(0, yesterdayGroup);
        }

        if(weekGroup.items.size() > 0){
            groups.add(0, weekGroup);
        }
        if(monthGroup.items.size() > 0){
            groups.add(0, monthGroup);
        }

        if(olderGroup.items.size() > 0){
            groups.add(0, olderGroup);
        }

    }

    /**
     * Sets each listed section's record.checkState from its items, then calls refreshView to
     * redraw the button and the list. It runs after every kind of check change.
     */
    private void updateGroupStates() {
        if (groups == null) {
            return;
        }

        for (MediaItemModel group : groups) {
            if (group.items == null) {
                continue;
            }
            // Both flags start true and each item clears one of them. With 3 items of which 2 are
            // checked, both flags become false and the state is 1. Because selectAll is tested
            // first, a section with no items would get state 2.
            boolean selectAll = true;
            boolean unselectAll = true;
            for(ContentNode<MediaItem> node : group.items){

                MediaItem item = node.getContent();
                if (item.checked == false) {
                    selectAll = false;
                } else {
                    unselectAll = false;
                }
            }

            if (selectAll) {
                group.getContent().checkState = 2;
            } else if (unselectAll) {
                group.getContent().checkState = 0;
            } else {
                group.getContent().checkState = 1;
            }
        }

        refreshView();
    }

    private CleanConfirmDialog.CleanListener cleanListener = new CleanConfirmDialog.CleanListener() {
        @Override
        public void clean() {
            clearSelectedJunk();
        }
    };

    /**
     * Without an adapter the size is 0, which gives the plain clean label.
     */
    private void refreshCleanButton() {
        long totalSize = adapter != null ? adapter.getSelectedSize() : 0;
        updateCleanButton(totalSize);
    }

    /**
     * Called from the confirm dialog. The selected items are read from the adapter before anything
     * else runs.
     */
    protected void clearSelectedJunk() {

        List<MediaItem> selectedModels = adapter.getSelectedModels();


        refreshView();


        // Files are deleted on a separate thread, so this method returns, and can call finish,
        // before the deletes are done.
        DeleteThread deleteThread = new DeleteThread(selectedModels);
        deleteThread.start();

        // The event's type comes from the first selected item. The dialog only opens when
        // hasSelectedItem is true, so the list has at least one element here.
        EventBus.getDefault().post(new MediaGroup(selectedModels.get(0).type, selectedModels));


        // Closes the screen when the adapter reports no items left.
        if(adapter.getTotalCount() == 0){
            finish();
        }
    }

    /**
     * Works through the selected items in order on a background thread. It first passes existing
     * files to FileRecycler, then removes their MediaStore rows, then deletes the files.
     */
    private class DeleteThread extends Thread {

        List<MediaItem> models = null;

        public DeleteThread(List<MediaItem> list) {
            models = list;
        }

        @Override
        public void run() {
            for (int i = 0; i < models.size(); i++) {
                MediaItem item = models.get(i);

                File file = new File(item.path);
                {
                    // A file that is missing on disk still has its MediaStore row removed, so the
                    // index does not keep pointing at it.
                    if (file.exists()) {

                        // Called with the path before the file is deleted.
                        FileRecycler.storeFile(SpecialCleanGridViewActivity.this, file.getPath(),
                                1);

                        try {
                            // Every resolver.delete runs while holding the lock on the shared
                            // resolver, so only one delete runs at a time.
                            synchronized (resolver) {
                                // The row is matched by its DATA column, which holds the file
                                // path. Items that are neither VIDEO nor IMAGE keep their rows and
                                // only have their file deleted.
                                if (item.type == MediaType.VIDEO) {
                                    resolver.delete(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Video.Media.DATA + "= ?",
                                            new String[]{item.path});
                                } else if (item.type == MediaType.IMAGE) {
                                    resolver.delete(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Images.Media.DATA
                                                    + "= ?", new String[]{item.path}
                                    );
                                }
                            }

                            // The file is checked again because the MediaStore delete may already
                            // have removed it.
                            if (file.exists()) {
                                file.delete();
                            }

                        } catch (Exception e) {
                        }
                    } else {

                        // This branch has no try/catch, so an exception here would end the thread
                        // before it reaches the remaining items.
                        synchronized (resolver) {
                            if (item.type == MediaType.VIDEO) {
                                resolver.delete(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Video.Media.DATA + "= ?",
                                        new String[]{item.path});
                            } else if (item.type == MediaType.IMAGE) {
                                resolver.delete(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Images.Media.DATA + "= ?",
                                        new String[]{item.path}
                                );
                            }
                        }

                    }
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the data is loaded. It returns early while cleanModels
        // is still null or empty.
        DetailSimilarImageActivity.addCallback(this, imageReceiver, "com.powerclean.fentedex.specialclean.picture");

        // readTitleRes and initViews run after this, because buildGroups reads cleanModels.
        cleanModels = ApplicationEx.getInstance().getSpecialCleanData();

        readTitleRes();
        initViews();

        resolver = getContentResolver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DetailSimilarImageActivity.removeCallback(this, imageReceiver);
        // Unchecks every item, then clears the shared holder so the next screen starts fresh.
        for (MediaItem item : cleanModels) {
            item.checked = false;
        }
        ApplicationEx.getInstance().setSpecialCleanData(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Updates the button size, redraws the list, and swaps between the list and the empty view.
     * Any exception is caught and ignored, so a failure here leaves the views as they were.
     */
    public void refreshView() {
        try {
            refreshCleanButton();
            if (adapter != null) {
                adapter.notifyDataSetChanged();

                    // The empty message depends on titleRes. Any title other than
                    // app_special_clean or audios keeps the text the layout already has.
                    if (adapter.isNull()) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                            TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty);
                            if(titleRes == R.string.app_special_clean){
                                textView.setText(R.string.no_image);
                            }else if(titleRes == R.string.audios){

                                textView.setText(getResources().getString(R.string.no_audios));
                            }
                        }
                        if (listView != null) {
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (listView != null) {
                            listView.setVisibility(View.VISIBLE);
                        }
                    }

            } else {
                // With no adapter the screen is treated as empty and uses the same title-based
                // message.
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty);
                    if(titleRes == R.string.app_special_clean){
                        textView.setText(getResources().getString(R.string.no_image));
                    }else if(titleRes == R.string.audios){
                        textView.setText(R.string.no_audios);
                    }
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

}
