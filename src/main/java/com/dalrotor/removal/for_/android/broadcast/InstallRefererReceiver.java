/*
 * Turns a Play Store install-referrer broadcast into a stored attribution channel and sub-channel.
 * onReceive URL-decodes the referrer and splits it with parseReferrer. It picks a channel from the
 * keys present, writes both values to preferences and hands them to the ad-priority and test
 * managers. It then runs a task that calls sendInstallReport at most once, guarded by a preference
 * flag. sendInstallReport reads those preferences back and posts them, with device details, to an
 * analysis endpoint. Every intent that reaches the end of onReceive is then passed on to the
 * conversion-tracking InstallReceiver.
 */
package com.dalrotor.removal.for_.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.ads.conversiontracking.InstallReceiver;
import com.fentedex.adpriority.AdPriorityManager;
import com.fentedex.util.AdIdHelper;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.task.TaskRunner;
import com.mopub.test.manager.TestManager;
import com.dalrotor.removal.for_.android.ApplicationEx;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import com.fentedex.util.MD5Util;

public class InstallRefererReceiver extends BroadcastReceiver {
	/**
	 * Splits on '&' and then '='. For example, "channel=abc&sub_ch=x y" gives {channel=abc,
	 * sub_ch=x y}. An empty string gives an empty map.
	 */
	private Map<String, String> parseReferrer(String ref) {
		Map<String, String> map = new HashMap<>();
		String[] arr = ref.split("&");
		for (String item : arr) {
			String[] pair = item.split("=");
			// Items without exactly one '=' are dropped, such as "a=b=c" or a bare "flag". A
			// repeated key keeps its last value.
			if (pair.length == 2) {
				map.put(pair[0], pair[1]);
			}
		}
		return map;
	}

