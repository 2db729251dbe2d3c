/*
 * Keeps a package whitelist and three kinds of junk-path whitelist, stored in two SQLite databases
 * and partly mirrored in memory as string sets. getInstance builds one shared object, and its
 * constructor loads the default list from an asset database and the user's added and removed
 * packages from a second database. The package writers update the database first and then the
 * matching in-memory set, so getCurwhiteList reflects the change without a reload. Event bus
 * handlers, active only after Register, turn incoming events into these writes or post back an
 * IgnoreConfig snapshot. Every database method swallows its exceptions, and readers return
 * whatever they had collected before a failure.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.util.DatabaseManager;
import com.fentedex.util.IgnoreListUtil;
import com.dalrotor.removal.for_.android.data.AssetDatabaseHelper;
import com.dalrotor.removal.for_.android.model.event.AppIdHolder;
import com.dalrotor.removal.for_.android.model.event.IgnoreConfig;
import com.dalrotor.removal.for_.android.model.event.PackageNameHolder2;
import com.dalrotor.removal.for_.android.model.event.PatchInfo;
import com.dalrotor.removal.for_.android.model.event.WhitelistConfig;
import com.dalrotor.removal.for_.android.model.holder.JunkCacheEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lazily created singleton whose database methods are all synchronized on the instance, so
 * event-bus background threads and other callers run them one at a time.
 */
public class WhiteListManager {

    private static WhiteListManager instance = null;
    /**
     * Assigned only on the first getInstance call, just before construction, and read by the field
     * initializer and constructor below.
     */
    private static Context appContext = null;
    SQLiteDatabase ignoreDb = null;
    SQLiteDatabase whiteListDb = null;
    String whiteListName = "WhiteList";  //白名单公用名
    private Set<String> lionDefPkgs = new HashSet<String>();//默认白名单
    private Set<String> sysPkgs = new HashSet<String>(); //系统关键白名单字段
    private Set<String> noShowPkgs = new HashSet<String>();//不显示的白名单
    private Set<String> userIgnorePkgs = new HashSet<String>();//用户添加的白名单
    private Set<String> userUnignorePkgs = new HashSet<String>();//用户移除的白名单
    /**
     * Shared by several readers instead of being a local variable; synchronization keeps two
     * readers from using it at once.
     */
    private Cursor currentCursor = null;
    /**
     * Field initializers run during construction, so this sees the appContext that getInstance set
     * just before; calling the public constructor before any getInstance passes null here.
     */
    AssetDatabaseHelper dbProvider = new AssetDatabaseHelper(appContext);

    public WhiteListManager() {
        // ignoreDb must be assigned before getIgnoreLiondefPkg runs below, and whiteListDb before
        // the two user-set loaders, because each loader returns an empty set when its database is
        // null.
        ignoreDb = dbProvider.getDatabase("ignoreliondefdb");
        whiteListDb = DatabaseManager.getInstance(appContext).getdb("lionigoredb");
        noShowPkgs = IgnoreListUtil.getIgnore_NoShow_Pkg();
        // The launcher package is added to the hidden set only when a name is found.
        String mylauncherPkg = ClearListManager.getLauncherPackageName(appContext);
        if (mylauncherPkg != null) {
            noShowPkgs.add(mylauncherPkg);
        }

        // Default entries are Pwhitelist rows whose IsUserList is not "1".
        lionDefPkgs = getIgnoreLiondefPkg();
        sysPkgs = IgnoreListUtil.getIgnoreSysPkg(appContext);
        userIgnorePkgs = getIgnoreUserPkgSet();
        userUnignorePkgs = getUnIgnoreUserPkgSet();

    }

