/*
 * Estimates per-app network usage and watches for one app staying at the top of a traffic list.
 * Whether the kernel's per-UID stats file can be relied on is detected once and cached under the
 * "Traffic_Support" preference. That flag decides whether byte counts come from TrafficStats or
 * from files under /proc/uid_stat. readAllTrafficStatsInfo parses the qtaguid stats file into
 * TrafficStatsInfo rows, which detectTrafficSupport checks against the app's own UID. ScanNetApp
 * keeps the leading package and a repeat count in global preferences and, after enough repeats,
 * posts an AppInfo event through notifyHighTraffic.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentedex.util.FileUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.bean.TrafficInfo;
import com.dalrotor.removal.for_.android.model.event.AppInfo;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrafficMonitor {
    /**
     * Matched as substrings of the interface name, so rows for names such as "tun0" or "p2p0" are
     * dropped during parsing.
     */
    public static final List<String> ignoredInterfaces;
    private static volatile TrafficMonitor instance;
    private List<Object> pendingItems = new ArrayList();
    /**
     * Stays false on API 22 and below, where the constructor skips the support check.
     */
    private boolean trafficSupported = false;
    private Context context;

    private TrafficMonitor(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT > 22) {
            this.trafficSupported = isSupportTrafficStats(this.context);
        }
    }

    static {
        ignoredInterfaces = Arrays.asList(new String[]{"lo", "p2p", "bluetooth", "tun"});
    }

    /**
     * Returns 1 when every parsed row has UID tag 0 or this app's own UID. It returns 0 at the
     * first row with any other UID, or on any exception such as an unreadable file. A row whose
     * UID failed to parse keeps -1 and so also yields 0. With no rows the cached value comes back
     * unchanged; called from isSupportTrafficStats that is -1, which gets stored again, so
     * detection repeats on the next call.
     */
    private static int detectTrafficSupport(Context context) {
        int result = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("Traffic_Support", -1);
        int tag = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            tag = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).uid;
            for (TrafficStatsInfo item : readAllTrafficStatsInfo("/proc/net/xt_qtaguid/stats")) {
                if (item.uid_tag_int == 0 || item.uid_tag_int == tag) {
                    result = 1;
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Makes packagename the tracked leader with a repeat count of 0, using two separate edits.
     */
    private void resetTopNetApp(String packagename) {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("take_up_net_max_pkgname", packagename).apply();
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("take_up_net_max_times", 0).apply();
    }

    /**
     * The notification time is stored first, so ScanNetApp's two-hour wait starts even if the
     * label lookup fails. A failed lookup falls back to the package name.
     */
    private void notifyHighTraffic(String pkgname) {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("take_up_net_notification",
                System.currentTimeMillis()).apply();
        String appName = pkgname;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkgname,
                    PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            appName = pkgname;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(appName);
        appInfo.setPkgName(pkgname);
        EventBus.getDefault().post(appInfo);
    }

    /**
     * Uses double-checked locking on the volatile field. Only the first caller's context is kept;
     * later contexts are ignored.
     */
    public static TrafficMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * When the flag is false this reads TrafficStats; when it is true it reads the first line of
     * tcp_rcv under /proc/uid_stat/<uid>. A UID with no directory there returns 0. A failure while
     * listing or opening leaves rcv at "0", so the result is 0.
     */
    public static long getRxBytesManual(int uid, Boolean isSupportTrafficStats) {
        Long sizeFromQTAGUID;
        if (!isSupportTrafficStats) {
            sizeFromQTAGUID = Long.valueOf(TrafficStats.getUidRxBytes(uid));
        } else {
            sizeFromQTAGUID = Long.valueOf(0);
            String rcv = "0";
            try {
                if (Arrays.asList(new File("/proc/uid_stat/").list()).contains(String.valueOf(uid))) {
                    File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(uid));
                    BufferedReader brTcpSnd = new BufferedReader(new FileReader(new File(uidFileDir, "tcp_rcv")));
                    try {
                        rcv = brTcpSnd.readLine();
                    } finally {
                        brTcpSnd.close();
                    }
                    if (rcv == null) {
                        rcv = "0";
                    }
                } else {
                    return Long.valueOf(0);
                }
            } catch (Exception e) {
            }
            sizeFromQTAGUID = Long.valueOf(Long.valueOf(rcv).longValue() + sizeFromQTAGUID.longValue());
        }
        return Long.valueOf(sizeFromQTAGUID.longValue());
    }

    /**
     * Mirrors getRxBytesManual for the tcp_snd file, with an explicit check that returns 0 for a
     * null directory listing.
     */
    public static long getTxBytesManual(int uid, Boolean isSupportTrafficStats) {
        if (!isSupportTrafficStats) {
            return Long.valueOf(TrafficStats.getUidTxBytes(uid)).longValue();
        } else {
            Long sizeFromQTAGUID = Long.valueOf(0);
            String snd = "0";
            try {
                File uidFileDir;
                String[] uidList = new File("/proc/uid_stat/").list();
                if (uidList == null || !Arrays.asList(uidList).contains(String.valueOf(uid))) {
                    return 0;
                }
                uidFileDir = new File("/proc/uid_stat/" + String.valueOf(uid));
                BufferedReader brTcpSnd = new BufferedReader(new FileReader(new File(uidFileDir, "tcp_snd")));
                try {
                    snd = brTcpSnd.readLine();
                } finally {
                    brTcpSnd.close();
                }
                if (snd == null) {
                    snd = "0";
                }

            } catch (Exception e) {
            }
            sizeFromQTAGUID = Long.valueOf(Long.valueOf(snd).longValue() + sizeFromQTAGUID.longValue());
            return sizeFromQTAGUID.longValue();
        }
    }

    /**
     * Reads the cached flag, runs detection only when the flag is -1, and stores the outcome. Only
     * a stored 1 gives true, so 0 or a re-stored -1 both give false.
     */
    public static boolean isSupportTrafficStats(Context context) {
        boolean z = true;
        SharedPreferences preferences = ApplicationEx.getInstance().getGlobalSettingPreference();
        int rv = preferences.getInt("Traffic_Support", -1);
        if (-1 == rv) {
            rv = detectTrafficSupport(context);
            preferences.edit().putInt("Traffic_Support", rv).apply();
        }
        if (1 != rv) {
            z = false;
        }
        return z;
    }

    /**
     * Reads the whole file, then matches each line against a decimal index, an interface name, a
     * skipped hex tag and eighteen decimal counters; lines that don't match are skipped. For
     * example, "2 wlan0 0x0 10061 0 1200 10 800 8 ..." gives idx 2, iface wlan0, uid_tag_int
     * 10061, cnt_set 0, rx_bytes 1200, rx_packets 10, tx_bytes 800 and tx_packets 8.
     */
    public static List<TrafficStatsInfo> readAllTrafficStatsInfo(String path) throws IOException {
        List<TrafficStatsInfo> statsInfoList = new ArrayList();
        Scanner scannerFile = new Scanner(new String(FileUtils.readFile(path)));
        try {
            Pattern p = Pattern.compile("([\\d]+) ([\\w]+) 0x[\\da-fA-F]+ ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+)");
            while (scannerFile.hasNextLine()) {
                Matcher m = p.matcher(scannerFile.nextLine());
                if (m.find()) {
                    TrafficStatsInfo xt = new TrafficStatsInfo();
                    xt.idx = Long.parseLong(m.group(1));
                    xt.iface = m.group(2);
                    boolean b = false;
                    for (String str : ignoredInterfaces) {
                        if (xt.iface.contains(str)) {
                            b = true;
                            break;
                        }
                    }
                    // Rows on ignored interfaces are discarded entirely. A uid too large for an
                    // int is logged and left at -1, but the row is still kept.
                    if (!b) {
                        try {
                            xt.uid_tag_int = Integer.parseInt(m.group(3));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        xt.cnt_set = Long.parseLong(m.group(4));
                        xt.rx_bytes = Long.parseLong(m.group(5));
                        xt.rx_packets = Long.parseLong(m.group(6));
                        xt.tx_bytes = Long.parseLong(m.group(7));
                        xt.tx_packets = Long.parseLong(m.group(8));
                        xt.rx_tcp_bytes = Long.parseLong(m.group(9));
                        xt.rx_tcp_packets = Long.parseLong(m.group(10));
                        xt.rx_udp_bytes = Long.parseLong(m.group(11));
                        xt.rx_udp_packets = Long.parseLong(m.group(12));
                        xt.rx_other_bytes = Long.parseLong(m.group(13));
                        xt.rx_other_packets = Long.parseLong(m.group(14));
                        xt.tx_tcp_bytes = Long.parseLong(m.group(15));
                        xt.tx_tcp_packets = Long.parseLong(m.group(16));
                        xt.tx_udp_bytes = Long.parseLong(m.group(17));
                        xt.tx_udp_packets = Long.parseLong(m.group(18));
                        xt.tx_other_bytes = Long.parseLong(m.group(19));
                        xt.tx_other_packets = Long.parseLong(m.group(20));
                        statsInfoList.add(xt);
                    }
                }
            }
            return statsInfoList;
        } finally {
            scannerFile.close();
        }
    }

    /**
     * Takes the first entry whose package is in neither the memory boost whitelist nor the no-show
     * list, so the order of mDataList decides the candidate. A null, empty or fully excluded list
     * does nothing.
     */
    public void ScanNetApp(List<TrafficInfo> mDataList) {
        if (mDataList != null && mDataList.size() >= 1) {
            TrafficInfo s = null;
            Set<String> userApps = ClearListManager.getMemoryBoostWhiteList(this.context);
            userApps.addAll(ClearListManager.getNoShowList(this.context));
            for (TrafficInfo r : mDataList) {
                if (!userApps.contains(r.getPackageName())) {
                    s = r;
                    break;
                }
            }
            if (s != null) {
                String newSpace = s.getPackageName();
                String lastTopNetSpace = ApplicationEx.getInstance().getGlobalSettingPreference().getString("take_up_net_max_pkgname",
                        "null");
                // The string "null" marks an unset leader. The first candidate is only recorded
                // here, and its repeat count is left as stored.
                if (lastTopNetSpace.equals("null")) {
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("take_up_net_max_pkgname",
                            newSpace).apply();
                } else if (lastTopNetSpace.equals(newSpace)) {
                    // Worked trace from a count of 0: four more scans with the same package above
                    // 204800 raise the count to 4. The next such scan sees 4 > 3 and notifies if
                    // more than two hours (7200000 ms) have passed since the last notice. The
                    // count is not reset after notifying, so later high scans keep notifying at
                    // most once per two hours.
                    if (s.getAll() > 204800) {
                        int lastTopNetTimes = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("take_up_net_max_times",
                                0);
                        if (lastTopNetTimes > 3) {
                            long lastNotifyTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("take_up_net_notification",
                                    0);
                            if (System.currentTimeMillis() - lastNotifyTime > 7200000) {
                                notifyHighTraffic(newSpace);
                            }
                        } else {
                            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("take_up_net_max_times",
                                    lastTopNetTimes + 1).apply();
                        }
                    } else {
                        // Traffic at or below the limit restarts tracking of this package from 0,
                        // just as a change of leader does below.
                        resetTopNetApp(newSpace);
                    }
                } else {
                    resetTopNetApp(newSpace);
                }
            }
        }
    }

    /**
     * Shows the toast only for a non-empty name, only when the API level is below 21 or usage
     * stats permission is granted, and at most once per 30 minutes (1800000 ms). A stored 0 means
     * no earlier toast. The time is written with commit before the toast, and any exception is
     * swallowed.
     */
    public void showProtectNotification(String appname) {
        if (!TextUtils.isEmpty(appname) && (Build.VERSION.SDK_INT < 21 || AppLockUtil.isUsageStatsPermissionGranted(this.context))) {
            try {
                Date now;
                long lastNotified = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("last_block_notification", 0);
                long time = new Date().getTime();
                if (lastNotified == 0 || (lastNotified != 0 && time - lastNotified > 1800000)) {
                    now = new Date();
                    ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("last_block_notification", now.getTime()).commit();
                    Toast.makeText(this.context, String.format(this.context.getString(R.string.protect_happen_description), appname), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds one parsed row of the qtaguid stats file. The parser never fills acct_tag_hex, so it
     * stays 0.
     */
    public static class TrafficStatsInfo {
        public long acct_tag_hex;
        public long cnt_set;
        public String iface;
        public long idx;
        public int uid_tag_int = -1;
        public long rx_bytes;
        public long rx_packets;
        public long tx_bytes;
        public long tx_packets;
        public long rx_tcp_bytes;
        public long rx_tcp_packets;
        public long rx_udp_bytes;
        public long rx_udp_packets;
        public long rx_other_bytes;
        public long rx_other_packets;
        public long tx_tcp_bytes;
        public long tx_tcp_packets;
        public long tx_udp_bytes;
        public long tx_udp_packets;
        public long tx_other_bytes;
        public long tx_other_packets;

        /**
         * Equality uses only iface, uid_tag_int, cnt_set, rx_bytes and tx_bytes; packet and
         * per-protocol counters are ignored. hashCode mixes the same fields, so equal rows hash
         * alike. iface must be non-null, which every parsed row satisfies.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            TrafficStatsInfo that = (TrafficStatsInfo) o;
            if (this.uid_tag_int != that.uid_tag_int || this.cnt_set != that.cnt_set || this.rx_bytes != that.rx_bytes
                    || this.tx_bytes != that.tx_bytes) {
                return false;
            }
            return this.iface.equals(that.iface);
        }

        /**
         * Folds each long in as (v ^ (v >>> 32)) within the usual multiply-by-31 chain.
         */
        @Override
        public int hashCode() {
            int result = this.iface.hashCode();
            return (((((((result * 31) + this.uid_tag_int) * 31) + ((int) (this.cnt_set ^ (this.cnt_set >>> 32))))
                    * 31) + ((int) (this.rx_bytes ^ (this.rx_bytes >>> 32)))) * 31)
                    + ((int) (this.tx_bytes ^ (this.tx_bytes >>> 32)));
        }

        @Override
        public String toString() {
            return "TrafficStatsInfo{idx=" + this.idx + ", iface='" + this.iface + '\'' + ", acct_tag_hex='" + this.acct_tag_hex
                    + '\'' + ", uid_tag_int=" + this.uid_tag_int + ", cnt_set=" + this.cnt_set + ", rx_bytes=" + this.rx_bytes
                    + ", rx_packets=" + this.rx_packets + ", tx_bytes=" + this.tx_bytes + ", tx_packets=" + this.tx_packets
                    + ", rx_tcp_bytes=" + this.rx_tcp_bytes + ", rx_tcp_packets=" + this.rx_tcp_packets + ", rx_udp_bytes=" + this.rx_udp_bytes
                    + ", rx_udp_packets=" + this.rx_udp_packets + ", rx_other_bytes=" + this.rx_other_bytes + ", rx_other_packets="
                    + this.rx_other_packets + ", tx_tcp_bytes=" + this.tx_tcp_bytes + ", tx_tcp_packets=" + this.tx_tcp_packets
                    + ", tx_udp_bytes=" + this.tx_udp_bytes + ", tx_udp_packets=" + this.tx_udp_packets + ", tx_other_bytes="
                    + this.tx_other_bytes + ", tx_other_packets=" + this.tx_other_packets + '}';
        }
    }
}
