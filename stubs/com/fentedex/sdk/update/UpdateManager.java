// Stand-in for the maker's update SDK (not available), written from UpdateDialog's calls.
package com.fentedex.sdk.update;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * checkUpdate() reads UpdateInfo's JSON from the update address: the system property "update.url",
 * else the application meta-data "update_url" (any URL Java opens, http or file). When its
 * versionCode is above the installed one, the provider's dialog is shown; with no address nothing
 * happens.
 */
public class UpdateManager {

    public interface UpdateDialogProvider {
        Dialog getDialog();

        void setUpdateManager(UpdateManager manager);

        void setDownloadProgress(int progress);
    }

    private final Context context;
    private final UpdateDialogProvider provider;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpdateInfo updateInfo;
    private volatile boolean cancelled;

    public UpdateManager(Context context, UpdateDialogProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    public void checkUpdate() {
        final String address = getAddress();
        if (address == null)
            return;
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(address).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, -1);
                    UpdateInfo info = new UpdateInfo(new JSONObject(out.toString("UTF-8")));
                    int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (info.getVersionCode() > installed) {
                        updateInfo = info;
                        handler.post(new Runnable() {
                            public void run() {
                                provider.setUpdateManager(UpdateManager.this);
                                provider.getDialog().show();
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    // Opens the store page, or downloads the APK (progress to the dialog) and opens the installer.
    public void update() {
        if (updateInfo.isGooglePlay()) {
            String pkg = context.getPackageName();
            try {
                open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (ActivityNotFoundException e) {
                open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }
            return;
        }
        cancelled = false;
        new Thread(new Runnable() {
            public void run() {
                try {
                    URLConnection connection = new URL(updateInfo.getUrl()).openConnection();
                    File apk = new File(context.getExternalCacheDir(), "update.apk");
                    FileOutputStream out = new FileOutputStream(apk);
                    boolean done = copy(connection.getInputStream(), out, connection.getContentLength());
                    out.close();
                    if (!done)
                        return;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    open(intent);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public void cancelUpdate() {
        cancelled = true;
    }

    private String getAddress() {
        String address = System.getProperty("update.url");
        if (address != null)
            return address;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("update_url");
        } catch (Exception e) {
            return null;
        }
    }

    private void open(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Copies until the end; with a known length, reports the percentage. false when cancelled.
    private boolean copy(InputStream in, OutputStream out, int length) throws Exception {
        byte[] buf = new byte[16 * 1024];
        long total = 0;
        int n, last = -1;
        while ((n = in.read(buf)) > 0) {
            if (cancelled)
                break;
            out.write(buf, 0, n);
            total += n;
            final int progress = length > 0 ? (int) (total * 100 / length) : -1;
            if (progress != last) {
                last = progress;
                handler.post(new Runnable() {
                    public void run() {
                        provider.setDownloadProgress(progress);
                    }
                });
            }
        }
        in.close();
        return !cancelled;
    }
}
