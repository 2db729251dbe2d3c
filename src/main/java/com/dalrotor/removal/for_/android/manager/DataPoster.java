package com.dalrotor.removal.for_.android.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.MD5Util;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.bean.AppDetail;
import com.dalrotor.removal.for_.android.model.event.CpuTempHolder;
import com.dalrotor.removal.for_.android.notification.WarningNotifier2;
import com.dalrotor.removal.for_.android.service.fentedexService;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Checks the CPU and battery temperatures for the over-heat warnings, at each new battery
 * temperature and on the service's start-up timer, and posts device data to the analysis server
 * (the endpoint fentedexService posts to).
 */
public class DataPoster {
    private static final String POST_URL = "http://analysis.example/api.php";
    private static DataPoster instance;
    private final fentedexService service;
    private int lastTemp;

    private DataPoster(fentedexService service) {
        this.service = service;
        EventBus.getDefault().register(this);
    }

    public static synchronized DataPoster initInstance(fentedexService service) {
        if (instance == null) {
            instance = new DataPoster(service);
        }
        return instance;
    }

    public void unregister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** BatteryTempMonitor's new battery temperature. */
    public void onEventAsync(CpuTempHolder holder) {
        scheduledCheckTemp();
    }

    /**
     * Warns when a temperature reaches the user's "temp_value": the CPU's (type 2, "cpu_reminder")
     * or else the battery's (type 5, "temp_reminder").
     */
    public void scheduledCheckTemp() {
        lastTemp = BatteryUtil.getTempBySys(service);
        ApplicationEx app = ApplicationEx.getInstance();
        SharedPreferences prefs = app.getGlobalSettingPreference();
        int threshold = ApplicationEx.tempThreshold;
        try {
            threshold = Integer.parseInt(prefs.getString("temp_value", String.valueOf(threshold)));
        } catch (NumberFormatException e) {
        }
        WarningNotifier2 notifier = new WarningNotifier2(service, app, service);
        if (prefs.getBoolean("cpu_reminder", true) && lastTemp >= threshold && show(notifier, 2, lastTemp)) {
            return;
        }
        int batteryTemp = ApplicationEx.globalBatteryTemp;
        if (prefs.getBoolean("temp_reminder", true) && batteryTemp >= threshold) {
            show(notifier, 5, batteryTemp);
        }
    }

    private boolean show(WarningNotifier2 notifier, int type, int temp) {
        if (!notifier.isShowWarningNotification(type)) {
            return false;
        }
        AppDetail detail = new AppDetail();
        detail.warningType = type;
        detail.value = temp;
        return notifier.showSuccessedNotification(detail,
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Posts the last temperatures read. */
    public void postData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cpu_temp", String.valueOf(ApplicationEx.globalCpuTemp));
        params.put("battery_temp", String.valueOf(ApplicationEx.globalBatteryTemp));
        params.put("sys_temp", String.valueOf(lastTemp));
        postData(ApplicationEx.getInstance(), params, "temp_data");
    }

    /** Sends params as a record of the given type; returns whether the server took it. */
    public static boolean postData(ApplicationEx app, Map<String, String> params, String type) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("aid", Secure.getString(app.getContentResolver(), Secure.ANDROID_ID));
            jo.put("type", type);
            jo.put("client", 1);
            jo.put("ver", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
            jo.put("model", DeviceInfo.getDeviceModel());
            jo.put("osver", DeviceInfo.getOSVersion());
            for (Map.Entry<String, String> e : params.entrySet()) {
                jo.put(e.getKey(), e.getValue());
            }
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("data", jo.toString()));
            form.add(new BasicNameValuePair("sig",
                    MD5Util.MD5Encode("SIG_SALT_PREFIX_PLACEHOLDER" + jo.toString() + "SIG_SALT_SUFFIX_PLACEHOLDER")));
            HttpPost post = new HttpPost(POST_URL);
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                return client.execute(post).getStatusLine().getStatusCode() == 200;
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
