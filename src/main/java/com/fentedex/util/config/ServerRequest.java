package com.fentedex.util.config;

import android.content.Context;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.NotifyUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the server config. The address is the "server_config_url" setting (a global preference,
 * by default the string resource of that name). Blocking: run off the main thread.
 */
public class ServerRequest {

    /** A server clock this far from the local one means the local time was changed. */
    private static final long MAX_CLOCK_DIFFERENCE = 24 * 60 * 60 * 1000L;

    public interface UpdateCallback {
        void onDataUpdated(boolean isLocalTimeChanged, String configStr);
    }

    /** Posts data={client, ver, ch, user_type}; a reply whose status has "millisecond" goes to the callback. */
    public static void sendUpdateRequestPost(UpdateCallback callback) {
        Context context = ApplicationEx.getInstance().getApplicationContext();
        HttpURLConnection connection = null;
        try {
            String address = ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getString("server_config_url", context.getString(R.string.server_config_url));
            JSONObject request = new JSONObject();
            request.put("client", 1);
            request.put("ver", NotifyUtil.pkgVersion(context));
            request.put("ch", AppUtils2.getChannel(context));
            request.put("user_type", AdUtils.getCurrentUserType());
            byte[] body = ("data=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                reply.write(buffer, 0, n);
            }
            in.close();
            String configStr = reply.toString("UTF-8");
            long serverTime = new JSONObject(configStr).getJSONObject("status").getLong("millisecond");
            callback.onDataUpdated(Math.abs(System.currentTimeMillis() - serverTime) > MAX_CLOCK_DIFFERENCE, configStr);
        } catch (Exception e) {
            // no config this time; the next expiry check asks again
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
