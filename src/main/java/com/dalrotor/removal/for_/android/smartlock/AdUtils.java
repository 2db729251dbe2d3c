/*
 * Decides whether a MoPub ad may be requested or shown, using server config, a stored show
 * counter, the device's country, time zone and language, VPN state and a marker file on external
 * storage. isShouldRequestMopub combines isVpnConnected, isAdFileExist and isInChina; when
 * isInChina holds, it creates the marker file, so later calls keep returning false while that file
 * stays at its path. isShouldMopub and storeAdmobShowCount share the preference
 * "sl_admob_show_count" to pick MoPub once per counter cycle. isAppRunning uses the package's
 * stopped flag on Android N and later, and otherwise scans `ps` output through getPidFuzzy.
 */
package com.dalrotor.removal.for_.android.smartlock;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.util.task.TaskRunner;
import com.dalrotor.removal.for_.android.ApplicationEx;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AdUtils {


    private Context context;
    /**
     * Holds one country code, compared against the uppercase result of getCountry in
     * isSpecialCountry.
     */
    private static final List<String> COUNTRIES_WITH_SPECIAL_AD =
            new ArrayList<String>(Arrays.asList("CN"));

    public AdUtils(Context context) {
        this.context = context;
    }

    /**
     * True only when priority showing is on and the stored count equals mopubIntervalCount; with
     * an interval of 3, only a stored count of exactly 3 returns true.
     */
    public boolean isShouldMopub() {
        if (ServerConfig.getInstance().mopubPriorityShow.get()) {
            int showCount = (int) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "sl_admob_show_count", new Integer(0));
            if (showCount == ServerConfig.getInstance().mopubIntervalCount.get())
                return true;
        }

        return false;
    }

    /**
     * Advances the same counter that isShouldMopub reads, and does nothing while priority showing
     * is off.
     */
    public void storeAdmobShowCount() {
        if (ServerConfig.getInstance().mopubPriorityShow.get()) {
            // The read and write happen inside a runnable passed to TaskRunner.run, not in the
            // calling code.
            TaskRunner.run(new Runnable() {
                @Override
                public void run() {
                    // 存完完整次数之后将其归零
                    int showCount = (int) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "sl_admob_show_count", new Integer(0));
                    // Counts up to the interval and then resets, so with an interval of 3 the
                    // stored value cycles 0, 1, 2, 3, 0. Using >= also resets a count that is
                    // already above a lowered interval.
                    if (showCount >= ServerConfig.getInstance().mopubIntervalCount.get()) {
                        PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "sl_admob_show_count", new Integer(0));
                    } else {
                        showCount++;
                        PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "sl_admob_show_count", new Integer(showCount));
                    }
                }
            });

        }
    }


    /**
     * Builds a public external directory path from a fixed prefix plus the ANDROID_ID, with a
     * trailing slash. If storage is not mounted, the base is "", so the result is "/" and the
     * marker file path becomes "/pc_data".
     */
    private static String getAdStorageDirectoryPath() {
        return getExternalStoragePublicDirectoryPath(".pc_privacy_root_" + Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID)) + "/";
    }

    private static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Falls back to Locale.getDefault only when reading the configuration throws. A null
     * configuration locale is returned as null, which getCountry checks for.
     */
    private static Locale getCurrentLocale() {
        Locale cl = null;
        try {
            cl = ApplicationEx.getInstance().getResources().getConfiguration().locale;
        } catch (Exception ex) {
            if (cl == null) {
                cl = Locale.getDefault();
            }
        }
        return cl;
    }

    /**
     * Creates the storage directory if needed, then the marker file if it is absent. isAdFileExist
     * only checks whether the file exists, and any write error is printed and ignored.
     */
    public static void createAdFile() {

        String mdNename = getAdStorageDirectoryPath();
        File mdF = new File(mdNename);

        if (!mdF.exists() || !mdF.isDirectory()) {
            mdF.mkdirs();
        }

        String pdName = getAdStorageDirectoryPath() + "pc_data";
        File pf = new File(pdName);
        if (!pf.exists()) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(pf);
                String str = "";
                outputStream.write(str.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false if either side is null, including when both are null.
     */
    public static boolean equalsWithoutNull(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Uses the SIM country when the SIM is ready, falling back to the network country if the SIM
     * value is empty or shorter than 2 characters. Without a ready SIM it uses the locale's
     * country. The result is uppercased, and on any exception whatever was assigned so far is
     * returned.
     */
    public static String getCountry() {
        String Country = "";
        try {
            TelephonyManager ts = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (ts != null && ts.getSimState() == TelephonyManager.SIM_STATE_READY) {
                Country = ts.getSimCountryIso();
                if (TextUtils.isEmpty(Country) || Country.length() < 2) {
                    Country = ts.getNetworkCountryIso();
                }
            } else {
                Locale locale = getCurrentLocale();
                if (locale != null) {
                    Country = locale.getCountry();
                }
            }
            Country = Country.toUpperCase();
        } catch (Exception e) {
        }
        return Country;
    }

    /**
     * Returns null unless external storage reports MEDIA_MOUNTED. Any exception or error also
     * leaves the result null.
     */
    public static File getExternalStoragePublicDirectory(String path) {
        File mfile = null;
        try {
            if (equalsWithoutNull(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
                mfile = Environment.getExternalStoragePublicDirectory(path);
                return mfile;
            }
        } catch (Exception e) {
        } catch (Throwable ee) {
        }
        return mfile;
    }

    public static String getExternalStoragePublicDirectoryPath(String path) {
        String mpath = "";
        File f = getExternalStoragePublicDirectory(path);
        if (f != null) {
            mpath = f.getAbsolutePath();
            if (mpath == null) {
                mpath = "";
            }
        }
        return mpath;
    }

    /**
     * The context argument is not read. The ID is looked up under the fixed key "sl_mopub_small"
     * for the given position.
     */
    public static String getMopubId(Context context, String position) {
        return ServerConfig.getInstance().getAdIDByPostion("sl_mopub_small", position);
    }

    /**
     * Returns the PIDs of `ps` lines that end with the name or contain the name followed by ":",
     * so "com.x" also matches "com.x:remote".
     */
    public static List<Integer> getPidFuzzy(String processName) {

        Process process = null;
        DataOutputStream os = null;
        BufferedReader procReader = null;
        List<Integer> pids = new ArrayList<Integer>();
        List<String> processLines = new ArrayList<String>();
        try {
            // Lists processes with ps; output is read before waitFor.
            process = Runtime.getRuntime().exec("ps");
            os = new DataOutputStream(process.getOutputStream());
            procReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            os.flush();
            String line = "";
            // Reads all of the output before waitFor, so a full output buffer cannot stall the
            // child process.
            while ((line = procReader.readLine()) != null) {
                if (line.endsWith(processName) || line.contains(processName + ":")) {
                    processLines.add(line);
                }
            }
            process.waitFor();
        } catch (Exception e) {
        } catch (Throwable e) {
        } finally {
            try {
                if (os != null) os.close();
                if (procReader != null) procReader.close();
                process.destroy();
            } catch (Exception e) {
            } catch (Throwable e) {
            } finally {
                // Parsing runs in the innermost finally, so the lines collected are parsed even if
                // reading or cleanup failed.
                try {
                    for (String s : processLines) {
                        // Collapses runs of whitespace and takes the second column, so "u0_a12
                        // 1234  567 ... com.x" gives 1234. A line that fails to parse ends the
                        // loop, and the PIDs parsed so far are kept.
                        String[] list = s.replaceAll("\\s+", " ").split(" ");
                        int pid = Integer.valueOf(list[1]);
                        pids.add(pid);
                    }
                } catch (Exception e) {
                }
            }
        }
        return pids;
    }

    public static boolean isAdFileExist() {

        String pdName = getAdStorageDirectoryPath() + "pc_data";
        File pf = new File(pdName);

        if (pf != null) {
            return pf.exists();
        }
        return false;
    }

    /**
     * On N and later, "running" means the package's stopped flag is clear; before N, it means at
     * least one matching `ps` line was found.
     */
    public static boolean isAppRunning(String pkgName) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ret = (isPackageStopped(pkgName) ? false : true);
        } else {
            ret = getPidFuzzy(pkgName).size() > 0;
        }
        return ret;
    }

    /**
     * True if any one check passes: the SIM or locale country is in the list, the time zone ID
     * contains "shanghai" in any case, or the default language is "zh".
     */
    public static boolean isInChina() {
        return isSpecialCountry()
                || (getTimeZoneId().toLowerCase().contains("shanghai"))
                || Locale.getDefault().getLanguage().equals("zh");

    }

    /**
     * Reads FLAG_STOPPED even for uninstalled packages. Any failure, including a package that
     * cannot be found, is reported as stopped.
     */
    public static boolean isPackageStopped(String pkgName) {
        boolean ret = true;
        try {
            PackageManager pm = ApplicationEx.getInstance().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (ai != null) {
                ret = (ai.flags & ApplicationInfo.FLAG_STOPPED) > 0;
            }
        } catch (Exception ex) {
            ret = true;
        } catch (Throwable ex) {
            ret = true;
        }
        return ret;
    }


    /**
     * True only when no VPN is up, the marker file is absent and isInChina is false. The isInChina
     * case queues createAdFile, which makes later calls return false even if the country checks
     * would change.
     */
    public static boolean isShouldRequestMopub() {
        boolean isShould = false;
        if (!isVpnConnected(ApplicationEx.getInstance().getApplicationContext())) {
            if (!isAdFileExist()) {
                if (AdUtils.isInChina()) {
                    TaskRunner.run(new Runnable() {
                        @Override
                        public void run() {
                            AdUtils.createAdFile();
                        }
                    });
                } else {
                    isShould = true;
                }
            }
        }
        return isShould;
    }

    /**
     * An empty or null country is never special.
     */
    public static boolean isSpecialCountry() {
        String country = getCountry();
        if (!TextUtils.isEmpty(country)) {
            return COUNTRIES_WITH_SPECIAL_AD.contains(country);
        }
        return false;
    }

    /**
     * Checks only on Lollipop and later; on older versions, and when there is no
     * ConnectivityManager, it returns false. Any available VPN-type network counts as connected.
     */
    public static boolean isVpnConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : cm.getAllNetworks()) {
                if (network == null) {
                    continue;
                }
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null
                        && networkInfo.getType() == ConnectivityManager.TYPE_VPN
                        && networkInfo.isAvailable())
                    return true;
            }
        }
        return false;
    }

}
