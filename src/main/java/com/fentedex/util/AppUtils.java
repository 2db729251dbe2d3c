package com.fentedex.util;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process lookups through /proc, for the app lock on devices without usage access.
 */
public class AppUtils {

    /** Pids of the running processes whose names are in the list. */
    public static Map<String, Integer> getBulkPids(List<String> processNames) {
        Map<String, Integer> pids = new HashMap<String, Integer>();
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return pids;
        }
        for (File entry : entries) {
            if (!entry.getName().matches("\\d+")) {
                continue;
            }
            String name = readLine(new File(entry, "cmdline"));
            if (name != null) {
                name = name.trim();
                if (processNames.contains(name)) {
                    pids.put(name, Integer.parseInt(entry.getName()));
                }
            }
        }
        return pids;
    }

    /** The process's oom_score_adj, -1 when it can't be read. */
    public static int readOOMScore(int pid) {
        String line = readLine(new File("/proc/" + pid + "/oom_score_adj"));
        try {
            return Integer.parseInt(line.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** Whether the oom score of another process can be read on this device. */
    public static boolean isReadOomScore(Context context) {
        File[] entries = new File("/proc").listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.getName().matches("\\d+") && Integer.parseInt(entry.getName()) != Process.myPid()
                        && readLine(new File(entry, "oom_score_adj")) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String readLine(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            return line == null ? null : line.replace('\0', ' ');
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
    }
}
