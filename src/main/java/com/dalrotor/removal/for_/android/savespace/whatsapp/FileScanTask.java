/*
 * Walks a set of folders on a background thread and reports, for each media group, the files whose
 * extensions match that group's type. For each search root and each PathGroup, scanAllPaths joins
 * the root with each of the group's relative paths. scanPath then recurses through each tree, and
 * addFile records every matching file and adds its length to a running total. Each finished group
 * is posted on the default EventBus as a MediaScanResult, and one MediaConstants object is posted
 * after all groups are done.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.content.Context;

import com.fentedex.util.AppUtils2;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaCategory;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaConstants;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaScanResult;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaType;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.PathGroup;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 进行文件的扫描。不能再UI线程执行此操作
 * 
 */

public class FileScanTask extends Thread {

    /**
     * Root prefixes from AppUtils2's getSearchPathList, read once in the constructor; each root is
     * paired with every group's paths.
     */
    List<String> searchPaths;
    /**
     * Groups to scan; each one supplies its relative paths and the MediaType used to filter the
     * files found under them.
     */
    List<PathGroup> pathGroups;
    private Context context;

    public FileScanTask(Context context, List<PathGroup> pathGroups) {
        AppUtils2 utils = new AppUtils2(context);
        this.searchPaths = utils.getSearchPathList();
        this.pathGroups = pathGroups;
        this.context = context;
    }

    /**
     * 扫描单个文件夹
     * 
     * @return 这个文件夹内所有文件的size和
     */
    private long scanPath(MediaType type, ArrayList<MediaItem> items, long pathSize, File path) {
        // The running total is passed in and returned rather than shared, so each recursive call
        // adds to it and hands back the new sum. An exception anywhere in this tree is swallowed
        // and the sum reached so far is returned; items already added to the list stay there.
        try {
            if (path != null && path.exists()) {
                if (path.isDirectory()) {
                    boolean isSent = false;
                    // Only files directly inside a folder named exactly "Sent" are pre-selected; a
                    // subfolder of it is scanned under its own name, so its files are not.
                    if (path.getName().equals("Sent")) {
                        isSent = true;
                    }
                    File[] files = path.listFiles();
                    for (File f : files) {
                        // Files that don't match are skipped, and directories are always descended
                        // into, whatever their name.
                        if (f.isFile() && matchesType(f.getPath(), type)) {
                            pathSize = addFile(type, items, pathSize, isSent, f);

                        } else if (f.isDirectory()) {
                            pathSize = scanPath(type, items, pathSize, f);
                        }
                    }
                } else {
                    // A path that names a single file is added without the extension check and is
                    // never pre-selected.
                    pathSize = addFile(type, items, pathSize, false, path);
                }
            }
        } catch (Exception e) {

        }
        return pathSize;
    }

    /**
     * Records one file as a MediaItem and returns pathSize plus the file's byte length, e.g. 1000
     * plus a 250-byte file gives 1250; selected comes from the Sent flag.
     */
    private long addFile(MediaType type, ArrayList<MediaItem> items, long pathSize, boolean isSent, File f) {
        MediaItem item = new MediaItem();
        item.lastModified = f.lastModified();
        item.type = type;
        item.name = f.getName();
        item.path = f.getPath();
        item.length = f.length();
        item.selected = isSent;
        items.add(item);
        pathSize += item.length;
        return pathSize;
    }

    private void scanAllPaths() {
        for (String finalPath : searchPaths) {
            // One category is built and posted per group per root, so 2 roots and 3 groups post
            // six results, and the same type can arrive more than once.
            for (int i = 0; i < pathGroups.size(); i++) {
                ArrayList<String> twoLevelList = pathGroups.get(i).getPaths();
                long pathSize = 0;
                MediaType type = pathGroups.get(i).getPathType();
                ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                for (int j = 0; j < twoLevelList.size(); j++) {
                    String path = twoLevelList.get(j);
                    // Root and relative path are joined by plain string concatenation, so one of
                    // them must carry the path separator.
                    String completePath = finalPath + path;
                    pathSize = scanPath(type, items, pathSize, new File(completePath));
                }
                postGroup(type, pathSize, items);
            }
        }

    }

    private void postGroup(MediaType type, long pathSize, ArrayList<MediaItem> items) {
        MediaCategory category = new MediaCategory();
        category.type = type;
        category.items = items;
        category.totalSize = pathSize;
        postGroupEvent(category);
    }

    private void postGroupEvent(MediaCategory category) {
        MediaScanResult result = new MediaScanResult();
        result.category = category;
        // Posting on the default EventBus hands the result to the subscribers registered for
        // MediaScanResult.
        EventBus.getDefault().post(result);
    }

    private boolean matchesType(String path, MediaType type) {
        // Matching is by lowercased suffix, so "IMG_1.JPG" counts as an image. ".opus" matches
        // both AUDIO and VOICE, CACHE accepts every file, and any other type matches nothing.
        switch (type) {
            case IMAGE:
                return path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".bmp") ;
            case VIDEO:
                return path.toLowerCase().endsWith(".rm") || path.toLowerCase().endsWith(".3gp") || path.toLowerCase().endsWith(".rmvb") || path.toLowerCase().endsWith(".m4v")
                        || path.toLowerCase().endsWith(".mkv") || path.toLowerCase().endsWith(".avi") || path.toLowerCase().endsWith(".dat") || path.toLowerCase().endsWith(".mp4")
                        || path.toLowerCase().endsWith(".wmv") || path.toLowerCase().endsWith(".divx");
            case AUDIO:
                return path.toLowerCase().endsWith(".opus") || path.toLowerCase().endsWith(".amr") || path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".au")
                        || path.toLowerCase().endsWith(".ogg") || path.toLowerCase().endsWith(".wma") || path.toLowerCase().endsWith(".wav") || path.toLowerCase().endsWith(".aac");
            case VOICE:
                return path.toLowerCase().endsWith(".opus");
            case DOCUMENT:
                return path.toLowerCase().endsWith(".doc") || path.toLowerCase().endsWith(".docx") || path.toLowerCase().endsWith(".xls") || path.toLowerCase().endsWith(".xlsx")
                        || path.toLowerCase().endsWith(".ppt") || path.toLowerCase().endsWith(".pptx") || path.toLowerCase().endsWith(".txt") || path.toLowerCase().endsWith(".rtf")
                        || path.toLowerCase().endsWith(".chm") || path.toLowerCase().endsWith(".epub") || path.toLowerCase().endsWith(".pdf") || path.toLowerCase().endsWith(".csv");
            case CACHE:
            	return true;
        }
        return false;
    }

    public void run() {
        scanAllPaths();
        //all done
        MediaConstants over = new MediaConstants();
        EventBus.getDefault().post(over);
    }
}
