package com.dalrotor.removal.for_.android.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.CacheCleaner;
import com.fentedex.util.DB_PW_Assistant;
import com.fentedex.util.RuleDatabaseLoader;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.activity.ResidualCleanActivity;
import com.dalrotor.removal.for_.android.activity.ResidualCleanDialogActivity;
import com.dalrotor.removal.for_.android.model.event.DirDeleteTask;
import com.dalrotor.removal.for_.android.model.event.EmptyModelAD;
import com.dalrotor.removal.for_.android.model.event.PackageInfoHolder;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * After an app is installed from an APK in Downloads, offers to delete that APK; after an app is
 * removed, offers its leftover folders (ResidualCleanActivity); deletes the folders a
 * DirDeleteTask names (the leftovers of an uninstalled app, or that APK).
 */
public class AppInstallAndUninstallManager {
    private static AppInstallAndUninstallManager instance;
    private final fentedexService service;

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && intent.getData() != null) {
                offerApkDelete(intent.getData().getSchemeSpecificPart());
            }
        }
    };

    private AppInstallAndUninstallManager(fentedexService service) {
        this.service = service;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        service.registerReceiver(installReceiver, filter);
        EventBus.getDefault().register(this);
    }

    public static synchronized AppInstallAndUninstallManager initInstance(fentedexService service) {
        if (instance == null) {
            instance = new AppInstallAndUninstallManager(service);
        }
        return instance;
    }

    public void unregister() {
        instance = null;
        try {
            service.unregisterReceiver(installReceiver);
        } catch (Exception e) {
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Deletes the listed paths; a delete asked by the residual dialog is answered with EmptyModelAD. */
    public void onEventAsync(DirDeleteTask task) {
        if (task.getDirList() != null) {
            for (String path : task.getDirList()) {
                if (path != null) {
                    CacheCleaner.deleteFile(new File(path));
                }
            }
        }
        if (task.isUninstall()) {
            EventBus.getDefault().post(new EmptyModelAD());
        }
    }

    /** An app was removed (InstalledAppManager): the rules' folders of it, no owner left, are offered. */
    public void onEventAsync(PackageInfoHolder removed) {
        // an uninstall from the app manager removes its leftovers itself (fentedexService.scanCache)
        if (removed.getPkgInfo() == null || ApkManagerActivity.isActive || !service.isDBLoadingFinished()) {
            return;
        }
        String pkg = removed.getPkgInfo().packageName;
        AppUtils2 appUtils = new AppUtils2(service);
        Set<String> installed = appUtils.getInstalledAppMap().keySet();
        // an update removes and installs again
        if (installed.contains(pkg)) {
            return;
        }
        RuleDatabaseLoader rules = service.getCacheDatabase();
        List<String> dirs = new ArrayList<String>();
        String appName = removed.pkgName;
        long size = 0;
        for (String root : appUtils.getSearchPathList()) {
            for (Map.Entry<String, List<RuleDatabaseLoader.ResidualRule>> rule : rules.getResidualMap().entrySet()) {
                for (RuleDatabaseLoader.ResidualRule owner : rule.getValue()) {
                    List<String> owners = Arrays.asList(owner.packageName.split("\\+"));
                    if (owners.contains(pkg) && Collections.disjoint(owners, installed) && new File(root + rule.getKey()).exists()) {
                        dirs.add(root + rule.getKey());
                        appName = TextUtils.isEmpty(owner.appName) ? appName : owner.appName;
                    }
                }
            }
            List<RuleDatabaseLoader.RuleEntry> caches = rules.getCachesMap().get(pkg);
            for (int i = 0; caches != null && i < caches.size(); i++) {
                String path = root + caches.get(i).path;
                if (caches.get(i).mode == 0 && new File(path).exists() && !isInside(path, dirs)) {
                    dirs.add(path);
                }
            }
        }
        if (dirs.isEmpty()) {
            return;
        }
        for (String dir : dirs) {
            size += DB_PW_Assistant.getInstance().mgetpathsize(dir);
        }
        Intent intent = new Intent(service, ResidualCleanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dirList", dirs.toArray(new String[dirs.size()]));
        intent.putExtra("foldSize", size);
        intent.putExtra("pkgName", pkg);
        intent.putExtra("appName", TextUtils.isEmpty(appName) ? pkg : appName);
        service.startActivity(intent);
    }

    private static boolean isInside(String path, List<String> dirs) {
        for (String dir : dirs) {
            if (CacheCleaner.isChildDir(dir, path)) {
                return true;
            }
        }
        return false;
    }

    // "apk_after_install" off (the dialog's "don't ask again") keeps this quiet
    private void offerApkDelete(String pkg) {
        if (!ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("apk_after_install", true)) {
            return;
        }
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        if (files == null) {
            return;
        }
        PackageManager pm = service.getPackageManager();
        for (File file : files) {
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".apk")) {
                continue;
            }
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            if (info != null && pkg.equals(info.packageName)) {
                String appName = pkg;
                try {
                    appName = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
                } catch (Exception e) {
                }
                Intent intent = new Intent(service, ResidualCleanDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("apkPath", file.getPath());
                intent.putExtra("dirList", new String[]{file.getPath()});
                intent.putExtra("pkgName", pkg);
                intent.putExtra("appName", appName);
                intent.putExtra("foldSize", file.length());
                service.startActivity(intent);
                return;
            }
        }
    }
}
