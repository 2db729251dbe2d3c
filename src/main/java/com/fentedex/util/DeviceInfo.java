package com.fentedex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Hardware facts read from the framework, /proc and /sys. CPU clocks are in kHz, GPU clocks in Hz,
 * temperatures in degrees Celsius.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getNumCores() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles();
        int count = 0;
        if (cpus != null) {
            for (File cpu : cpus) {
                if (cpu.getName().matches("cpu\\d+")) {
                    count++;
                }
            }
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /** The highest clock of the first core, e.g. "2.21GHz". */
    public static String getCPUFreq() {
        long khz = readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if (khz <= 0) {
            return "";
        }
        return khz >= 1000000 ? String.format(Locale.US, "%.2fGHz", khz / 1000000.0) : khz / 1000 + "MHz";
    }

    /** The "Hardware" (or model name) line of /proc/cpuinfo, else the board name. */
    public static String getCpuName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            String model = null;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                if (key.equals("Hardware")) {
                    return line.substring(colon + 1).trim();
                }
                if (model == null && (key.equals("model name") || key.equals("Processor"))) {
                    model = line.substring(colon + 1).trim();
                }
            }
            if (model != null) {
                return model;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
        return Build.HARDWARE;
    }

    public static String getRAMSize() {
        return SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory());
    }

    /** The current clock of each core; -1 for a core that is offline. */
    public static long[] getCpuClockSpeed() {
        long[] speeds = new long[getNumCores()];
        for (int i = 0; i < speeds.length; i++) {
            long khz = readLong("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
            speeds[i] = khz > 0 ? khz : -1;
        }
        return speeds;
    }

    /** Lowest and highest clock of the first core. */
    public static long[] getCpuClockSpeedRange() {
        return new long[]{readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"),
                readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")};
    }

    public static long getGpuFreq() {
        return Math.max(readLong("/sys/class/kgsl/kgsl-3d0/max_gpuclk"), 0);
    }

    public static long getGpuClockSpeed() {
        return Math.max(readLong("/sys/class/kgsl/kgsl-3d0/gpuclk"), 0);
    }

    /** Readable thermal zones by type; values in millidegrees or tenths are scaled to degrees. */
    public static Map<String, Integer> getThermal() {
        Map<String, Integer> zones = new HashMap<String, Integer>();
        File[] dirs = new File("/sys/class/thermal/").listFiles();
        if (dirs == null) {
            return zones;
        }
        for (File dir : dirs) {
            if (!dir.getName().startsWith("thermal_zone")) {
                continue;
            }
            String type = readLine(new File(dir, "type").getPath());
            long temp = readLong(new File(dir, "temp").getPath());
            while (temp > 200) {
                temp /= 10;
            }
            if (type != null && temp > 0) {
                zones.put(type.trim(), (int) temp);
            }
        }
        return zones;
    }

    public static boolean IsNetworkWIFI(Context context) {
        return activeNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean IsMobile(Context context) {
        return activeNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    private static int activeNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public boolean isSensorPresent(int type) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager != null && manager.getDefaultSensor(type) != null;
    }

    public boolean isSupportMultiTouch() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    public boolean checkCameraHardware() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Megapixels of each camera, e.g. "8.0MP": the front camera first when there are two. */
    public String[] getCameraMaxSize() {
        List<String> front = new ArrayList<String>();
        List<String> back = new ArrayList<String>();
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Size size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                if (size == null) {
                    continue;
                }
                String mp = String.format(Locale.US, "%.1fMP", size.getWidth() * (double) size.getHeight() / 1000000);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT ? front : back).add(mp);
            }
        } catch (Exception e) {
        }
        front.addAll(back);
        return front.toArray(new String[0]);
    }

    /** Physical pixels, e.g. "1080x1920". */
    public String getScreenResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    private static long readLong(String path) {
        try {
            return Long.parseLong(readLine(path).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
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
