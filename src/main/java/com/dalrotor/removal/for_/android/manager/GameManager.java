/*
 * Decides whether installed packages are games by combining a local SQLite table, "gamepackages"
 * in the "info" database, with answers from a remote API. Requests arrive as IntStringPair events
 * on the default EventBus: value 0 scans all installed non-system packages, and value 1 checks one
 * package. Server replies are written to the table through saveGamePackages, which isGameLocal
 * later queries. A separate JSON list under the "boost_games" preference records packages added
 * for boosting, each with a timestamp. A full scan posts IntValueHolder(0) before its request and
 * IntValueHolder(1) when the reply callback runs.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.AjaxCallback;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.InfoDatabaseHelper;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.prefs.PrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.event.IntStringPair;
import com.dalrotor.removal.for_.android.model.event.IntValueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import com.fentedex.util.MD5Util;

/**
 * The constructor registers the instance on the default EventBus, so it keeps receiving events for
 * as long as the process lives.
 */
public class GameManager {
    private AQuery httpClient;
    private Context context;

    private static GameManager instance = null;

    private GameManager(Context c) {
        context = c;
        httpClient = new AQuery(context);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Joins the names with commas, e.g. ["a","b"] becomes ",a,b" and then "a,b". An empty list
     * sends an empty pkg_list.
     */
    private void checkGamePackages(List<String> pkgList) {
        List<String> gamePackages = new ArrayList<String>();
        String requestPkgList = "";
        for (String s : pkgList) {
            requestPkgList += "," + s;
        }
        // drop the leading comma
        if (requestPkgList.length() > 0) {
            requestPkgList = requestPkgList.substring(1, requestPkgList.length());
        }

        JSONObject params = new JSONObject();
        try {
            params.put("action", "is_game");
            params.put("pkg_list", requestPkgList);
            params.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("client", 1);
            try {
                // If the app's own package info cannot be found, "ver" is left out and the request
                // is still sent.
                params.put("ver", context.getPackageManager().getPackageInfo(
                        ApplicationEx.getInstance().getPackageName(),
                        0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            params.put("ch", AppUtils2.getChannel(ApplicationEx.getInstance().getApplicationContext()));
            params.put("sub_ch", ApplicationEx.getInstance().getGlobalSettingPreference().getString("sub_ch", ""));
            params.put("model", DeviceInfo.getDeviceModel());
            params.put("osver", DeviceInfo.getOSVersion());
            // "v" is the MD5 of the serialized params with a fixed suffix appended. Both "data"
            // and "v" come from the same params.toString(), so params must not change after this
            // line.
            String MD5 = MD5Util.MD5Encode(params.toString() + "_SIGNING_SALT_PLACEHOLDER");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("data", params.toString());
            map.put("v", MD5);
            httpClient.ajax(serverUrl(), map, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        // Data is stored only when the HTTP status is 200 and status.code is 0.
                        // optInt returns 0 for a missing "code", so a status object without a code
                        // also counts as success.
                        if (status.getCode() == 200) {
                            JSONObject tempJson = json.getJSONObject("status");
                            int code = tempJson.optInt("code");
                            if (code == 0) {
                                JSONArray dataJson = json.getJSONArray("data");
                                if (dataJson != null) {
                                    List<String> gamePackages = new ArrayList<String>();
                                    for (int i = 0; i < dataJson.length(); i++) {
                                        gamePackages.add(dataJson.getString(i));
                                    }
                                    saveGamePackages(gamePackages);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted whether the request succeeded, failed or threw, so listeners waiting
                    // since IntValueHolder(0) always get an end signal once the callback runs.
                    EventBus.getDefault().post(new IntValueHolder(1));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The system property gamemanager.url points the game check at another server.
    private static String serverUrl() {
        // A "gamemanager.url" system property replaces the default endpoint for both request
        // paths.
        return System.getProperty("gamemanager.url", "http://portal-api.example/view/portal/api.php");
    }

    public static GameManager initInstance(Context c) {
        if (instance != null) {
            return instance;
        }
        instance = new GameManager(c);
        return instance;
    }

    /**
     * True if either check matches. Because isGameWithPrefix returns false for every name, the
     * result comes from the local table alone.
     */
    public static boolean isGame(Context context, String packageName) {
        if (isGameWithPrefix(packageName) || isGameLocal(context, packageName))
            return true;

        return false;
    }

    /**
     * Opens the helper on every call. moveToFirst is true when at least one row matches. Any
     * exception, such as a missing table, yields false, and the finally block closes the cursor,
     * the database and the helper.
     */
    public static boolean isGameLocal(Context context, String packageName) {
        boolean result = false;
        InfoDatabaseHelper infoDatabaseHelper = new InfoDatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = infoDatabaseHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from gamepackages where package = ?", new String[]{packageName});
            result = cursor.moveToFirst();

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
            infoDatabaseHelper.close();
        }
        return result;
    }

    public static boolean isGameWithPrefix(String packageName) {
        return false;
    }

    /**
     * Appends {"package", "time"} to the stored JSON array, starting a new array when nothing is
     * stored. Duplicates are not checked here; getGamePackage calls isBoostGame first. If the
     * stored text fails to parse, the exception is caught and nothing is written.
     */
    public void addGame(String packageName) {
        try {
            String jsonString = (String) PrefsCache.getByTransfer(ApplicationEx.getInstance()
                    .getApplicationContext(), "boost_games", "");
            JSONArray jsonArray = TextUtils.isEmpty(jsonString) ? new JSONArray() : new JSONArray(jsonString);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package", packageName);
            jsonObject.put("time", System.currentTimeMillis());
            jsonArray.put(jsonObject);
            String newString = jsonArray.toString();
            PrefsCache.putToNew(ApplicationEx.getInstance()
                    .getApplicationContext(), "boost_games", newString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same signed request as checkGamePackages, but for one package. It posts no
     * IntValueHolder events.
     */
    public void getGamePackage(final String packageName) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "is_game");
            params.put("pkg_list", packageName);
            params.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("client", 1);
            try {
                params.put("ver", context.getPackageManager().getPackageInfo(
                        ApplicationEx.getInstance().getPackageName(),
                        0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            params.put("ch", AppUtils2.getChannel(ApplicationEx.getInstance().getApplicationContext()));
            params.put("sub_ch", ApplicationEx.getInstance().getGlobalSettingPreference().getString("sub_ch", ""));
            params.put("model", DeviceInfo.getDeviceModel());
            params.put("osver", DeviceInfo.getOSVersion());
            String MD5 = MD5Util.MD5Encode(params.toString() + "_SIGNING_SALT_PLACEHOLDER");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("data", params.toString());
            map.put("v", MD5);
            httpClient.ajax(serverUrl(), map, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        if (status.getCode() == 200) {
                            JSONObject tempJson = json.getJSONObject("status");
                            int code = tempJson.optInt("code");
                            if (code == 0) {
                                JSONArray dataJson = json.getJSONArray("data");
                                if (dataJson != null) {
                                    List<String> gamePackages = new ArrayList<String>();
                                    for (int i = 0; i < dataJson.length(); i++) {
                                        gamePackages.add(dataJson.getString(i));
                                    }
                                    saveGamePackages(gamePackages);
                                    // Since only packageName was sent, any non-empty reply adds it
                                    // to the boost list, unless it is already there.
                                    if (dataJson.length() > 0 && !isBoostGame(packageName)) {
                                        addGame(packageName);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the stored entries in order. A parse error, or an entry without "package", makes
     * getString or the parser throw, which ends the scan with false.
     */
    public boolean isBoostGame(String packageName) {
        String jsonString = (String) PrefsCache.getByTransfer(ApplicationEx.getInstance()
                .getApplicationContext(), "boost_games", "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String pkg = jsonObject.getString("package");
                    if (pkg.equals(packageName)) {
                        return true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Under EventBus's onEventAsync naming this runs on a background thread. Value 1 checks
     * param.text, value 0 scans everything, and other values are ignored.
     */
    public void onEventAsync(IntStringPair param) {
        switch (param.value) {// 1 for a single package, 0 to check all installed packages
            case 1:
                getGamePackage(param.text);
                break;
            case 0:
                requestGamePackages();
                break;
            default:
                break;
        }
    }

    /**
     * Candidates come from the keys of the app's installed-app map. Packages already in the local
     * table and system apps are skipped. Names that PackageManager cannot resolve throw and are
     * dropped. The remaining names go to the server in a single request.
     */
    public void requestGamePackages() {
        List<String> packageList = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();

        Set<String> allPackages = ApplicationEx.getInstance().getInstallAppMap().keySet();
        for (String str : allPackages) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(str, 0);
                if (!isGameLocal(context, str)) {
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        packageList.add(str);
                    }
                }
            } catch (Exception e) {
                // packages that cannot be resolved are skipped
            }
        }
        // Posted before the network request starts; the matching IntValueHolder(1) comes from the
        // reply callback.
        EventBus.getDefault().post(new IntValueHolder(0));
        checkGamePackages(packageList);
    }

    /**
     * Runs one "insert or replace" per name with no enclosing transaction. If one statement fails,
     * rows already written stay and the rest are skipped. The database is released through the
     * helper's close in finally.
     */
    public void saveGamePackages(List<String> dataJson) {
        InfoDatabaseHelper infoDatabaseHelper = new InfoDatabaseHelper(context, "info");
        SQLiteDatabase database = null;
        try {
            database = infoDatabaseHelper.getWritableDatabase();
            for (String pName : dataJson) {
                String sql = "insert or replace into gamepackages (package) values (?)";
                database.execSQL(sql, new Object[]{pName});
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            infoDatabaseHelper.close();
        }
    }
}
