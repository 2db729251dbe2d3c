/*
 * Scans two dated folder trees, the store directory and a Recycle folder, on a new thread. It
 * groups each date folder's files into a FileGroup of FileItems and posts both lists together in a
 * BusListHolder on EventBus. buildScanGroups parses each subfolder name as a date and skips
 * folders whose name does not parse. For each file it takes the last "_"-separated piece of the
 * path, asks FileRecycler for that file's store path, and uses the path's extension, via
 * getFileType, to choose the item type. scanOfFile points storageItems and recycleItems at new
 * empty lists before the thread starts filling them; the posted event marks when both are
 * complete.
 */
package com.dalrotor.removal.for_.android.manager;

import android.app.Application;
import android.content.Context;
import android.media.ExifInterface;

import com.fentedex.util.CachePaths;
import com.fentedex.util.DateUtils;
import com.fentedex.util.FileRecycler;
import com.dalrotor.removal.for_.android.model.bean.ItemGroup;
import com.dalrotor.removal.for_.android.model.event.BusListHolder;
import com.dalrotor.removal.for_.android.model.holder.FileGroup;
import com.dalrotor.removal.for_.android.model.holder.FileItem;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Singleton built by initInstance from the Application.
 */
public class TrashFileScanner {

    private Context context;
    /**
     * Same list object the scan thread fills for the store directory; replaced on each scanOfFile.
     */
    private List<FileGroup> storageItems;
    /**
     * Same list object the scan thread fills for the Recycle folder; replaced on each scanOfFile.
     */
    private List<FileGroup> recycleItems;

    private static TrashFileScanner instance;


    private TrashFileScanner(Application application){
        this.context = application;
    }

