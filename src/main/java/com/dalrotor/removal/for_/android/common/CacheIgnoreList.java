package com.dalrotor.removal.for_.android.common;

import android.os.Environment;

import com.fentedex.util.CacheCleaner;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths the junk scan must leave alone: caches of installed apps that hold user data, and the
 * standard public folders, which stay even when empty.
 */
public class CacheIgnoreList {

    /** Fragments of cache paths that are never reported (the same apps whose caches survive a system clean). */
    public static List<String> getInstalledCacheIgnoreList() {
        return CacheCleaner.getUndeleteSystemCache();
    }

    /** Folders that are not reported as empty folders. */
    public static List<String> getIgnoreFolderList() {
        List<String> list = new ArrayList<String>();
        String[] dirs = {Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS,
                Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_NOTIFICATIONS,
                Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_RINGTONES,
                "Documents", "Android"};
        for (String dir : dirs) {
            list.add("/" + dir);
        }
        return list;
    }
}
