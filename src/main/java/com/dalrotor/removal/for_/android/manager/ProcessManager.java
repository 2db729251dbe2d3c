/*
 * Runs junk cleaning and cache scanning as an event-bus subscriber. Each onEventAsync handler runs
 * on a bus background thread when a matching event is posted. A clear request picks a path list
 * according to the item's kind and hands each path to removeFile. removeFile deletes in Java by
 * walking directories, then repeats the delete with a shell rm -rf unless the recycle bin is on.
 * When reporting is requested, each deleted path is posted as a PathHolder, with short pauses from
 * calcDelay. Start and stop events share the cacheScanner and stopped fields, so a start while a
 * scanner exists is ignored.
 */
package com.dalrotor.removal.for_.android.manager;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.CacheCleaner;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.FileRecycler;
import com.fentedex.util.RuleDatabaseLoader;
import com.fentedex.util.ShellUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.bean.JunkItemNode;
import com.dalrotor.removal.for_.android.model.event.CleanFinishedEvent;
import com.dalrotor.removal.for_.android.model.event.ClearConfig;
import com.dalrotor.removal.for_.android.model.event.ClearModelHolder;
import com.dalrotor.removal.for_.android.model.event.EchoReplyEvent;
import com.dalrotor.removal.for_.android.model.event.EchoRequestEvent;
import com.dalrotor.removal.for_.android.model.event.IntHolder;
import com.dalrotor.removal.for_.android.model.event.JunkCleanReminderEvent;
import com.dalrotor.removal.for_.android.model.event.LongHolder;
import com.dalrotor.removal.for_.android.model.event.MessageCodeHolder;
import com.dalrotor.removal.for_.android.model.event.PathHolder;
import com.dalrotor.removal.for_.android.model.event.ScanStoppedEvent;
import com.dalrotor.removal.for_.android.model.event.ScannerReleasedEvent;
import com.dalrotor.removal.for_.android.model.event.StartScanEvent;
import com.dalrotor.removal.for_.android.model.event.StopScanEvent;
import com.dalrotor.removal.for_.android.model.holder.CacheItem;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.ResidualItem;
import com.dalrotor.removal.for_.android.service.fentedexService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ProcessManager {
    List<String> searchPaths;
    JunkItemNode junkNode = new JunkItemNode();
    /**
     * Read again from the settings at the start of each clear request. When true, deleteFileEntry
     * may store files first, and the shell delete pass is skipped.
     */
    boolean recycleEnabled = false;
    private fentedexService service;
    /**
     * Volatile so that a stop handled on another bus thread ends the wait loop in
     * startScanIfReady.
     */
    private volatile boolean stopped = false;
    private int sizeLimit = 1024 * 1024;
    public static long timestamp = 0L;
    /**
     * Counts every file and directory passed to calcDelay. It is reset only at the start of a
     * ClearConfig request.
     */
    private int fileCount = 0;
    private int sampleInterval = 10;
    AppUtils2 appUtils = null;
    /**
     * Holds the running scanner, or null. A null value lets the next start event create a new
     * scanner.
     */
    CacheScanner cacheScanner = null;
    private static ProcessManager instance = null;

    /**
     * The service from the first call is kept. Later calls return that instance until unregister
     * clears it.
     */
    public static ProcessManager initInstance(fentedexService service) {
        return instance != null ? instance : (instance = new ProcessManager(service));
    }

    /**
     * Loads the search paths later given to the scanner and subscribes to the bus only if not
     * already registered.
     */
    private ProcessManager(fentedexService service) {
        this.service = service;
        appUtils = new AppUtils2(this.service);
        searchPaths = appUtils.getSearchPathList();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //补救超过一定时间没清理的
        ApplicationEx applicationEx = (ApplicationEx) service.getApplication();
        // A reminder is posted when no clean date is stored, or when the stored millisecond string
        // is more than 259,200,000 ms (72 hours) old.
        if (!applicationEx.getGlobalSettingPreference().contains("last_junkclean_date")) {
            EventBus.getDefault().post(new JunkCleanReminderEvent());
        } else {
            String lastCleanTs = applicationEx.getGlobalSettingPreference().getString("last_junkclean_date", "0");
            long value = Long.parseLong(lastCleanTs);
            if (System.currentTimeMillis() - value > 259200000) {
                EventBus.getDefault().post(new JunkCleanReminderEvent());
            }
        }
    }

    public void unregister() {
        // Clearing the singleton lets the next initInstance build a new manager that subscribes
        // again.
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * clearType 1 turns on reporting: paths are posted as PathHolder events, and removeFile gets
     * delHistory true, which makes every deleted entry post its own path after a pause.
     */
    public void onEventAsync(ClearConfig config) {
        recycleEnabled = ((ApplicationEx) service.getApplication()).getGlobalSettingPreference().getBoolean("recycle_bin", false);
        int clearType = config.getMode();
        fileCount = 0;

        @SuppressWarnings("unchecked")
        ContentNode<ClearItem> model = config.getClearModel();
        long size = model.getContent().size;
        // Up to API 22, type 1 is cleared through the system cache cleaner. Only its cache
        // path is reported; nothing is deleted here.
        if (model.getContent().type == 1 && Build.VERSION.SDK_INT <= 22) {
            CacheCleaner.systemCleanAsync(service);
            if (clearType == 1) {
                postDeletedPath(model.getContent().systemCachePath);
            }
        } else {
            if (model instanceof CacheItem) {
                // For a cache item, entries with several paths are never reported. A single path
                // is reported only when clearType is 1.
                for (ClearItem.CacheDetail cacheHolder : ((CacheItem) model).getExpandableContent()) {

                    if (cacheHolder != null) {
                        if (cacheHolder.multiplePaths) {
                            List<String> cacheSuffixList = cacheHolder.pathList;
                            for (String cacheSuffix : cacheSuffixList) {

                                removeFile(new File(cacheSuffix), false);
                            }

                        } else {
                            if (cacheHolder.path != null) {
                                if (clearType == 1) {
                                    removeFile(new File(cacheHolder.path), true);
                                } else {
                                    removeFile(new File(cacheHolder.path), false);
                                }
                            }
                        }
                    }
                }
            } else if (model.getContent().category == 5) {
                // Empty strings are skipped. With reporting on, the top path is posted before
                // deletion, and then again for each entry it removes.
                List<String> paths = ((ResidualItem) model).getPathList();
                for (String path : paths) {
                    if (!path.equals("")) {
                        if (clearType == 1) {
                            postDeletedPath(path);
                            removeFile(new File(path), true);
                        } else {
                            removeFile(new File(path), false);
                        }
                    }
                }
            } else if (model.getContent().type == 2 && model.getContent().paths != null) {
                // The type branches differ only in their path list.
                for (String path : model.getContent().paths) {
                    if (clearType == 1) {
                        postDeletedPath(path);
                        removeFile(new File(path), true);

                    } else {
                        removeFile(new File(path), false);
                    }
                }
            } else if (model.getContent().type == 4 && model.getContent().paths != null) {
                for (String path : model.getContent().paths) {
                    if (clearType == 1) {
                        postDeletedPath(path);
                        removeFile(new File(path), true);
                    } else {
                        removeFile(new File(path), false);
                    }
                }
            } else if (model.getContent().type == 41 && model.getContent().paths != null) {
                for (String path : model.getContent().paths) {
                    if (clearType == 1) {
                        postDeletedPath(path);
                        removeFile(new File(path), true);
                    } else {
                        removeFile(new File(path), false);
                    }
                }
            } else if (model.getContent().type == 5 && model.getContent().paths != null) {
                for (String path : model.getContent().paths) {
                    if (clearType == 1) {
                        postDeletedPath(path);
                        removeFile(new File(path), true);
                    } else {
                        removeFile(new File(path), false);
                    }
                }
            } else if (model.getContent().type == 7 && model.getContent().paths != null) {
                for (String path : model.getContent().paths) {
                    if (clearType == 1) {
                        postDeletedPath(path);
                        removeFile(new File(path), true);
                    } else {
                        removeFile(new File(path), false);
                    }
                }
            } else if (model.getContent().type == 6 && model.getContent().paths != null) {
                for (String path : model.getContent().paths) {
                    if (clearType == 1) {
                        postDeletedPath(path);
                        removeFile(new File(path), true);
                    } else {
                        removeFile(new File(path), false);
                    }
                }
            } else if (model != null && model.getContent() != null && model.getContent().path != null) {
                String path = model.getContent().path;
                // Category 1 (an apk) is a single file. It gets a plain delete with a
                // content-provider delete as fallback, and is never walked or passed to the shell.
                if (model.getContent().category == 1) {
                    if (clearType == 1) {
                        postDeletedPath(path);
                    }

                    // The delay is taken before deleting, so the file is counted in fileCount even
                    // when the content-provider fallback is used.
                    File file = new File(path);
                    if (file.exists()) {
                        long delay = calcDelay(file);
                        if (!file.delete()) {
                            AppUtils2.deleteFileContentProvider(service, path);
                        }
                        SystemClock.sleep(delay);
                    }
                } else {
                    // Other categories always delete with reporting on, whatever clearType is.
                    removeFile(new File(path), true);
                }

            }
        }

        // on newer systems the cleaned cache size is reported as an event instead of waiting
        if (model.getContent().type == 1 && Build.VERSION.SDK_INT > 22) {
            // Zeroing size here means this path never takes the sleep below.
            EventBus.getDefault().post(new LongHolder(size));
            size = 0;
        }

        // wait in proportion to the cleaned size
        if (size > 150 * 1024) {
            SystemClock.sleep(size / 1024 / 150);
        }

        // A finish event is posted only for reported clears, and never for type 4.
        if (clearType == 1) {
            if (model.getContent().type != 4) {
                EventBus.getDefault().post(new CleanFinishedEvent());
            }
        }
    }

    /**
     * Exceptions in the Java pass are swallowed so the shell pass still runs. That pass is skipped
     * before Ice Cream Sandwich, and also when the recycle bin is on, so that files leave only
     * through deleteFileEntry, which can store them first.
     */
    private void removeFile(File f, boolean delHistory) {
        //执行删除操作
        try {
            if (f != null) {
                if (f.exists()) {
                    deleteDirectory(f, delHistory);
                }
            }
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && !recycleEnabled) {
            try {
                deleteByCommand(f.getAbsolutePath(), delHistory);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            }

        }
    }

    /**
     * Deletes files as they are found, collects directories, and then removes the emptied
     * directories. The top directory is deleted last.
     */
    private void deleteDirectory(File dir, boolean delHistory) {

        List<File> stack = null;
        List<File> directorys = null;


        stack = new LinkedList<File>();
        File sdListfiles[] = null;
        File inner = null;
        //list the main dir
        try {
            sdListfiles = dir.listFiles();
        } catch (OutOfMemoryError e) {
            return;
        }
        // A null listing means the path is not a readable directory, so it is deleted as a single
        // entry.
        if (sdListfiles == null) {//为文件,直接删除文件
            deleteFileEntry(dir, delHistory);
            return;
        }
        for (int i = 0; i < sdListfiles.length; i++) {
            inner = sdListfiles[i];
            if (inner.isDirectory()) {
                //之后添加目录排队删除
                stack.add(inner);
            } else {//文件直接删除
                deleteFileEntry(inner, delHistory);
            }
        }


        //存储所有目录备用删除
        directorys = new LinkedList<File>();


        //遍历目录添加
        while (!stack.isEmpty()) {
            // remove(0) takes the oldest entry, so the list works as a queue and directories are
            // visited breadth-first.
            inner = stack.remove(0);

            if (inner.isDirectory()) {

                directorys.add(inner);

                try {
                    sdListfiles = inner.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (sdListfiles != null) {
                    for (int i = 0; i < sdListfiles.length; i++) {
                        if (sdListfiles[i].isDirectory()) {
                            stack.add(sdListfiles[i]);
                        } else {
                            deleteFileEntry(sdListfiles[i], delHistory);
                        }
                    }
                }

            } else {
                deleteFileEntry(inner, delHistory);
            }


        }

        int itemNum = directorys.size();
        File f = null;
        long delay = 0;
        // Each directory is appended after its parent, so walking backward removes children before
        // parents. File.delete fails on non-empty directories. For example, with [a, a/b], b is
        // deleted before a.
        for (int i = itemNum; i > 0; i--) {
            f = directorys.get(i - 1);
            delay = calcDelay(f);
            f.delete();
            if (delHistory) {
                SystemClock.sleep(delay);
                postDeletedPath(f.getPath());
            }
        }
        stack.clear();
        directorys.clear();

        //删除该目录
        dir.delete();
        return;
    }


    /**
     * Serializes posts from handlers running on different bus threads.
     */
    private void postDeletedPath(String path) {
        synchronized (this) {
            PathHolder event = new PathHolder();
            event.setPath(path);
            EventBus.getDefault().post(event);
        }
    }

    // moves large images to the recycle bin when it is enabled, then deletes the file
    private void deleteFileEntry(File file, boolean delHistory) {
        // A file is stored in the recycle bin before deletion only if it is larger than 512,000
        // bytes, its path lacks "thumbnails", and FileRecycler accepts it.
        if (recycleEnabled) {
            long fileSize = file.length();
            if (fileSize > 500 * 1024 && !file.getPath().contains("thumbnails")) {
                if (FileRecycler.isRecycleFile(file.getPath())) {
                    FileRecycler.storeFile(service, file.getPath());
                    EventLogger2.logEvent("大于500kb图片垃圾进入回收站", "More than 500kb image garbage into the trash");
                }
            }
        }
        // With reporting on, the sleep spaces out the posted paths. Without it, the file is still
        // counted in fileCount.
        final long delay = calcDelay(file);
        file.delete();
        if (delHistory) {
            SystemClock.sleep(delay);
            postDeletedPath(file.getPath());
        }
    }

    // a 20 ms pause on every sampleInterval-th file, otherwise none
    private long calcDelay(File file) {

        long delay = 0;
        try {

            // For example, a count going from 19 to 20 gives 20 ms, and from 20 to 21 gives 0.
            if (++fileCount % sampleInterval == 0) {
                delay += 20;
            }
        } catch (Exception e) {
        }

        return delay >= 1 ? delay : 0;
    }

    /**
     * Does nothing for an empty path, for "/" after trimming, or for a path the Java pass already
     * removed. Otherwise it runs rm -rf on the quoted path and, with reporting on, posts it after
     * the pause.
     */
    private void deleteByCommand(final String path, final boolean delHistory) {
        try {
            if (!TextUtils.isEmpty(path) && !path.trim().equals("/")) {
                File file = new File(path);
                if (file != null && file.exists()) {
                    //run command to delete
                    final long delay = calcDelay(file);
                    String convertedPath = quoteShellArgument(path);
                    ShellUtils.execCommand("rm -rf " + convertedPath, false);

                    if (delHistory) {
                        SystemClock.sleep(delay);
                        postDeletedPath(path);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the value in single quotes and turns each inner quote into '\''. For example, it's
     * becomes 'it'\''s', so the shell sees a single literal argument.
     */
    private static String quoteShellArgument(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public void onEventAsync(EchoRequestEvent request) {
        // Every EchoRequestEvent gets an EchoReplyEvent, whatever the manager's state.
        EventBus.getDefault().post(new EchoReplyEvent());
    }

    /**
     * Clears a cache item like the cache branch of a ClearConfig request, but never reports and
     * does not reset fileCount.
     */
    public void onEventAsync(ClearModelHolder holderEvent) {
        CacheItem model = holderEvent.getClearModel();
        recycleEnabled = ((ApplicationEx) service.getApplication()).getGlobalSettingPreference().getBoolean("recycle_bin", false);

        for (ClearItem.CacheDetail cacheHolder : model.getExpandableContent()) {

            if (cacheHolder != null) {
                if (cacheHolder.multiplePaths) {
                    List<String> cacheSuffixList = cacheHolder.pathList;
                    for (String cacheSuffix : cacheSuffixList) {

                        removeFile(new File(cacheSuffix), false);
                    }

                } else {
                    if (cacheHolder.path != null) {
                        removeFile(new File(cacheHolder.path), false);
                    }
                }
            }
        }
    }

    /**
     * Synchronized so only one start builds a scanner at a time. stopped is reset first, so a stop
     * posted earlier does not cancel this start.
     */
    private synchronized void startScanIfReady() {
        stopped = false;//允许扫描
        if (cacheScanner != null) {
            return;
        }
        ApplicationEx appExt = (ApplicationEx) service.getApplicationContext();
        HashSet<String> ignoreFolder = appExt != null ? appExt.getObserverApkList() : new HashSet<String>();

        // Polls every 20 ms until the installed apps and the database have loaded. A stop during
        // the wait returns without creating a scanner.
        while (!(service.isInstallAppLoadFinish() && service.isDBLoadingFinished())) {
            if (stopped) {
                return;
            }
            SystemClock.sleep(20L);
        }

        // The cache and residual maps are read, and the scanner is started, while holding the rule
        // database loader's lock.
        synchronized (RuleDatabaseLoader.getInstance().getmDbLock()) {
            cacheScanner = new CacheScanner(service, searchPaths, service.getCacheDatabase().initCustomFolder(), ignoreFolder, service.getIgnoreSet(), service.getInstallAppMap(),
                    service.getCacheDatabase().getCachesMap(), service.getCacheDatabase().getResidualMap());
            cacheScanner.start();
        }
    }

    public void onEventAsync(StartScanEvent m) {
        startScanIfReady();
    }

    public void onEventAsync(StopScanEvent m) {
        stopped = true;//停止扫描
        if (cacheScanner != null) {
            cacheScanner.stopAndRelease();//通知cache scanner thread 停止工作.
        } else {
            // With no scanner running, the stop, message-code and int events are posted here
            // directly.
            EventBus.getDefault().post(new MessageCodeHolder(5));
            EventBus.getDefault().post(new MessageCodeHolder(3));
            EventBus.getDefault().post(new MessageCodeHolder(4));
            EventBus.getDefault().post(new MessageCodeHolder(2));
            EventBus.getDefault().post(new ScanStoppedEvent());
            EventBus.getDefault().post(new IntHolder(2));
        }


        // Clearing the scanner lets the next start event build a new one.
        cacheScanner = null;
    }

    public void onEventAsync(ScannerReleasedEvent m) {
        // A released scanner also clears the field, so a later start is not ignored.
        cacheScanner = null;
    }

}