    /**
     * The type argument is passed through to FileRecycler.getStorePath: scanOfFile uses 1 for the
     * store directory and 0 for Recycle. files must not be null.
     */
    private List<FileGroup> buildScanGroups(File[] files,int type){
        List<FileGroup> list = new ArrayList<FileGroup>();
        for (File file : files) {
            String date = file.getName();
            // The folder name itself is the date; a null result from parsing skips the whole
            // folder.
            Date d = DateUtils.getDateFromFormatString(date);
            if (d == null){
                continue;
            }
            FileGroup g = new FileGroup();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            g.setStoreDate(calendar);
            try {
                File[] ff = file.listFiles();
                // Empty date folders produce no group.
                if (ff.length <= 0) {
                    continue;
                }
                List<FileItem> itemList = new ArrayList<FileItem>();
                for (File f : ff) {
                    String per = f.getPath();
                    // Keeps the text after the last underscore, e.g. "/a/b_c_d.jpg" splits into
                    // "/a/b", "c", "d.jpg" and gives "d.jpg"; a path with no underscore is kept
                    // whole.
                    String p = per.split("_")[per.split("_").length-1];
                    String path;
                    path = FileRecycler.getStorePath(context, date, p,type);
                    // An empty store path skips only this file; the rest of the folder is still
                    // scanned.
                    if (path.equals("")) {
                        continue;
                    }
                    FileItem item = new FileItem();
                    item.setChecked(false);
                    item.setFilePath(f.getPath());
                    item.setDateString(date);

                    // setType 使用的类型编码与 getFileType 的返回值不同
                    switch (getFileType(path)) {
                        // Mapping from getFileType to setType: 0 to 0, 2 to 4, 3 to 2 or 3, 4 to
                        // 1. Codes 1 and 5 match no case, so setType is never called for them.
                        case 0:
                            ExifInterface exifInterface = null;
                            int orientation = 0;
                            try {
                                exifInterface = new ExifInterface(f.getPath());
                                // Returns 0 when the tag is absent. Only the three rotation values
                                // record an orientation; any other value leaves rotate at 0.
                                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                    item.setOrientation(orientation);
                                    item.setRotate(90);
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                    item.setOrientation(orientation);
                                    item.setRotate(180);
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                    item.setOrientation(orientation);
                                    item.setRotate(270);
                                } else {
                                    item.setRotate(0);
                                }
                                // Sits inside the try, so an image whose EXIF cannot be read is
                                // added without setType being called.
                                item.setType(0);

                            } catch (Exception e) {
                            }
                            break;
                        case 2:
                            item.setType(4);
                            break;
                        case 3:
                            // Audio under that folder gets type 2; all other audio gets type 3.
                            if (path.contains("/WhatsApp/Media/WhatsApp Voice Notes")) {
                                item.setType(2);
                            } else {
                                item.setType(3);
                            }
                            break;
                        case 4:
                            try {
                                item.setType(1);
                            } catch (Exception e) {
                            }
                            break;
                    }

                    itemList.add(item);
                }
                // A folder whose files were all skipped adds no group.
                if (itemList.size() > 0) {
                    g.addContent(itemList);
                    list.add(g);
                }
            } catch (OutOfMemoryError exception) {
                // 内存不足时跳过该目录
            }
        }
        return list;
    }

    // 0 图片, 1 apk及其他, 2 文档, 3 音频, 4 视频, 5 压缩包
    private int getFileType(String path) {
        // Matches on the lowercased suffix and the first matching branch wins. For example,
        // "A.JPG" gives 0, while "notes.md" falls through to 1, the same as .apk.
        if (path.toLowerCase().endsWith(".apk")) {
            return 1;
        } else if (path.toLowerCase().endsWith(".jpg")
                || path.toLowerCase().endsWith(".png")
                || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".bmp")) {
            return 0;
        } else if (path.toLowerCase().endsWith(".doc")
                || path.toLowerCase().endsWith(".docx")
                || path.toLowerCase().endsWith(".xls")
                || path.toLowerCase().endsWith(".xlsx")
                || path.toLowerCase().endsWith(".ppt")
                || path.toLowerCase().endsWith(".pptx")
                || path.toLowerCase().endsWith(".txt")
                || path.toLowerCase().endsWith(".rtf")
                || path.toLowerCase().endsWith(".chm")
                || path.toLowerCase().endsWith(".epub")
                || path.toLowerCase().endsWith(".pdf")
                || path.toLowerCase().endsWith(".csv")) {
            return 2;
        } else if (path.toLowerCase().endsWith(".ogg") ||
                path.toLowerCase().endsWith(".amr") || path.toLowerCase().endsWith(".wma")
                || path.toLowerCase().endsWith(".opus") || path.toLowerCase().endsWith(".wav")
                || path.toLowerCase().endsWith(".aac")
                || path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".au")) {
            return 3;
        } else if (path.toLowerCase().endsWith(".3gp")
                || path.toLowerCase().endsWith(".rm")
                || path.toLowerCase().endsWith(".rmvb")
                || path.toLowerCase().endsWith(".m4v")
                || path.toLowerCase().endsWith(".avi")
                || path.toLowerCase().endsWith(".mp4")
                || path.toLowerCase().endsWith(".mkv")
                || path.toLowerCase().endsWith(".wmv")
                || path.toLowerCase().endsWith(".divx")) {
            return 4;
        } else if (path.toLowerCase().endsWith(".dat")
                || path.toLowerCase().endsWith(".zip")
                || path.toLowerCase().endsWith(".7z")) {
            return 5;
        } else
            return 1;
    }

    /**
     * The first Application passed is kept; later arguments are ignored.
     */
    public static TrashFileScanner initInstance(Application application){
        if (instance == null)
            instance = new TrashFileScanner(application);
        return instance;
    }

    /**
     * Each call starts a new thread and replaces both fields at once, so a scan from an earlier
     * call keeps filling lists the fields no longer point to, and still posts its own event.
     */
    public void scanOfFile() {
        final List<FileGroup> storageList = new ArrayList<>();
        final List<FileGroup> recycleList = new ArrayList<>();
        storageItems = storageList;
        recycleItems = recycleList;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File storage = new File(CachePaths.STORE_DIR);
                if (storage.exists()) {
                    File[] files = storage.listFiles();
                    storageList.addAll(buildScanGroups(files, 1));
                }

                // 扫描Recycle目录下的文件
                File recycle = new File(CachePaths.ROOT_DIR + "Recycle");
                // The Recycle folder is scanned with type 0, after the store directory.
                if (recycle.exists()) {
                    File[] files = recycle.listFiles();
                    recycleList.addAll(buildScanGroups(files,0));
                }

                List<ItemGroup> allData = new ArrayList<ItemGroup>();
                // The posted list always holds two groups, recycle (0) first and storage (1)
                // second, even if one or both are empty.
                ItemGroup recycleGroup = new ItemGroup(0);
                recycleGroup.setaDataList(recycleList);
                ItemGroup storageGroup = new ItemGroup(1);
                storageGroup.setaDataList(storageList);
                allData.add(recycleGroup);
                allData.add(storageGroup);

                BusListHolder holder = new BusListHolder(allData);
                // Posted from the scan thread; each subscriber's EventBus thread mode decides
                // where it is received.
                EventBus.getDefault().post(holder);
            }
        }).start();
    }
}