    /**
     * Builds a JSON payload and posts it as a form with the JSON in "data" and an MD5 signature in
     * "sig". All network I/O happens here, so the call blocks until the request finishes or fails.
     */
    private void sendInstallReport(final Context context) {
        {
            JSONObject json = new JSONObject();
            String adid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                json.put("aid", adid);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
                json.put("ch", AppUtils2.getChannel(context));
                json.put("sub_ch", pref.getString("sub_ch", ""));
                String referrer = pref.getString("referrer", "");
                // The referrer key is sent only when onReceive has stored a non-empty value.
                if (!"".equals(referrer)) {
                    json.put("referrer", referrer);
                }
				try {
					AdIdHelper.AdIdInfo adInfo = AdIdHelper.getAdvertisingIdInfo(context);
					boolean isAdTracking = adInfo.isLimitAdTrackingEnabled();
					// When limit-ad-tracking is on, the advertising id is sent blank and
					// ad_tracking is sent false. The catch below sends the same values if the id
					// cannot be read at all.
					json.put("gaid", isAdTracking ? "" : adInfo.getId());
					json.put("ad_tracking", !isAdTracking);
				} catch (Exception e) {
					json.put("gaid", "");
					json.put("ad_tracking", false);
				}

                json.put("type", "aid_sig_ch");
                json.put("client", 1);
                // If the package lookup fails, "ver" is left out of the payload and the report is
                // still sent.
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    json.put("ver", pi.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                json.put("model", DeviceInfo.getDeviceModel());
                json.put("osver", DeviceInfo.getOSVersion());

                HttpPost httppost = new HttpPost("https://analysis.example/api.php");
                ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("data", json.toString()));
                // signature over the payload, wrapped in a fixed prefix and suffix
                String sig = MD5Util.MD5Encode("SIG_SALT_PREFIX" + json.toString() + "SIG_SALT_SUFFIX");
                list.add(new BasicNameValuePair("sig", sig));
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    // The JSON travels form-encoded as UTF-8, so the server receives the exact
                    // text that was hashed for "sig".
                    httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                    HttpResponse httpResponse = httpclient.execute(httppost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        if (result.equals("0")) { }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Shutting down in finally releases the client's connections on both success
                    // and failure.
                    httpclient.getConnectionManager().shutdown();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			// A null action throws here and lands in the outer catch, which also skips forwarding
			// to InstallReceiver.
			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				if (intent.hasExtra("referrer")) {
					String referrer = intent.getStringExtra("referrer");
					try {
						// Decoding happens before splitting, so an encoded "%26" or "%3D" inside a
						// value becomes a separator. If the escapes are malformed, decode throws
						// and the raw string is kept.
						referrer = URLDecoder.decode(referrer, "UTF-8");
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					Map<String, String> keyValue = parseReferrer(referrer);

					// This default stays when no rule below matches. An example is a referrer with
					// only one of the two utm keys.
					String channel = "other_ads";
					String sub_ch = "";
					// An explicit channel key overrides every other rule. sub_ch is read only
					// together with it, so "sub_ch=x" alone does not set it.
					if (keyValue.containsKey("channel")) {
						channel = keyValue.get("channel");
						if (keyValue.containsKey("sub_ch")) {
							sub_ch = keyValue.get("sub_ch");
						}
					} else {
						// Any one of these five ad-campaign keys selects a fixed channel. The
						// sub-channel comes from campaignid, then pcampaignid, then "unknown". For
						// example, "network=g&pcampaignid=77" gives sub_ch "77".
						if (keyValue.containsKey("campaignid") ||
								keyValue.containsKey("loc_physical_ms") ||
								keyValue.containsKey("network") ||
								keyValue.containsKey("conv") ||
								keyValue.containsKey("pcampaignid")) {
							channel = "lion_adw";
							if (keyValue.containsKey("campaignid")) {
								sub_ch = keyValue.get("campaignid");
							} else if (keyValue.containsKey("pcampaignid")) {
								sub_ch = keyValue.get("pcampaignid");
							} else {
								sub_ch = "unknown";
							}
						} else if (keyValue.containsKey("utm_source") && keyValue.containsKey("utm_medium")) {
							// Both values are compared ignoring case. Only the store-organic pair
							// gets an empty sub-channel. Any other utm pair maps to a second fixed
							// channel, with utm_medium as the sub-channel.
							if (keyValue.get("utm_source").equalsIgnoreCase("google-play")
									&& keyValue.get("utm_medium").equalsIgnoreCase("organic")) {
								channel = "gp_new";
								sub_ch = "";
							} else {
								channel = "facebook";
								sub_ch = keyValue.get("utm_medium");
							}

						}
					}

					// Only the sub-channel is cleaned, so "summer sale" becomes "summer_sale". The
					// channel is stored exactly as chosen.
					sub_ch = sub_ch.replaceAll(" ", "_");
					SharedPreferences preferences = context.getSharedPreferences("com.dalrotor.removal.for.android_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("channel", channel);
					editor.putString("sub_ch", sub_ch);
					// The same channel is saved under both "channel" and "from". commit writes
					// synchronously before the managers below are updated.
					editor.putString("from", channel);
					editor.commit();

					AdPriorityManager.getInstance(context.getApplicationContext()).setChannel(channel);

					TestManager.getInstance(context.getApplicationContext()).updateChannel(channel, sub_ch);

					AdPriorityManager.getInstance(context.getApplicationContext()).setSubChannel(sub_ch);

					// The decoded referrer goes into the global settings, which is where
					// sendInstallReport reads it from.
					ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("referrer", referrer).commit();
					TaskRunner.run(new Runnable() {
						@Override
						public void run() {
							SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
							boolean isPostedChannel = pref.getBoolean("is_posted_channel", false);
							if (!isPostedChannel) {
								// The flag is set before the launch-count check. If launch_number
								// is still 0, the channel is marked as posted without a report
								// ever being sent from here.
								pref.edit().putBoolean("is_posted_channel", true).commit();
								if (ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0) > 0) {
									sendInstallReport(context);
								}
							}
						}
					});
				}
			}

			// This runs for every action that gets past the checks above, including referrer
			// broadcasts that have no extra.
			InstallReceiver install=new InstallReceiver();
			install.onReceive(context, intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