    /**
     * Only the first call uses its context; later calls return the existing object and ignore the
     * argument.
     */
    public static synchronized WhiteListManager getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            instance = new WhiteListManager();
        }
        return instance;
    }

    /**
     * State 1 marks a user-added package and state 2 a user-removed one, and both writers use the
     * same pkgname row, so each call moves the package out of the other set. The set updates come
     * after execSQL inside the try, so a failed write leaves memory unchanged. A null package or a
     * missing database makes the call a silent no-op.
     */
    public synchronized void IgnoreUserPkgAdd(String pkgName) {
        if (!(whiteListDb == null || pkgName == null)) {
            try {
                String sql = "insert or replace into userigorelist(pkgname,state) values(?,1);commit;";
                whiteListDb.execSQL(sql, new Object[]{pkgName});
                userIgnorePkgs.add(pkgName);
                userUnignorePkgs.remove(pkgName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Type 1 rows hold a path only. Deleting before inserting keeps one row per path even though a
     * plain insert is used, so adding "/sdcard/a.apk" twice leaves a single row.
     */
    public synchronized void JunkApkWhiteListAdd(String patch) {
        try {
            if (whiteListDb != null) {
                String deleteSql = "delete from  junkwhitelist where patch=? and type=1;";
                whiteListDb.execSQL(deleteSql, new Object[]{patch});
                String insertSql = "insert into junkwhitelist(patch,type) values(?,1);commit;";
                whiteListDb.execSQL(insertSql, new Object[]{patch});
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes every type 1 row for the path; an unknown path deletes nothing.
     */
    public synchronized void JunkApkWhiteListrm(String patch) {
        try {
            if (whiteListDb != null) {
                String sql = "delete from  junkwhitelist where patch=? and type=1;";
                whiteListDb.execSQL(sql, new Object[]{patch});
            }
        } catch (Exception e) {

        }
    }

    /**
     * Type 2 rows are keyed by path and package together, so the same path under two packages
     * gives two rows, and re-adding a pair replaces its description.
     */
    public synchronized void JunkCacheAddWhiteList(String patch, String pkgName, String descript) {
        try {
            if (whiteListDb != null) {
                String deleteSql = "delete from  junkwhitelist where patch=? and package=? and type=2;";
                whiteListDb.execSQL(deleteSql, new Object[]{patch, pkgName});
                String insertSql = "insert into junkwhitelist(patch,package,descript,type) values(?,?,?,2);commit;";
                whiteListDb.execSQL(insertSql, new Object[]{patch, pkgName, descript});
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes only the type 2 row that matches both path and package.
     */
    public synchronized void JunkCachermWhiteList(String patch, String pkgName) {
        try {
            if (whiteListDb != null) {
                String sql = "delete from  junkwhitelist where patch=? and package=? and type=2;";
                whiteListDb.execSQL(sql, new Object[]{patch, pkgName});
            }
        } catch (Exception e) {

        }
    }

    /**
     * Type 3 follows the same delete-then-insert rule as type 2, keyed by path and package.
     */
    public synchronized void JunkResidualAddWhiteList(String patch, String pkgName, String descript) {
        try {
            if (whiteListDb != null) {
                String deleteSql = "delete from  junkwhitelist where patch=? and package=? and type=3;";
                whiteListDb.execSQL(deleteSql, new Object[]{patch, pkgName});
                String insertSql = "insert into junkwhitelist(patch,package,descript,type) values(?,?,?,3);commit;";
                whiteListDb.execSQL(insertSql, new Object[]{patch, pkgName, descript});
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removal matches on path and description, not the path and package used when adding, so
     * callers must pass the description that was stored.
     */
    public synchronized void JunkResidualrmWhiteList(String patch, String descript) {
        try {
            if (whiteListDb != null) {
                String sql = "delete from  junkwhitelist where patch=? and descript=? and type=3;";
                whiteListDb.execSQL(sql, new Object[]{patch, descript});
            }
        } catch (Exception e) {

        }
    }

    /**
     * Event handlers below receive nothing until this runs; the isRegistered check keeps repeat
     * calls from registering twice.
     */
    public void Register() {
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this))
            de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Same row as IgnoreUserPkgAdd but with state 2, moving the package from the added set to the
     * removed set.
     */
    public synchronized void UnIgnoreUserPkgAdd(String pkgName) {
        if (!(whiteListDb == null || pkgName == null)) {
            try {
                String sql = "insert or replace into userigorelist(pkgname,state) values(?,2);commit;";
                whiteListDb.execSQL(sql, new Object[]{pkgName});
                userIgnorePkgs.remove(pkgName);
                userUnignorePkgs.add(pkgName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Joins user-added, default and system packages into a list, then drops every user-removed
     * one; hidden packages are not included. With added {a}, default {a,b}, system {c} and removed
     * {b}, the list holds a twice and c, because the list keeps duplicates and removeAll deletes
     * every copy of b.
     */
    public synchronized List<String> getCurwhiteList() {
        List<String> list = new ArrayList<>();
        try {
            list.addAll(userIgnorePkgs);
            list.addAll(lionDefPkgs);
            list.addAll(sysPkgs);

            list.removeAll(userUnignorePkgs);
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Reads rows by count after moveToFirst, so an empty result runs no iterations. The id desc
     * ordering is lost when the names go into a HashSet.
     */
    public synchronized Set<String> getIgnoreLiondefPkg() {
        Set<String> list = new HashSet<String>();
        try {
            if (ignoreDb != null) {
                String whereClause = "IsUserList!=?";
                String[] whereArgs = {"1"};
                currentCursor = ignoreDb.query("Pwhitelist", new String[]{"Package_Name"}, whereClause, whereArgs, null, null, "id desc", null);
                int count = currentCursor.getCount();
                currentCursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    String pkgname = currentCursor.getString(currentCursor.getColumnIndex("Package_Name"));
                    list.add(pkgname);
                    currentCursor.moveToNext();
                }
                currentCursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Returns state 1 packages newest first by id; the Set variant below runs the same query
     * without order and seeds userIgnorePkgs.
     */
    public synchronized List<String> getIgnoreUserPkgList() {
        List<String> list = new ArrayList<String>();
        try {
            if (whiteListDb != null) {
                Cursor cursor = whiteListDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"1"});
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;

    }

    /**
     * Duplicate package names collapse in the set.
     */
    public synchronized Set<String> getIgnoreUserPkgSet() {
        Set<String> list = new HashSet<String>();
        try {
            if (whiteListDb != null) {
                Cursor cursor = whiteListDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"1"});
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;

    }

    /**
     * Paths of every type 1 row, in whatever order SQLite returns them.
     */
    public synchronized List<String> getJunkApkWhiteList() {
        List<String> list = new ArrayList<String>();
        try {
            if (whiteListDb != null) {
                String whereClause = "type=?";
                String[] whereArgs = {"1"};
                currentCursor = whiteListDb.query("junkwhitelist", new String[]{"patch"}, whereClause, whereArgs, null, null, null, null);
                while (currentCursor.moveToNext()) {
                    list.add(currentCursor.getString(currentCursor.getColumnIndex("patch")));
                }
                currentCursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Runs the same query as getJunkApkWhiteList and returns the same list.
     */
    public synchronized List<String> getJunkApkWhiteListforview() {
        List<String> list = new ArrayList<>();
        try {
            if (whiteListDb != null) {
                String whereClause = "type=?";
                String[] whereArgs = {"1"};
                currentCursor = whiteListDb.query("junkwhitelist", new String[]{"patch"}, whereClause, whereArgs, null, null, null, null);
                int count = currentCursor.getCount();
                while (currentCursor.moveToNext()) {
                    list.add(currentCursor.getString(currentCursor.getColumnIndex("patch")));
                }
                currentCursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Builds one entry per type 2 row, sorted by package, with path, package and description
     * copied from the row.
     */
    public synchronized List<JunkCacheEntry> getJunkCacheWhiteList() {
        List<JunkCacheEntry> list = new ArrayList<JunkCacheEntry>();
        try {
            if (whiteListDb != null) {
                currentCursor = whiteListDb.rawQuery("select  package,patch,descript from  junkwhitelist where type=2  order by package", null);
                int count = currentCursor.getCount();
                while (currentCursor.moveToNext()) {
                    JunkCacheEntry entry = new JunkCacheEntry();
                    String pkg = currentCursor.getString(currentCursor.getColumnIndex("package"));
                    String path = currentCursor.getString(currentCursor.getColumnIndex("patch"));
                    String notess = currentCursor.getString(currentCursor.getColumnIndex("descript"));
                    entry.description = notess;
                    entry.path = path;
                    entry.packageName = pkg;
                    list.add(entry);
                }
                currentCursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Returns only the path of each type 2 and type 3 row, so cache and residual paths share one
     * list; package and description are selected but not read.
     */
    public synchronized List<String> getJunkPatchWhiteList() {
        List<String> list = new ArrayList<String>();
        try {
            if (whiteListDb != null) {
                currentCursor = whiteListDb.rawQuery("select  package,patch,descript from  junkwhitelist where type in(2,3)  order by package", null);
                while (currentCursor.moveToNext()) {
                    String path = currentCursor.getString(currentCursor.getColumnIndex("patch"));
                    list.add(path);
                }
                currentCursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Same shape as getJunkCacheWhiteList but for type 3 rows.
     */
    public synchronized List<JunkCacheEntry> getJunkResidualWhiteList() {
        List<JunkCacheEntry> list = new ArrayList<JunkCacheEntry>();
        try {
            if (whiteListDb != null) {
                currentCursor = whiteListDb.rawQuery("select  package,patch,descript from  junkwhitelist where type=3  order by package", null);
                int count = currentCursor.getCount();
                while (currentCursor.moveToNext()) {
                    JunkCacheEntry entry = new JunkCacheEntry();
                    String pkg = currentCursor.getString(currentCursor.getColumnIndex("package"));
                    String path = currentCursor.getString(currentCursor.getColumnIndex("patch"));
                    String notess = currentCursor.getString(currentCursor.getColumnIndex("descript"));
                    entry.description = notess;
                    entry.path = path;
                    entry.packageName = pkg;
                    list.add(entry);
                }
                currentCursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * State 2 packages newest first, mirroring getIgnoreUserPkgList.
     */
    public synchronized List<String> getUnIgnoreUserPkgList() {
        List<String> list = new ArrayList<String>();
        try {
            if (whiteListDb != null) {
                Cursor cursor = whiteListDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"2"});
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;

    }

    public synchronized Set<String> getUnIgnoreUserPkgSet() {
        Set<String> list = new HashSet<String>();
        try {
            if (whiteListDb != null) {
                Cursor cursor = whiteListDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"2"});
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;

    }

    /**
     * Under EventBus's onEventAsync naming, this runs on a background thread; an AppIdHolder event
     * moves its package to the user-removed set.
     */
    public void onEventAsync(AppIdHolder ai) {
        final String packageName = ai.getPackageName();
        try {
            UnIgnoreUserPkgAdd(packageName);
        } catch (Exception e) {
        }
    }

    /**
     * The type comes from WhitelistConfig's static getter, not from wlc. Both replies carry the
     * current whitelist and the system set; TYPE_ONE adds the user-removed list and TYPE_TWO the
     * user-added list.
     */
    public void onEventAsync(WhitelistConfig wlc) {

        if (WhitelistConfig.getwhitelisttype() == WhitelistConfig.TYPE_ONE) {

            de.greenrobot.event.EventBus.getDefault().post(new IgnoreConfig(getCurwhiteList(), sysPkgs, getUnIgnoreUserPkgList(), IgnoreConfig.TYPE_ONE));
        }
        if (WhitelistConfig.getwhitelisttype() == WhitelistConfig.TYPE_TWO) {

            de.greenrobot.event.EventBus.getDefault().post(new IgnoreConfig(getCurwhiteList(), sysPkgs, getIgnoreUserPkgList(), IgnoreConfig.TYPE_TWO));
        }
    }

    /**
     * Picks the junk table type from the event: system goes to type 1 with only the path, app to
     * type 2 and file to type 3, both with package and note.
     */
    public void onEventAsync(PatchInfo pinfo) {
        if (PatchInfo.TYPE_SYSTEM == pinfo.getType()) {
            if (whiteListDb != null) {
                JunkApkWhiteListAdd(pinfo.getpatch());
            }
        }
        if (PatchInfo.TYPE_APP == pinfo.getType()) {
            JunkCacheAddWhiteList(pinfo.getpatch(), pinfo.getPkgName(), pinfo.getNote());
        }
        if (PatchInfo.TYPE_FILE == pinfo.getType()) {
            JunkResidualAddWhiteList(pinfo.getpatch(), pinfo.getPkgName(), pinfo.getNote());
        }
    }

    /**
     * A PackageNameHolder2 event moves its package to the user-added set.
     */
    public void onEventAsync(PackageNameHolder2 pkc) {
        final String packageName = pkc.getPackageName();
        try {
            IgnoreUserPkgAdd(packageName);
        } catch (Exception e) {
        }
    }

    /**
     * Clearing instance makes the next getInstance build a new object that reloads every set from
     * the databases; appContext is left as it was.
     */
    public void unRegister() {
        instance = null;
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this))
            de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

}
