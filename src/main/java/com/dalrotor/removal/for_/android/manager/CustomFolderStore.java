/*
 * Stores the user's custom scan folders as one JSON array string in the application's global
 * settings preferences. addUserCustomFile and addUserCustomFolder each append one object.
 * removeUserCustom rebuilds the whole array from a caller's list, and updateUserCustom edits
 * matching objects in place. getAllCustomList turns the array back into ScanConfig objects. Each
 * writer reads the current string, builds the new one, commits it synchronously, and then calls
 * setJunks(null) and setLastScanTime(0) on ApplicationEx.
 */
package com.dalrotor.removal.for_.android.manager;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.bean.ScanConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps user scan folders as a JSON array under "jsonCustomfolders". The keys map as desc to name,
 * isDir to recursive, isAllFiletypes to enableApk, isCustomtypes to enableMedia, typeslist to
 * excludedPaths, isFilesonly to enableNotify, isFilesAndSubs to enableRoot and isFilesAndSubsAll
 * to enableLog. All four writers and the reader must keep this mapping.
 */
public class CustomFolderStore {

    /**
     * Appends an entry for one existing file. desc gets the absolute path and path gets the bare
     * name, so /sdcard/Download/a.log is stored as desc /sdcard/Download/a.log, path a.log, isDir
     * false. The other flags are not written and read back as false. An empty desc or a missing
     * file returns true with nothing written; false comes only from an exception.
     */
    public static boolean addUserCustomFile(Activity act, String desc) {
        try {
            if (!TextUtils.isEmpty(desc)) {
                File file = new File(desc);
                // make sure the path really exists
                if (file != null && file.exists()) {
                    ApplicationEx appState = (ApplicationEx) act.getApplication();
                    SharedPreferences prefs = appState.getGlobalSettingPreference();
                    try {
                        String jsonData = prefs.getString("jsonCustomfolders", "[]");
                        ScanConfig cc = new ScanConfig();
                        cc.name = file.getAbsolutePath();
                        cc.path = file.getName();
                        cc.recursive = false;

                        JSONObject object = new JSONObject();
                        object.put("desc", cc.name);
                        object.put("path", cc.path);
                        object.put("isDir", cc.recursive);

                        JSONArray array = null;
                        // Both branches append to an array. A stored string that is not a JSON
                        // array makes the parse throw, which returns false and leaves the
                        // preference untouched.
                        if (jsonData.equals("[]")) {
                            array = new JSONArray();
                            array.put(object);
                        } else {
                            array = new JSONArray(jsonData);
                            array.put(object);
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("jsonCustomfolders", array.toString());
                        // commit writes synchronously; its boolean result is not checked.
                        editor.commit();

                        appState.setJunks(null);
                        appState.setLastScanTime(0);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * desc is only checked for existence, and every stored value comes from cc, so the entry need
     * not name desc. Nothing looks for an existing entry, so adding the same folder twice stores
     * two.
     */
    public static boolean addUserCustomFolder(Activity act, String desc, ScanConfig cc) {
        if (!TextUtils.isEmpty(desc)) {
            File file = new File(desc);
            // make sure the path really exists
            if (file != null && file.exists()) {
                ApplicationEx appState = (ApplicationEx) act.getApplication();
                SharedPreferences prefs = appState.getGlobalSettingPreference();
                try {
                    String jsonData = prefs.getString("jsonCustomfolders", "[]");
                    JSONObject object = new JSONObject();
                    object.put("desc", cc.name);
                    object.put("path", cc.path);
                    object.put("isDir", cc.recursive);
                    object.put("isAllFiletypes", cc.enableApk);
                    object.put("isCustomtypes", cc.enableMedia);

                    JSONArray wl = null;
                    // typeslist is written only when media is enabled. An empty excludedPaths
                    // still yields an empty array, which reads back as an empty list.
                    if (cc.enableMedia && cc.excludedPaths != null) {
                        wl = new JSONArray();
                        for (String str : cc.excludedPaths) {
                            wl.put(str);
                        }
                    }

                    if (wl != null) {
                        object.put("typeslist", wl);
                    }
                    object.put("isFilesonly", cc.enableNotify);
                    object.put("isFilesAndSubs", cc.enableRoot);
                    object.put("isFilesAndSubsAll", cc.enableLog);

                    JSONArray array = null;
                    if (jsonData.equals("[]")) {
                        array = new JSONArray();
                        array.put(object);
                    } else {
                        array = new JSONArray(jsonData);
                        array.put(object);
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("jsonCustomfolders", array.toString());
                    editor.commit();

                    appState.setJunks(null);
                    appState.setLastScanTime(0);

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // As in addUserCustomFile, an empty desc or a missing path reports true without writing.
        return true;
    }

    /**
     * Picks the preferences by context type: an Activity reads ApplicationEx's global settings,
     * and a Service opens the named file directly. Any other Context leaves prefs null, so callers
     * must pass one of these two.
     */
    public static ArrayList<ScanConfig> getAllCustomList(Context act) {
        ArrayList<ScanConfig> userprofiles = new ArrayList<ScanConfig>();
        SharedPreferences prefs = null;
        if (act instanceof Activity) {
            ApplicationEx appState = (ApplicationEx) ((Activity) act).getApplication();
            prefs = appState.getGlobalSettingPreference();
        } else if (act instanceof Service) {
            String sharedPrefFile = "com.dalrotor.removal.for.android_preferences";
            prefs = act.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        }
        String jsonData = prefs.getString("jsonCustomfolders", "[]");
        if (!jsonData.equals("[]")) {
            try {
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); i++) {
                    ScanConfig comp = new ScanConfig();
                    comp.name = array.getJSONObject(i).optString("desc");
                    comp.path = array.getJSONObject(i).optString("path");
                    comp.recursive = array.getJSONObject(i).optBoolean("isDir");

                    comp.enableApk = array.getJSONObject(i).optBoolean("isAllFiletypes");
                    comp.enableMedia = array.getJSONObject(i).optBoolean("isCustomtypes");

                    comp.enableNotify = array.getJSONObject(i).optBoolean("isFilesonly");
                    comp.enableRoot = array.getJSONObject(i).optBoolean("isFilesAndSubs");
                    comp.enableLog = array.getJSONObject(i).optBoolean("isFilesAndSubsAll");
                    // opt is null when the key is absent, which leaves excludedPaths as ScanConfig
                    // sets it. A typeslist that is not an array, or any other parse error, ends
                    // the loop through the catch, and the entries read before it are still
                    // returned.
                    if (array.getJSONObject(i).opt("typeslist") != null) {
                        JSONArray jsArray1 = (JSONArray) array.getJSONObject(i).get("typeslist");
                        ArrayList<String> whiteList = new ArrayList<String>();
                        for (int j = 0; j < jsArray1.length(); j++) {
                            // Empty strings are dropped, so a list holding an empty string and /a
                            // gives just /a.
                            if (!TextUtils.isEmpty(jsArray1.optString(j))) {
                                whiteList.add(jsArray1.optString(j));
                            }
                        }
                        comp.excludedPaths = whiteList;
                    }
                    userprofiles.add(comp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userprofiles;
    }

    /**
     * Removes index from the caller's own list, then replaces the stored array with what is left.
     * A bad index throws before anything is written. Unlike the add methods, this writes typeslist
     * whenever excludedPaths is non-empty, whatever enableMedia is.
     */
    public static boolean removeUserCustom(Activity act, ArrayList<ScanConfig> src, int index) {
        boolean bRet = true;
        ApplicationEx appState = (ApplicationEx) act.getApplication();
        SharedPreferences prefs = appState.getGlobalSettingPreference();

        src.remove(index);
        JSONArray array = new JSONArray();
        for (ScanConfig cc : src) {
            try {
                JSONObject object = new JSONObject();
                object.put("desc", cc.name);
                object.put("path", cc.path);
                object.put("isDir", cc.recursive);

                object.put("isAllFiletypes", cc.enableApk);
                object.put("isCustomtypes", cc.enableMedia);

                object.put("isFilesonly", cc.enableNotify);
                object.put("isFilesAndSubs", cc.enableRoot);
                object.put("isFilesAndSubsAll", cc.enableLog);

                if (cc.excludedPaths != null && cc.excludedPaths.size() > 0) {
                    JSONArray jsArray2 = new JSONArray();
                    for (String str : cc.excludedPaths) {
                        jsArray2.put(str);
                    }
                    object.put("typeslist", jsArray2);
                }
                array.put(object);
            } catch (Exception e) {
                // An entry that fails to serialise is left out of the saved array; the write still
                // happens and false is returned.
                bRet = false;
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("jsonCustomfolders", array.toString());
        editor.commit();

        appState.setJunks(null);
        appState.setLastScanTime(0);
        return bRet;
    }

    /**
     * Entries are matched by jsObject's "path" against the stored "desc" (both the full path), and
     * every match gets its flags overwritten from cc while desc, path and isDir are kept. With no
     * match, the list is rewritten unchanged and true is returned. A null jsObject fails at
     * optString and returns false.
     */
    public static boolean updateUserCustom(Activity act, JSONObject jsObject, ScanConfig cc) {
        ApplicationEx appState = (ApplicationEx) act.getApplication();
        SharedPreferences prefs = appState.getGlobalSettingPreference();

        boolean succeed = false;
        try {
            String key = jsObject.optString("path");
            String jsonData = prefs.getString("jsonCustomfolders", "[]");
            JSONArray array = new JSONArray(jsonData);

            if (jsObject != null) {
                JSONArray wl = null;
                for (int i = 0; i < array.length(); i++) {
                    String path = array.getJSONObject(i).optString("desc");
                    if (!TextUtils.isEmpty(path) && path.equals(key)) {

                        array.getJSONObject(i).put("isAllFiletypes", cc.enableApk);
                        array.getJSONObject(i).put("isCustomtypes", cc.enableMedia);

                        array.getJSONObject(i).put("isFilesonly", cc.enableNotify);
                        array.getJSONObject(i).put("isFilesAndSubs", cc.enableRoot);
                        array.getJSONObject(i).put("isFilesAndSubsAll", cc.enableLog);

                        if (cc.enableMedia && cc.excludedPaths != null) {
                            wl = new JSONArray();
                            for (String str : cc.excludedPaths) {
                                wl.put(str);
                            }
                        }

                        if (wl != null) {
                            array.getJSONObject(i).put("typeslist", wl);
                        } else {
                            // Android's org.json removes the key when put gets a null value. So
                            // disabling media, or passing no excludedPaths, drops any stored list.
                            array.getJSONObject(i).put("typeslist", null);
                        }
                    }
                }
            }

            // The parsed array is written back even when nothing matched.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("jsonCustomfolders", array.toString());
            editor.commit();

            appState.setJunks(null);
            appState.setLastScanTime(0);

            succeed = true;
        } catch (Exception e) {
            e.printStackTrace();
            succeed = false;
        }
        return succeed;
    }

}
