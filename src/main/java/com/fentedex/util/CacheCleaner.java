/*
 * Shields the external cache folders of a fixed list of packages while a system-wide cache clear
 * runs, and offers helpers for recursive deletion and for matching package names and paths.
 * systemCleanAsync drives the main path on a low-priority thread. changeGoogleMap renames each
 * listed package's Android/data/<pkg>/cache folder to cache1, then the platform's
 * freeStorageAndNotify is invoked by reflection, and its completion callback renames cache1 back
 * to cache. reductionGoogleMap performs the same reverse rename on its own. Both directions read
 * getUndeleteSystemCache, so an entry added there is covered in every step.
 */
package com.fentedex.util;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrotor.removal.for_.android.common.ApkWhiteList;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheCleaner {
    /**
     * Renames only paths that exist and are directories, and does nothing when external storage is
     * not mounted; an exception ends the loop quietly, leaving later packages untouched.
     */
    public static void changeGoogleMap() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();// 获取sd卡路径

                List<String> list = getUndeleteSystemCache();
                for (String pkgName : list) {

                    // For a package p the folder <sd root>/Android/data/p/cache is moved to <sd
                    // root>/Android/data/p/cache1 in the same parent, so reductionGoogleMap can
                    // find it by name.
                    String dirpath = sdDir.getAbsolutePath() + File.separator + "Android/data" + File.separator + pkgName + "/cache";
                    File file = new File(dirpath);
                    if (file != null && file.exists() && file.isDirectory()) {
                        file.renameTo(new File(sdDir.getAbsolutePath() + File.separator + "Android/data" + File.separator + pkgName + "/cache1"));
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes a file or a whole directory tree depth first: children go before their parent,
     * because File.delete cannot remove a directory that still has entries. A path that does not
     * exist is ignored.
     */
    public static void deleteFile(File fileOrDirectory) {

        if (fileOrDirectory.exists()) {
            // A plain file that deletes on the first try returns here; if that delete fails,
            // control falls through and one more delete is tried at the end.
            if (fileOrDirectory.isFile() && fileOrDirectory.delete()) {
                return;
            }
        } else {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] files = null;
            try {
                files = fileOrDirectory.listFiles();
            } catch (OutOfMemoryError ex) {
                return;
            }
            // listFiles returns null when the path cannot be listed; both that case and an empty
            // listing just try to remove the directory itself.
            if (files == null || files.length == 0) {
                fileOrDirectory.delete();
                return;
            }
            for (File child : files) {
                deleteFile(child);
            }
        }
        // Removes the directory once its children are gone; the result is not checked, so if any
        // child could not be deleted the directory simply remains.
        fileOrDirectory.delete();
    }

    /**
     * Runs deleteFile on each path in turn; a null array does nothing and paths that do not exist
     * are skipped.
     */
    public static void deleteFileAndDir(String[] dirpaths) {
        if (dirpaths != null) {
            for (String dirpath : dirpaths) {

                File file = new File(dirpath);
                if (file != null && file.exists()) {
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * Builds a fresh list on each call, so a caller may change it without affecting later calls;
     * entries are exact package names, used as folder names under Android/data.
     */
    public static List<String> getUndeleteSystemCache() {

        List<String> list = new ArrayList<String>();
        list.add("com.google.android.apps.maps");
        list.add("com.here.app.maps");
        list.add("com.ea.game.simcitymobile_row");
        list.add("org.videolan.vlc.betav7neon");
        list.add("com.disney.frozensaga_goo");
        list.add("com.callapp.contacts");
        list.add("com.com2us.acefishing.normal.freefull.google.global.android.common");
        list.add("com.fitstar.pt");
        list.add("com.linecorp.LGTOYS");
        list.add("jp.naver.linecamera.android");
        list.add("jp.colopl.wcatkr");
        list.add("air.com.ea.game.monopolyslots_na");
        list.add("air.com.ea.game.monopolyslots_row");
        list.add("com.ea.game.dungeonkeeper_row");
        list.add("com.ea.game.dungeonkeeper_na");
        list.add("jp.colopl.slingshot");
        list.add("com.hotheadgames.google.free.bigwinstockcar");
        list.add("com.kabam.kocmobile");
        list.add("es.socialpoint.DragonCity");

        //news
        list.add("com.ss.android.article.news");
        list.add("com.netease.newsreader.activity");
        list.add("com.sina.news");

        //music

        list.add("another.music.player");
        list.add("com.simplecity.amp_pro");
        list.add("com.actoz.mb");

        list.add("com.newsdog.pro");
        list.add("com.newsdog");
        list.add("com.newsdog.lite");

        return list;
    }

    /**
     * 判断目录是否为子目录
     *
     * @param dirPath 目录路径
     * @param subDir  子目录路径
     * @return true 为子目录 false 不为子目录
     */
    public static boolean isChildDir(String dirPath, String subDir) {
        boolean flag = false;
        // Both paths are split on '/', empty segments from leading, trailing or doubled slashes
        // are dropped and the rest trimmed; for example dirPath "/a/b/" and subDir "a/b/c" give
        // [a, b] and [a, b, c], which returns true.
        String[] subastrs = subDir.split("/");
        String[] dirastrs = dirPath.split("/");

        if (subastrs == null || dirastrs == null || subastrs.length == 0 || dirastrs.length == 0) {
            return flag;
        }
        List<String> ls = new ArrayList<String>();
        for (String subastr : subastrs) {
            if (!TextUtils.isEmpty(subastr))
                ls.add(subastr.trim());
        }
        List<String> lb = new ArrayList<String>();
        for (String asubastr : dirastrs) {
            if (!TextUtils.isEmpty(asubastr))
                lb.add(asubastr.trim());
        }

        // A child must have strictly more segments, so equal paths such as "/a/b" and "a/b/"
        // return false, as does a shorter subDir.
        if (ls.size() <= lb.size()) {
            return false;
        }
        // Segments are compared whole and case sensitive, so "/a/b" is not a parent of "/a/bc/d".
        for (int i = 0; i < lb.size(); i++) {
            String atsub = lb.get(i);
            String tsub = ls.get(i);
            if (!atsub.equals(tsub)) {
                return false;
            }
        }
        flag = true;
        return flag;
    }

    /**
     * The pattern is compiled on every call and checked with find, so a match anywhere in tagStr
     * counts; an invalid pattern throws PatternSyntaxException.
     */
    public static boolean isCommonPattern(String pattern, String tagStr) {
        Pattern patt = Pattern.compile(pattern);
        Matcher matcher = patt.matcher(tagStr);
        return matcher.find();
    }

    public static boolean isDefaultWhilteListforApk(String pkgname) {
        for (String pkgkey : ApkWhiteList.getWhiteListforApk()) {
            // Only the package name is lower-cased, so a key can match, as a substring, only if it
            // is itself all lower case.
            if (pkgname.toLowerCase().contains(pkgkey)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobiCommonCachePattern(String pkgname) {
        List<String> list = new ArrayList<String>();
        // These are regular expressions: each dot matches any character and the trailing (.*)
        // allows any suffix, so with find a name containing com.tabtale anywhere matches.
        list.add("com.mobisystems(.*)");
        list.add("com.tp.android(.*)");
        list.add("com.g6677.android(.*)");
        list.add("com.degoo.android(.*)");
        list.add("com.tabtale(.*)");
        list.add("com.libiitech(.*)");
        list.add("com.doodlejoy.studio(.*)");
        for (String pattern : list) {
            if (isCommonPattern(pattern, pkgname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When fromSetting is false, any name containing "backup" in any letter case counts as listed
     * before whitelist is read; otherwise only an exact, case-sensitive entry counts, and an empty
     * list returns false either way.
     */
    public static boolean isWhiteListforApk(Context ct, String pkgname, List<String> whitelist, boolean fromSetting) {
        if (!fromSetting) {
            if (pkgname.toLowerCase().contains("backup")) {
                return true;
            }
            if (whitelist.size() == 0) {
                return false;
            }
        }
        for (String key : whitelist) {
            if (pkgname.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverses changeGoogleMap by renaming each listed cache1 folder back to cache; packages with
     * no cache1 folder are skipped, so a second call changes nothing.
     */
    public static void reductionGoogleMap() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();// 获取sd卡路径

                List<String> list = getUndeleteSystemCache();
                for (String pkgName : list) {

                    String dirpath = sdDir.getAbsolutePath() + File.separator + "Android/data" + File.separator + pkgName + "/cache1";
                    File file = new File(dirpath);
                    if (file != null && file.exists() && file.isDirectory()) {
                        file.renameTo(new File(sdDir.getAbsolutePath() + File.separator + "Android/data" + File.separator + pkgName + "/cache"));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns at once; the renames, the reflective call and the restore all happen off the calling
     * thread, and the renames come first so the folders are moved aside before the clear is
     * requested.
     */
    public static void systemCleanAsync(final Context context) {

        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                changeGoogleMap();
                PackageManager pm = context.getPackageManager();
                Class[] types = {long.class, IPackageDataObserver.class};
                // Long.MAX_VALUE requests the largest possible amount of space to be freed.
                Long cacheSize = Long.MAX_VALUE;
                Object[] params = new Object[2];
                params[0] = cacheSize;
                try {
                    // getMethod finds only a public method with exactly this (long,
                    // IPackageDataObserver) signature; if it is absent, NoSuchMethodException is
                    // caught and printed below and the callback that restores the folders never
                    // runs.
                    Method m = pm.getClass().getMethod("freeStorageAndNotify", types);
                    if (m != null) {
                        // The observer is a binder stub the system calls when the clear finishes;
                        // its body repeats reductionGoogleMap's renames and ignores packageName
                        // and succeeded, so the folders are restored whatever the outcome.
                        m.invoke(pm, cacheSize, new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(final String packageName,
                                                          final boolean succeeded) {
                                // 清理完成后把改名的缓存目录改回来
                                try {
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        File mSdDir = Environment.getExternalStorageDirectory();// 获取sd卡路径
                                        List<String> gmapsKey = getUndeleteSystemCache();
                                        for (String pkgName : gmapsKey) {
                                            String dirpath = mSdDir.getAbsolutePath() + File.separator + "Android/data" + File.separator + pkgName + "/cache1";
                                            File mSdChildDir = new File(dirpath);
                                            if (mSdChildDir != null && mSdChildDir.exists() && mSdChildDir.isDirectory()) {
                                                mSdChildDir.renameTo(new File(mSdDir.getAbsolutePath() + File.separator + "Android/data" + File.separator + pkgName + "/cache"));
                                            }
                                        }
                                    }
                                } catch (Exception e1) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Minimum priority keeps the file renames and the reflective call from competing with the
        // UI thread for CPU time.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
}
