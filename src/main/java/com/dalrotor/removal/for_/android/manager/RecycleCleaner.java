/*
 * Deletes expired entries from two cache directories whenever a RecycleCleanEvent arrives on the
 * default EventBus. The singleton registers itself when built, and unregister drops both the
 * registration and the static reference, so a later initInstance builds a fresh one. Each
 * top-level entry's name is parsed as a date. Unparseable names are deleted outright; dated
 * entries more than a week old by day of year are deleted along with a same-named shared
 * preferences file. deleteFile removes files and whole directory trees recursively.
 */
package com.dalrotor.removal.for_.android.manager;

import com.fentedex.util.CachePaths;
import com.fentedex.util.DateUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.event.RecycleCleanEvent;
import com.dalrotor.removal.for_.android.service.fentedexService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class RecycleCleaner {
    private static RecycleCleaner instance = null;
    private fentedexService service;
    private ApplicationEx application;

    private RecycleCleaner(fentedexService mService) {
        this.service = mService;
        this.application = (ApplicationEx) mService.getApplication();
        // The guard keeps the same subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void cleanExpiredFiles(String dirName) {
        File dir = new File(dirName);
        if (dir.exists()) {
            File[] files;
            try {
                files = dir.listFiles();
            } catch (OutOfMemoryError e) {
                return;
            }
            if (files == null) {
                return;
            }
            for (File file : files) {
                String fileName = file.getName();
                Date fileDate = DateUtils.getDateFromFormatString(fileName);
                if (fileDate == null) {
                    deleteFile(file);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(fileDate);
                    int fileDay = calendar.get(Calendar.DAY_OF_YEAR);
                    int todayDay = DateUtils.getTodayDayInYear();

                    // Older than a week, allowing for dates from the previous year
                    if ((fileDay > todayDay && fileDay - todayDay < 358) || (fileDay < todayDay && todayDay - fileDay > 7)) {
                        deleteFile(file);
                        File f = new File("/data/data/" + service.getPackageName().toString() + "/shared_prefs", fileName + ".xml");
                        f.delete();
                    }
                }
            }
        }
    }

    public static RecycleCleaner initInstance(fentedexService mService) {
        if (instance != null) {
            return instance;
        } else {
            instance = new RecycleCleaner(mService);

            return instance;
        }
    }

    /**
     * A file is deleted directly. A directory has its children removed depth-first before its own
     * delete. A listing that runs out of memory returns without deleting anything.
     */
    public void deleteFile(File samplePath) {
        if (samplePath.exists()) {
            if (!samplePath.isFile() || !samplePath.delete()) {
                if (samplePath.isDirectory()) {
                    File[] children = null;
                    try {
                        children = samplePath.listFiles();
                    } catch (OutOfMemoryError e) {
                        return;
                    }

                    // The directory itself is tried here only when it listed as null or empty.
                    // Otherwise each child goes first and the directory is deleted at the end.
                    if (children != null && children.length != 0 || !samplePath.delete()) {
                        int count = children == null ? 0 : children.length;
                        for (int index = 0; index < count; index++) {
                            deleteFile(children[index]);
                        }
                    } else {
                        return;
                    }
                }

                samplePath.delete();
            }
        }
    }

    /**
     * Under EventBus's async delivery this runs on a background thread, not the poster's thread.
     */
    public void onEventAsync(RecycleCleanEvent model) {
        cleanExpiredFiles(CachePaths.ROOT_DIR
                + "Recycle");
        cleanExpiredFiles(CachePaths.STORE_DIR);
    }

    public void unregister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
