/*
 * Scans the device's JPEG and PNG images on a background thread, groups visually similar shots and
 * lets the user delete the ones they don't want. The scan reads MediaStore rows, sorts them by
 * capture time, and splits them into runs of pictures taken close together. Each run is then split
 * into groups by comparing cached or freshly computed gray arrays. Each finished group, progress
 * update and scan-complete signal goes to messageHandler, which owns the list and header views on
 * the main thread. Selection lives in each PhotoItem's checked flag; the toggles, the
 * detail-screen broadcast and EventBus SelectionChangedEvent all feed updateSelectedSize and
 * updateDeleteButton. Deletion prunes the in-memory groups first, then removes files and
 * MediaStore rows on a worker thread and opens a result screen.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ImageAnalyzer;
import com.fentedex.util.FileRecycler;
import com.fentedex.util.BitmapUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.adapter.SimilarImageAdapter;
import com.dalrotor.removal.for_.android.model.event.ProgressInfo;
import com.dalrotor.removal.for_.android.model.event.SelectionChangedEvent;
import com.dalrotor.removal.for_.android.model.bean.PhotoItem;
import com.dalrotor.removal.for_.android.model.bean.CheckedPath;
import com.dalrotor.removal.for_.android.model.bean.PhotoGroup;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.JunkProgressBar;
import com.dalrotor.removal.for_.android.view.dialog.ProgressDialog;
import com.dalrotor.removal.for_.android.view.dialog.PicCleanDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Screen for reviewing similar-picture groups; onCreate registers for events and the detail
 * broadcast, then initViewsAndStartScan builds the UI and starts the scan thread.
 */
public class PicSimilarActivity extends SystemDialogWatchActivity {
    private ImageAnalyzer imageAnalyzer;
    private ListView listView;
    private ContentResolver contentResolver;
    private SimilarImageAdapter adapter;

    /**
     * Groups shown by the adapter. The scan thread clears it once at start; after that,
     * messageHandler adds to it and deletePics removes from it.
     */
    private ArrayList<PhotoGroup> similarGroups;

    private TextView countText;

    private JunkProgressBar progressBar;

    private TextView sizeText;

    private TextView unitText;

    private TextView progressText;

    private View bottomBar;

    private ButtonFillet deleteButton;

    /**
     * Checked pictures captured when the delete button is tapped; the dialog's listener deletes
     * exactly this list.
     */
    private List<PhotoItem> selectedPics;


    private AQuery viewQuery;

    /**
     * Snapshot of the stored gray-array strings, keyed by path and by path + "definition", taken
     * before the store is cleared for this scan.
     */
    private HashMap<String, String> grayArrayCache;

    /**
     * Interrupted in onDestroy; loadPictures and groupSimilarPictures poll the interrupt flag
     * between pictures.
     */
    private Thread scanThread;

    private SharedPreferences prefs;

    private AQuery headerQuery;

    /**
     * Set from the dialog's checkbox; when true, PhotoDeleteThread stores each existing file with
     * FileRecycler before deleting it.
     */
    private boolean deleteFile = true;

