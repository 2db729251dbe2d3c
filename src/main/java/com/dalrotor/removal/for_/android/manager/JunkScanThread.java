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
 * then EmptyModelJ. An entry's path, fileName and lastModified are the file's,
 * filterGroup its tab (0 APK, 1 image, 2 audio/video, 3 other) and fileKind its kind (0 image, 1 APK,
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
                entry.path = file.getAbsolutePath();
                entry.fileName = file.getName();
                entry.size = file.length();
                entry.lastModified = file.lastModified();
                if (name.endsWith(".apk")) {
                    entry.fileKind = 1;
                    entry.filterGroup = 0;
                } else if (endsWith(name, IMAGE)) {
                    entry.fileKind = 0;
                    entry.filterGroup = 1;
                } else if (endsWith(name, AUDIO)) {
                    entry.fileKind = 3;
                    entry.filterGroup = 2;
                } else if (endsWith(name, VIDEO)) {
                    entry.fileKind = 4;
                    entry.filterGroup = 2;
                } else {
                    entry.fileKind = 2;
                    entry.filterGroup = 3;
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
