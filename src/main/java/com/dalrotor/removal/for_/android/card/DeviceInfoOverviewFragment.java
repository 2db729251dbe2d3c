/*
 * Builds and keeps current a device overview screen: rows for model, CPU, RAM, storage,
 * resolution, Android version and cameras, plus cards for live CPU clocks, thermal readings,
 * battery state, GPU details and sensor support, topped by a native ad slot. onCreateView inflates
 * the layout and icons, then onActivityCreated runs initViews. initViews calls initData, which
 * fills each card from cached preferences, a server request or direct readings, and then the ad
 * networks are ranked. onResume registers the battery receiver and the EventBus subscriber and
 * starts a polling thread; onPause stops the thread, unregisters both and writes the locally
 * gathered readings. Background work reaches the main thread through MessageHandler codes 0 to 8
 * and mHandler code 9, and the rows live in mutable lists that the adapters show after
 * notifyDataSetChanged.
 */
package com.dalrotor.removal.for_.android.card;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.LogUtil;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.util.task.TaskRunner;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.activity.BatteryLPPageActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.model.adapter.CollapsibleTextAdapter;
import com.dalrotor.removal.for_.android.model.adapter.NameDescriptionAdapter;
import com.dalrotor.removal.for_.android.model.adapter.SupportListAdapter;
import com.dalrotor.removal.for_.android.model.bean.FeatureItem;
import com.dalrotor.removal.for_.android.model.event.CpuTempHolder;
import com.dalrotor.removal.for_.android.model.event.EmptyModelG;
import com.dalrotor.removal.for_.android.model.event.EmptyModelP;
import com.dalrotor.removal.for_.android.model.event.GpuInfo;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.BorderTextView;
import com.dalrotor.removal.for_.android.view.ListViewForScrollView;
import com.dalrotor.removal.for_.android.view.PowerCleanGLSurfaceView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three preference entries feed this screen: "device_overview_json_info" holds the values measured
 * on the device in saveJson, "deviceInfoStr" holds the server's device payload, and
 * "generalDeviceInfoList" holds the last overview rows shown.
 */