    /**
     * Builds the list with two header views, wires every button and toggle, starts the scan thread
     * and resets two global preference values. The selection toggles start disabled and are
     * enabled only by message 3, once the scan has finished.
     */
    private void initViewsAndStartScan() {

        setContentView(R.layout.activity_similar_image);
        imageAnalyzer = new ImageAnalyzer();
        listView = (ListView) findViewById(R.id.photo_listview);
        contentResolver = getContentResolver();
        similarGroups = new ArrayList<PhotoGroup>();

        adapter = new SimilarImageAdapter(this, similarGroups, listView);
        bottomBar = findViewById(R.id.bottom_bar);
        deleteButton = (ButtonFillet) findViewById(R.id.bt_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast; the dialog opens only when at least one
                // picture is checked.
                selectedPics = getCheckedPictures();
                if (selectedPics == null || selectedPics.size() == 0) {
                    ToastUtils.showToast(PicSimilarActivity.this,
                            getResources().getString(
                                    R.string.str_photoclean_nochecked_toast));
                    return;
                }
                showDeleteDialog();

            }
        });

        // The first header holds the count, size, unit and progress texts, so those views are
        // looked up inside it, not in the activity layout.
        View view = View.inflate(this, R.layout.header_duplicate_photo_info,
                null);
        listView.addHeaderView(view);

        // The second header holds the in-list best-picture toggle, which headerQuery drives
        // separately from the one in the activity layout.
        View view2 = View.inflate(this, R.layout.header_duplicate_photo_sort,
                null);
        listView.addHeaderView(view2);

        listView.setAdapter(adapter);

        countText = (TextView) view.findViewById(R.id.tv_title);

        progressBar = (JunkProgressBar) findViewById(R.id.progresser);
        progressBar.setProgressColor(new int[]{96, 130, 230});
        progressBar.setProgress(0);

        sizeText = (TextView) view.findViewById(R.id.tv_size);
        unitText = (TextView) view.findViewById(R.id.tv_unit);
        progressText = (TextView) view.findViewById(R.id.tv_process);


        viewQuery = new AQuery(PicSimilarActivity.this);
        headerQuery = new AQuery(view2);

        // While scanning, the delete button is hidden and the spinner shown; messages 1 and 3
        // reverse this.
        viewQuery.id(R.id.bt_delete).visibility(View.GONE);
        viewQuery.id(R.id.cleanProgressbar).visible();

        viewQuery.id(R.id.close_btn)
                .image(FontIconDrawable.inflate(PicSimilarActivity.this,
                        R.xml.font_icon_home_top_info)).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PicSimilarActivity.this.finish();
            }
        });


        viewQuery.id(R.id.recycle_bin).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger2.logEvent("PicPicture-RecycleBin");
                Intent intent = new Intent(PicSimilarActivity.this,
                        FileRecycleNewActivity.class);
                intent.putExtra("from_type", 1);
                startActivity(intent);

            }
        });

        viewQuery.id(R.id.junk_clean)
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventLogger2.logEvent("NoSimilarPicture-JunkClean");
                        startActivity(new Intent(PicSimilarActivity.this, JunkClearActivity.class));
                        finish();

                    }
                });

        viewQuery.id(R.id.recycle_title).image(FontIconDrawable.inflate(PicSimilarActivity.this, R.xml.font_mail_chevron_g));


        // The scan runs off the main thread; its results reach the UI only as messages to
        // messageHandler.
        scanThread = new Thread() {
            public void run() {
                similarGroups.clear();
                loadPictures();
            }
        };
        scanThread.start();

        // The stored similar-picture total size is reset to 0 and the card flag to false each time
        // this screen is created.
        prefs = ((ApplicationEx) getApplication()).getGlobalSettingPreference();
        prefs.edit().putLong("similar_picture_total_size", 0).commit();
        prefs.edit().putBoolean("isShouldShowSimilarPictureCard", false)
                .commit();

        viewQuery.id(R.id.select_bestphoto).image(
                R.drawable.select_bestphoto_state);
        headerQuery.id(R.id.select_bestphoto_bottom).image(R.drawable.select_bestphoto_state);
        // The preference "chooseBestPicture" (default true) remembers which mode comes next: when
        // it is true, a tap clears every check; otherwise it checks all but the best picture of
        // each group. Both toggles read and write the same key, so they stay in step.
        viewQuery.id(R.id.select_start_lay)
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The toggle is made unclickable while the selection is rewritten so a
                        // second tap can't interleave, then re-enabled at the end.
                        viewQuery.id(R.id.select_start_lay).clickable(false);
                        if (prefs.getBoolean("chooseBestPicture", true)) {
                            prefs.edit().putBoolean("chooseBestPicture", false)
                                    .commit();

                            unselectAllPictures();

                        } else {
                            prefs.edit().putBoolean("chooseBestPicture", true)
                                    .commit();

                            selectBestPictures();
                        }

                        EventBus.getDefault().post(new SelectionChangedEvent());
                        viewQuery.id(R.id.select_start_lay).clickable(true);
                    }
                })
                .clickable(false);

        // Same toggle logic as above, for the copy that lives in the list's second header.
        headerQuery.id(R.id.select_bestphoto_lay)
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        headerQuery.id(R.id.select_bestphoto_lay).clickable(false);
                        if (prefs.getBoolean("chooseBestPicture", true)) {
                            prefs.edit().putBoolean("chooseBestPicture", false)
                                    .commit();

                            unselectAllPictures();

                        } else {
                            prefs.edit().putBoolean("chooseBestPicture", true)
                                    .commit();

                            selectBestPictures();
                        }

                        EventBus.getDefault().post(new SelectionChangedEvent());
                        headerQuery.id(R.id.select_bestphoto_lay).clickable(true);
                    }
                })
                .clickable(false);


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the info header; once it scrolls out of view the fixed select-all
                // bar appears in its place.
                if (firstVisibleItem >= 1) {
                    viewQuery.id(R.id.select_all_lay).visible();
                } else {
                    viewQuery.id(R.id.select_all_lay).visibility(View.GONE);
                }
            }
        });
    }

    /**
     * Receives selection changes from the detail screen. The intent carries a CheckedPath and the
     * group's title time; only the first group whose title matches is searched, and within it
     * every item with that path takes the new checked state.
     */
    private BroadcastReceiver imageDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CheckedPath checkedPath = (CheckedPath) intent.getSerializableExtra("image_intent");
            // With no groups the broadcast is dropped and no view is refreshed.
            if (similarGroups != null && similarGroups.size() > 0) {
                for (PhotoGroup item : similarGroups) {
                    if (!item.getTimeName().equals(intent.getStringExtra("image_title_time")))
                        continue;
                    for (PhotoItem item2 : item.getSamePics()) {
                        if (checkedPath.getPath().equals(item2.getFilePath())) {
                            item2.setChecked(checkedPath.isCheck());
                        }
                    }
                    // Stops after the first group whose title matches, even if no path in it
                    // matched.
                    break;
                }
            } else {
                return;
            }
            adapter.notifyDataSetChanged();
            updateSelectedSize();
            updateDeleteButton();
        }
    };

    /**
     * Writes the formatted number and picks the unit label from SizeFormatter's unit code: 2 shows
     * KB, 3 shows MB, and any other code shows GB.
     */
    private void updateSizeText(long size) {

        sizeText.setText(SizeFormatter.formatSize(size));
        switch (SizeFormatter.getUnit(size)) {
            case 2:
                unitText.setText(R.string.kb);
                break;
            case 3:
                unitText.setText(R.string.mb);
                break;
            default:
                unitText.setText(R.string.gb);
                break;
        }

    }

    /**
     * Worker that deletes the given pictures one by one, posting progress over EventBus and, when
     * done, sending message 2 with the summed size.
     */
    private class PhotoDeleteThread extends Thread {
        List<PhotoItem> pics = null;

        public PhotoDeleteThread(List<PhotoItem> pics) {
            this.pics = pics;
        }

        @Override
        public void run() {
            // A single ProgressInfo is reused and reposted for every picture, with current
            // counting from 1 up to total.
            ProgressInfo progress = new ProgressInfo();
            progress.setTotal(pics.size());
            long totalSize = 0;
            for (int i = 0; i < pics.size(); i++) {
                PhotoItem pic = pics.get(i);
                File file = new File(pic.getFilePath());
                // For a file that still exists: optional recycle-bin copy, then the MediaStore row
                // by _ID, then the file itself. Any exception here is swallowed, and the loop goes
                // on to the next picture.
                if (file.exists()) {
                    if (deleteFile) {
                        FileRecycler.storeFile(PicSimilarActivity.this, file.getPath());
                    }

                    try {
                        // Both deletion branches lock the same resolver object, so this thread's
                        // MediaStore deletes run one at a time.
                        synchronized (contentResolver) {
                            contentResolver
                                    .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Images.ImageColumns._ID + " = "
                                                    + pic.getId(), null);
                        }

                        if (file.exists()) {
                            file.delete();
                        }

                    } catch (Exception e) {
                    }
                } else {
                    // A file already gone from disk still has its MediaStore row removed, so it
                    // won't show up in the next scan.
                    synchronized (contentResolver) {
                        contentResolver
                                .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Images.ImageColumns._ID + " = "
                                                + pic.getId(), null);
                    }
                }
                // Every picture's recorded size is added, whether or not its file existed, so the
                // reported total is the sum of the selection's sizes.
                totalSize = totalSize + pic.getSize();
                progress.setCurrent(i + 1);
                EventBus.getDefault().post(progress);
            }
            // Code 2 tells messageHandler that deletion is finished; obj carries the total as a
            // Long, which case 2 unboxes.
            Message m = new Message();

            m.what = 2;
            m.obj = totalSize;
            messageHandler.sendMessage(m);

        }
    }

    /**
     * Runs on the main thread. It removes the pictures from every group before any file is
     * touched, so the list already reflects the deletion when the worker finishes.
     */
    private void deletePics(List<PhotoItem> deletePics) {
        List<PhotoItem> waitingToDelete = deletePics;
        if (waitingToDelete != null && similarGroups != null) {
            List<PhotoGroup> groups = similarGroups;

            Iterator<PhotoGroup> itertor = groups.iterator();
            PhotoGroup group;
            while (itertor.hasNext()) {
                group = itertor.next();


                for (PhotoItem pic : waitingToDelete) {
                    group.getSamePics().remove(pic);
                }

                // A group left with fewer than two pictures is no longer a similar set and is
                // dropped. For example, a group of three with two deleted leaves one, so the group
                // is removed.
                if (group.getSamePics().size() < 2) {
                    itertor.remove();
                }
            }
        }

        // A blocking progress dialog appears only for more than two pictures; case 2 dismisses it
        // if it exists.
        if (deletePics.size() > 2 && !isFinishing()) {
            loadingDialog = new ProgressDialog(this, 2);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        new PhotoDeleteThread(deletePics).start();
    }


    /**
     * Created only by deletePics, and only for large deletions; it may stay null.
     */
    private ProgressDialog loadingDialog;

    /**
     * Main-thread dispatcher for background results. Code 1 adds one group, 2 ends a deletion with
     * the byte total, 3 ends the scan (also sent on empty or failed scans), and 4 reports scan
     * progress.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PhotoGroup group = (PhotoGroup) msg.obj;
                    // Groups arrive in ascending time order and each is inserted at the front, so
                    // the list shows the newest group first.
                    similarGroups.add(0, group);

                    if (similarGroups == null || similarGroups.size() <= 0) {
                        listView.setPadding(0, 0, 0, 0);
                        bottomBar.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        viewQuery.id(R.id.cleanProgressbar).visibility(
                                View.GONE);
                        updateSizeText(getTotalSize());
                        adapter.notifyDataSetChanged();
                    }

                    break;
                // After deletion, the count and size are recomputed from the pruned groups and the
                // button is reset to its no-selection look before the result screen opens.
                case 2:
                    if (loadingDialog != null && !isFinishing())
                        loadingDialog.dismiss();
                    countText.setText(Html.fromHtml(String.format(
                            getResources().getString(
                                    R.string.similar_picture_count),
                            getTotalCount())));
                    updateSizeText(getTotalSize());
                    adapter.notifyDataSetChanged();
                    deleteButton.setBackgroundColor(getResources().getColor(
                            R.color.btn_delete_nochecked));
                    deleteButton.setText(getString(R.string.str_delete));

                    // The result screen gets mode 5 and the deleted byte total; CLEAR_TOP reuses
                    // an existing instance of that activity in the task.
                    long result = (Long) msg.obj;
                    Intent intent = new Intent(PicSimilarActivity.this,
                            FullScreenResultActivity.class);
                    intent.putExtra("result_mode", 5);
                    intent.putExtra("results", result);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                // Scan finished. The bar is forced to its maximum, because progress only counted
                // pictures inside time runs and may not have reached it.
                case 3:
                    viewQuery.id(R.id.cleanProgressbar).visibility(View.GONE);
                    progressText.setText(getString(R.string.scan_completed));
                    progressBar.setProgress(progressBar.getMaxProgress());
                    updateSizeText(getTotalSize());
                    if (similarGroups == null || similarGroups.size() == 0) {
                        viewQuery.id(R.id.delete_all).visible();
                        countText.setText(Html.fromHtml(String.format(
                                getResources().getString(
                                        R.string.similar_picture_count), 0)));
                        listView.setPadding(0, 0, 0, 0);
                        bottomBar.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    } else {

                        countText.setText(Html.fromHtml(String.format(
                                getResources().getString(
                                        R.string.similar_picture_count),
                                getTotalCount())));
                        // The 56 dp bottom padding keeps the last rows from being hidden under the
                        // visible bottom bar.
                        listView.setPadding(0, 0, 0, ViewUtils.dpToPx(PicSimilarActivity.this, 56));
                        bottomBar.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                    // Only now can the selection toggles be used, and posting
                    // SelectionChangedEvent refreshes the delete button's size and colour for the
                    // default selection.
                    viewQuery.id(R.id.select_start_lay).clickable(true);
                    headerQuery.id(R.id.select_bestphoto_lay).clickable(true);
                    EventBus.getDefault().post(new SelectionChangedEvent());

                    break;
                // Progress message: obj is the file path being checked, shown in the count text,
                // and arg1 is the running position for the bar.
                case 4:
                    countText.setText(msg.obj + "");
                    progressBar.setProgress(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Sums the sizes of every picture in every group, checked or not. Any exception during the
     * walk leaves the sum gathered so far.
     */
    private long getTotalSize() {
        long size = 0;
        try {

            if (similarGroups != null && similarGroups.size() > 0) {
                List<PhotoGroup> tempGroups = similarGroups;
                for (PhotoGroup group : tempGroups) {
                    List<PhotoItem> picItems = group.getSamePics();
                    for (PhotoItem items : picItems) {
                        size += items.getSize();
                    }
                }
            }
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Counts every picture across all groups; an exception, for example from a null list, returns
     * the count reached so far.
     */
    private int getTotalCount() {
        int size = 0;

        try {
            List<PhotoGroup> tempGroups = similarGroups;
            for (PhotoGroup group : tempGroups) {
                List<PhotoItem> picItems = group.getSamePics();
                for (PhotoItem items : picItems) {
                    size++;
                }
            }
        } catch (Exception e) {

        }

        return size;
    }

    /**
     * Checks every picture except the group's best one, so deleting the selection keeps one
     * picture per group.
     */
    private void selectBestPictures() {
        if (similarGroups != null && similarGroups.size() > 0) {
            for (PhotoGroup group : similarGroups) {
                for (PhotoItem pic : group.getSamePics()) {
                    // isBestPicture is set in groupSimilarPictures on the highest-definition
                    // picture of each group.
                    if (pic.isBestPicture()) {
                        pic.setChecked(false);
                    } else {
                        pic.setChecked(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        viewQuery.id(R.id.select_bestphoto).image(
                R.drawable.select_bestphoto_state);
        headerQuery.id(R.id.select_bestphoto_bottom).image(R.drawable.select_bestphoto_state);
    }

    /**
     * Clears every check and switches both toggle icons to the not-selected state.
     */
    private void unselectAllPictures() {
        if (similarGroups != null && similarGroups.size() > 0) {
            for (PhotoGroup group : similarGroups) {
                for (PhotoItem pic : group.getSamePics()) {
                    pic.setChecked(false);
                }
            }
            adapter.notifyDataSetChanged();
        }

        viewQuery.id(R.id.select_bestphoto).image(
                R.drawable.noselect_bestphoto_state);

        headerQuery.id(R.id.select_bestphoto_bottom).image(R.drawable.noselect_bestphoto_state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityName();

        // The spinner is hidden only after a scan result, so this shows the empty state only when
        // a finished scan, or later deletions, left no groups.
        if (similarGroups != null && similarGroups.size() == 0
                && findViewById(R.id.cleanProgressbar).getVisibility() == View.GONE) {
            viewQuery.id(R.id.delete_all).visible();
            listView.setPadding(0, 0, 0, 0);
            deleteButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }


    /**
     * The dialog is shown before its listener is attached; a failed show is ignored, and the
     * listener is still set.
     */
    private void showDeleteDialog() {

        PicCleanDialog dialog = new PicCleanDialog(PicSimilarActivity.this, selectedPics);
        try {
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        dialog.setListener(new PicCleanDialog.DeletePicListener() {
            @Override
            public void onDeletePic(List<PhotoItem> items, boolean isDeleteAllChecked) {
                // The dialog's checkbox decides whether PhotoDeleteThread keeps a recycle-bin copy
                // of each file.
                deleteFile = isDeleteAllChecked;
                EventLogger2.photoClearEvent(getBaseContext(), deleteFile, "相似图片", "Duplicate Photos");
                // Deletes the list captured at button time, not the items passed to the callback.
                deletePics(selectedPics);
            }

        });

    }


    /**
     * Walks every group and returns a new list of checked pictures in list order; with no checks
     * it is empty, never null.
     */
    private List<PhotoItem> getCheckedPictures() {
        List<PhotoItem> pics = new ArrayList<PhotoItem>();
        for (PhotoGroup group : similarGroups) {
            for (PhotoItem pic : group.getSamePics()) {
                if (pic.isChecked()) {
                    pics.add(pic);
                }
            }

        }
        return pics;
    }

    /**
     * Sums the sizes of checked pictures and writes the delete label, adding the formatted size
     * only when the sum is above zero. The sum is returned so updateDeleteButton can choose the
     * colour.
     */
    private long updateSelectedSize() {
        long totalSize = 0;
        if (similarGroups != null && similarGroups.size() > 0) {
            for (PhotoGroup group : similarGroups) {

                for (PhotoItem pic : group.getSamePics()) {
                    if (pic.isChecked()) {
                        totalSize = totalSize + pic.getSize();
                    }
                }
            }
        }
        if (totalSize > 0) {
            deleteButton.setText(getString(R.string.str_delete) + " " + SizeFormatter.valueToDiskSize(totalSize));
        } else {
            deleteButton.setText(getString(R.string.str_delete));
        }
        return totalSize;
    }

    /**
     * With groups present, the button takes the theme colour when something is selected and the
     * no-selection colour otherwise; with no groups it is left unchanged.
     */
    private void updateDeleteButton() {
        if (similarGroups != null && similarGroups.size() > 0) {

            if (updateSelectedSize() > 0) {
                deleteButton.setBackgroundColor(ThemeUtils
                        .getThemColor());
            } else {
                deleteButton.setBackgroundColor(getResources().getColor(
                        R.color.btn_delete_nochecked));
            }
        }

    }

    /**
     * Runs on the scan thread. It loads the image rows, builds PhotoItems with a capture time,
     * sorts them by that time and hands them to groupSimilarPictures. Every early exit except
     * interruption sends message 3, so the UI leaves the scanning state.
     */
    private void loadPictures() {
        Cursor c = null;


        // The cache is copied into memory, then the store is cleared, so after this scan it holds
        // only the entries that getGrayArray writes back.
        SharedPreferences pre = getSharedPreferences("image_grayArray_list", Context.MODE_PRIVATE);
        grayArrayCache = (HashMap<String, String>) pre.getAll();
        pre.edit().clear().commit();

        try {
            // Only rows whose mime type is image/jpeg or image/png are returned, ordered by
            // DATE_TAKEN; they are re-sorted below by the time read from each file.
            c = contentResolver
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.ImageColumns.DATE_TAKEN
                    );

            if (c == null) {
                messageHandler.sendEmptyMessage(3);
                return;
            }
            List<PhotoItem> items = new ArrayList<PhotoItem>();
            while (c.moveToNext()) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                String path = c.getString(c
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                // The size column is read with getInt, then widened to long.
                long size = c.getInt(c.getColumnIndex(MediaStore.Images.Media.SIZE));
                long id = c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));

                long time = BitmapUtils.getStrTime(path);

                // Rows without a path, or whose file yields a time of 0, are skipped and never
                // grouped.
                if (0 == time || null == path) {
                    continue;
                }
                PhotoItem item = new PhotoItem();
                item.setTime(time);
                item.setSize(size);
                item.setFilePath(path);
                item.setId(id);
                // Every picture starts checked; groupSimilarPictures later unchecks each group's
                // best one.
                item.setChecked(true);

                items.add(item);
            }
            if (items == null || items.size() <= 0) {
                messageHandler.sendEmptyMessage(3);
                return;
            }
            // Sorts ascending by capture time, which the run-splitting in groupSimilarPictures
            // relies on.
            Collections.sort(items, new Comparator<PhotoItem>() {

                @Override
                public int compare(PhotoItem lhs, PhotoItem rhs) {
                    long lhsDate = lhs.getTime();
                    long rhsDate = rhs.getTime();
                    // The sign of the long difference is returned instead of casting it to int, so
                    // large gaps can't overflow into the wrong sign.
                    long result = lhsDate - rhsDate;
                    if (result < 0)
                        return -1;
                    else if (result > 0)
                        return 1;
                    return 0;
                }
            });

            // The list is non-empty here, which groupSimilarPictures needs because it reads
            // element 0.
            groupSimilarPictures(items);
        } catch (Exception e) {
            // Any failure while reading or grouping still sends code 3 to end the scanning state.
            messageHandler.sendEmptyMessage(3);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Two passes. First, the time-sorted pictures are split into runs keyed by their first
     * picture. Then, inside each run, greedy clustering on gray arrays builds groups of two or
     * more. Each group gets its best picture marked and is sent to the handler as code 1, followed
     * by code 3 at the end. Interruption returns without code 3.
     */
    private void groupSimilarPictures(List<PhotoItem> pictures) {

        Map<PhotoItem, List<PhotoItem>> similarMap = new LinkedHashMap<PhotoItem, List<PhotoItem>>();
        // The maximum is the whole picture count, but pos below only counts pictures that belong
        // to a run.
        progressBar.setMaxProgress(pictures.size());
        PhotoItem source = null;
        source = pictures.get(0);
        long time1, time2;
        time1 = source.getTime();
        List<PhotoItem> similars = null;
        // Pictures taken within 90 seconds of the previous one join the run keyed by its first picture
        for (int i = 1; i < pictures.size(); i++) {
            PhotoItem temp = pictures.get(i);
            time2 = temp.getTime();

            // Each picture is compared with the previous one, not with the run's first. For
            // example, with times of 0, 60 and 200 seconds, the 60 s picture joins the run keyed
            // by the 0 s picture, while the 200 s one is 140 s after it and starts a new key.
            if (Math.abs(time1 - time2) <= 1000 * 90) {
                // The first match creates the run's list holding both the key picture and the new
                // one; later matches only append.
                if (similarMap.containsKey(source)) {
                    similars = similarMap.get(source);
                    similars.add(temp);
                } else {
                    similars = new ArrayList<>();
                    similars.add(source);
                    similars.add(temp);
                    similarMap.put(source, similars);
                }
            } else {
                // A gap starts a new candidate key. Its list is created only if the next picture
                // is also close, so lone pictures never enter the map.
                source = temp;
            }
            time1 = time2;
        }

        List<PhotoItem> resultSimilars = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Set<Map.Entry<PhotoItem, List<PhotoItem>>> entrySet = similarMap
                .entrySet();
        int pos = 0;
        int defaultCloseSetting = 0;
        // LinkedHashMap keeps insertion order, so runs are processed in ascending time.
        for (Map.Entry<PhotoItem, List<PhotoItem>> entry : entrySet) {
            similars = similarMap.get(entry.getKey());
            // used marks pictures already placed in a group, so no picture joins two groups within
            // a run.
            boolean[] used = new boolean[similars.size()];
            for (int j = 0; j < similars.size(); j++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // pos counts each picture visited across all runs and drives the progress bar
                // through code 4.
                pos++;
                Message updateCount = new Message();
                updateCount.obj = similars.get(j).getFilePath();
                updateCount.arg1 = pos;
                updateCount.what = 4;
                messageHandler.sendMessage(updateCount);
                // An unused picture seeds a new group, and every later unused picture in the run
                // is tested against it.
                if (!used[j]) {
                    source = similars.get(j);
                    int[] grayArray = getGrayArray(source);
                    PhotoGroup group = new PhotoGroup();
                    resultSimilars = new ArrayList<PhotoItem>();
                    resultSimilars.add(source);
                    for (int k = j + 1; k < similars.size(); k++) {
                        if (!used[k]) {
                            PhotoItem compare = similars.get(k);
                            int[] comparedGray = getGrayArray(compare);
                            // Because the run is sorted ascending and compare comes later, this
                            // gap is zero or negative; ImageAnalyzer.isSimilar decides what counts
                            // as similar.
                            long dur = source.getTime() - compare.getTime();
                            if (imageAnalyzer.isSimilar(grayArray,
                                    comparedGray, dur)) {
                                used[k] = true;
                                resultSimilars.add(compare);
                                // After a match, the reference moves to the matched picture, so
                                // the group grows as a chain. Each picture is compared with the
                                // last one added, not with the seed.
                                source = compare;
                                grayArray = comparedGray;
                            }
                        }
                    }
                    // Only groups of two or more are kept; unmatched pictures are dropped
                    // silently.
                    if (resultSimilars.size() >= 2) {
                        PhotoItem sameItem;
                        PhotoItem temp = null;
                        ExifInterface exif = null;
                        int orintation;
                        for (int i = 0; i < resultSimilars.size(); i++) {
                            sameItem = resultSimilars.get(i);
                            // Strict greater-than keeps the first picture among those sharing the
                            // highest definition as best.
                            if (temp == null || sameItem.getDefinition() > temp.getDefinition())
                                temp = sameItem;

                            try {
                                exif = new ExifInterface(sameItem.getFilePath());
                                orintation = exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_UNDEFINED);

                                // Only 90, 180 and 270 degree EXIF orientations store the
                                // orientation and preload a 140-wide bitmap; EXIF read failures
                                // are ignored.
                                if ((orintation == ExifInterface.ORIENTATION_ROTATE_90)
                                        || (orintation == ExifInterface.ORIENTATION_ROTATE_180)
                                        || (orintation == ExifInterface.ORIENTATION_ROTATE_270)) {
                                    sameItem.setOrientation(orintation);
                                    sameItem.setBitmap(BitmapUtils
                                            .getBitmapByWidth(
                                                    sameItem.getFilePath(),
                                                    140, 0));
                                }
                            } catch (Exception e) {
                            }

                        }
                        group.setSamePics(resultSimilars);
                        // The title is the first picture's time at minute precision, and
                        // imageDetailReceiver matches groups by this same string.
                        group.setTimeName(format.format(new Date(
                                resultSimilars.get(0).getTime())));

                        // The best picture is unchecked, so the default selection keeps it.
                        temp.setChecked(false);
                        temp.setIsBestPicture(true);

                        Message m = new Message();
                        m.what = 1;
                        m.obj = group;
                        messageHandler.sendMessage(m);

                        // When a cache from an earlier scan exists, each group is followed by a
                        // pause: 400 ms for up to five pictures, otherwise 60 ms per picture. For
                        // example, 8 pictures gives 8 × 60 = 480 ms.
                        if (grayArrayCache != null && grayArrayCache.size() > 0) {
                            if (defaultCloseSetting == 0) {
                                defaultCloseSetting = 60;
                            }
                            try {
                                if (resultSimilars.size() <= 5) {
                                    Thread.sleep(400);
                                } else {
                                    Thread.sleep(resultSimilars.size() * defaultCloseSetting);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Interruption during the pause ends the scan without sending code
                                // 3.
                                return;
                            }
                        }

                    }
                }
            }
        }

        // Reached only when every run was processed without interruption.
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * Returns the item's 64-cell gray array, taking it from the item, then the cache snapshot,
     * then a decoded thumbnail. Computed or cached values are written back to the preference store
     * and onto the item, with its definition.
     */
    private int[] getGrayArray(PhotoItem item) {
        int[] grayArray = item.getGrayArry();
        // A non-empty array already on the item is reused without touching the cache.
        if (null != grayArray && grayArray.length > 0) {
            return grayArray;
        }

        grayArray = new int[8 * 8];
        double definition = 0;
        String path = item.getFilePath();
        String array = "";
        // An empty path gets an all-zero array, which is neither cached nor stored on the item.
        if (TextUtils.isEmpty(path) || path.equals("")) {
            return grayArray;
        }
        // Both the array and its definition entry must be present; otherwise the thumbnail is
        // decoded again.
        if (grayArrayCache.containsKey(path) && grayArrayCache.containsKey(path + "definition")) {
            char[] chars = grayArrayCache.get(path).toCharArray();
            // Each cell is stored as one decimal character, which is how the loop below joins
            // them. For example, the cells 1, 0 and 7 stored as "107" parse back to the same three
            // values.
            for (int i = 0; i < chars.length; i++) {
                grayArray[i] = Integer.parseInt(chars[i] + "");
            }
            try {
                definition = Double
                        .parseDouble(grayArrayCache.get(path + "definition"));
            } catch (Exception e) {
            }

        } else {
            Bitmap bitmap = imageAnalyzer.decodeThumbBitmapForFile(path);
            // An unreadable image gets every cell set to 3 and returns before caching, so a later
            // call will try to decode it again.
            if (bitmap == null) {
                for (int i = 0; i < grayArray.length; i++) {
                    grayArray[i] = 3;
                }
                return grayArray;
            }
            Bitmap mBitmap = imageAnalyzer.compressBitmap(bitmap);
            grayArray = imageAnalyzer.getGrayArry(mBitmap);
            definition = imageAnalyzer.getDefinition(mBitmap);


        }

        // Uses the same store that loadPictures cleared, so after a scan it holds entries only for
        // pictures whose arrays were needed.
        SharedPreferences saveImage = getSharedPreferences(
                "image_grayArray_list", 0);
        SharedPreferences.Editor editor = saveImage.edit();
        for (int i = 0; i < grayArray.length; i++) {
            array = array + grayArray[i];
        }
        // The definition is stored as a string under path + "definition", which the cache branch
        // above parses back with Double.parseDouble.
        editor.putString(path, array);
        editor.putString(path + "definition", definition + "");
        editor.commit();
        item.setGrayArry(grayArray);
        item.setDefinition(definition);
        return grayArray;
    }

    /**
     * Logs the activity's label, or the simple class name when the label is empty or equals the
     * app name; any lookup failure skips logging.
     */
    private void logActivityName() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), 0);
            String activityName = activityInfo.loadLabel(pm).toString();
            String defName = getResources().getString(R.string.app_name);
            if (activityName == null || "".equals(activityName) || defName.equals(activityName)) {
                String className = activityInfo.name;
                activityName = className.substring(className.lastIndexOf(".") + 1);
                EventLogger2.logEvent(activityName);
            } else {
                EventLogger2.logEvent(activityName);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Registers for events and the detail broadcast before initViewsAndStartScan, so nothing sent
     * once the scan and UI are running goes unheard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Registers imageDetailReceiver for selection broadcasts from the detail screen; onDestroy
        // removes it with the matching call.
        DetailSimilarImageActivity.addCallback(this, imageDetailReceiver, "com.powerclean.fentedex.similar.picture");
        initViewsAndStartScan();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (scanThread != null) {
            // Interrupting makes the scan loops return at their next check, or breaks out of the
            // pause between groups.
            scanThread.interrupt();
        }

        if (messageHandler != null) {
            // Drops queued group and progress messages so none reach views after the activity is
            // destroyed.
            messageHandler.removeCallbacksAndMessages(null);
        }
        DetailSimilarImageActivity.removeCallback(this, imageDetailReceiver);
    }

    /**
     * Called on the main thread for each SelectionChangedEvent, from the toggles and from message
     * 3; it refreshes the delete label and colour from the current checks.
     */
    public void onEventMainThread(SelectionChangedEvent event) {
        updateSelectedSize();
        updateDeleteButton();

    }
}
