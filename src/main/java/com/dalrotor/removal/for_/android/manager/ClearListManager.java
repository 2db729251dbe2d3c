package com.dalrotor.removal.for_.android.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.fentedex.util.IgnoreListUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.bean.ClearRecord;
import com.dalrotor.removal.for_.android.service.fentedexService;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Lists of packages the boosts leave out: the memory-boost whitelist, packages never shown, and
 * packages closed by a power boost in the last half hour (kept as JSON {package: time}).
 */
public class ClearListManager {
    private static final String KEY_CLEAR_RECORDS = "power_boost_clear_records";
    private static final long NOT_SHOW_PERIOD = 30 * 60 * 1000L;
    private static ClearListManager instance;

    private ClearListManager() {
    }

    public static synchronized ClearListManager getInstance(fentedexService service) {
        if (instance == null) {
            instance = new ClearListManager();
        }
        return instance;
    }

    /** Drops the stored power-boost records that are over. */
    public void register() {
        synchronized (ClearListManager.class) {
            saveRecords(loadRecords());
        }
    }

    public void unregister() {
        instance = null;
    }

    /** A new, changeable set: the user's and the default whitelist. */
    public static Set<String> getMemoryBoostWhiteList(Context context) {
        return new HashSet<String>(WhiteListManager.getInstance(context).getCurwhiteList());
    }

    /** A new, changeable set of packages no boost list shows: system core, this app and the launcher. */
    public static Set<String> getNoShowList(Context context) {
        Set<String> set = IgnoreListUtil.getIgnore_NoShow_Pkg();
        set.add(context.getPackageName());
        String launcher = getLauncherPackageName(context);
        if (launcher != null) {
            set.add(launcher);
        }
        return set;
    }

    /** Packages a power boost closed in the last half hour. */
    public static Set<String> getPowerBoostNoShowList(Context context) {
        synchronized (ClearListManager.class) {
            JSONObject records = loadRecords();
            Set<String> set = new HashSet<String>();
            Iterator<String> keys = records.keys();
            while (keys.hasNext()) {
                set.add(keys.next());
            }
            return set;
        }
    }

    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    public static void setMemoClearNotShowList(Context context, List<ClearRecord> records) {
        synchronized (ClearListManager.class) {
            JSONObject stored = loadRecords();
            try {
                for (ClearRecord record : records) {
                    stored.put(record.getPkgName(), record.getClearTime());
                }
            } catch (Exception e) {
            }
            saveRecords(stored);
        }
    }

    // the stored records without the expired ones
    private static JSONObject loadRecords() {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        JSONObject result = new JSONObject();
        try {
            JSONObject stored = new JSONObject(prefs.getString(KEY_CLEAR_RECORDS, "{}"));
            long now = System.currentTimeMillis();
            Iterator<String> keys = stored.keys();
            while (keys.hasNext()) {
                String pkg = keys.next();
                long time = stored.getLong(pkg);
                if (now - time < NOT_SHOW_PERIOD) {
                    result.put(pkg, time);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private static void saveRecords(JSONObject records) {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putString(KEY_CLEAR_RECORDS, records.toString()).apply();
    }
}
