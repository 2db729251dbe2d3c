package com.fentedex.util;

import android.content.Context;

import com.dalrotor.removal.for_.android.model.bean.NamedItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The junk rules, read from the asset cache_rules.json:
 * {"cache": [{package, path, mode, name, label, checked}], "residual": [{path, package, app}],
 *  "apk": [path], "custom": [{path, title, summary, enabled, expanded}]}.
 * Paths are relative to a storage root and start with "/". In a cache path (mode 1) a component
 * starting with "<<<" is a regular expression for a folder name.
 * There is one loader: CacheDbManager builds it and getInstance() returns that same object.
 */
public class RuleDatabaseLoader {

    private static final String ASSET = "cache_rules.json";

    private static RuleDatabaseLoader instance;

    private final Object mDbLock = new Object();
    private Map<String, List<RuleEntry>> cachesMap = new HashMap<String, List<RuleEntry>>();
    private Map<String, List<ResidualRule>> residualMap = new HashMap<String, List<ResidualRule>>();
    private List<String> apkScanPaths = new ArrayList<String>();
    private JSONArray customFolders = new JSONArray();

    // A cache folder of an app: mode 0 = literal path, 1 = path with "<<<regex" components.
    public static class RuleEntry {
        public String packageName;
        public String path;
        public int mode;
        // item title; empty means the app's name
        public String name;
        // kind of data, e.g. "Thumbnails"
        public String label;
        // 1 = selected for cleaning by default
        public int defaultChecked;
    }

    // Owner of a folder left behind after an uninstall; packageName may list several as "a+b".
    public static class ResidualRule {
        public String packageName;
        public String appName;
    }

    public RuleDatabaseLoader() {
        synchronized (RuleDatabaseLoader.class) {
            instance = this;
        }
    }

    public static synchronized RuleDatabaseLoader getInstance() {
        if (instance == null)
            new RuleDatabaseLoader();
        return instance;
    }

    public Object getmDbLock() {
        return mDbLock;
    }

    public void loadrulstring(Context context) throws Exception {
        InputStream in = context.getAssets().open(ASSET);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        JSONObject json = new JSONObject(out.toString("UTF-8"));

        Map<String, List<RuleEntry>> caches = new HashMap<String, List<RuleEntry>>();
        JSONArray array = json.getJSONArray("cache");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            RuleEntry rule = new RuleEntry();
            rule.packageName = o.getString("package");
            rule.path = o.getString("path");
            rule.mode = o.optInt("mode", 0);
            rule.name = o.optString("name", "");
            rule.label = o.optString("label", "");
            rule.defaultChecked = o.optInt("checked", 1);
            if (!caches.containsKey(rule.packageName))
                caches.put(rule.packageName, new ArrayList<RuleEntry>());
            caches.get(rule.packageName).add(rule);
        }

        Map<String, List<ResidualRule>> residuals = new HashMap<String, List<ResidualRule>>();
        array = json.getJSONArray("residual");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ResidualRule rule = new ResidualRule();
            rule.packageName = o.getString("package");
            rule.appName = o.optString("app", "");
            String path = o.getString("path");
            if (!residuals.containsKey(path))
                residuals.put(path, new ArrayList<ResidualRule>());
            residuals.get(path).add(rule);
        }

        List<String> apk = new ArrayList<String>();
        array = json.getJSONArray("apk");
        for (int i = 0; i < array.length(); i++)
            apk.add(array.getString(i));

        synchronized (mDbLock) {
            cachesMap = caches;
            residualMap = residuals;
            apkScanPaths = apk;
            customFolders = json.getJSONArray("custom");
        }
    }

    public Map<String, List<RuleEntry>> getCachesMap() {
        return cachesMap;
    }

    public Map<String, List<ResidualRule>> getResidualMap() {
        return residualMap;
    }

    public List<String> getApkScanPathConstantList() {
        return apkScanPaths;
    }

    // Folders cleaned as a whole (or, when expanded, only their database files), by root-relative path.
    public Map<String, NamedItem> initCustomFolder() {
        Map<String, NamedItem> map = new LinkedHashMap<String, NamedItem>();
        JSONArray array = customFolders;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            NamedItem item = new NamedItem(o.optString("title"), o.optString("summary"));
            item.enabled = o.optBoolean("enabled", true);
            item.expanded = o.optBoolean("expanded", false);
            map.put(o.optString("path"), item);
        }
        return map;
    }
}