public class DeviceInfoOverviewFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance; it only holds the most recent LoadDeviceInfoTask
	 * thread started by loadCachedOrRemoteInfo or parseServerInfo.
	 */
	private static Thread loadInfoThread;

	/**
	 * t is the polling thread running sendProgress, and threadAlive records whether it was still
	 * alive at the last onResume. When a resume comes before the old loop has seen running ==
	 * false, that thread keeps going and no second one is started.
	 */
	private boolean threadAlive = false;
	private Thread t = null;
	/**
	 * Cleared by the first onPause that writes saveJson, so the snapshot of local readings is
	 * written at most once per fragment instance.
	 */
	private boolean needSave = true;
	/**
	 * Collects readings measured on the device when no stored snapshot exists;
	 * loadCachedDeviceInfo creates it only in that case, so it stays null whenever a stored
	 * snapshot string was found.
	 */
	private JSONObject saveJson;
	/**
	 * Snapshot parsed from "device_overview_json_info". When set, the create and setup methods
	 * read their values from it and fall back to live readings only when a key is missing, and
	 * then they do not write those readings anywhere.
	 */
	private JSONObject jsonObject;
	private boolean isLoadedList;
	/**
	 * Set at the end of initViews, once every card's list and adapter exist; until then the
	 * polling loop only sleeps a second at a time.
	 */
	private volatile boolean dataReady = false;
	/**
	 * Loop flag for sendProgress, set true by onResume and false by onPause; volatile so the
	 * polling thread sees each change.
	 */
	private volatile boolean running = false;
	private View rootView;
	private ViewGroup contentView;
	/**
	 * Used by drawTextToImage for the resolution line of the share image.
	 */
	private DeviceInfo DeviceUtils;
	private AppUtils2 appUtil;

	private AQuery vQuery;
	/**
	 * hasLogo starts from the "downloadImg" argument, but once a brand URL is known initViews
	 * replaces it with whether AQuery already has a cached file for that URL.
	 */
	private boolean hasLogo;
	private String brandUrl;
	private ApplicationEx app;
	/**
	 * Read from preferences by createCameraItem and set by setCameraInfo; it gates the back camera
	 * row in createCameraItem and picks which of the two layouts drawTextToImage uses.
	 */
	private boolean isAddCamera = true;
	/**
	 * Whether the sensor card shows all twelve rows instead of the first two; kept across
	 * setupSensorList calls.
	 */
	private boolean isOpen = false;
	private FontIconDrawable expandIcon;
	private FontIconDrawable unExpandIcon;
	/**
	 * Full model name for the header and the share image, written by createModelItem,
	 * parseDeviceInfo and showModelName.
	 */
	private String modelName;
	/**
	 * Renderer text with the GPU frequency appended when it is above 100 MHz, shown in the GPU
	 * card.
	 */
	private String gpuDescription;
	/**
	 * Charge percentage computed by the battery receiver from level and scale.
	 */
	private int batteryLvl = 0;

	/**
	 * adContainer holds the Facebook native ad and admobLayout the AdMob one; each show path
	 * either hides the other slot or yields to it when the other is already visible.
	 */
	private LinearLayout adContainer;
	private RelativeLayout adsLayout;
	FrameLayout admobLayout;
	// set once the facebook ad layout has been inflated
	private boolean adLayoutReady;
	/**
	 * Camera size texts from setCameraInfo or preferences; createCameraItem appends the camera
	 * suffix to these fields themselves.
	 */
	private String frontcamera, backcamera;
	private ListViewForScrollView cpuListView;

	// Facebook ad fields
	private AppEventsLogger logger;
	private com.facebook.ads.NativeAd faceBookNativeAd;
	/**
	 * Time of the last Facebook load; like lastAdmobTime, lastAdEcpmTime and lastAdxTime, it lets
	 * a network load again only after its ServerConfig refresh interval has passed.
	 */
	private long fbLastTime;
	/**
	 * AdChoices overlay, created by inflateAd only while this is still null.
	 */
	private AdChoicesView adView;

	/**
	 * Position in adList of the network being tried; failure callbacks advance it and
	 * resetAdAndData sets it back to 0.
	 */
	private int retryIndex;
	/**
	 * Network names in priority order from AdPriorityManager2, or "facebook" then "admob" when
	 * that list is missing or empty.
	 */
	private List<String> adList;
	private String userType;

	/**
	 * mInfoAdapter shows mList, the overview rows; showDeviceList replaces both whenever a new
	 * list arrives.
	 */
	private NameDescriptionAdapter mInfoAdapter;
	private List<FeatureItem> mList;
	/**
	 * mCpuList gets one row per core and is cleared and rebuilt on every polling pass.
	 */
	private CollapsibleTextAdapter mCpuListAdapter;
	private List<FeatureItem> mCpuList;

	private ListViewForScrollView batteryListView;
	private CollapsibleTextAdapter batteryAdapter;
	/**
	 * Eight fixed rows whose positions the battery receiver writes by index.
	 */
	private List<FeatureItem> batteryList;

	private ListViewForScrollView thermalListView;
	/**
	 * Rebuilt each polling pass from the sorted thermal zone map.
	 */
	private List<FeatureItem> mThermalList;
	private CollapsibleTextAdapter mThermalListAdapter;
	private boolean isOpenThermal = false;

	/**
	 * Whether the per-core CPU list is expanded.
	 */
	private boolean cpuoOpen = false;
	private boolean hasModelName = false;
	/**
	 * Share image drawn on a TaskRunner thread and handed to setShareBitmap through message 8.
	 */
	private Bitmap mShareBitmap = null;
	private long lastClickShareDeviceTime = 0;
	/**
	 * Size of the share background, recorded by changeBitmap and used by drawTextToImage to place
	 * every text line.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * Last load times for the admob_ecpm_floor, admob and adx entries; all three compare against
	 * the admob refresh interval.
	 */
	private long lastAdmobTime;
	private long lastAdEcpmTime;
	private long lastAdxTime;

	/**
	 * gpuInfo is vendor plus renderer, plus the clock when known, and its length decides whether
	 * the share image uses one or two GPU lines; gpuRender and gpuVendor are its parts.
	 */
	private String gpuInfo;
	private String gpuRender;
	private String gpuVendor;

	/**
	 * Receives codes 0 to 8 from background work: 0 shows a locally built list, 1 caches then
	 * shows a server list, 2 shows the clock range, 3 refreshes camera rows, 4 updates the CPU
	 * row, 5 hides the thermal card, 6 and 7 apply camera sizes, 8 shares the image.
	 */
	private MessageHandler messageHandler = new MessageHandler(this);

	/**
	 * Handles only code 9 from onEventAsync(GpuInfo); it is bound to the looper of the thread that
	 * constructs the fragment, so the view updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				vQuery.id(R.id.gpu_layout).visibility(View.VISIBLE);
				vQuery.id(R.id.vendor_text).text(gpuVendor);
				vQuery.id(R.id.gpu_text).text(gpuDescription);
				// msg.obj is the boxed value of DeviceInfo.getGpuClockSpeed; values above
				// 1,000,000 are divided by 1000 twice, so 585000000 shows as 585MHz, and smaller
				// values leave the frequency card hidden.
				long frememhz = (Long) msg.obj;
				if (frememhz > 1000000) {
					vQuery.id(R.id.gpuFrequencecard).visibility(View.VISIBLE);
					vQuery.id(R.id.gpuFrequence).text(frememhz / 1000 / 1000 + "MHz");
				}

				// The share button is wired only here, after the GPU strings are set, because
				// drawTextToImage reads gpuInfo.
				bindShareButton();
				break;
			default:
				break;
			}
		}
	};

	// polls clock speeds and temperatures once a second while the fragment is resumed
	private Runnable sendProgress = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread: each pass reads clocks and thermal zones off the main thread
			// and then posts the view work to the UI thread.
			while (running) {
				// Idles until initViews has created the lists and adapters this loop writes to.
				if (!dataReady) {
					SystemClock.sleep(1000);
					continue;
				}
				long start = System.currentTimeMillis();

				DeviceInfo.getGpuClockSpeed();
				// plif holds one frequency per core, with -1 for a stopped core; range holds the
				// minimum at index 0 and the maximum at index 1.
				final long[] plif = DeviceInfo.getCpuClockSpeed();
				final long[] range = DeviceInfo.getCpuClockSpeedRange();
				final Map<String, Integer> mp = DeviceInfo.getThermal();
				// An empty thermal map posts code 5 on every pass, which keeps the thermal card
				// hidden.
				if (mp.size() == 0) {//没获取到温度
					Message msg = Message.obtain();
					msg.what = 5;
					messageHandler.sendMessage(msg);
				}
				// setGlobal_temp receives 0 as its second argument for the system battery reading
				// and 1 for the processor sensor reading; the sensor reading is used only when it
				// is non-zero.
				if (fentedexService.junkCleanManager != null && getActivity() != null) {
					fentedexService.junkCleanManager.setGlobal_temp(
							BatteryUtil.getTempBySys(getActivity().getApplicationContext()), 0);
				}

				int tempPrcessor = BatteryUtil.getTemperatureSensor();
				if (tempPrcessor != 0 && fentedexService.junkCleanManager != null) {
					fentedexService.junkCleanManager.setGlobal_temp(tempPrcessor, 1);
				}

				// getActivity() is checked again inside the posted runnable because the fragment
				// can detach between posting and running.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (getActivity() != null) {

									// Publishes the globally stored battery and CPU temperatures
									// to other EventBus subscribers.
									CpuTempHolder holder = new CpuTempHolder(ApplicationEx.globalBatteryTemp);
									holder.setCpuTemp(ApplicationEx.globalCpuTemp);
									EventBus.getDefault().post(holder);
									if (mCpuList != null) {
										mCpuList.clear();
										// Both ends are divided by 1000 and labelled MHz, so
										// 300000 and 2208000 show as "300MHz - 2208MHz"; the row
										// is skipped unless both ends are at least 1000.
										if (range[0] / 1000 > 0 && range[1] / 1000 > 0) {
											FeatureItem tempItem = createItem("Clock Range",
													String.format("%sMHz - %sMHz", range[0] / 1000, range[1] / 1000));
											// The range goes through code 2 to its own clock range
											// view instead of joining mCpuList.
											Message msg = Message.obtain();
											msg.what = 2;
											msg.obj = tempItem;
											messageHandler.sendMessage(msg);
										}
										for (int i = 0; i < plif.length; i++) {
											long freq = plif[i];
											// A core reading -1 shows the stopped text; any other
											// value is divided by 1000, so 1800000 becomes
											// 1800MHz.
											String desc = (freq == -1) ? getString(R.string.overview_cpu_core_stop)
													: (freq / 1000 + "MHz");
											FeatureItem item = createItem("CPU" + i, desc);
											mCpuList.add(item);
											mCpuListAdapter.notifyDataSetChanged();
										}
									}

									if (mThermalList != null && mp.size() > 0) {
										Object[] o = mp.keySet().toArray();
										// Keys sort by length first and then alphabetically, so
										// zone1, zone9 and zone10 keep numeric order instead of
										// zone1, zone10, zone9.
										Arrays.sort(o, new Comparator<Object>() {
											@Override
											public int compare(Object lhs, Object rhs) {
												int result = 0;
												if (lhs != null && rhs != null) {
													String lhsName = (String) lhs;
													String rhsName = (String) rhs;

													result = lhsName.length() != rhsName.length() ? lhsName.length() - rhsName.length() : lhsName.compareTo(rhsName);
												}
												return result;
											}
										});
										mThermalList.clear();
										for (Object key : o) {
											// Only positive readings become rows; a null from
											// createItemFromMap is skipped.
											if (mp.get(key) > 0) {
												FeatureItem item = createItemFromMap(mp, (String) key);
												if (item != null)
													mThermalList.add(item);
											}
										}
										mThermalListAdapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
							}
						}
					});
				}

				// Each pass aims at one second: if the work took 350 ms the thread sleeps 650 ms,
				// and if 100 ms or less would remain it starts the next pass at once.
				long end = System.currentTimeMillis();
				long sleep = (1000 - (end - start));
				if (sleep > 100) {
					SystemClock.sleep(sleep);
				}
			}
		}
	};

	/**
	 * battery
	 */
	private Intent mIntent = null;

	/**
	 * Registered for ACTION_BATTERY_CHANGED in onResume and unregistered in onPause; initData also
	 * calls onReceive directly to replay an intent stored before the battery card existed.
	 */
	private BroadcastReceiver broadCastRec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

				// the battery card is not set up yet: keep the intent for initData()
				if (batteryAdapter == null) {
					mIntent = intent;
					return;
				}

				int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				if (temp > 0) {
					// Battery temperature arrives in tenths of a degree. Dividing by 10 at least once
					// and until it is at most 100 also copes with other scales: 95 becomes 9, 312
					// becomes 31, and 3120 becomes 312 and then 31. Zero and negative values are
					// left as they are.
					do {
						temp = temp / 10;
					} while (temp > 100);
				}

				if (fentedexService.junkCleanManager != null) {
					fentedexService.junkCleanManager.setGlobal_temp(temp, 1);
				}

				// Scale defaults to 0 and level to 100 when the extras are absent.
				int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

				// Percentage from level and scale: level 57 of scale 100 gives 57, and level 114
				// of scale 200 also gives 57.
				batteryLvl = current * 100 / max;
				String status = "", plugged = "", health = "";
				switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					status = getString(R.string.overview_battery_unknown);
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					status = getString(R.string.overview_battery_charging);
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					status = getString(R.string.overview_battery_disCharging);
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					status = getString(R.string.overview_battery_notCharging);
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					status = getString(R.string.overview_battery_full);
					break;
				default:
					status = "";
					break;
				}

				// Any plug type other than AC or USB falls to the default and shows the on-battery
				// text.
				switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
						BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_PLUGGED_AC:
					plugged = getString(R.string.overview_battery_plug_ac);
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					plugged = getString(R.string.overview_battery_plug_usb);
					break;
				default:
					plugged = getString(R.string.overview_battery_plug_battery);
					break;
				}

				// Health values without a case here, such as cold, leave health as the empty
				// string.
				switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
						BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					health = getString(R.string.overview_battery_unknown);
					break;
				case BatteryManager.BATTERY_HEALTH_GOOD:
					health = getString(R.string.overview_battery_health_good);
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					health = getString(R.string.overview_battery_health_overHeat);
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					health = getString(R.string.overview_battery_health_dead);
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					health = getString(R.string.overview_battery_health_overVoltage);
					break;
				default:
					break;
				}

				// Remaining charge is that percentage of the capacity: 57% of 4000 mAh gives 2280
				// mAh.
				int batteryCapacity = getBatteryCapacityMah();
				int mah = (batteryLvl * batteryCapacity) / 100;

				// Indexes 0 to 6 follow the row order built in setupBatteryCard; row 7, the type,
				// is not touched here.
				batteryList.get(0).setDescription(health);
				batteryList.get(1).setDescription(mah + "mAh / " +
						String.format(getString(R.string.battery_profile_current_percent), String.valueOf(batteryLvl)));

				batteryList.get(2).setDescription(batteryCapacity + "mAh");

				String vdesc = null;
				// Values under 10 are shown as volts, 10 to 999 as millivolts, and 1000 and up
				// divided by 1000 as volts: 4 shows 4.0V, 850 shows 850.0mV, 4200 shows 4.2V.
				if (voltage < 1000) {
					if (voltage < 10) {
						vdesc = String.format("%.1fV", voltage / (double) 1);
					} else {
						vdesc = String.format("%.1fmV", voltage / (double) 1);
					}
				} else {
					vdesc = String.format("%.1fV", voltage / (double) 1000);
				}

				batteryList.get(3).setDescription(vdesc);
				FeatureItem item4 = batteryList.get(4);
				// A temperature of zero, which includes an absent extra, shows N/A.
				if (temp == 0) {
					item4.setDescription("N/A");
				} else {
					item4.setDescription(formatTemperature(temp));
				}

				batteryList.get(5).setDescription(status);
				batteryList.get(6).setDescription(plugged);

				batteryAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Restarts the ad waterfall from the first network in adList; each network still obeys its own
	 * refresh interval.
	 */
	private void resetAdAndData() {
		retryIndex = 0;
		loadAdByPriority(retryIndex);
	}

	/**
	 * Used for a "none" entry in adList, hiding both ad slots.
	 */
	private void hideAds() {
		if (adContainer != null) {
			adContainer.setVisibility(View.GONE);
		}
		if (admobLayout != null) {
			admobLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates a new Facebook native ad for the placement id from AdIdProvider and requests it with
	 * all media cached; FacebookAdListener handles success and failure.
	 */
	private void loadAd() {
		try {
			faceBookNativeAd = new com.facebook.ads.NativeAd(getActivity(),
					AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID",
							"DEVICE_INFO_OVERVIEW_TOP", "facebook", userType));
			faceBookNativeAd.setAdListener(new FacebookAdListener());
			faceBookNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
			LogUtil.e("DeviceInfoOverView", "Load Ad");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private FeatureItem createItem(String name, String text) {
		FeatureItem item = new FeatureItem();
		item.setName(name);
		item.setDescription(text);
		return item;
	}

	/**
	 * Returns null instead of throwing when a value cannot be formatted; the thermal loop skips
	 * null items.
	 */
	private FeatureItem createItemFromMap(final Map<String, Integer> mp, String key) {
		FeatureItem item = null;
		try {
			item = createItem(key, formatTemperature(mp.get(key)));
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Uses Celsius or converts to Fahrenheit according to the application setting, for example 30
	 * in Celsius mode gives 30℃; it needs the fragment to be attached.
	 */
	private String formatTemperature(int temper) {
		String desc;
		if (((ApplicationEx) getActivity().getApplicationContext()).isCelsius()) {
			desc = temper + "\u2103";
		} else {
			int fahrenheit = BatteryUtil.temperatureConvert2Fahrenheit(temper);
			desc = fahrenheit + "\u2109";
		}
		return desc;
	}

	/**
	 * Builds the views and state everything else relies on; it must run after onCreateView, which
	 * sets contentView and the expand icons used by the setup methods.
	 */
	private void initViews() {
		isLoadedList = false;
		PowerCleanGLSurfaceView glView_device_info = new PowerCleanGLSurfaceView(getActivity());
		glView_device_info.setId(R.id.gaussian_gl_surface_view);
		ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.gl_container);
		// The GL surface is added at 1 by 1 pixel inside gl_container; initGlRenderMode and the
		// pause and resume callbacks look it up by its id.
		contentContainer.addView(glView_device_info, new ViewGroup.LayoutParams(1, 1));
		final ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.scroll);
		// On ACTION_UP this logs an event when the content height is no more than the visible
		// height plus the scroll offset: content 3000, view 1200 and scroll 1800 count as the
		// bottom. Returning false leaves scrolling to the ScrollView.
		scrollView.setOnTouchListener((view, motionEvent) -> {
			try {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_UP:
						if (scrollView.getChildAt(0).getMeasuredHeight() <= view.getHeight() + view.getScrollY()) {
							EventLogger2.logEvent("设备信息-概览页滑动到底部", "DeviceInfo - Slide to bottom in Overview");
						}
						break;
					default:
						break;
				}
			} catch (Exception ignored) {
			}
			return false;
		});

		hasLogo = getArguments().getBoolean("downloadImg", false);
		brandUrl = getArguments().getString("brandUrl");
		// Without a passed brandUrl, the manufacturer is matched against the logolist array; the
		// last entry found in the lowercased manufacturer wins, and no match leaves brandUrl null.
		if (brandUrl == null) {
			String manufacturer = Build.MANUFACTURER;
			String logoName = null;
			String[] logoSet = getResources().getStringArray(R.array.logolist);
			for (String s : logoSet) {
				logoName = manufacturer.toLowerCase().contains(s.toLowerCase()) ? s : logoName;
			}
			if (logoName != null) {
				brandUrl = "http://www.devicelogos.example/images/brand_logo/" + logoName + ".png";
			}
		}
		appUtil = new AppUtils2(getActivity().getApplicationContext());
		DeviceUtils = new DeviceInfo(getActivity().getApplicationContext());
		vQuery = new AQuery(getActivity());
		// Once a brand URL exists, hasLogo only reflects whether AQuery has the image in its file
		// cache.
		if (brandUrl != null) {
			if (vQuery.getCachedFile(brandUrl) != null) {
				hasLogo = true;
			} else {
				hasLogo = false;
			}
		}

		app = (ApplicationEx) getActivity().getApplication();
		logger = AppEventsLogger.newLogger(getActivity().getApplicationContext());

		// initData needs vQuery, app, appUtil and DeviceUtils, all set above.
		initData();

		// Set only after initData so the polling thread sees the lists and adapters it writes.
		dataReady = true;
		View scrollparent = contentView.findViewById(R.id.overview_view);
		scrollparent.setFocusable(true);
		scrollparent.requestFocus();
	}

	/**
	 * Type 1, the eCPM-floor entry, always shows the AdMob slot and hides the Facebook one; other
	 * types show it only when the Facebook container is not visible.
	 */
	private void showAppInstallAd(NativeAppInstallAd nativeAppInstallAd, int type) {
		admobLayout = (FrameLayout) contentView.findViewById(R.id.admob_layout);
		NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().getLayoutInflater()
				.inflate(R.layout.admob_app_ad_layout, null);
		bindAppInstallAd(nativeAppInstallAd, adView);
		admobLayout.removeAllViews();
		admobLayout.addView(adView);
		if (type == 1) {
			admobLayout.setVisibility(View.VISIBLE);
			if (adContainer != null) {
				adContainer.setVisibility(View.GONE);
			}
		} else {
			if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
				admobLayout.setVisibility(View.GONE);
			} else {
				admobLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The asset views are registered with the ad view before setNativeAd binds the ad to them.
	 */
	private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setIconView(adView.findViewById(R.id.ad_icon));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_action));

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Same visibility rule as showAppInstallAd, using the content ad layout.
	 */
	private void showContentAd(NativeContentAd nativeContentAd, int type) {
		admobLayout = (FrameLayout) contentView.findViewById(R.id.admob_layout);
		NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
				.inflate(R.layout.admob_content_ad_layout, null);
		bindContentAd(nativeContentAd, adView);
		admobLayout.removeAllViews();
		admobLayout.addView(adView);
		if (type == 1) {
			admobLayout.setVisibility(View.VISIBLE);
			if (adContainer != null) {
				adContainer.setVisibility(View.GONE);
			}
		} else {
			if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
				admobLayout.setVisibility(View.GONE);
			} else {
				admobLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Headline and body pass through Html.fromHtml; the logo view is hidden when the ad has no
	 * logo and shown otherwise.
	 */
	private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_action));
		adView.setLogoView(adView.findViewById(R.id.ad_icon));

		((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
		((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
		((BorderTextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

		NativeAd.Image logoImage = nativeContentAd.getLogo();
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * Fills the header text and keeps the name for the share image.
	 */
	private void showModelName(FeatureItem item) {
		modelName = item.getDescription();
		vQuery.id(R.id.tv_model_name).text(item.getDescription());
	}

	/**
	 * Stores the server's device payload; getCachedDeviceInfoStr reads it back for the list, the
	 * battery capacity and LoadDeviceInfoTask.
	 */
	private void saveDeviceInfoString(String data) {
		try {
			PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
					"deviceInfoStr", data);
		} catch (Exception e) {
		}
	}

	/**
	 * Handles code 4 from createCpuItem's background task: the row whose name matches overview_cpu
	 * gets the new text, and views refresh only when type is 1, meaning the CPU name came back
	 * non-empty.
	 */
	private void updateCpuInfo(String description, int type) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		try {
			if (mList != null && mList.size() > 0) {
				boolean bool = false;
				for (FeatureItem item : mList) {
					if (getString(R.string.overview_cpu) != null
							&& getString(R.string.overview_cpu).equals(item.getName())) {
						item.setDescription(description);
						bool = true;
						break;
					}
				}
				if (bool && type == 1) {
					mInfoAdapter.notifyDataSetChanged();
					vQuery.id(R.id.tv_cpu).text(description);
					vQuery.id(R.id.cpu_frequence).visibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a list whose first entry is the model name row; that row goes to the header and is
	 * removed, and the remaining rows become mList behind a new adapter, replacing whatever an
	 * earlier call showed.
	 */
	private void showDeviceList(List<FeatureItem> dataList) {
		showLogo(hasLogo);
		showModelName(dataList.get(0));
		dataList.remove(0);
		isLoadedList = false;
		for (FeatureItem item : dataList) {
			// Matches the literal name "CPU", not the overview_cpu string, and stops at the first
			// such row.
			if (item.getName().equals("CPU")) {
				if (item.getDescription() != null && !item.getDescription().equals("")) {
					vQuery.id(R.id.tv_cpu).text(item.getDescription());
					vQuery.id(R.id.cpu_frequence).visibility(View.VISIBLE);
				}
				break;
			}
		}

		vQuery.id(R.id.overview_view).visibility(View.VISIBLE);
		ListViewForScrollView item_listView = (ListViewForScrollView) contentView.findViewById(R.id.device_info_item);
		item_listView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mList = dataList;
		mInfoAdapter = new NameDescriptionAdapter(
				getActivity().getApplicationContext(), mList);

		item_listView.setAdapter(mInfoAdapter);
		mInfoAdapter.notifyDataSetChanged();
		View scrollparent = contentView.findViewById(R.id.overview_view);
		scrollparent.setFocusable(true);
		scrollparent.requestFocus();
	}

	/**
	 * With a brand URL it shows the cached file if AQuery has one, otherwise downloads the URL on
	 * Wi-Fi or mobile data with the file cache enabled, which lets the next initViews find it;
	 * with no URL the manufacturer name is shown in capitals.
	 */
	private void showLogo(boolean hasLogo) {
		if (brandUrl != null) {
			vQuery.id(R.id.brand_logo).visibility(View.VISIBLE);
			vQuery.id(R.id.text_logo).visibility(View.GONE);

			if (hasLogo) {
				File f = vQuery.getCachedFile(brandUrl);
				if (f != null) {
					vQuery.id(R.id.brand_logo).image(f, 300);
				} else if (DeviceInfo.IsNetworkWIFI(getActivity().getApplicationContext())
						|| DeviceInfo.IsMobile(getActivity().getApplicationContext())) {
					vQuery.id(R.id.brand_logo).image(brandUrl, false, true);
				}
			} else if (DeviceInfo.IsNetworkWIFI(getActivity().getApplicationContext())
					|| DeviceInfo.IsMobile(getActivity().getApplicationContext())) {
				vQuery.id(R.id.brand_logo).image(brandUrl, false, true);
			}
		} else {
			vQuery.id(R.id.brand_logo).visibility(View.GONE);
			vQuery.id(R.id.text_logo).visibility(View.VISIBLE).text(Build.MANUFACTURER.toUpperCase());
		}
	}

	/**
	 * Called from background threads: true parses the server payload and posts code 1, which also
	 * caches the rows; false builds the list from local readings and posts code 0.
	 */
	private void loadDeviceInfo(boolean isUseCacheData, String data) {
		if (isUseCacheData) {
			List<FeatureItem> deviceList = parseDeviceInfo(data);
			Message msg2 = Message.obtain();
			msg2.what = 1;
			msg2.obj = deviceList;
			messageHandler.sendMessage(msg2);
		} else {
			List<FeatureItem> deviceList = getItemList();
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = deviceList;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Builds a camera row from sizes stored by setCameraInfo: index 0 reads "newCamerafront", any
	 * other index reads "new_Cameraback" and only when "cameranumberFace" is true. Returns null
	 * when nothing is stored or any step throws.
	 */
	private FeatureItem createCameraItem(int index) {
		FeatureItem item = null;

		try {
			isAddCamera = app.getGlobalSettingPreference().getBoolean("cameranumberFace", false);
			if (index == 0) {
				// 获取数据
				if (app.getGlobalSettingPreference().getString("newCamerafront", null) != null) {
					frontcamera = app.getGlobalSettingPreference().getString("newCamerafront", null);
					if (frontcamera != null && !frontcamera.equals("")) {
						frontcamera += " " + getResources().getString(R.string.overview_camera);
						item = new FeatureItem();
						item.setName(getString(R.string.overview_front_camera));
						item.setDescription(frontcamera);
					}
				}
			} else {
				if (app.getGlobalSettingPreference().getString("new_Cameraback", null) != null
						&& isAddCamera == true) {
					backcamera = app.getGlobalSettingPreference().getString("new_Cameraback", null);
					if (backcamera != null && !backcamera.equals("")) {
						backcamera += " " + getResources().getString(R.string.overview_camera);
						item = new FeatureItem();
						item.setName(getString(R.string.overview_back_camera));
						item.setDescription(backcamera);
					}
				}
			}

		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Turns the server payload into rows. Row 0 is the model name, the server's modelName when
	 * present and otherwise the local one; with a server name a second row shows the local model.
	 * Any exception returns the rows built so far, possibly none.
	 */
	private List<FeatureItem> parseDeviceInfo(String data) {
		List<FeatureItem> list = new ArrayList<FeatureItem>();
		hasModelName = false;
		try {

			FeatureItem item;
			JSONObject object = new JSONObject(data);
			item = new FeatureItem();
			item.setName("modelName");
			String modellocal = "";
			try {
				modellocal = object.optString("modelName", "");
			} catch (Exception e) {
			}

			if (modellocal == null || "".equals(modellocal) || "null".equals(modellocal)) {//服务器为空
				modelName = createModelItem().getDescription();
				item.setDescription(modelName);
				list.add(item);
			} else {
				modelName = modellocal;
				item.setDescription(modellocal);
				list.add(item);
				hasModelName = true;
				// 有型号
				item = new FeatureItem();
				item.setName(getResources().getString(R.string.overview_model));
				item.setDescription(createModelItem().getDescription());
				list.add(item);
			}
			item = new FeatureItem();
			String cpu = "";
			// The CPU comes from the server only when it sent a modelName; otherwise the local CPU
			// name is used, and an empty result adds no CPU row.
			if (!"".equals(object.optString("modelName", ""))) {
				cpu = object.optString("cpu", "");
			} else {
				cpu = DeviceInfo.getCpuName();
			}
			if (cpu != null && !cpu.equals("")) {
				item.setName(getResources().getString(R.string.overview_cpu));
				item.setDescription(cpu);
				list.add(item);
			}

			item = new FeatureItem();
			item.setName(getResources().getString(R.string.overview_screen));
			// The screen row is the server's screenSize followed by the scale string, even when
			// the field is missing.
			item.setDescription(object.optString("screenSize", "")
					+ getResources().getString(R.string.overview_scale));
			list.add(item);

			FeatureItem ramItem = createRamItem();
			FeatureItem storageItem = createStorageItem();
			FeatureItem createScreenItem = createScreenItem();
			FeatureItem frontItem = createCameraItem(0);
			FeatureItem backItem = createCameraItem(1);
			// On page index 2 of MainActivity the camera rows come from createFrontCameraItem and
			// createBackCameraItem, which may start a size lookup and return null; a failed cast
			// keeps the stored rows.
			try {
				if (((MainActivity) getActivity()).getIndex() == 2) {
					frontItem = createFrontCameraItem();
					backItem = createBackCameraItem();
				}
			} catch (Exception e) {
			}
			FeatureItem androidItem = createAndroidVersionItem();

			list.add(ramItem);
			list.add(storageItem);
			list.add(createScreenItem);
			list.add(androidItem);
			if (frontItem != null && frontItem.getName() != null && !frontItem.getName().equals("")) list.add(frontItem);
			if (backItem != null) list.add(backItem);

		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * A stored snapshot parses into jsonObject, and when none is stored an empty saveJson is
	 * created for the create and setup methods to fill.
	 */
	private void loadCachedDeviceInfo() {
		String jsonString = (String) PrefsCache.getByTransfer(
				ApplicationEx.getInstance().getApplicationContext(),
				"device_overview_json_info", "");

		if (jsonString != null && !jsonString.equals("")) {
			try {
				jsonObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			saveJson = new JSONObject();
		}
	}

	/**
	 * Runs after initViews in onActivityCreated, so adList is ready before the first onResume
	 * calls resetAdAndData.
	 */
	private void loadAdPriorities() {
		if (getActivity() != null) {
			try {
				adList = AdPriorityManager2.initInstance(getActivity().getApplicationContext(), (ApplicationEx) getActivity().getApplication())
						.getPriorityList(getActivity().getApplicationContext(), "DEVICE_INFO_OVERVIEW_TOP");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (adList == null || adList.size() == 0) {
				adList = new ArrayList<>();
				adList.add("facebook");
				adList.add("admob");
			}
		}

		userType = AdUtils.getCurrentUserType();
	}

	/**
	 * Tries the network at index. A known name whose refresh interval has not yet passed does
	 * nothing and does not advance; an unknown name moves to the next index at once; an index past
	 * the end stops. Load failures call back here with the next index.
	 */
	private void loadAdByPriority(int index) {
		try {
			if (index >= adList.size()) {
				return;
			}

			String adNetwork = "facebook";
			try {
				adNetwork = adList.get(index);
			} catch (Exception e) {
			}
			// showAd types are 1 for admob_ecpm_floor, 0 for admob and 2 for adx; the eCPM and adx
			// entries also use the admob refresh interval.
			if ("admob_ecpm_floor".equalsIgnoreCase(adNetwork)) {
				long interval = System.currentTimeMillis() - lastAdEcpmTime;
				long refreshInterval = ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP");
				if (interval > refreshInterval) {
					showAd(1);
					lastAdEcpmTime = System.currentTimeMillis();
				}
			} else if ("facebook".equalsIgnoreCase(adNetwork)) {
				long interval = System.currentTimeMillis() - fbLastTime;
				long refreshInterval = ServerConfig.getInstance().getRefreshInterval("facebook", "DEVICE_INFO_TOP");
				if (interval > refreshInterval) {
					// showFbAd runs before loadAd because the listener fills the card that
					// showFbAd inflates.
					showFbAd();//申请原生广告布局容器
					loadAd();
					fbLastTime = System.currentTimeMillis();
				}
			} else if ("admob".equalsIgnoreCase(adNetwork)) {
				long interval = System.currentTimeMillis() - lastAdmobTime;
				long refreshInterval = ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP");
				if (interval > refreshInterval) {
					showAd(0);
					lastAdmobTime = System.currentTimeMillis();
				}
			} else if ("adx".equalsIgnoreCase(adNetwork)) {
				long interval = System.currentTimeMillis() - lastAdxTime;
				long refreshInterval = ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP");
				if (interval > refreshInterval) {
					showAd(2);
					lastAdxTime = System.currentTimeMillis();
				}
			} else if ("none".equalsIgnoreCase(adNetwork)) {
				hideAds();
			} else {
				retryIndex++;
				loadAdByPriority(retryIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds rows from the cached "generalDeviceInfoList". Storage and Android rows are measured
	 * again, other rows are copied, and camera rows are added only when no back camera row is
	 * cached. Malformed JSON falls back to a background LoadDeviceInfoTask.
	 */
	private void parseServerInfo(String myDeviceJsonInfo) {
		try {
			int flag = 0;
			JSONObject json = new JSONObject(myDeviceJsonInfo);
			JSONArray jsonArr = json.getJSONArray("data");
			List<FeatureItem> items = new ArrayList<FeatureItem>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonItem = jsonArr.getJSONObject(i);
				FeatureItem item = new FeatureItem();
				if ((getResources().getString(R.string.overview_storage)).equals(jsonItem.getString("name"))) {
					item = createStorageItem();
				} else if ((getResources().getString(R.string.overview_android)).equals(jsonItem.getString("name"))) {
					item = createAndroidVersionItem();
				} else {
					item.setName(jsonItem.getString("name"));
					item.setDescription(jsonItem.getString("description"));
				}

				items.add(item);
			}
			isAddCamera = app.getGlobalSettingPreference().getBoolean("cameranumber", true);

			// 获取数据
			if (frontcamera == null || frontcamera.equals("")) {
				frontcamera = app.getGlobalSettingPreference().getString("frontcamera", null);
			}
			if (backcamera == null || backcamera.equals("")) {
				backcamera = app.getGlobalSettingPreference().getString("backcamera", null);
			}

			if (items != null && items.size() > 0) {
				for (FeatureItem temp : items) {
					if (getString(R.string.overview_back_camera) != null
							&& getString(R.string.overview_back_camera).equals(temp.getName())) {
						flag = 1;
					}
				}
				if (flag == 0) {
					FeatureItem frontItem = createFrontCameraItem();
					if (frontItem != null && frontItem.getName() != null && !frontItem.getName().equals("")) items.add(frontItem);
					FeatureItem backItem = createBackCameraItem();
					if (backItem != null) items.add(backItem);
				}
			}

			showDeviceList(items);
		} catch (JSONException e) {
			loadInfoThread = new Thread(new LoadDeviceInfoTask(this));
			loadInfoThread.start();
		}
	}

	/**
	 * Shows the range row posted as code 2 by the polling thread.
	 */
	private void showClockRange(FeatureItem item) {
		vQuery.id(R.id.cpu_range_layout).visibility(View.VISIBLE);
		vQuery.id(R.id.cpu_range_text).text(item.getDescription());
	}

	// caches the overview list as {"data":[{"name":..,"description":..},..]}
	private void saveDeviceList(List<FeatureItem> list) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"data\":[");
		for (FeatureItem item : list) {
			buffer.append("{\"name\":").append(JSONObject.quote(item.getName())).append(",\"description\":")
					.append(JSONObject.quote(item.getDescription())).append("},");
		}
		// Cutting the last two characters removes the final item's trailing "}," before "}]}"
		// closes it, so one item named a with description b ends as
		// {"data":[{"name":"a","description":"b"}]}.
		String data = buffer.substring(0, buffer.length() - 2) + "}]}";
		PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "generalDeviceInfoList",
				data);
	}

	/**
	 * Called with false through code 5 when the thermal map is empty.
	 */
	private void setThermalCardVisible(boolean visible) {
		if (!visible) {
			try {
				vQuery.id(R.id.thermal_card).visibility(View.GONE);
			} catch (Exception e) {
			}
		} else {
			try {
				vQuery.id(R.id.thermal_card).visibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Switches the 1 by 1 GL view to render only when requested.
	 */
	private void initGlRenderMode() {
		View glView_device_info = contentView.findViewById(R.id.gaussian_gl_surface_view);
		((PowerCleanGLSurfaceView) glView_device_info)
				.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Builds one AdLoader that accepts app install and content formats; the adx type uses its own
	 * unit id and the others the admob one. Loaded ads are counted and shown, and a failure moves
	 * retryIndex to the next network.
	 */
	private void showAd(final int type) {
		String admobUnitID = AdIdProvider.getADID(getActivity().getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "DEVICE_INFO_OVERVIEW_TOP", "admob", userType);
		String adUnit = type == 2 ? AdIdProvider.getADID(getActivity().getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "DEVICE_INFO_OVERVIEW_TOP", "adx", userType) : admobUnitID;

		AdLoader.Builder adBuilder = new AdLoader.Builder(getActivity(), adUnit);

		adBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
				// Results arriving after the activity is gone are dropped.
				if (nativeAppInstallAd == null || getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				AdStatsCollector.getInstance().collectionAdShow();
				showAppInstallAd(nativeAppInstallAd, type);
			}
		});

		adBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd nativeContentAd) {
				if (nativeContentAd == null || getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				AdStatsCollector.getInstance().collectionAdShow();
				showContentAd(nativeContentAd, type);
			}
		});

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				retryIndex++;
				loadAdByPriority(retryIndex);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				AdStatsCollector.getInstance().collectionAdClick();
			}
		};

		AdLoader adLoader = adBuilder.withAdListener(adListener)
				.build();

		adLoader.loadAd(AdRequests.getAdRequestBuilder().build());
	}

	/**
	 * Prefers the server's "battery" field in the cached payload; a missing, non-numeric or
	 * non-positive value falls back to BatteryUtil's reading.
	 */
	private int getBatteryCapacityMah() {
		int batteryCapacity = 0;
		String str = getCachedDeviceInfoStr();
		try {
			JSONObject json = new JSONObject(str);
			String batteryCapacitySer = json.optString("battery", "0");
			batteryCapacity = Integer.valueOf(batteryCapacitySer);
			if (batteryCapacity <= 0) {
				batteryCapacity = (int) BatteryUtil.getBatteryCapacity(getActivity());
			}
		} catch (Exception e) {
			batteryCapacity = (int) BatteryUtil.getBatteryCapacity(getActivity());
		}
		return batteryCapacity;
	}

	/**
	 * Shows a locally built list at once so the card is not empty, then replaces it from the
	 * cached rows or, when none are cached, from a background LoadDeviceInfoTask.
	 */
	private void loadCachedOrRemoteInfo() {
		// This local list shadows the field; showDeviceList assigns the field.
		final List<FeatureItem> mList = buildItemList();
		if (mList.size() > 0) showDeviceList(mList);
		String overList = (String) PrefsCache.getByTransfer(
				ApplicationEx.getInstance().getApplicationContext(),
				"generalDeviceInfoList", "");

		if (!"".equals(overList) && overList != null) {
			parseServerInfo(overList);
		} else {
			loadInfoThread = new Thread(new LoadDeviceInfoTask(this));
			loadInfoThread.start();
		}
	}

	/**
	 * Posts the device identity as a JSON string in the "data" parameter. A reply with HTTP 200
	 * and code 0 replaces the cached payload; the list is then built from whatever payload is
	 * cached, or locally when none is or on any exception.
	 */
	private void requestDeviceInfoFromServer() {
		JSONObject jsonA = new JSONObject();
		try {
			jsonA.put("type", "device_info");
			jsonA.put("aid", Settings.Secure.getString(getActivity().getBaseContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID));
			jsonA.put("client", 1);
			PackageInfo packageInfo = null;
			try {
				packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getApplication().getPackageName(), 0);
				jsonA.put("ver", packageInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonA.put("ch", AppUtils2.getChannel(getActivity().getApplicationContext()));
			jsonA.put("sub_ch", app.getGlobalSettingPreference().getString("sub_ch", ""));
			jsonA.put("model", DeviceInfo.getDeviceModel());
			jsonA.put("osver", DeviceInfo.getOSVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", jsonA.toString());
		vQuery.ajax("http://analysis.deviceinfo.example/api.php", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject joRet, AjaxStatus status) {
						try {
							if (status.getCode() == HttpURLConnection.HTTP_OK
									&& joRet.optInt("code") == 0) {
								JSONObject jsonObject = joRet.optJSONObject("data");
								saveDeviceInfoString(jsonObject.toString());
							}
							// Read back from the cache, so an earlier payload is still used when
							// this request failed.
							final String jsonString = getCachedDeviceInfoStr();
							if (jsonString != null && !jsonString.equals("")) {
								loadDeviceInfo(true, jsonString);
							} else {
								loadDeviceInfo(false, null);
							}
						} catch (Exception e) {
							loadDeviceInfo(false, null);
						}
					}
				});
	}

	/**
	 * Local-only rows in order: model, CPU, RAM, storage, resolution, Android version, then front
	 * and back camera rows when available.
	 */
	private List<FeatureItem> getItemList() {
		List<FeatureItem> list = new ArrayList<FeatureItem>();
		FeatureItem modelItem = createModelItem();
		FeatureItem cpuItem = createCpuItem();
		FeatureItem ramItem = createRamItem();
		FeatureItem storageItem = createStorageItem();
		FeatureItem createScreenItem = createScreenItem();
		FeatureItem frontItem = createCameraItem(0);
		FeatureItem backItem = createCameraItem(1);
		try {
			if (((MainActivity) getActivity()).getIndex() == 2) {
				frontItem = createFrontCameraItem();
				backItem = createBackCameraItem();
			}
		} catch (Exception e) {
		}

		FeatureItem androidItem = createAndroidVersionItem();

		list.add(modelItem);
		list.add(cpuItem);
		list.add(ramItem);
		list.add(storageItem);
		list.add(createScreenItem);
		list.add(androidItem);
		if (frontItem != null && frontItem.getName() != null && !frontItem.getName().equals("")) list.add(frontItem);
		if (backItem != null) list.add(backItem);
		return list;
	}

	/**
	 * Builds the same rows in the same order as getItemList.
	 */
	private List<FeatureItem> buildItemList() {
		List<FeatureItem> list = new ArrayList<FeatureItem>();
		FeatureItem modelItem = createModelItem();
		FeatureItem cpuItem = createCpuItem();
		FeatureItem ramItem = createRamItem();
		FeatureItem storageItem = createStorageItem();
		FeatureItem createScreenItem = createScreenItem();
		FeatureItem frontItem = createCameraItem(0);
		FeatureItem backItem = createCameraItem(1);
		try {
			if (((MainActivity) getActivity()).getIndex() == 2) {
				frontItem = createFrontCameraItem();
				backItem = createBackCameraItem();
			}
		} catch (Exception e) {
		}

		FeatureItem androidItem = createAndroidVersionItem();

		list.add(modelItem);
		list.add(cpuItem);
		list.add(ramItem);
		list.add(storageItem);
		list.add(createScreenItem);
		list.add(androidItem);
		if (frontItem != null && frontItem.getName() != null && !frontItem.getName().equals("")) list.add(frontItem);
		if (backItem != null) list.add(backItem);
		return list;
	}

	/**
	 * Reads model and maker from the snapshot, or from Build and records them in saveJson. For
	 * maker "abc" and model "abc x1" the model contains the maker, giving "Abc x1", and without a
	 * brand logo the first three characters are cut, leaving " x1"; for model "z5" the name
	 * becomes "Abc z5" and the row shows "z5" without a logo.
	 */
	private FeatureItem createModelItem() {
		FeatureItem item = new FeatureItem();
		item.setName("modelName");
		try {
			String model;
			String manufacturer;
			if (jsonObject != null) {
				try {
					model = jsonObject.getString("model");
					manufacturer = jsonObject.getString("manufacture");
				} catch (Exception e) {
					model = Build.MODEL;
					manufacturer = Build.MANUFACTURER;
				}
			} else {
				model = Build.MODEL;
				manufacturer = Build.MANUFACTURER;
				saveJson.put("model", model);
				saveJson.put("manufacture", manufacturer);
			}

			boolean contains = model.toLowerCase().contains(manufacturer.toLowerCase());
			if (contains) {
				String isSame = model.substring(0, 1).toUpperCase()
						+ model.substring(1);
				modelName = isSame;
				if (brandUrl == null) {
					isSame = isSame.substring(manufacturer.length());
				}
				item.setDescription(isSame);

			} else {
				String substring1 = (manufacturer.substring(0, 1).toUpperCase() + manufacturer
						.substring(1));
				modelName = substring1 + " " + model;
				if (brandUrl == null) {
					item.setDescription(model);
				} else {
					item.setDescription(substring1 + " " + model);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * With complete snapshot values the row reads name, core count and frequency, using the plural
	 * core text above one core. Otherwise the row starts with no description and a TaskRunner task
	 * reads the values, writes them into this same item and saveJson, and posts code 4.
	 */
	private FeatureItem createCpuItem() {
		FeatureItem item = new FeatureItem();
		String freq = "";
		String CPUInfo = "";
		int cores = 0;
		boolean isEmpty = false;

		if (jsonObject != null) {
			try {
				freq = jsonObject.getString("freq");
				cores = jsonObject.getInt("coreNumber");
				CPUInfo = jsonObject.getString("cpuname");
				if (CPUInfo == null || "".equals(CPUInfo)) {
					isEmpty = true;
				}
			} catch (JSONException e) {
				isEmpty = true;
			}
		} else {
			isEmpty = true;
		}
		if (!isEmpty) {
			item.setDescription(CPUInfo + " "
					+ (cores > 1 ? cores + getString(R.string.overview_cpu_cores) : cores + getString(R.string.overview_cpu_core)) + " "
					+ freq);
		} else {
			// read the cpu details off the main thread and post them as message 4
			TaskRunner.run(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						boolean b = getActivity().isFinishing();
						try {
							if (!b) {
								String CPUF = DeviceInfo.getCPUFreq();
								String CPUN = DeviceInfo.getCpuName();
								int cores = DeviceInfo.getNumCores();
								try {
									if (saveJson != null) {
										saveJson.put("freq", CPUF);
										saveJson.put("coreNumber", cores);
										saveJson.put("cpuname", CPUN);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String CPUI = CPUN
										+ " "
										+ (cores > 1 ? cores
										+ getString(R.string.overview_cpu_cores) : cores
										+ getString(R.string.overview_cpu_core)) + " "
										+ CPUF;
								item.setDescription(CPUI);

								Message msg = Message.obtain();
								msg.what = 4;
								msg.obj = CPUI;
								// arg1 is 1 only for a non-empty CPU name; updateCpuInfo refreshes
								// the views only then.
								if (CPUN != null && !CPUN.equals("")) {
									msg.arg1 = 1;
								} else {
									msg.arg1 = 0;
								}
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		item.setName(getResources().getString(R.string.overview_cpu));
		return item;
	}

	/**
	 * Uses the snapshot's "ramSize" when present; otherwise the live value, which is also recorded
	 * in saveJson when no snapshot exists.
	 */
	private FeatureItem createRamItem() {
		FeatureItem item = new FeatureItem();
		String description = "";
		if (jsonObject != null) {
			try {
				description = jsonObject.getString("ramSize");
			} catch (JSONException e) {
				description = DeviceInfo.getRAMSize();
			}
		} else {
			description = DeviceInfo.getRAMSize();
			try {
				saveJson.put("ramSize", description);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		item.setDescription(description);
		item.setName(getResources().getString(R.string.overview_ram));
		return item;
	}

	private String getCachedDeviceInfoStr() {
		return (String) PrefsCache.getByTransfer(
				ApplicationEx.getInstance().getApplicationContext(),
				"deviceInfoStr", "");
	}

	/**
	 * The description is the internal label with its size and, when the external size is not
	 * "Unknown", a second line with the external label and size; a failure in the internal part
	 * shows N/A.
	 */
	private FeatureItem createStorageItem() {
		FeatureItem storageItem = new FeatureItem();
		storageItem.setName(getResources().getString(R.string.overview_storage));
		StringBuffer sb = new StringBuffer();
		AppUtils2 appUtils2 = new AppUtils2(getActivity());
		try {
			String is = "";
			if (jsonObject != null) {
				try {
					is = jsonObject.getString("InternalStorage");
				} catch (Exception e) {
					is = appUtils2.getInternalStorageString();
				}
			} else {
				is = appUtils2.getInternalStorageString();
				saveJson.put("InternalStorage", is);
			}

			sb.append(getResources().getString(R.string.overview_internal)).append(" ").append(is);
		} catch (Exception e) {
			sb.append(getResources().getString(R.string.overview_internal)).append(" ").append("N/A");
		}

		try {
			String es = appUtils2.getExternalStorageString();
			if (!"Unknown".equals(es)) {
				sb.append("\n")
						.append(getResources().getString(R.string.overview_external)).append(" ")
						.append(es);
			}
		} catch (Exception e) {
		}
		storageItem.setDescription(sb.toString());
		return storageItem;
	}

	/**
	 * Uses the snapshot's "screenResolution" when present, otherwise the live resolution,
	 * recording it in saveJson when no snapshot exists.
	 */
	private FeatureItem createScreenItem() {
		FeatureItem screenItem = new FeatureItem();
		screenItem.setName(getResources().getString(R.string.overview_resolution));
		if (jsonObject != null) {
			try {
				screenItem.setDescription(jsonObject.getString("screenResolution"));
			} catch (JSONException e) {
				screenItem.setDescription(new DeviceInfo(
						getActivity().getApplicationContext())
						.getScreenResolution());
			}
		} else {
			String sr = new DeviceInfo(
					getActivity().getApplicationContext())
					.getScreenResolution();
			screenItem.setDescription(sr);
			try {
				saveJson.put("screenResolution", sr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return screenItem;
	}

	/**
	 * Drawing and saving the image run on a TaskRunner thread; message 8 brings the sharing step
	 * back to the main thread.
	 */
	private void bindShareButton() {
		vQuery.id(R.id.share_device_img).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				// ignore repeated taps within three seconds
				if (currentTime - lastClickShareDeviceTime > 3000L) {
					lastClickShareDeviceTime = currentTime;
					TaskRunner.run(new Runnable() {
						@Override
						public void run() {
							mShareBitmap = drawTextToImage();
							if (mShareBitmap != null) {
								saveDeviceShareImage(mShareBitmap);
								messageHandler.sendEmptyMessage(8);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * The last setType call wins: text/plain unless the saved image exists, then image/png with
	 * the file as EXTRA_STREAM. The first attempt targets one package; getPackageInfo throws when
	 * it is missing and a package-free intent is sent instead. With no app to take that, the user
	 * returns to MainActivity with a toast.
	 */
	private void showDeviceImage() {
		EventLogger2.logEvent("Share(device)");
		Uri uri = null;
		Intent shareInt = new Intent(Intent.ACTION_SEND);
		shareInt.setType("image/png");
		shareInt.setType("text/plain");
		String path = "sdcard/powercleandeviceshare.jpg";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory()
					+ File.separator + "powercleandeviceshare.jpg";
		}
		File file = new File(path);
		if (file != null && file.exists() && file.isFile()) {
			shareInt.setType("image/png");
			uri = Uri.fromFile(file);
			shareInt.putExtra(Intent.EXTRA_STREAM, uri);
		}
		shareInt.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_normal)));
		try {
			try {
				getActivity().getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_SIGNATURES);
				shareInt.setPackage("com.facebook.katana");
				startActivity(shareInt);
			} catch (Exception e) {
				Intent shareint = new Intent(Intent.ACTION_SEND);
				shareint.setType("image/png");
				shareint.setType("text/plain");
				if (file != null && file.exists() && file.isFile()) {
					shareint.setType("image/png");
					uri = Uri.fromFile(file);
					shareint.putExtra(Intent.EXTRA_STREAM, uri);
				}
				shareint.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_normal)));
				startActivity(shareint);
			}
		} catch (ActivityNotFoundException e) {
			Intent mainIntent = new Intent(getActivity(), MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_share_app));
		}
	}

	/**
	 * Returns the stored row when a front size is saved; otherwise, if the device has a camera,
	 * looks up sizes in the background and returns null, with the result arriving as code 6.
	 */
	private FeatureItem createFrontCameraItem() {
		FeatureItem item = null;
		final DeviceInfo info = new DeviceInfo(
				getActivity().getApplicationContext());
		try {
			if (app.getGlobalSettingPreference().getString("newCamerafront", null) != null) {
				item = createCameraItem(0);
			} else if (info.checkCameraHardware()) {
				TaskRunner.run(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null && !getActivity().isFinishing()) {
							String[] str = info.getCameraMaxSize();
							Message msg = Message.obtain();
							msg.what = 6;
							msg.obj = str;
							messageHandler.sendMessage(msg);
						}
					}
				});
			}
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Same as createFrontCameraItem for the back camera; the background result arrives as code 7.
	 */
	private FeatureItem createBackCameraItem() {
		FeatureItem item = null;
		final DeviceInfo info = new DeviceInfo(
				getActivity().getApplicationContext());
		try {
			if (app.getGlobalSettingPreference().getString("new_Cameraback", null) != null) {
				item = createCameraItem(1);
			} else if (info.checkCameraHardware()) {
				TaskRunner.run(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null && !getActivity().isFinishing()) {
							String[] str = info.getCameraMaxSize();
							Message msg = Message.obtain();
							msg.what = 7;
							msg.obj = str;
							messageHandler.sendMessage(msg);
						}
					}
				});
			}
		} catch (Exception e) {
		}
		return item;
	}

	private FeatureItem createAndroidVersionItem() {
		FeatureItem item = new FeatureItem();
		item.setName(getResources().getString(R.string.overview_android));
		item.setDescription(Build.VERSION.RELEASE);
		return item;
	}

	/**
	 * Twelve rows: touchscreen and gyroscope are always listed and ten more are appended when
	 * expanded. Values come from the snapshot, and one missing key switches all of them to live
	 * checks; when no snapshot exists, the live checks are also written to saveJson.
	 */
	private void setupSensorList() {
		final List<FeatureItem> mList = new ArrayList<FeatureItem>();
		DeviceInfo du = new DeviceInfo(
				getActivity().getApplicationContext());
		final List<FeatureItem> moreList = new ArrayList<FeatureItem>();
		FeatureItem item = new FeatureItem();
		FeatureItem item1 = new FeatureItem();
		FeatureItem item2 = new FeatureItem();
		FeatureItem item3 = new FeatureItem();
		FeatureItem item4 = new FeatureItem();
		FeatureItem item5 = new FeatureItem();
		FeatureItem item6 = new FeatureItem();
		FeatureItem item7 = new FeatureItem();
		FeatureItem item8 = new FeatureItem();
		FeatureItem item9 = new FeatureItem();
		FeatureItem item10 = new FeatureItem();
		FeatureItem item11 = new FeatureItem();
		item.setName(getString(R.string.touchscreen));
		item1.setName(getString(R.string.gyroscope));
		item2.setName(getString(R.string.light_sensor));
		item3.setName(getString(R.string.accelerometer));
		item4.setName(getString(R.string.magnetic_field));
		item5.setName(getString(R.string.pressure));
		item6.setName(getString(R.string.proximity_sensor));
		item7.setName(getString(R.string.temperature));
		item8.setName(getString(R.string.gravity_sensor));
		item9.setName(getString(R.string.linear_acceleration));
		item10.setName(getString(R.string.rotational_vector));
		item11.setName(getString(R.string.relative_humidity));
		if (jsonObject != null) {
			try {
				item.setSupport(jsonObject.getBoolean("isSupportMultiTouch"));
				item1.setSupport(jsonObject.getBoolean("TYPE_GYROSCOPE"));
				item2.setSupport(jsonObject.getBoolean("TYPE_LIGHT"));
				item3.setSupport(jsonObject.getBoolean("TYPE_ACCELEROMETER"));
				item4.setSupport(jsonObject.getBoolean("TYPE_MAGNETIC_FIELD"));
				item5.setSupport(jsonObject.getBoolean("TYPE_PRESSURE"));
				item6.setSupport(jsonObject.getBoolean("TYPE_PROXIMITY"));
				item7.setSupport(jsonObject.getBoolean("TYPE_TEMPERATURE"));
				item8.setSupport(jsonObject.getBoolean("TYPE_GRAVITY"));
				item9.setSupport(jsonObject.getBoolean("TYPE_LINEAR_ACCELERATION"));
				item10.setSupport(jsonObject.getBoolean("TYPE_ROTATION_VECTOR"));
				item11.setSupport(jsonObject.getBoolean("TYPE_RELATIVE_HUMIDITY"));
			} catch (JSONException e) {
				item.setSupport(du.isSupportMultiTouch());
				item1.setSupport(du.isSensorPresent(Sensor.TYPE_GYROSCOPE));
				item2.setSupport(du.isSensorPresent(Sensor.TYPE_LIGHT));
				item3.setSupport(du.isSensorPresent(Sensor.TYPE_ACCELEROMETER));
				item4.setSupport(du.isSensorPresent(Sensor.TYPE_MAGNETIC_FIELD));
				item5.setSupport(du.isSensorPresent(Sensor.TYPE_PRESSURE));
				item6.setSupport(du.isSensorPresent(Sensor.TYPE_PROXIMITY));
				item7.setSupport(du.isSensorPresent(Sensor.TYPE_TEMPERATURE));
				item8.setSupport(du.isSensorPresent(Sensor.TYPE_GRAVITY));
				item9.setSupport(du.isSensorPresent(Sensor.TYPE_LINEAR_ACCELERATION));
				item10.setSupport(du.isSensorPresent(Sensor.TYPE_ROTATION_VECTOR));
				item11.setSupport(du.isSensorPresent(Sensor.TYPE_RELATIVE_HUMIDITY));
			}
		} else {

			boolean isSupportMultiTouch = du.isSupportMultiTouch();
			item.setSupport(isSupportMultiTouch);
			boolean isSensorPresent = du.isSensorPresent(Sensor.TYPE_GYROSCOPE);
			item1.setSupport(isSensorPresent);
			boolean isSensorPresent2 = du.isSensorPresent(Sensor.TYPE_LIGHT);
			item2.setSupport(isSensorPresent2);
			boolean isSensorPresent3 = du.isSensorPresent(Sensor.TYPE_ACCELEROMETER);
			item3.setSupport(isSensorPresent3);
			boolean isHasMagnetic = du.isSensorPresent(Sensor.TYPE_MAGNETIC_FIELD);
			item4.setSupport(isHasMagnetic);
			boolean isSensorPresent4 = du.isSensorPresent(Sensor.TYPE_PRESSURE);
			item5.setSupport(isSensorPresent4);
			boolean isSensorPresent5 = du.isSensorPresent(Sensor.TYPE_PROXIMITY);
			item6.setSupport(isSensorPresent5);
			boolean isSensorPresent6 = du.isSensorPresent(Sensor.TYPE_TEMPERATURE);
			item7.setSupport(isSensorPresent6);
			boolean isSensorPresent7 = du.isSensorPresent(Sensor.TYPE_GRAVITY);
			item8.setSupport(isSensorPresent7);
			boolean isSensorPresent8 = du.isSensorPresent(Sensor.TYPE_LINEAR_ACCELERATION);
			item9.setSupport(isSensorPresent8);
			boolean isSensorPresent9 = du.isSensorPresent(Sensor.TYPE_ROTATION_VECTOR);
			item10.setSupport(isSensorPresent9);
			boolean isSensorPresent10 = du.isSensorPresent(Sensor.TYPE_RELATIVE_HUMIDITY);
			item11.setSupport(isSensorPresent10);
			try {
				saveJson.put("isSupportMultiTouch", isSupportMultiTouch);
				saveJson.put("TYPE_GYROSCOPE", isSensorPresent);
				saveJson.put("TYPE_LIGHT", isSensorPresent2);
				saveJson.put("TYPE_ACCELEROMETER", isSensorPresent3);
				saveJson.put("TYPE_MAGNETIC_FIELD", isHasMagnetic);
				saveJson.put("TYPE_PRESSURE", isSensorPresent4);
				saveJson.put("TYPE_PROXIMITY", isSensorPresent5);
				saveJson.put("TYPE_TEMPERATURE", isSensorPresent6);
				saveJson.put("TYPE_GRAVITY", isSensorPresent7);
				saveJson.put("TYPE_LINEAR_ACCELERATION", isSensorPresent8);
				saveJson.put("TYPE_ROTATION_VECTOR", isSensorPresent9);
				saveJson.put("TYPE_RELATIVE_HUMIDITY", isSensorPresent10);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mList.add(item);
		mList.add(item1);
		moreList.add(item2);
		moreList.add(item3);
		moreList.add(item4);
		moreList.add(item5);
		moreList.add(item6);
		moreList.add(item7);
		moreList.add(item8);
		moreList.add(item9);
		moreList.add(item10);
		moreList.add(item11);
		ListViewForScrollView gridView = (ListViewForScrollView) contentView
				.findViewById(R.id.sensor_listview);
		gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		final SupportListAdapter adapter = new SupportListAdapter(getActivity().getApplicationContext(), mList);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Restores the expanded or collapsed state kept in isOpen before the click handler is
		// attached.
		if (isOpen == true) {
			if (mList.size() == 2) {
				mList.addAll(moreList);
				adapter.notifyDataSetChanged();
			}
			vQuery.id(R.id.sensor_expand_btn).image(expandIcon);

		} else {
			if (mList.size() > 2) {
				mList.removeAll(moreList);
				adapter.notifyDataSetChanged();
			}
			vQuery.id(R.id.sensor_expand_btn).image(unExpandIcon);
		}

		// The size checks keep the extra rows from being added twice or removed when absent.
		vQuery.id(R.id.sensor_expand_btn_bg).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EventLogger2.logEvent("Device-Others-Click");
						if (isOpen == false) {
							isOpen = true;
							if (mList.size() == 2) {
								mList.addAll(moreList);
								adapter.notifyDataSetChanged();
							}
							vQuery.id(R.id.sensor_expand_btn).image(expandIcon);

						} else {
							isOpen = false;
							if (mList.size() > 2) {
								mList.removeAll(moreList);
								adapter.notifyDataSetChanged();
							}
							vQuery.id(R.id.sensor_expand_btn).image(unExpandIcon);
						}
					}
				});
	}

	/**
	 * Writes the bitmap as PNG to the path of a file URI, creating the file if needed and closing
	 * the stream even when writing throws.
	 */
	public static void saveBitmap(Uri uri, Bitmap bitmap) throws IOException {
		File file = new File(uri.getPath());
		file.createNewFile();
		FileOutputStream fs = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
			fs.flush();
		} finally {
			fs.close();
		}
	}

	/**
	 * Rows start empty and are filled by the polling thread; the header click toggles
	 * isOpenThermal, the icon and the adapter's open state.
	 */
	private void setupThermalList() {
		thermalListView = (ListViewForScrollView) contentView
				.findViewById(R.id.thermal_listview);
		thermalListView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mThermalList = new ArrayList<FeatureItem>();
		mThermalListAdapter = new CollapsibleTextAdapter(getActivity()
				.getBaseContext(), mThermalList);
		thermalListView.setAdapter(mThermalListAdapter);
		mThermalListAdapter.setIsOpen(false);
		mThermalListAdapter.notifyDataSetChanged();
		if (!isOpenThermal) {
			vQuery.id(R.id.open_btn_thermal).image(unExpandIcon);
		} else {
			vQuery.id(R.id.open_btn_thermal).image(expandIcon);
		}

		contentView.findViewById(R.id.open_layout_thermal).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EventLogger2.logEvent("Device-Thermal-Click");
						if (isOpenThermal == false) {
							isOpenThermal = true;
							vQuery.id(R.id.open_btn_thermal).image(expandIcon);
						} else {
							isOpenThermal = false;
							vQuery.id(R.id.open_btn_thermal).image(unExpandIcon);
						}
						mThermalListAdapter.setIsOpen(isOpenThermal);
						mThermalListAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Shows the core count from the snapshot or the device when it is above 0, wires the toggle
	 * for the per-core list and creates mCpuList, which the polling thread fills.
	 */
	private void setupCpuCard() {
		int cores = 0;
		if (jsonObject != null) {
			try {
				cores = jsonObject.getInt("coreNumber");
			} catch (JSONException e) {
				cores = DeviceInfo.getNumCores();
			}
		} else {
			cores = DeviceInfo.getNumCores();
			try {
				saveJson.put("coreNumber", cores);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (cores > 0) {
			vQuery.id(R.id.cpu_num_container).visibility(View.VISIBLE);
			vQuery.id(R.id.cpu_num_text).text(String.valueOf(cores));
		} else {
			vQuery.id(R.id.cpu_num_container).visibility(View.GONE);
		}

		vQuery.id(R.id.open_btn_cpu).image(unExpandIcon);
		vQuery.id(R.id.open_layout_cpu)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventLogger2.logEvent("Device-CPUCurrent-Click");
						if (cpuoOpen == false) {
							cpuoOpen = true;
							vQuery.id(R.id.cpu_lister).visibility(View.VISIBLE);
							vQuery.id(R.id.open_btn_cpu).image(expandIcon);
						} else {
							cpuoOpen = false;
							vQuery.id(R.id.cpu_lister).visibility(View.GONE);
							vQuery.id(R.id.open_btn_cpu).image(unExpandIcon);
						}
					}
				});

		mCpuList = new ArrayList<FeatureItem>();
		mCpuListAdapter = new CollapsibleTextAdapter(getActivity()
				.getBaseContext(), mCpuList);
		cpuListView = (ListViewForScrollView) contentView
				.findViewById(R.id.cpu_lister);
		cpuListView.setAdapter(mCpuListAdapter);
		cpuListView.setFocusable(false);
		mCpuListAdapter.notifyDataSetChanged();
	}

	/**
	 * Creates the eight rows in the order the receiver indexes them: health, remaining, capacity,
	 * voltage, temperature, status, plug, type. All but the type hold the default text until the
	 * first battery intent.
	 */
	private void setupBatteryCard() {

		batteryList = new ArrayList<>();
		batteryListView = (ListViewForScrollView) contentView
				.findViewById(R.id.battery_listview);
		batteryListView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		FeatureItem batteryStatItem = new FeatureItem();
		batteryStatItem.setName(getString(R.string.statbatterytitle));
		batteryStatItem.setDescription(getString(R.string.overview_storage_default));
		batteryList.add(batteryStatItem);

		FeatureItem remaining = new FeatureItem();
		remaining.setName(getString(R.string.remaining));
		remaining.setDescription(getString(R.string.overview_storage_default));
		batteryList.add(remaining);

		FeatureItem capacity = new FeatureItem();
		capacity.setName(getString(R.string.capacity));
		capacity.setDescription(getString(R.string.overview_storage_default));
		batteryList.add(capacity);

		FeatureItem voltage = new FeatureItem();
		voltage.setName(getString(R.string.voltage));
		voltage.setDescription(getString(R.string.overview_storage_default));
		batteryList.add(voltage);

		FeatureItem temperature = new FeatureItem();
		temperature.setName(getString(R.string.temperature));
		temperature.setDescription(getString(R.string.overview_storage_default));
		batteryList.add(temperature);

		FeatureItem status = new FeatureItem();
		status.setName(getString(R.string.statbatterystat));
		status.setDescription(getString(R.string.overview_storage_default));
		batteryList.add(status);

		FeatureItem connected = new FeatureItem();
		connected.setName(getString(R.string.statbatterystatus));
		connected.setDescription(getString(R.string.overview_storage_default));
		batteryList.add(connected);

		FeatureItem typeItem = new FeatureItem();
		typeItem.setName(getResources().getString(R.string.type));
		typeItem.setDescription("Li-poly");
		batteryList.add(typeItem);

		batteryAdapter = new CollapsibleTextAdapter(getActivity()
				.getBaseContext(), batteryList);
		batteryListView.setAdapter(batteryAdapter);
		batteryAdapter.notifyDataSetChanged();
		batteryListView.setFocusable(false);
		// Tapping the battery card opens BatteryLPPageActivity.
		vQuery.id(R.id.card_layout_battery_swip_clean)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EventLogger2.logEvent("Device-BatteryCard-Click");
						try {
							Intent intent = new Intent(
									getActivity(),
									BatteryLPPageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Runs 500 ms after an EmptyModelP event; adds the front or back row missing from mList,
	 * though the create methods may instead start a lookup that ends in setCameraInfo.
	 */
	private void refreshCameraItems() {
		if (mList != null && mList.size() > 0) {
			boolean hasBackCamera = false;
			boolean hasFrontCamera = false;
			for (FeatureItem item : mList) {
				if (getString(R.string.overview_back_camera) != null && getString(R.string.overview_back_camera).equals(item.getName())) {
					hasBackCamera = true;
				}
				if (getString(R.string.overview_front_camera) != null && getString(R.string.overview_front_camera).equals(item.getName())) {
					hasFrontCamera = true;
				}
			}
			if (!hasFrontCamera) {
				FeatureItem frontItem = createFrontCameraItem();
				if (frontItem != null && frontItem.getName() != null && !frontItem.getName().equals("")) mList.add(frontItem);
			}
			if (!hasBackCamera) {
				FeatureItem backItem = createBackCameraItem();
				if (backItem != null) mList.add(backItem);
			}
			mInfoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Canvas drawing needs a mutable bitmap, so the decoded resource is drawn into a new ARGB_8888
	 * bitmap of the same size; the recorded width and height place every text line in
	 * drawTextToImage.
	 */
	public Bitmap changeBitmap(Bitmap bitmap) {
		Bitmap endBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(endBitmap);
		Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		cv.drawBitmap(bitmap, null, rectSrc, paint);
		return endBitmap;
	}

	/**
	 * Draws label and value pairs on the share background, labels at 1/18 of the width and values
	 * at 4/9. With isAddCamera rows start at 16/50 of the height and step 4/50, including both
	 * cameras; otherwise they start at 15/50, step 5/50 and show only the front camera under its
	 * own label. Empty values skip their row.
	 */
	public Bitmap drawTextToImage() {
		Bitmap bitmap = changeBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.device_info_share_bg));
		String modelInfoTitle = getString(R.string.overview_model);

		// cpu
		String cpuInfo = getString(R.string.overview_cpu);
		String cpuPartInfo = DeviceInfo.getNumCores() + " "
				+ this.getString(R.string.overview_cpu_cores) + "  " +
				DeviceInfo.getCPUFreq();
		if (DeviceInfo.getNumCores() == 1) {
			cpuPartInfo = DeviceInfo.getNumCores() + " "
					+ this.getString(R.string.overview_cpu_core) + "  "
					+ DeviceInfo.getCPUFreq();
		}

		// ram
		String ramInfo = getString(R.string.overview_ram);
		String ramPartInfo = "";
		if (DeviceInfo.getRAMSize() != null) {
			ramPartInfo = DeviceInfo.getRAMSize();
		}
		// gpu
		String gpuinfo = getString(R.string.overview_gpu);
		String vendor = this.gpuVendor;

		// resolution
		String screenInfo = getString(R.string.overview_resolution);
		String screenPartInfo = this.DeviceUtils.getScreenResolution();

		// front camera
		String frontCameraLabel = getString(R.string.overview_front_camera_label);
		String frontCameraInfo = "";
		if (this.frontcamera != null) {
			frontCameraInfo = this.frontcamera;
		}
		// android
		String androidInfo = getString(R.string.overview_android);
		String androidPartInfo = Build.VERSION.RELEASE;

		// back camera
		String backCamera = getString(R.string.overview_back_camera);
		String backCameraInfo = "";
		if (this.backcamera != null) {
			backCameraInfo = this.backcamera;
		}

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setColor(Color.WHITE);
		paint.setTypeface(font);
		paint.setTextSize(getResources()
				.getDimension(R.dimen.device_info_text_size_big));
		paint.setAntiAlias(true);
		// number of rows drawn so far
		int startY = 0;
		// For a 1000 pixel tall image this layout puts row 0 at 320, row 1 at 400 and row 2 at
		// 480.
		if (isAddCamera) {
			String frontCamera = getString(R.string.overview_front_camera);
			if (!TextUtils.isEmpty(modelName)) {
				canvas.drawText(modelInfoTitle, bitmapWidth / 18, bitmapHeight * 16 / 50, paint);
				canvas.drawText(modelName, bitmapWidth * 4 / 9, bitmapHeight * 16 / 50, paint);
				startY = 1;
			}
			if (!TextUtils.isEmpty(cpuPartInfo)) {
				canvas.drawText(cpuInfo, bitmapWidth / 18, bitmapHeight * (startY * 4 + 16) / 50, paint);
				canvas.drawText(cpuPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 16) / 50, paint);
				startY++;
			}
			if (!TextUtils.isEmpty(ramPartInfo)) {
				canvas.drawText(ramInfo, bitmapWidth / 18, bitmapHeight * (startY * 4 + 16) / 50, paint);
				canvas.drawText(ramPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 16) / 50, paint);
				startY++;
			}
			// GPU text of 30 characters or more is split: the vendor goes on the row and the
			// renderer 3/50 lower, and every later row is pushed down by the same 3/50.
			if (gpuInfo.length() < 30) {
				if (!TextUtils.isEmpty(gpuInfo)) {
					canvas.drawText(gpuinfo, bitmapWidth / 18, bitmapHeight * (startY * 4 + 16) / 50, paint);
					canvas.drawText(gpuInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 16) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(screenPartInfo)) {
					canvas.drawText(screenInfo, bitmapWidth / 18, bitmapHeight * (startY * 4 + 16) / 50, paint);
					canvas.drawText(screenPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 16) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(frontCameraInfo)) {
					canvas.drawText(frontCamera, bitmapWidth / 18, bitmapHeight * (startY * 4 + 16) / 50, paint);
					canvas.drawText(frontCameraInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 16) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(backCameraInfo)) {
					canvas.drawText(backCamera, bitmapWidth / 18, bitmapHeight * (startY * 4 + 16) / 50, paint);
					canvas.drawText(backCameraInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 16) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(androidPartInfo)) {
					canvas.drawText(androidInfo, bitmapWidth / 18, bitmapHeight * (startY * 4 + 16) / 50, paint);
					canvas.drawText(androidPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 16) / 50, paint);
				}
			} else {
				// long gpu text: vendor and renderer take two lines
				if (!TextUtils.isEmpty(gpuInfo)) {
					canvas.drawText(gpuinfo, bitmapWidth / 18, bitmapHeight * (startY * 4 + 16) / 50, paint);
					canvas.drawText(vendor, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 16) / 50, paint);
					canvas.drawText(gpuRender, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 19) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(screenPartInfo)) {
					canvas.drawText(screenInfo, bitmapWidth / 18, bitmapHeight * (startY * 4 + 19) / 50, paint);
					canvas.drawText(screenPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 19) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(frontCameraInfo)) {
					canvas.drawText(frontCamera, bitmapWidth / 18, bitmapHeight * (startY * 4 + 19) / 50, paint);
					canvas.drawText(frontCameraInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 19) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(backCameraInfo)) {
					canvas.drawText(backCamera, bitmapWidth / 18, bitmapHeight * (startY * 4 + 19) / 50, paint);
					canvas.drawText(backCameraInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 19) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(androidPartInfo)) {
					canvas.drawText(androidInfo, bitmapWidth / 18, bitmapHeight * (startY * 4 + 19) / 50, paint);
					canvas.drawText(androidPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 4 + 19) / 50, paint);
					startY++;
				}
			}
		} else {
			if (!TextUtils.isEmpty(modelName)) {
				canvas.drawText(modelInfoTitle, bitmapWidth / 18, bitmapHeight * 15 / 50, paint);
				canvas.drawText(modelName, bitmapWidth * 4 / 9, bitmapHeight * 15 / 50, paint);
				startY = 1;
			}
			if (!TextUtils.isEmpty(cpuPartInfo)) {
				canvas.drawText(cpuInfo, bitmapWidth / 18, bitmapHeight * (startY * 5 + 15) / 50, paint);
				canvas.drawText(cpuPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 15) / 50, paint);
				startY++;
			}
			if (!TextUtils.isEmpty(ramPartInfo)) {
				canvas.drawText(ramInfo, bitmapWidth / 18, bitmapHeight * (startY * 5 + 15) / 50, paint);
				canvas.drawText(ramPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 15) / 50, paint);
				startY++;
			}
			if (gpuInfo.length() < 30) {
				if (!TextUtils.isEmpty(gpuInfo)) {
					canvas.drawText(gpuinfo, bitmapWidth / 18, bitmapHeight * (startY * 5 + 15) / 50, paint);
					canvas.drawText(gpuInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 15) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(screenPartInfo)) {
					canvas.drawText(screenInfo, bitmapWidth / 18, bitmapHeight * (startY * 5 + 15) / 50, paint);
					canvas.drawText(screenPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 15) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(frontCameraInfo)) {
					canvas.drawText(frontCameraLabel, bitmapWidth / 18, bitmapHeight * (startY * 5 + 15) / 50, paint);
					canvas.drawText(frontCameraInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 15) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(androidPartInfo)) {
					canvas.drawText(androidInfo, bitmapWidth / 18, bitmapHeight * (startY * 5 + 15) / 50, paint);
					canvas.drawText(androidPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 15) / 50, paint);
					startY++;
				}
			} else {
				// long gpu text: vendor and renderer take two lines
				canvas.drawText(gpuinfo, bitmapWidth / 18, bitmapHeight * (startY * 5 + 15) / 50, paint);
				canvas.drawText(vendor, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 15) / 50, paint);
				// The renderer sits 3/50 below the vendor, and the rows that follow use 18 instead
				// of 15 to keep that shift.
				canvas.drawText(gpuRender, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 18) / 50, paint);

				startY++;
				if (!TextUtils.isEmpty(screenPartInfo)) {
					canvas.drawText(screenInfo, bitmapWidth / 18, bitmapHeight * (startY * 5 + 18) / 50, paint);
					canvas.drawText(screenPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 18) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(frontCameraInfo)) {
					canvas.drawText(frontCameraLabel, bitmapWidth / 18, bitmapHeight * (startY * 5 + 18) / 50, paint);
					canvas.drawText(frontCameraInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 18) / 50, paint);
					startY++;
				}
				if (!TextUtils.isEmpty(androidPartInfo)) {
					canvas.drawText(androidInfo, bitmapWidth / 18, bitmapHeight * (startY * 5 + 18) / 50, paint);
					canvas.drawText(androidPartInfo, bitmapWidth * 4 / 9, bitmapHeight * (startY * 5 + 18) / 50, paint);
					startY++;
				}
			}
		}

		return bitmap;
	}

	/**
	 * Fills the ad card with title, body, call to action and icon, then registers clicks on the
	 * whole card when ServerConfig.bannerAdClick is set, otherwise only on the four listed views.
	 * The card replaces anything in adContainer.
	 */
	public void inflateAd(com.facebook.ads.NativeAd nativeAd, View view) {
		try {
			ImageView img = (ImageView) view
					.findViewById(R.id.ad_icon);
			TextView tvName = (TextView) view
					.findViewById(R.id.ad_headline);
			TextView tvDesc = (TextView) view
					.findViewById(R.id.ad_body);
			TextView button = (TextView) view
					.findViewById(R.id.ad_action);
			FrameLayout adChoicesView = (FrameLayout) view
					.findViewById(R.id.ad_choices);

			button.setText(nativeAd.getAdCallToAction());
			button.setVisibility(View.VISIBLE);

			tvName.setText(nativeAd.getAdTitle());
			tvDesc.setText(nativeAd.getAdBody());
			com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), img);

			if (ServerConfig.getInstance().bannerAdClick.get()) {
				nativeAd.registerViewForInteraction(view);
			} else {
				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(tvName);
				clickableViews.add(button);
				clickableViews.add(tvDesc);
				clickableViews.add(img);
				nativeAd.registerViewForInteraction(view, clickableViews);
			}

			// The AdChoices overlay is built only while adView is null, 30 dp square at the bottom
			// left of the ad_choices frame.
			if (adView == null) {
				adView = new AdChoicesView(getActivity(),
						nativeAd, true);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						DensityUtil.dpToPx(30.0F, getResources()),
						DensityUtil.dpToPx(30.0F, getResources()));
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				adChoicesView.addView(adView, params);
			}
			adContainer.removeAllViews();
			adContainer.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the snapshot must load before any create or setup method reads jsonObject or
	 * saveJson, and the battery card must exist before a stored intent is replayed into it.
	 */
	public void initData() {
		loadCachedDeviceInfo();
		loadCachedOrRemoteInfo();
		setupCpuCard();
		setupThermalList();
		setupBatteryCard();
		if (mIntent != null) {
			broadCastRec.onReceive(getActivity().getApplicationContext(), mIntent);
		}
		setupSensorList();
		initGlRenderMode();
	}

	/**
	 * initViews runs before loadAdPriorities, and both finish before onResume first requests ads.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		loadAdPriorities();
	}

	/**
	 * Inflates without a parent and prepares the card icons; expandIcon and unExpandIcon must
	 * exist before initViews runs the setup methods that use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_device_overview,
				null);
		contentView = (ViewGroup) this.rootView;
		ImageView cpuImageView = (ImageView) this.rootView
				.findViewById(R.id.tv_cpu_icon);

		FontIconDrawable cpuIconDrawable = FontIconDrawable.inflate(
				this.getContext(), R.xml.icon_cpu);
		cpuIconDrawable.setTextSize(this.getResources()
				.getDimensionPixelSize(R.dimen.icon_survey_size));
		cpuImageView.setBackground(cpuIconDrawable);

		ImageView batteryImageView = (ImageView) this.rootView
				.findViewById(R.id.battery_title_img);

		FontIconDrawable batteryIconDrawable = FontIconDrawable.inflate(
				this.getContext(), R.xml.icon_battery);
		batteryIconDrawable.setTextSize(this.getResources()
				.getDimensionPixelSize(R.dimen.icon_survey_size));
		batteryImageView.setBackground(batteryIconDrawable);

		ImageView sensorImageView = (ImageView) this.rootView
				.findViewById(R.id.sensor_title_img);

		FontIconDrawable sensorIconDrawable = FontIconDrawable.inflate(
				this.getContext(), R.xml.icon_sensor);
		sensorIconDrawable.setTextSize(this.getResources()
				.getDimensionPixelSize(R.dimen.icon_survey_size));
		sensorImageView.setBackground(sensorIconDrawable);

		ImageView thermalImageView = (ImageView) this.rootView
				.findViewById(R.id.thermal_title_img);

		FontIconDrawable thermalIconDrawable = FontIconDrawable.inflate(
				this.getContext(), R.xml.icon_temperature);
		thermalIconDrawable.setTextSize(this.getResources()
				.getDimensionPixelSize(R.dimen.icon_survey_size));
		thermalImageView.setBackground(thermalIconDrawable);

		expandIcon = FontIconDrawable.inflate(getContext(), R.xml.afu_expand);
		unExpandIcon = FontIconDrawable.inflate(getContext(), R.xml.afu_unexpand);

		unExpandIcon.setTextSize(this.getResources()
				.getDimensionPixelSize(R.dimen.icon_survey_size));
		expandIcon.setTextSize(this.getResources()
				.getDimensionPixelSize(R.dimen.icon_survey_size));

		return this.rootView;
	}

	/**
	 * EventBus delivers this on a background thread, so views are touched only through mHandler. A
	 * GPU frequency of 650000000 gives 650, over 100, so gpuInfo ends with " @ 650MHz" and
	 * gpuDescription with " / 650MHz"; at 100 or less only the renderer is shown.
	 */
	public void onEventAsync(GpuInfo vendorInfo) {
		gpuVendor = vendorInfo.getVendor();
		gpuRender = vendorInfo.getRenderer();
		gpuInfo = vendorInfo.getVendor() + " " + vendorInfo.getRenderer();
		long mhz = DeviceInfo.getGpuFreq() / 1000 / 1000;
		if (mhz > 100) {
			gpuInfo = gpuInfo + " @ " + mhz + "MHz";
			gpuDescription = gpuRender + " / " + mhz + "MHz";
		} else {
			gpuDescription = gpuRender;
		}
		long frelife = DeviceInfo.getGpuClockSpeed();
		Message msg = new Message();
		msg.obj = frelife;
		msg.what = 9;
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts code 3, which refreshes the camera rows half a second later on the handler's thread.
	 */
	public void onEventAsync(EmptyModelP event) {
		Message msg = Message.obtain();
		msg.what = 3;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Restarts the ad waterfall while the activity is still alive.
	 */
	public void onEventMainThread(EmptyModelG listner) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			resetAdAndData();
		}
	}

	/**
	 * Finds the Facebook container and inflates a new card on each call; the listener later fills
	 * that card when the ad loads.
	 */
	private void showFbAd() {
		try {
			adContainer = (LinearLayout) contentView
					.findViewById(R.id.fb_ad_container);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				adsLayout = (RelativeLayout) inflater.inflate(R.layout.card_ad_overview, null);
				adLayoutReady = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * onError moves the waterfall to the next network while the activity is alive; onAdLoaded
	 * ignores ads other than the current faceBookNativeAd.
	 */
	class FacebookAdListener implements com.facebook.ads.AdListener {
		@Override
		public void onError(Ad ad, AdError adError) {
			try {
				if (getActivity() != null && !getActivity().isFinishing()) {
					retryIndex++;
					loadAdByPriority(retryIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			AdStatsCollector.getInstance().collectionAdShow();
			try {
				// Only the latest requested ad may fill the card; a late callback for a replaced
				// ad returns here.
				if (faceBookNativeAd == null || faceBookNativeAd != ad || adContainer == null || getActivity().isFinishing()) {
					return;
				}
				adContainer.setVisibility(View.VISIBLE);
				if (admobLayout != null) {
					admobLayout.setVisibility(View.GONE);
				}
				// Clears any view this ad registered earlier, so inflateAd can register the new
				// card.
				faceBookNativeAd.unregisterView();
				inflateAd(faceBookNativeAd, adsLayout);
				faceBookNativeAd.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								switch (v.getId()) {
									default:
										break;
								}
						}
						return false;
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			AdStatsCollector.getInstance().collectionAdClick();
			if (logger != null) {
				logger.logEvent("fb_ad_click");
			}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}
	}

	/**
	 * running is cleared first so the polling loop ends within about a second; the saveJson
	 * snapshot is written only on the first pause that has one.
	 */
	@Override
	public void onPause() {
		running = false;
		super.onPause();
		View glView_device_info = contentView.findViewById(R.id.gaussian_gl_surface_view);
		((PowerCleanGLSurfaceView) glView_device_info).onPause();

		getActivity().unregisterReceiver(broadCastRec);
		EventBus.getDefault().unregister(this);
		if (saveJson != null && needSave) {
			PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
					"device_overview_json_info", saveJson.toString());
			needSave = false;
		}
	}

	/**
	 * A new polling thread starts only when none is alive; if the old one is still sleeping from
	 * before the pause, setting running back to true keeps it looping. Ads load only when
	 * MainActivity shows index 2 with device page 0.
	 */
	@Override
	public void onResume() {
		super.onResume();
		View glView_device_info = contentView.findViewById(R.id.gaussian_gl_surface_view);
		((PowerCleanGLSurfaceView) glView_device_info).onResume();
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
		// after registering.
		getActivity().registerReceiver(broadCastRec, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		EventBus.getDefault().register(this);
		if (!running) {
			running = true;
			if (t != null) {
				threadAlive = t.isAlive();
			}
			if (!threadAlive) {
				t = new Thread(sendProgress);
				t.start();
			}
		}
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (((MainActivity) getActivity()).getIndex() == 2 && ((MainActivity) getActivity()).getCurrentDevicePage() == 0) {
			EventLogger2.logEvent("设备信息-概览页展示",
					"DeviceInfo - Overview");
			resetAdAndData();
		}
	}

	/**
	 * Saves to the external storage root when it is mounted, otherwise to the fixed sdcard path;
	 * showDeviceImage looks for the same file name.
	 */
	public void saveDeviceShareImage(Bitmap bitmap) {
		Uri uri = Uri.parse("file:///sdcard/powercleandeviceshare.jpg");
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			uri = Uri.parse("file://" + Environment.getExternalStorageDirectory()
					+ File.separator + "powercleandeviceshare.jpg");
		}
		try {
			saveBitmap(uri, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ss holds camera sizes. With two or more entries, [0] is the front and [1] the back; a single
	 * entry is shown and stored as the back camera. Values are stored in
	 * preferences for later visits. A row is added only when the list exists and has no row of
	 * that kind yet, so when both messages 6 and 7 arrive, the second finds its rows present.
	 */
	public void setCameraInfo(String[] ss) {
		boolean hasFront = false;
		if (getActivity() != null && !getActivity().isFinishing()) {
			FeatureItem backItem;
			FeatureItem frontItem;
			if (ss != null && ss.length > 1) {
				frontItem = new FeatureItem();
				frontcamera = ss[0];
				String frontDesc = ss[0] + " " + getResources().getString(R.string.overview_camera);
				frontItem.setName(getString(R.string.overview_front_camera));
				frontItem.setDescription(frontDesc);
				// isAddCamera is written false and then true in this branch, so it ends true, as
				// in the single-camera branch, and drawTextToImage uses the layout with front and
				// back rows.
				isAddCamera = false;
				app.getGlobalSettingPreference().edit().putBoolean("cameranumberSight", isAddCamera).commit();
				app.getGlobalSettingPreference().edit().putString("newCamerafront", frontcamera).commit();
				backItem = new FeatureItem();
				backcamera = ss[1];
				String backDesc = ss[1] + " " + getResources().getString(R.string.overview_camera);
				backItem.setName(getString(R.string.overview_back_camera));
				backItem.setDescription(backDesc);
				isAddCamera = true;
				app.getGlobalSettingPreference().edit().putBoolean("cameranumberFace", isAddCamera).commit();
				app.getGlobalSettingPreference().edit().putString("new_Cameraback", backcamera).commit();
			} else if (ss != null && ss.length == 1) {
				// a single camera is listed under the back camera name
				backItem = new FeatureItem();
				backcamera = ss[0];
				String desc = ss[0] + " " + getResources().getString(R.string.overview_camera);
				backItem.setName(getString(R.string.overview_back_camera));
				backItem.setDescription(desc);
				isAddCamera = true;
				app.getGlobalSettingPreference().edit().putBoolean("cameranumberFace", isAddCamera).commit();
				app.getGlobalSettingPreference().edit().putString("new_Cameraback", backcamera).commit();
				frontItem = null;
			} else {
				backItem = null;
				frontItem = null;
			}
			try {
				boolean hasBack = false;
				for (FeatureItem item : mList) {
					if (getString(R.string.overview_back_camera) != null && getString(R.string.overview_back_camera).equals(item.getName())) {
						hasBack = true;
					}
					hasFront = getString(R.string.overview_front_camera) != null && getString(R.string.overview_front_camera).equals(item.getName()) ? true : hasFront;
				}
				if (!hasFront && mList != null && mList.size() > 0 && frontItem != null && frontItem.getName() != null
						&& !frontItem.getName().equals("")) {
					mList.add(frontItem);
					mInfoAdapter.notifyDataSetChanged();
				}
				if (!hasBack && mList != null && mList.size() > 0 && backItem != null && backItem.getName() != null
						&& !backItem.getName().equals("")) {
					mList.add(backItem);
					mInfoAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts sharing, then recycles the bitmap on versions below API 26 and clears the reference
	 * so the next tap draws a new image.
	 */
	public void setShareBitmap() {
		showDeviceImage();
		if (mShareBitmap != null && !mShareBitmap.isRecycled()) {
			if (android.os.Build.VERSION.SDK_INT < 26)
				mShareBitmap.recycle();
			mShareBitmap = null;
		}
	}

	/**
	 * Holds the fragment weakly so pending messages do not keep it reachable; messages after it is
	 * collected are ignored, and exceptions during handling are swallowed.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<DeviceInfoOverviewFragment> fragmentRef;

		public MessageHandler(DeviceInfoOverviewFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			final DeviceInfoOverviewFragment fragment = fragmentRef.get();
			try {
				if (fragment != null) {
					switch (msg.what) {
						case 0:
							fragment.showDeviceList((List<FeatureItem>) msg.obj);
							break;
						case 1:
							fragment.saveDeviceList((List<FeatureItem>) msg.obj);
							fragment.showDeviceList((List<FeatureItem>) msg.obj);
							break;
						case 2:
							fragment.showClockRange((FeatureItem) msg.obj);
							break;
						case 3:
							// Delays refreshCameraItems by 500 ms through a new Handler on this
							// thread's looper.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									fragment.refreshCameraItems();
								}
							}, 500L);
							break;
						case 4:
							fragment.updateCpuInfo((String) msg.obj, msg.arg1);
							break;
						case 5:
							fragment.setThermalCardVisible(false);
							break;
						// Codes 6 and 7 both pass the full size array; setCameraInfo decides front
						// and back from its length.
						case 6:
							fragment.setCameraInfo((String[]) msg.obj);
							break;
						case 7:
							fragment.setCameraInfo((String[]) msg.obj);
							break;
						case 8:
							fragment.setShareBitmap();
							break;
						default:
							break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// loads device info from the cache, the server or the device itself
	private static class LoadDeviceInfoTask implements Runnable {
		private WeakReference<DeviceInfoOverviewFragment> fragmentRef;

		public LoadDeviceInfoTask(DeviceInfoOverviewFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		/**
		 * Sources in order: the cached server payload; without it, local readings when neither
		 * Wi-Fi nor mobile data is available; otherwise a server request.
		 */
		@Override
		public void run() {
			try {
				DeviceInfoOverviewFragment fragment = fragmentRef.get();
				if (fragment != null) {
					String jsonString = fragment.getCachedDeviceInfoStr();
					if (jsonString != null && !"".equals(jsonString)) {
						fragment.loadDeviceInfo(true, jsonString);
					} else if (!DeviceInfo.IsNetworkWIFI(fragment.getActivity().getApplicationContext())
							&& !DeviceInfo.IsMobile(fragment.getActivity().getApplicationContext())) {
						fragment.loadDeviceInfo(false, null);
					} else {
						fragment.requestDeviceInfoFromServer();
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
