package com.dalrotor.removal.for_.android.manager;

import android.app.Activity;
import android.os.Environment;

import com.dalrotor.removal.for_.android.model.bean.AppEntry;
import com.dalrotor.removal.for_.android.model.event.EmptyModelJ;
import com.dalrotor.removal.for_.android.model.event.ItemHolder;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Lists the files of the Download folder for the downloaded-files screen: one ItemHolder per file,
 * then EmptyModelJ. An entry's label is its path, packageName its name, cacheSize its time,
 * flags its tab (0 APK, 1 image, 2 audio/video, 3 other) and uid its kind (0 image, 1 APK,
 * 2 document, 3 audio, 4 video).
 */
public class JunkScanThread extends Thread {
    private static final String[] IMAGE = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] AUDIO = {".mp3", ".wav", ".ogg", ".aac", ".m4a", ".amr", ".flac"};
    private static final String[] VIDEO = {".mp4", ".3gp", ".mkv", ".avi", ".mov", ".wmv", ".flv", ".webm"};

    private final Activity activity;

    public JunkScanThread(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        EventBus.getDefault().post(new EmptyModelJ());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null || activity.isFinishing()) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.length() > 0) {
                AppEntry entry = new AppEntry();
                String name = file.getName().toLowerCase();
                entry.label = file.getAbsolutePath();
                entry.packageName = file.getName();
                entry.size = file.length();
                entry.cacheSize = file.lastModified();
                if (name.endsWith(".apk")) {
                    entry.uid = 1;
                    entry.flags = 0;
                } else if (endsWith(name, IMAGE)) {
                    entry.uid = 0;
                    entry.flags = 1;
                } else if (endsWith(name, AUDIO)) {
                    entry.uid = 3;
                    entry.flags = 2;
                } else if (endsWith(name, VIDEO)) {
                    entry.uid = 4;
                    entry.flags = 2;
                } else {
                    entry.uid = 2;
                    entry.flags = 3;
                }
                ItemHolder holder = new ItemHolder();
                holder.item = entry;
                EventBus.getDefault().post(holder);
            }
        }
    }

    private static boolean endsWith(String name, String[] suffixes) {
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
