/*
 * Reports result-card impressions and clicks to the ad server, and fetches ad position settings
 * into the global preferences. Each request builds a JSON object with the same identifying fields
 * (package, Android ID, version code, OS version, channel, API level) plus its own action, and
 * posts it as a form field named data. The two card reports post synchronously with a new HTTP
 * client for each call. getSwitchFromServer posts through AQuery and stores the reply in its
 * callback. The list methods return fixed, ordered feature keys, and failures are swallowed.
 */
package com.dalrotor.removal.for_.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdReporter {

	private AppUtils2 commonUtil;
	private Activity activity;
	private ApplicationEx app;
	private AQuery httpClient;

	/**
	 * The context must be an Activity whose Application is ApplicationEx; otherwise the casts
	 * throw ClassCastException.
	 */
	public AdReporter(Context context) {
		this.activity = (Activity) context;
		this.app = (ApplicationEx) activity.getApplication();
		commonUtil = new  AppUtils2(activity);
		httpClient = new AQuery(activity);
	}



	/**
	 * Returns 0 when the app's own package info cannot be read.
	 */
	private int getVersionCode() {
		PackageManager pm = activity.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(activity
					.getApplication().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Logs the click locally first, then posts the report on the calling thread. Because the HTTP
	 * call blocks, it must be called off Android's main thread. Every error is caught, so the
	 * caller never sees a failure.
	 */
	public void clickResultCard(String resultCardPostion, String featureName) {
		EventLogger2.clickResultCard(resultCardPostion, featureName);
		try {
			JSONObject json = new JSONObject();
			json.put("action", "clean_result_promote_click");
			json.put("pkg_name", activity.getPackageName());
			json.put(
					"android_id",
					Settings.Secure.getString(activity.getContentResolver(),
							Settings.Secure.ANDROID_ID));
			json.put("ver", getVersionCode());
			json.put("os_ver", DeviceInfo.getOSVersion());
			json.put("ch", AppUtils2.getChannel(ApplicationEx.getInstance()
					.getApplicationContext()));
			json.put("api_level", Build.VERSION.SDK_INT);
			json.put("position", resultCardPostion);
			json.put("feature_clicked", featureName);
			HttpPost httpost = new HttpPost("https://ad.app.example/api.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("data", json.toString()));
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				// The data field is form-encoded as UTF-8, so non-ASCII feature names keep their
				// characters.
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = client.execute(httpost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String serverResponse = EntityUtils.toString(response.getEntity());
					int code = new JSONObject(serverResponse).getInt("code");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			} finally {
				// Shutting the connection manager down in finally releases the per-call client
				// whether the post succeeds or fails.
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the permission card keys in a fixed order. accessibility_card2 is added only below
	 * API 26 (Android O), giving five keys there and four from O on.
	 */
	public List<String> getAuthorityList(){
		List<String> mOrderList = new ArrayList<String>();
		mOrderList.add("accessibility_card1");
		mOrderList.add("usage_status1");
		mOrderList.add("smart_lock");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			mOrderList.add("accessibility_card2");
		}
		mOrderList.add("usage_status2");
		return mOrderList;
	}

	/**
	 * Returns the same seven feature keys in the same order on every call.
	 */
	public List<String> getRecommendList(int policyNo,boolean cannotCleanNC){
		List<String> mOrderList = new ArrayList<String>();

		mOrderList.add("notification_cleaner");
		mOrderList.add("internal_applock");
		mOrderList.add("antivirus");
		mOrderList.add("power_boost");
		mOrderList.add("similar_pictures");
		mOrderList.add("game_boost");
		mOrderList.add("app_manager");
		return mOrderList;
	}
	/**
	 * Fetches ad position settings asynchronously: AQuery posts the params map and hands the
	 * parsed JSON to the callback, which acts only on a non-null reply whose code is 0.
	 */
	public void getSwitchFromServer() {
		Map<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("action", "ad_display");
			json.put("pkg_name", activity.getPackageName());
			json.put(
					"android_id",
					Settings.Secure.getString(activity.getContentResolver(),
							Settings.Secure.ANDROID_ID));
			json.put("ver", getVersionCode());
			json.put("os_ver", DeviceInfo.getOSVersion());
			json.put("ch", AppUtils2.getChannel(ApplicationEx.getInstance()
					.getApplicationContext()));
			json.put("api_level", Build.VERSION.SDK_INT);
			params.put("data", json.toString());
			AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					try {
						if (json != null) {
							int code = json.getInt("code");
							if (code == 0) {
								JSONArray jsonArray = json.getJSONObject("data")
										.getJSONArray("adPositionList");
								// Stores the whole adPositionList under one key, then stores each
								// entry again under its own position value. For example, an entry
								// whose position is "home" is saved as its JSON text under the key
								// "home". Each apply writes asynchronously.
								SharedPreferences preference = app
										.getGlobalSettingPreference();
								preference
										.edit()
										.putString("adPositionList",
												jsonArray.toString()).apply();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject info = jsonArray.getJSONObject(i);
									preference.edit()
											.putString(info.optString("position"), info.toString()).apply();
								}
							}
						}
					} catch (Exception e) {
					}
				};
			};
			httpClient.ajax("https://ad.app.example/api.php", params, JSONObject.class, callback);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the same report as clickResultCard, but with action clean_result_promote_show, the
	 * feature under feature_shown, and no local event log. It also blocks, so it must be called
	 * off the main thread.
	 */
	public void showResultCard(String resultCardPostion, String featureName) {
		try {
			JSONObject json = new JSONObject();
			json.put("action", "clean_result_promote_show");
			json.put("pkg_name", activity.getPackageName());
			json.put(
					"android_id",
					Settings.Secure.getString(activity.getContentResolver(),
							Settings.Secure.ANDROID_ID));
			json.put("ver", getVersionCode());
			json.put("os_ver", DeviceInfo.getOSVersion());
			json.put("ch", AppUtils2.getChannel(ApplicationEx.getInstance()
					.getApplicationContext()));
			json.put("api_level", Build.VERSION.SDK_INT);
			json.put("position", resultCardPostion);
			json.put("feature_shown", featureName);
			HttpPost httpost = new HttpPost("https://ad.app.example/api.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("data", json.toString()));
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = client.execute(httpost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String serverResponse = EntityUtils.toString(response
							.getEntity());
					int code = new JSONObject(serverResponse).getInt("code");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {}
	}
}
