/*
 * Shows the installed-app list of a backup and uninstall screen hosted by ApkManagerActivity, with
 * sorting, search, a usage-category view, backup progress and one native ad slot. App data arrives
 * as greenrobot EventBus events (ProcessMessage, ScanSizeFlag, FileSize, ItemCount, ScanResult).
 * These fill allApps and drive the list adapters, while a package broadcast receiver and
 * PackageInfoLoader keep allApps in step with installs and removals. Background threads hand work
 * back through uiHandler, whose message codes 0, 1 and 2 redraw the list, merge traffic counts and
 * refresh items. The ad slot walks adPriorityList through loadAdAt, and each source's failure
 * callback advances the shared adIndex to the next source. initView must run from
 * onActivityCreated before onResume, because it creates the adapters, views and priority list that
 * later callbacks use.
 */
package com.dalrotor.removal.for_.android.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.CachePaths;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.task.TaskRunner;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.mopub.test.manager.TestManager;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.activity.DownloadManagerActivity;
import com.dalrotor.removal.for_.android.activity.GetPermissionBackActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.PreinstallActivity;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.common.BaiduShowPolicy;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.manager.InstalledAppManager;
import com.dalrotor.removal.for_.android.model.adapter.AppListAdapter;
import com.dalrotor.removal.for_.android.model.adapter.AppListAdapter2;
import com.dalrotor.removal.for_.android.model.adapter.CategoryAdapter;
import com.dalrotor.removal.for_.android.model.adapter.SortMenuAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.event.AppsChangedEvent;
import com.dalrotor.removal.for_.android.model.event.BackupListHolder;
import com.dalrotor.removal.for_.android.model.event.BooleanFlag;
import com.dalrotor.removal.for_.android.model.event.FileSize;
import com.dalrotor.removal.for_.android.model.event.FragmentPauseEvent;
import com.dalrotor.removal.for_.android.model.event.ItemCount;
import com.dalrotor.removal.for_.android.model.event.ItemHolder2;
import com.dalrotor.removal.for_.android.model.event.ItemListHolder;
import com.dalrotor.removal.for_.android.model.event.ItemMessage;
import com.dalrotor.removal.for_.android.model.event.ListResult;
import com.dalrotor.removal.for_.android.model.event.MessageHolder;
import com.dalrotor.removal.for_.android.model.event.ModeSizeHolder;
import com.dalrotor.removal.for_.android.model.event.LoadAppListEvent;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.model.event.ProcessHolder;
import com.dalrotor.removal.for_.android.model.event.ProcessMessage;
import com.dalrotor.removal.for_.android.model.event.ScanResult;
import com.dalrotor.removal.for_.android.model.event.ScanSizeFlag;
import com.dalrotor.removal.for_.android.model.listener.CacheManager;
import com.dalrotor.removal.for_.android.view.AdapterPopupWindow;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.CustomTextView;
import com.dalrotor.removal.for_.android.view.dialog.AppDetailDialog;
import com.dalrotor.removal.for_.android.view.dialog.UninstallDialog;
import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements CacheManager so dialogs given this fragment can report cache scanning through
 * scanUnistallCache. Implements SortMenuItemListener so the sort popup reports picks through
 * onItemClick.
 */
public class UninstallFragment extends TouchViewFragment implements CacheManager, SortMenuAdapter.SortMenuItemListener {
	/**
	 * Callbacks the package broadcast receiver forwards to; each gets the intent's data string,
	 * which for package broadcasts has the form package:name.
	 */
	public interface PackageChangeListener {
		void onInstall(String packageName);

		void onRemove(String packageName);
	}

	/**
	 * Listener for the DuNativeAd source: a successful load is drawn on the UI thread, and a
	 * failure moves the chain on to the next ad source.
	 */
	private class BaiduAdListener implements DuAdListener {

		@Override
		public void onAdLoaded(final DuNativeAd nativeAd) {
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			// Views are touched only on the UI thread, so the work is posted there and checks the
			// activity again when it actually runs.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					AdStatsCollector.getInstance().collectionAdShow();

					inflateAdBaidu(nativeAd, baiduAdView);
					// Records the show with BaiduShowPolicy, whose isShouldShowBaidu check in
					// loadAdAt decides whether this source is tried next time.
					BaiduShowPolicy.storeBaidu();
				}
			});
		}

		@Override
		public void onClick(DuNativeAd ad) {
			AdStatsCollector.getInstance().collectionAdClick();
		}

		@Override
		public void onError(DuNativeAd ad, AdError error) {
			try {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// Advancing the shared cursor and calling loadAdAt again tries the next entry of
				// adPriorityList; past the end, loadAdAt returns without loading anything.
				adIndex++;
				loadAdAt(adIndex);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Turns package added and removed broadcasts into PackageChangeListener calls;
	 * onActivityCreated registers it for both actions with one filter.
	 */
	private class PackageChangeReceiver extends BroadcastReceiver {

		PackageChangeListener packageChangeListener;

		public PackageChangeReceiver(PackageChangeListener packageChangeListener) {
			this.packageChangeListener = packageChangeListener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				// The data string looks like package:com.example.app here; a null string is
				// ignored.
				final String pkgName = intent.getDataString();
				if (pkgName != null) {
					packageChangeListener.onRemove(pkgName);
				}
			}

			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				final String pkgName = intent.getDataString();
				if (pkgName != null) {
					packageChangeListener.onInstall(pkgName);
				}
			}
		}
	}

	/**
	 * Builds an AppInfo2 for a newly installed package and merges it into allApps. The constructor
	 * runs on the caller's thread and already queries PackageManager, while run does the size and
	 * label work off the main thread.
	 */
	public class PackageInfoLoader extends Thread {

		private String packageName;

		private PackageInfo packageInfo;

		private PackageManager packageManager;

		public PackageInfoLoader(String packageName) {
			this.packageName = packageName;
			// packageManager is always null at this point in the constructor, so it comes from the
			// fragment's context; getContext must be non-null when the loader is created.
			if (packageManager == null) {
				packageManager = getContext().getPackageManager();
			}

			// A missing package leaves packageInfo null here; fillPackageInfo queries again
			// anyway.
			try {
				packageInfo = packageManager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {

			}
		}

		/**
		 * Fills appinfo from a GET_ACTIVITIES query. A failure in the first block keeps whatever
		 * fields were already set; the label is tried separately and falls back to the raw package
		 * name, so the entry always gets a name.
		 */
		private void fillPackageInfo(AppInfo2 appinfo) {

			try {
				packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				appinfo.setPackageName(packageName);
				appinfo.setPkgName(packageName);
				appinfo.setLastUpdateTime(packageInfo.lastUpdateTime);
				appinfo.setLastUpdateTime(packageInfo.lastUpdateTime);
				// Size starts as the length of the APK file at sourceDir; the platform size
				// lookups below may replace it.
				appinfo.setSize(new File(packageInfo.applicationInfo.sourceDir).length());
				appinfo.setChecked(false);
				appinfo.setCurrentVerCode(String.valueOf(packageInfo.versionCode));
				appinfo.setCurrentVerName(packageInfo.versionName);

				// On API 26 and up, sizes come from InstalledAppManager only when usage-stats
				// access is granted; without it the APK length stays.
				if (Build.VERSION.SDK_INT >= 26) {
					if (AppLockUtil.isUsageStatsPermissionGranted(ApplicationEx.getInstance().getApplicationContext())) {
						InstalledAppManager.setPacakgeSizeO(packageInfo.packageName, appinfo);
					} else {
						appinfo.setPackageName(packageInfo.packageName);
					}
				} else {
					AppUtils2.setPacakgeSize(packageName, appinfo, packageManager);
				}

				// FLAG_SYSTEM decides the type; the ProcessMessage handler uses this type to keep
				// non-user apps out of the main list.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					appinfo.setType(AppInfo2.AppType.SYSTEM);
				} else {
					appinfo.setType(AppInfo2.AppType.USER);
				}
			} catch (Exception e) {

			}

			try {
				appinfo.setName(String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager)));
			} catch (Exception e) {
				appinfo.setName(packageName);
			}
		}

		/**
		 * Runs fillPackageInfo on this thread, then lets the main thread add the result to allApps
		 * only when it is not already there.
		 */
		@Override
		public void run() {
			super.run();
			final AppInfo2 appInfo = new AppInfo2();
			fillPackageInfo(appInfo);
			// The list is changed on the main thread, ahead of the event posted below.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (allApps != null && !allApps.contains(appInfo) && appInfo != null) {
						allApps.add(appInfo);
					}
				}
			});
			// needsRefresh makes the next onResume resort and redraw. This covers a paused
			// fragment, which is unregistered from EventBus and misses the event below.
			needsRefresh = true;

			// Delivered to onEventMainThread(AppsChangedEvent), which resorts and redraws while
			// this fragment is registered.
			EventBus.getDefault().post(new AppsChangedEvent());
		}
	}

	/**
	 * Per-source timestamps in milliseconds of the last ad request; loadAdAt skips a source
	 * requested within its server refresh interval. Starting at 0 makes the first check measure
	 * from the epoch, so it normally passes.
	 */
	private long fbLastRefresh = 0;
	private long admobLastRefresh = 0;

	/**
	 * admob_ecpm_floor, admob and adx keep separate timestamps, but all three read the admob
	 * refresh interval.
	 */
	private long admobEcpmLastRefresh = 0;

	private long adxLastRefresh = 0;

	private long mopubLastRefresh = 0;
	private long baiduLastRefresh = 0;

	private long mopubNativeLastRefresh = 0;

	/**
	 * Drop-down built in initView over sortMenuAdapter; picks come back through onItemClick.
	 */
	private AdapterPopupWindow sortPopup;
	// --------AD-------------
	private LinearLayout fbAdContainer;
	private RelativeLayout fbAdView;
	private com.facebook.ads.NativeAd fbAd;
	private com.facebook.ads.AdChoicesView fbAdChoices;
	/**
	 * Ad source names in priority order, from loadPriorityList; after that call it is never empty,
	 * because an empty or failed result becomes the single entry none.
	 */
	private List<String> adPriorityList;
	/**
	 * Cursor into adPriorityList, shared by loadAdAt and every failure callback;
	 * resetAdIndexAndLoad sets it back to 0.
	 */
	private int adIndex;
	/**
	 * Passed to AdIdProvider with every unit lookup; set in loadPriorityList.
	 */
	private String userType;

	// baidu ad
	private LinearLayout baiduAdContainer;
	private LinearLayout baiduAdView;
	private DuNativeAd baiduAd = null;

	// mopub native
	private LinearLayout mopubNativeContainer;
	private LinearLayout mopubNativeView;
	private NativeAd.MoPubNativeEventListener mopubNativeEventListener;
	private MoPubNative mopubNative;
	private MoPubNative.MoPubNativeNetworkListener mopubNativeNetworkListener;
	// -----------------------
	private View rootView;

	/**
	 * The index argument is read back in onAttach into fragmentIndex, which defaults to -1 when it
	 * is absent.
	 */
	public static UninstallFragment newInstance(int index) {
		UninstallFragment cf = new UninstallFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		cf.setArguments(args);
		return cf;
	}

	/**
	 * Finds the native container and inflates a fresh, detached card that onNativeLoad fills and
	 * attaches. Any exception, such as a null activity, leaves the old fields in place.
	 */
	private void initInflatedAdViews() {
		try {
			mopubNativeContainer = (LinearLayout) rootView.findViewById(R.id.mopub_native_container);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mopubNativeView = (LinearLayout) inflater.inflate(R.layout.card_menu_native_ad, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Requests one MoPub native ad. The network listener either fills the card from the static
	 * ad's fields or, on failure, advances the priority chain.
	 */
	private void loadMopubNativeAd() {
		mopubNativeEventListener = new NativeAd.MoPubNativeEventListener() {
			@Override
			public void onClick(View view) {

				AdStatsCollector.getInstance().collectionAdClick();
			}

			@Override
			public void onImpression(View view) {

			}
		};

		mopubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				try {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					adIndex++;
					loadAdAt(adIndex);
				} catch (Exception e) {
				}
			}

			@Override
			public void onNativeLoad(NativeAd ad) {
				// do-while(false) lets each guard break to the end without showing anything; the
				// return after a successful show is the only other exit.
				do {
					if (mopubNativeContainer == null) {
						break;
					}

					if (getActivity() == null || getActivity().isFinishing()) {
						break;
					}

					AdStatsCollector.getInstance().collectionAdShow();
					ad.setMoPubNativeEventListener(mopubNativeEventListener);

					BaseNativeAd baseNativeAd = ad.getBaseNativeAd();
					// Only StaticNativeAd is rendered; other kinds are dropped without moving on
					// to the next source.
					if (!(baseNativeAd instanceof StaticNativeAd)) {
						break;
					}

					StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;

					String title = staticNativeAd.getTitle();
					String adCtaText = staticNativeAd.getCallToAction();
					staticNativeAd.getClickDestinationUrl();
					String iconImageUrl = staticNativeAd.getIconImageUrl();
					staticNativeAd.getMainImageUrl();
					String cardDetail = staticNativeAd.getText();

					String privacyClickUrl = staticNativeAd.getPrivacyInformationIconClickThroughUrl();
					String privacyIconUrl = staticNativeAd.getPrivacyInformationIconImageUrl();
					if (mopubNativeView != null) {
						TextView card_detail = (TextView) mopubNativeView.findViewById(R.id.card_detail);
						TextView card_title = (TextView) mopubNativeView.findViewById(R.id.card_title);
						CustomTextView card_ad_explore = (CustomTextView) mopubNativeView.findViewById(R.id.card_ad_btn);
						ImageView card_image = (ImageView) mopubNativeView.findViewById(R.id.card_image);
						ImageView privacyInformationIconImageView = (ImageView) mopubNativeView.findViewById(R.id.privacy_information_icon_image);
						privacyInformationIconImageView.setVisibility(View.VISIBLE);
						card_detail.setText(cardDetail);
						card_title.setText(title);
						card_ad_explore.setText(adCtaText);

						// Without a privacy icon URL, the SDK's built-in privacy drawable is used,
						// so the icon shows either way.
						if (privacyIconUrl == null) {
							privacyInformationIconImageView.setImageDrawable(
									Drawables.NATIVE_PRIVACY_INFORMATION_ICON
											.createDrawable(ApplicationEx.getInstance()
													.getApplicationContext()));
						} else {
							NativeImageHelper.loadImageView(privacyIconUrl, privacyInformationIconImageView);
						}
						// Tapping the privacy icon opens privacyClickUrl through UrlHandler,
						// limited to the listed URL actions.
						privacyInformationIconImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								new UrlHandler.Builder()
										.withSupportedUrlActions(
												UrlAction.IGNORE_ABOUT_SCHEME,
												UrlAction.OPEN_NATIVE_BROWSER,
												UrlAction.OPEN_IN_APP_BROWSER,
												UrlAction.HANDLE_SHARE_TWEET,
												UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
												UrlAction.FOLLOW_DEEP_LINK)
										.build().handleUrl(
										ApplicationEx.getInstance()
												.getApplicationContext(), privacyClickUrl);
							}
						});
						NativeImageHelper.loadImageView(iconImageUrl, card_image);
						// Removing the old children keeps a single card in the container, and
						// prepare is called on the container the card now sits in before it
						// becomes visible.
						mopubNativeContainer
								.removeAllViews();
						mopubNativeContainer.addView(mopubNativeView);
						staticNativeAd.prepare(mopubNativeContainer);
						mopubNativeContainer.setVisibility(View.VISIBLE);
					}
					return;
				} while (false);
			}
		};

		// Unit id for this placement and the mopub_native source, chosen per user type; the
		// literal is what AdIdProvider receives as its default.
		String mopubNativeUnitId = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_MOPUB_AD_UNIT_ID", "APP_MANAGER_UNINSTALL_BANNER",
				"mopub_native", userType);

		mopubNative = new MoPubNative(ApplicationEx.getInstance().getApplicationContext(), mopubNativeUnitId, mopubNativeNetworkListener);
		// The renderer is registered with an empty binder, because onNativeLoad fills the views by
		// hand.
		ViewBinder viewBinder = new ViewBinder.Builder(0).build();
		MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

		mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
		mopubNative.makeRequest();
	}

	/**
	 * Called from onResume once usage-stats access is granted.
	 */
	private void refreshAppStats() {
		loadInstalledApps();
	}

	// Tries the ad sources in priority order; a failed source moves on to the next index
	private void loadAdAt(int index) {
		try {
			// Past the last entry the chain simply stops, leaving whatever ad is already showing,
			// if any.
			if (index >= adPriorityList.size()) {
				return;
			}
			// The read is guarded on its own, so a failure falls back to facebook instead of
			// aborting the whole call.
			String pluginName = "facebook";
			try {
				pluginName = adPriorityList.get(index);
			} catch (Exception e) {
			}

			// Each branch compares its own timestamp with the server interval. When the last
			// request was too recent, nothing is requested and adIndex does not advance, so the
			// chain stops at this source. Example: with an interval of 60000 ms and a last request
			// 20000 ms ago, no request is made.
			if ("admob_ecpm_floor".equalsIgnoreCase(pluginName)) {
				if (System.currentTimeMillis() - admobEcpmLastRefresh > ServerConfig.getInstance().getRefreshInterval("admob", "APP_MANAGER_UNINSTALL_BANNER")) {
					loadAdmobAd(1);
					admobEcpmLastRefresh = System.currentTimeMillis();
				}
			} else if ("facebook".equalsIgnoreCase(pluginName)) {
				if (System.currentTimeMillis() - fbLastRefresh > ServerConfig.getInstance().getRefreshInterval("facebook", "APP_MANAGER_UNINSTALL_BANNER")) {
					initFbAdContainer();
					loadFacebookAd();
					fbLastRefresh = System.currentTimeMillis();
				}
			} else if ("admob".equalsIgnoreCase(pluginName)) {
				if (System.currentTimeMillis() - admobLastRefresh > ServerConfig.getInstance().getRefreshInterval("admob", "APP_MANAGER_UNINSTALL_BANNER")) {
					loadAdmobAd(0);
					admobLastRefresh = System.currentTimeMillis();
				}
			} else if ("adx".equalsIgnoreCase(pluginName)) {
				if (System.currentTimeMillis() - adxLastRefresh > ServerConfig.getInstance().getRefreshInterval("admob", "APP_MANAGER_UNINSTALL_BANNER")) {
					loadAdmobAd(2);
					adxLastRefresh = System.currentTimeMillis();
				}
			} else if ("mopub".equalsIgnoreCase(pluginName)) {
				if (System.currentTimeMillis() - mopubLastRefresh > ServerConfig.getInstance().getRefreshInterval("mopub", "APP_MANAGER_UNINSTALL_BANNER")) {
					loadMopubBanner();
					mopubLastRefresh = System.currentTimeMillis();
				}
			} else if ("baidu".equalsIgnoreCase(pluginName)) {
				// When BaiduShowPolicy says not to show, this source is skipped at once instead of
				// waiting for a failure callback.
				if (BaiduShowPolicy.isShouldShowBaidu()) {
					if (System.currentTimeMillis() - baiduLastRefresh > ServerConfig.getInstance().getRefreshInterval("baidu", "APP_MANAGER_UNINSTALL_BANNER")) {
						initBaiduAdContainer();
						loadBaiduAd();
						baiduLastRefresh = System.currentTimeMillis();
					}
				} else {
					adIndex++;
					loadAdAt(adIndex);
				}
			} else if ("mopub_native".equalsIgnoreCase(pluginName)) {
				if (System.currentTimeMillis() - mopubNativeLastRefresh > ServerConfig.getInstance().getRefreshInterval("mopub_native", "APP_MANAGER_UNINSTALL_BANNER")) {
					initInflatedAdViews();
					loadMopubNativeAd();
					mopubNativeLastRefresh = System.currentTimeMillis();
				}
			} else if ("none".equalsIgnoreCase(pluginName)) {
				hideAds();
			} else {
				adIndex++;
				loadAdAt(adIndex);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Attaches an AdMob app-install card. mode 1 comes from admob_ecpm_floor and always wins over
	 * a Facebook card; other modes stay hidden while a Facebook card is visible.
	 */
	private void showAdmobAppInstallAd(NativeAppInstallAd ad, final int mode) {
		admobAdContainer = (FrameLayout) rootView.findViewById(R.id.admob_ad_container);
		NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().getLayoutInflater().inflate(R.layout.native_ad_install_app, null);
		bindAppInstallAd(ad, adView);
		admobAdContainer.removeAllViews();
		admobAdContainer.addView(adView);
		if (mode == 1) {
			admobAdContainer.setVisibility(View.VISIBLE);
			if (fbAdContainer != null) {
				fbAdContainer.setVisibility(View.GONE);
			}
		} else {
			if (null != fbAdContainer && fbAdContainer.getVisibility() == View.VISIBLE) {
				admobAdContainer.setVisibility(View.GONE);
			} else {
				admobAdContainer.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Registers the title, icon, body and button views with the ad view before filling them;
	 * setNativeAd then ties the ad to the view.
	 */
	private void bindAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.card_title));
		adView.setIconView(adView.findViewById(R.id.card_image));
		adView.setBodyView(adView.findViewById(R.id.card_detail));
		adView.setCallToActionView(adView.findViewById(R.id.card_ad_btn));
		((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
		((TextView) adView.getBodyView()).setText(ad.getBody());
		((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
		adView.setNativeAd(ad);
	}

	/**
	 * Same placement rules as showAdmobAppInstallAd, applied to content ads.
	 */
	private void showAdmobContentAd(NativeContentAd ad, final int mode) {
		admobAdContainer = (FrameLayout) rootView.findViewById(R.id.admob_ad_container);
		NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater().inflate(R.layout.native_ad_content, null);
		bindContentAd(ad, adView);
		admobAdContainer.removeAllViews();
		admobAdContainer.addView(adView);

		if (mode == 1) {
			admobAdContainer.setVisibility(View.VISIBLE);
			if (fbAdContainer != null) {
				fbAdContainer.setVisibility(View.GONE);
			}
		} else {
			if (null != fbAdContainer && fbAdContainer.getVisibility() == View.VISIBLE) {
				admobAdContainer.setVisibility(View.GONE);
			} else {
				admobAdContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Content ads use a logo instead of an icon. Headline and body pass through Html.fromHtml, so
	 * markup in them is rendered, and String.valueOf turns a null field into the text null.
	 */
	private void bindContentAd(NativeContentAd ad, NativeContentAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.card_title));
		adView.setBodyView(adView.findViewById(R.id.card_detail));
		adView.setCallToActionView(adView.findViewById(R.id.card_ad_btn));
		adView.setLogoView(adView.findViewById(R.id.card_image));
		((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
		((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
		((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

		com.google.android.gms.ads.formats.NativeAd.Image logoImage = ad.getLogo();
		// A missing logo hides the image view.
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(ad);

	}

	/**
	 * mode picks the unit id: 0 for admob, 1 for admob_ecpm_floor and 2 for adx, while any other
	 * value keeps the admob id. The loader accepts either app-install or content ads, and a load
	 * failure advances the chain.
	 */
	private void loadAdmobAd(final int mode) {
		String admobAdUnit = AdIdProvider.getADID(getActivity().getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "APP_MANAGER_UNINSTALL_BANNER", "admob",
				userType);
		if (mode == 1) {
			admobAdUnit = AdIdProvider.getADID(getActivity().getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "APP_MANAGER_UNINSTALL_BANNER", "admob_ecpm_floor",
					userType);
		} else if (mode == 2) {
			admobAdUnit = AdIdProvider.getADID(getActivity().getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "APP_MANAGER_UNINSTALL_BANNER", "adx",
					userType);
		}
		AdLoader adLoader = new AdLoader.Builder(getActivity(), admobAdUnit).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				if (null != ad && getActivity() != null && !getActivity().isFinishing()) {
					AdStatsCollector.getInstance().collectionAdShow();

					showAdmobAppInstallAd(ad, mode);
				}
			}
		}).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				if (null != ad && getActivity() != null && !getActivity().isFinishing()) {
					AdStatsCollector.getInstance().collectionAdShow();

					showAdmobContentAd(ad, mode);
				}
			}
		}).withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				adIndex++;
				loadAdAt(adIndex);
			}

			// Opening the ad is counted as a click.
			@Override
			public void onAdOpened() {
				super.onAdOpened();

				AdStatsCollector.getInstance().collectionAdClick();
			}
		}).build();

		adLoader.loadAd(AdRequests.getAdRequestBuilder().build());
	}

	/**
	 * True only when the host's last selected page is 0; an exception while reading it counts as
	 * false.
	 */
	private boolean shouldRefreshOnResume() {
		try {
			if (ApkManagerActivity.lastSelectedPage == 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void restartAdChain() {
		resetAdIndexAndLoad();
	}

	/**
	 * Maps a SORT_ constant to its sorter; values outside 0 to 4 leave the order unchanged.
	 */
	private void sortBy(int sortType) {
		switch (sortType) {
			case 0:
				sortBySize();
				break;
			case 1:
				sortByLastUsed();
				break;
			case 2:
				sortByUpdateTime();
				break;
			case 3:
				sortByName();
				break;
			case 4:
				sortByDataUsage();
				break;
		}
	}

	/**
	 * Restarts from the highest-priority source, though the refresh intervals can still stop the
	 * chain at the first entry.
	 */
	private void resetAdIndexAndLoad() {
		adIndex = 0;
		loadAdAt(adIndex);
	}

	/**
	 * The id comes from TestManager for this placement, and an empty id skips to the next source.
	 * The MoPubView is created once and reused, with auto-refresh off so each load is driven by
	 * loadAdAt.
	 */
	private void loadMopubBanner() {
		String adid = TestManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).getMopubId("APP_MANAGER_UNINSTALL_BANNER");
		if (TextUtils.isEmpty(adid)) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			adIndex++;
			loadAdAt(adIndex);
		} else {
			if (mopubBanner == null) {
				mopubBanner = new MoPubView(getActivity());
				mopubBanner.setBannerAdListener(new MoPubBannerListener());
			}
			mopubBanner.setAutorefreshEnabled(false);
			mopubBanner.setAdUnitId(adid);
			mopubBanner.loadAd();
		}
	}

	/**
	 * The null checks are needed because the loaders find or create the containers lazily.
	 */
	private void hideAds() {
		if (fbAdContainer != null) {
			fbAdContainer.setVisibility(View.GONE);
		}

		if (admobAdContainer != null) {
			admobAdContainer.setVisibility(View.GONE);
		}

		if (bannerContainer != null) {
			bannerContainer.setVisibility(View.GONE);
		}

		if (baiduAdContainer != null) {
			baiduAdContainer.setVisibility(View.GONE);
		}

		if (mopubNativeContainer != null) {
			mopubNativeContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Created in initView; used for backups and launch-time lookups, and checked for null by the
	 * resume poll.
	 */
	private AppUtils2 packageHelper = null;
	protected int fragmentIndex = -1;
	/**
	 * Current SORT_ value. It starts at SORT_DEF_SIZE, which equals SORT_NAME (3), so the default
	 * order is by name.
	 */
	private int sortType = SORT_DEF_SIZE;
	private List<String> sortNames = new ArrayList<String>();
	/**
	 * Master app list: initView builds AppListAdapter over it, PackageInfoLoader adds to it on the
	 * main thread, and refreshListUi counts it.
	 */
	private List<AppInfo2> allApps = new ArrayList<AppInfo2>();
	/**
	 * Non-user apps from ProcessMessage, kept once per package name and handed to ApplicationEx in
	 * refreshListUi.
	 */
	private List<AppInfo2> preinstallApps = new ArrayList<AppInfo2>();
	/**
	 * Category lists that categorizeApps fills from launch times and categoryAdapter shows.
	 */
	private List<AppInfo2> frequentApps = new ArrayList<AppInfo2>();
	private List<AppInfo2> occasionalApps = new ArrayList<AppInfo2>();
	private List<AppInfo2> rarelyUsedApps = new ArrayList<AppInfo2>();
	/**
	 * Apps last offered to the uninstall or detail dialog; the resume poll checks which of them
	 * have been uninstalled.
	 */
	private List<AppInfo2> selectedApps = new ArrayList<AppInfo2>();
	private SortMenuAdapter sortMenuAdapter;
	private ListView listView;
	private LinearLayout sortButtonContainer;
	private TextView sortLabel;
	/**
	 * SORT_ values equal the sort menu positions and are saved under uninstall_def_sort_size.
	 * SORT_DATA_USAGE (4) exists only below Android M, where the menu has five entries.
	 */
	private static final int SORT_DEF_SIZE = 3;
	private static final int SORT_SIZE = 0;
	private static final int SORT_CACHE = 1;
	private static final int SORT_UPDATE_TIME = 2;
	private static final int SORT_NAME = 3;
	private static final int SORT_DATA_USAGE = 4;
	private RelativeLayout permissionTipLayout;
	private LinearLayout permissionTipButton;
	private AppListAdapter adapter;
	private CategoryAdapter categoryAdapter;
	/**
	 * True on Android O and up without usage-stats access. It hides sizes in the adapter and
	 * header, and onResume clears it once access appears.
	 */
	private boolean androidOAndNoPermission;
	private Thread permissionThread;
	private View tipView;
	private View bottomView;
	private TextView installingText;
	private View footerView;
	private View searchBar;
	private EditText searchInput;
	private View permissionView;
	private View summaryView;
	private LinearLayout usageTipLayout;
	private TextView tipText;
	private View backupProgressView;
	private Dialog backupDialog;
	private ProgressBar backupProgressBar;
	private TextView backupNameText;
	private TextView backupPercentText;
	private TextView backupResultText;
	private TextView backupResultSubText;
	private ButtonFillet backupDoneButton;
	private boolean backupInProgress = false;
	/**
	 * Progress state for one backup run: the app count, the total APK bytes and the bytes reported
	 * done so far; showBackupResult resets the byte counts.
	 */
	private int backupCount;
	private long backupTotalSize;
	private long backupDoneSize;
	/**
	 * Size of allApps at the last refreshListUi; 0 makes the header show the empty text.
	 */
	private int appCount = 0;
	/**
	 * Rows of the kernel traffic file, one String[] per line, replaced on the main thread by
	 * loadInstalledApps.
	 */
	private List<String[]> trafficStats;
	private boolean needsRefresh;
	/**
	 * Main-thread handler: what 0 redraws the whole list, what 1 merges trafficStats into each
	 * app's consumption, and what 2 refreshes either one item (obj holds its index) or, with no
	 * obj, resorts everything.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean result = true;

			switch (msg.what) {
				case 0:
					refreshListUi();
					break;
				case 1:
					try {
						if (allApps != null && allApps.size() > 0) {
							for (AppInfo2 appInfo : allApps) {
								// For each app, sums columns 5 and 7 (received and sent bytes in
								// the qtaguid stats format) of every row whose column 3 equals its
								// uid. Example: two rows for uid 10050 with 100 and 40 bytes, then
								// 200 and 60, give 400.
								if (trafficStats != null && trafficStats.size() > 0) {
									long consumption = 0L;
									for (String[] trafficStatsItem : trafficStats) {
										if (appInfo.getUid() == Integer.parseInt(trafficStatsItem[3])) {
											consumption += Long.parseLong(trafficStatsItem[5]);
											consumption += Long.parseLong(trafficStatsItem[7]);
										}
									}
									appInfo.setAppConsumption(consumption);

								}
							}
						}
						// Only the data-usage order depends on consumption, so the other orders
						// are not resorted here.
						if (sortType == 4) {
							sortByDataUsage();
							adapter.setSortType(sortType);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {

					}
					break;
				case 2:
					// A single-item update goes to whichever adapter the list currently shows; a
					// null obj means the pass is over and every view is resorted.
					if (null != msg.obj) {
						if (listView != null) {
							if (listView.getAdapter() instanceof CategoryAdapter) {
								categoryAdapter.notifyDataSetChanged();
							} else if (listView.getAdapter() instanceof AppListAdapter) {
								adapter.notifyItemChanged(listView, (Integer) msg.obj);
							}

						}
					} else {
						sortBy(sortType);
						adapter.setSortType(sortType);
						adapter.notifyDataSetChanged();
						categoryAdapter.notifyDataSetChanged();
					}
					break;
			}

			return result;
		}
	});

	@Override
	public void addTouchViews() {

	}

	/**
	 * Starts a backup run: records the totals, shows the progress dialog and posts a
	 * BackupListHolder. This fragment receives that holder in onEventAsync on a background thread,
	 * where the copying happens.
	 */
	protected void backupApp(List<AppInfo2> appList) {
		backupList = appList;
		backupCount = appList.size();
		backupTotalSize = getBackupTotalSize(appList);
		currentBackupIndex = 0;

		BackupListHolder listHolder = new BackupListHolder(appList);
		EventBus.getDefault().post(listHolder);
		backupResultText.setVisibility(View.GONE);
		backupResultSubText.setVisibility(View.GONE);
		backupDoneButton.setVisibility(View.GONE);
		backupProgressBar.setVisibility(View.VISIBLE);
		backupNameText.setVisibility(View.VISIBLE);
		backupPercentText.setVisibility(View.VISIBLE);

		if (!getActivity().isFinishing()) {
			backupProgressBar.setProgress(0);
		}
		backupPercentText.setText("0%");
		// The dialog first names the app at index 0; later names come from
		// onEventMainThread(ItemCount).
		setCurrentBackupName(0);

		if (!getActivity().isFinishing()) {
			try {
				backupDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on an EventBus background thread. For each app in order, AppUtils2.backupApp returns a
	 * path: one containing lionbackup counts as success, and anything else ends the run with code
	 * 1 for text containing not enough space or 2 otherwise.
	 */
	protected void backupAppService(List<AppInfo2> appList) {

		ScanResult result = new ScanResult();
		FileSize fileSize = new FileSize();
		ItemCount count = new ItemCount();

		// result codes: 0 = ok, 1 = not enough space, 2 = failed
		int ret = 0;
		result.setResult(ret);
		for (int i = 0; i < appList.size(); i++) {
			AppInfo2 app = appList.get(i);

			String apkPath = packageHelper.backupApp(app.getPkgName());
			// Success posts the APK size for the progress bar, the zero-based index just finished
			// for the next name, and the updated app.
			if (apkPath.contains("lionbackup")) {
				FileSize doneSize = new FileSize();
				doneSize.setSize(app.getApkSize());
				ItemCount doneCount = new ItemCount();
				doneCount.setCount(i);
				EventBus.getDefault().post(doneSize);
				EventBus.getDefault().post(doneCount);
				app.setApkPath(apkPath);
				app.setInstalled(true);
				app.setBackuped(true);

				ItemMessage message = new ItemMessage();
				message.setMessage(app);
				EventBus.getDefault().post(message);
			} else {
				if (apkPath.toLowerCase().contains("not enough space")) {
					ret = 1;

				} else {
					ret = 2;
				}
				result.setResult(ret);
				EventBus.getDefault().post(result);
				break;
			}
		}

		// The final result is posted after a 500 ms pause and carries 0 when every app succeeded.
		SystemClock.sleep(500);
		EventBus.getDefault().post(result);
	}

	/**
	 * Relies on searchInput, which initView assigns.
	 */
	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	/**
	 * Sum of getApkSize over the list; 0 for an empty list.
	 */
	protected long getBackupTotalSize(List<AppInfo2> appList) {
		long totalSize = 0;
		for (AppInfo2 app : appList) {
			totalSize += app.getApkSize();
		}
		return totalSize;
	}

	/**
	 * Fills a Facebook native card and swaps it into fbAdContainer. With bannerAdClick on, the
	 * whole card is clickable; otherwise only the title, button, body and icon are. Any exception
	 * is swallowed and the container stays as it was.
	 */
	public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView) {
		try {
			ImageView adIconView = (ImageView) adView.findViewById(R.id.card_image);
			TextView adTitleView = (TextView) adView.findViewById(R.id.card_title);
			TextView adBodyView = (TextView) adView.findViewById(R.id.card_detail);
			TextView adCallView = (TextView) adView.findViewById(R.id.card_ad_btn);
			FrameLayout choicesView = (FrameLayout) adView.findViewById(R.id.choices_container);

			adCallView.setText(nativeAd.getAdCallToAction());
			adCallView.setVisibility(View.VISIBLE);
			adTitleView.setText(nativeAd.getAdTitle());
			adBodyView.setText(nativeAd.getAdBody());

			com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIconView);

			if (ServerConfig.getInstance().bannerAdClick.get()) {
				nativeAd.registerViewForInteraction(adView);
			} else {
				List<View> list = new ArrayList<View>();
				list.add(adTitleView);
				list.add(adCallView);
				list.add(adBodyView);
				list.add(adIconView);
				nativeAd.registerViewForInteraction(adView, list);
			}

			// The AdChoices view is created once per ad card and kept in choicesView
			// afterwards. It is 20 x 20 dp, bottom left.
			if (fbAdChoices == null || fbAdChoices.getParent() != choicesView) {
				fbAdChoices = new com.facebook.ads.AdChoicesView(rootView.getContext(), nativeAd, true);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(20.0F, getResources()),
						DensityUtil.dpToPx(20.0F, getResources()));
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				choicesView.addView(fbAdChoices, layoutParams);
			}

			fbAdContainer.removeAllViews();
			fbAdContainer.addView(adView);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the DuNativeAd card and hides the Facebook and AdMob containers. Calls come through
	 * loadBaiduAd, which runs after initBaiduAdContainer has set baiduAdContainer.
	 */
	public void inflateAdBaidu(DuNativeAd nativeAd, View adView) {
		com.androidquery.AQuery query = new com.androidquery.AQuery(adView);

		baiduAdContainer.setVisibility(View.VISIBLE);
		if (fbAdContainer != null) {
			fbAdContainer.setVisibility(View.GONE);
		}
		if (admobAdContainer != null) {
			admobAdContainer.setVisibility(View.GONE);
		}

		TextView adTitleView = (TextView) adView.findViewById(R.id.card_title);
		TextView adBodyView = (TextView) adView.findViewById(R.id.card_detail);
		CustomTextView adCallView = (CustomTextView) adView.findViewById(R.id.card_ad_btn);
		adCallView.setText(nativeAd.getCallToAction());
		adCallView.setVisibility(View.VISIBLE);
		adTitleView.setText(nativeAd.getTitle());
		adBodyView.setText(nativeAd.getShortDesc());

		String iconUrl = nativeAd.getIconUrl();

		// The icon is fetched asynchronously through AQuery; the callback drops the bitmap when
		// the activity is gone.
		query.id(R.id.card_image).image(iconUrl, false, true, 0, 0, new com.androidquery.callback.BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, com.androidquery.callback.AjaxStatus status) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				iv.setImageBitmap(bm);
			}
		});
		nativeAd.registerViewForInteraction(adView);
	}

	/**
	 * Binds every view, adapter, dialog and listener. It runs from onActivityCreated after
	 * sortType and androidOAndNoPermission are set, since the adapter is configured from both.
	 */
	protected void initView() {
		SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
		packageHelper = new AppUtils2(getActivity());

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.app_list_footer_layout, null);
		footerView.setVisibility(View.GONE);

		tipView = rootView.findViewById(R.id.tip_layout);
		summaryView = rootView.findViewById(R.id.loading_layout);
		searchBar = rootView.findViewById(R.id.search_layout);
		sortButtonContainer = (LinearLayout) rootView.findViewById(R.id.uninstall_sort_container);

		// Registering here lets events arrive before the first onResume; onResume checks again, so
		// the fragment is never registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Must run before any loadAdAt call, because it loads adPriorityList.
		initHeaderViews();

		// Start state: only the tip view shows until refreshListUi switches to the summary and
		// sort bar.
		sortButtonContainer.setVisibility(View.GONE);
		tipView.setVisibility(View.VISIBLE);
		tipView.setOnClickListener(null);
		summaryView.setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);
		installingText = (TextView) tipView.findViewById(R.id.app_name_text);
		ImageView close = (ImageView) rootView.findViewById(R.id.search_close_image);
		close.setImageDrawable(FontIconDrawable.inflate(getActivity(), R.xml.ic_search));
		searchInput = (EditText) searchBar.findViewById(R.id.search_input);
		try {
			// Sets the cursor drawable through the private TextView field mCursorDrawableRes. The
			// theme preference is a numeric string from 0 to 5, and unknown numbers use blue. A
			// non-numeric value or a missing field is caught and leaves the default cursor.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			switch (Integer.parseInt(sp.getString("theme", "0"))) {
				case 0:
					f.set(searchInput, R.drawable.cursor_blue);
					break;
				case 1:
					f.set(searchInput, R.drawable.cursor_green);
					break;
				case 2:
					f.set(searchInput, R.drawable.cursor_orange);
					break;
				case 3:
					f.set(searchInput, R.drawable.cursor_purple);
					break;
				case 4:
					f.set(searchInput, R.drawable.cursor_red);
					break;
				case 5:
					f.set(searchInput, R.drawable.cursor_pink);
					break;
				default:
					f.set(searchInput, R.drawable.cursor_blue);
					break;
			}

		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		searchInput.addTextChangedListener(searchTextWatcher);

		backupProgressView = inflater.inflate(R.layout.card_menu_backup_progress, null);
		// Not cancelable, so it closes only through the done button, showBackupResult or
		// onDestroyView.
		backupDialog = new Dialog(getActivity(), R.style.DialogTheme);
		backupDialog.setContentView(backupProgressView);
		backupDialog.setCancelable(false);
		backupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		backupProgressBar = (ProgressBar) backupProgressView.findViewById(R.id.backup_progress_bar);
		backupNameText = (TextView) backupProgressView.findViewById(R.id.backup_name_text);
		backupPercentText = (TextView) backupProgressView.findViewById(R.id.backup_percent_text);
		backupResultText = (TextView) backupProgressView.findViewById(R.id.backup_result_text);
		backupResultSubText = (TextView) backupProgressView.findViewById(R.id.backup_result_sub_text);
		backupDoneButton = (ButtonFillet) backupProgressView.findViewById(R.id.backup_done_btn);
		backupCount = 0;
		backupDoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backupDialog.dismiss();
			}
		});
		ImageView search = (ImageView) summaryView.findViewById(R.id.search_btn);
		search.setImageDrawable(FontIconDrawable.inflate(getActivity(), R.xml.ic_search));
		// Tapping the summary enters search mode: the summary and sort bar hide, the search bar
		// shows, and the keyboard opens on its input.
		summaryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipView.setVisibility(View.GONE);
				summaryView.setVisibility(View.GONE);
				searchBar.setVisibility(View.VISIBLE);
				sortButtonContainer.setVisibility(View.GONE);
				EditText editText = (EditText) searchBar.findViewById(R.id.search_input);
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		});

		ImageView clean = (ImageView) searchBar.findViewById(R.id.search_clean_image);
		// Clearing the text fires the watcher, which restores the full list; then the summary mode
		// returns.
		clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText searchInput = (EditText) searchBar.findViewById(R.id.search_input);
				searchInput.setText("");
				tipView.setVisibility(View.GONE);
				summaryView.setVisibility(View.VISIBLE);
				searchBar.setVisibility(View.GONE);
				sortButtonContainer.setVisibility(View.VISIBLE);
				collapseSoftInputMethod();
			}
		});
		listView = (ListView) getView().findViewById(R.id.list);
		listView.setSelector(new ColorDrawable(0));
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(itemClickListener);
		// Built over allApps with the current hide-size flag and sort type.
		adapter = new AppListAdapter(getActivity(), allApps, listView);
		adapter.setHideSize(androidOAndNoPermission);
		adapter.setSortType(sortType);

		listView.setAdapter(adapter);
		backupButton = (ButtonFillet) getView().findViewById(R.id.backup_btn);
		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger2.logEvent("UninstallPage-BackupClick");
				// getSelectedList gives the checked apps; an empty selection shows a toast
				// instead.
				List<AppInfo2> selectedApps = adapter.getSelectedList();
				if (selectedApps.size() > 0) {
					backupApp(selectedApps);
				} else if (!getActivity().isFinishing()) {// user not selected
					// file
					ToastUtils.showToast(getActivity(), getResources().getString(R.string.msg_please_select_one));
				}
			}
		});

		uninstallButton = (ButtonFillet) getView().findViewById(R.id.uninstall_btn);
		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger2.logEvent("UninstallPage-UninstallClick");
				List<AppInfo2> selectedApps = adapter.getSelectedList();
				if (selectedApps.size() > 0) {
					// The selection is copied into selectedApps only after the dialog shows, so
					// the resume poll watches the apps this dialog offered.
					uninstallDialog = new UninstallDialog(getActivity(), selectedApps, androidOAndNoPermission);
					uninstallDialog.setListener(uninstallDialogListener);
					uninstallDialog.setCacheListener(UninstallFragment.this);
					if (!getActivity().isFinishing()) {
						try {
							uninstallDialog.show();
							UninstallFragment.this.selectedApps.clear();
							UninstallFragment.this.selectedApps.addAll(selectedApps);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (!getActivity().isFinishing()) {// user not selected
					// file
					ToastUtils.showToast(getActivity(), getResources().getString(R.string.msg_please_select_one));
				}
			}
		});

		footerView.findViewById(R.id.pre_install_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger2.logEvent("Pre-installViewClick");
				Intent intent = new Intent(getActivity(), PreinstallActivity.class);
				startActivity(intent);

			}
		});

		sortLabel = (TextView) rootView.findViewById(R.id.uninstall_sort_label);
		ImageView sort = (ImageView) rootView.findViewById(R.id.uninstall_sort_image);
		sort.setImageDrawable(FontIconDrawable.inflate(getContext(), R.xml.ic_sort));
		sortButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSortMenu();
			}
		});

		// Below Android M the menu has five entries, including data usage; from M on it has four,
		// matching SORT_ values 0 to 3.
		String[] menuNames;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			menuNames = new String[5];
			menuNames[0] = getContext().getResources().getString(R.string.sort_by_size);
			menuNames[1] = getContext().getResources().getString(R.string.sort_by_recent_used);
			menuNames[2] = getContext().getResources().getString(R.string.sort_by_update_time);
			menuNames[3] = getContext().getResources().getString(R.string.sort_by_name);
			menuNames[4] = getContext().getResources().getString(R.string.sort_by_data_usage);
		} else {
			menuNames = new String[4];
			menuNames[0] = getContext().getResources().getString(R.string.sort_by_size);
			menuNames[1] = getContext().getResources().getString(R.string.sort_by_recent_used);
			menuNames[2] = getContext().getResources().getString(R.string.sort_by_update_time);
			menuNames[3] = getContext().getResources().getString(R.string.sort_by_name);
		}
		for (int i = 0; i < menuNames.length; i++) {
			sortNames.add(menuNames[i]);
		}
		sortMenuAdapter = new SortMenuAdapter(getContext(), sortNames);
		sortMenuAdapter.refreshData(sortNames, 0);
		// The saved sort index picks the label. An index past the array, such as 4 on M and up
		// where only four names exist, throws and falls back to menuNames[3], the name sort.
		try {
			int firstIndex = sp.getInt("uninstall_def_sort_size", SORT_DEF_SIZE);
			sortLabel.setText(menuNames[firstIndex]);
		} catch (Exception e) {
			sortLabel.setText(menuNames[SORT_DEF_SIZE]);
		}

		sortPopup = new AdapterPopupWindow(getContext());
		sortPopup.setAdatper(sortMenuAdapter);
		sortPopup.setItemListener(UninstallFragment.this);

		trafficStats = new ArrayList<String[]>();
		permissionView = rootView.findViewById(R.id.bottom_space);
		bottomView = rootView.findViewById(2131558727);
		permissionTipLayout = (RelativeLayout) rootView.findViewById(R.id.permission_tip_layout);
		CustomTextView permissionTipGoSet = (CustomTextView) rootView.findViewById(R.id.permission_tip_go_set);
		permissionTipGoSet.setBackgroundDrawable(ThemeUtils.getRadiusThemDrawable(getContext()));
		permissionTipButton = (LinearLayout) rootView.findViewById(R.id.permission_tip_go_layout);
		usageTipLayout = (LinearLayout) rootView.findViewById(R.id.usage_tip_layout);
		tipText = (TextView) rootView.findViewById(R.id.usage_tip_text);
		permissionTipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestUsageStatsPermission();
			}
		});
		bannerContainer = (FrameLayout) getView().findViewById(R.id.ad_container);
	}

	/**
	 * Sets the permission flag and the starting sortType before initView, then registers the
	 * package receiver.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!AppLockUtil.isUsageStatsPermissionGranted(ApplicationEx.getInstance().getApplicationContext())) {
				androidOAndNoPermission = true;
			}
		}

		try {
			fbLogger = com.facebook.appevents.AppEventsLogger.newLogger(getActivity().getApplicationContext());
		} catch (Exception e) {

		}

		categoryAdapter = new CategoryAdapter(getActivity());
		frequentApps = new ArrayList<AppInfo2>();
		occasionalApps = new ArrayList<AppInfo2>();
		rarelyUsedApps = new ArrayList<AppInfo2>();
		initialLoad = true;
		refreshCache = false;
		needsRefresh = false;
		try {
			// A notification launch (notification2fragment equal to 1) opens on SORT_CACHE.
			// Otherwise the saved order is used, except that data usage on Android M and up, where
			// the menu lacks it, becomes SORT_DEF_SIZE; a null arguments bundle is caught and
			// keeps the default.
			if (getArguments().getInt("notification2fragment") == 1) {
				sortType = SORT_CACHE;
			} else {
				sortType = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("uninstall_def_sort_size", SORT_DEF_SIZE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sortType == SORT_DATA_USAGE) {
					sortType = SORT_DEF_SIZE;
				}
			}

		} catch (Exception e) {
		}
		initView();
		packageReceiver = new PackageChangeReceiver(packageChangeListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: URIs, so the filter needs this scheme to match them.
		filter.addDataScheme("package");
		getActivity().registerReceiver(packageReceiver, filter);

		// Arriving from the usage warning with fromAppUsageCheck saves SORT_CACHE as the stored
		// order and labels the sort button with it.
		if (getActivity().getIntent().getIntExtra("fromWarning", 0) != 0) {
			if (getActivity().getIntent().hasExtra("fromAppUsageCheck")) {
				NotifyUtil.postClickNotify(getActivity(), 3);
				sortLabel.setText(getContext().getResources().getString(R.string.sort_by_recent_used));
				ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("uninstall_def_sort_size", SORT_CACHE).commit();
			}
		}
	}

	/**
	 * The host must be an ApkManagerActivity, since the cast throws for any other activity;
	 * backPressListener is registered with it here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Bundle bundle = getArguments();
		if (bundle != null) {
			fragmentIndex = bundle.getInt("index", -1);
		}
		ApkManagerActivity parentActivity = (ApkManagerActivity) activity;
		parentActivity.setBackPressedListener(backPressListener, 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.card_uninstall_fragment_main, container, false);
		return rootView;
	}

	/**
	 * Clears pending uiHandler work so no queued message touches views after destruction, then
	 * releases the MoPub banner.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		GetPermissionBackActivity.homePressed = false;

		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}

		if (mopubBanner != null) {
			mopubBanner.destroy();
		}
	}

	/**
	 * Pairs with registerReceiver in onActivityCreated; a progress dialog still showing is
	 * cancelled with the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		getActivity().unregisterReceiver(packageReceiver);

		if (backupDialog.isShowing()) {
			backupDialog.cancel();
		}
	}

	/**
	 * EventBus delivers this on a background thread, so the blocking loop in backupAppService
	 * stays off the UI thread.
	 */
	public void onEventAsync(BackupListHolder appListHolder) {
		if (!getActivity().isFinishing()) {
			List<AppInfo2> appList = appListHolder.getMessage();
			if (appList != null) {
				backupAppService(appList);
			}
		}
	}

	/**
	 * Posted by PackageInfoLoader after an install; resorts with the current order.
	 */
	public void onEventMainThread(AppsChangedEvent emptyEvent) {
		if (adapter != null) {
			sortBy(sortType);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds each finished APK's size and shows its share of backupTotalSize, capped at 100.
	 * Example: 30 MB done of 120 MB gives 25%. With a total of 0, the float division gives
	 * infinity (rounded to Integer.MAX_VALUE, then capped to 100) or NaN (rounded to 0).
	 */
	public void onEventMainThread(FileSize fileSize) {
		if (!getActivity().isFinishing()) {
			int percent = 0;
			backupDoneSize += fileSize.getSize();
			percent = Math.round(((float) backupDoneSize / backupTotalSize) * 100);
			if (percent > 100) {
				percent = 100;
			}

			if (!getActivity().isFinishing()) {
				backupPercentText.setText(percent + "%");
				backupProgressBar.setProgress(percent);
			}
		}
	}

	/**
	 * count is the zero-based index just finished, and the next app's name shows unless that was
	 * the last one. Example: with 3 apps, count 0 shows the name at index 1, and count 2 shows no
	 * new name.
	 */
	public void onEventMainThread(ItemCount count) {
		if (!getActivity().isFinishing()) {
			currentBackupIndex = count.getCount();
			if (currentBackupIndex < backupCount - 1) {
				setCurrentBackupName(currentBackupIndex + 1);
			}
		}
	}

	/**
	 * Takes one scanned app at a time and fills its traffic consumption when rows are loaded.
	 * Non-user apps go to preinstallApps once per package name; user apps go to the adapter, which
	 * redraws only when addItem returns true.
	 */
	public void onEventMainThread(ProcessMessage appMessage) {
		if (!getActivity().isFinishing()) {

			AppInfo2 appInfo = appMessage.getMessage();
			if (appInfo != null) {

				if (trafficStats != null && trafficStats.size() > 0) {
					long consumption = 0L;
					for (String[] trafficStatsItem : trafficStats) {
						if (appInfo.getUid() == Integer.parseInt(trafficStatsItem[3])) {
							consumption += Long.parseLong(trafficStatsItem[5]);
							consumption += Long.parseLong(trafficStatsItem[7]);
						}
					}
					appInfo.setAppConsumption(consumption);
				}

				if (appInfo.getType() != AppInfo2.AppType.USER) {
					boolean duplicate = false;
					for (AppInfo2 preApp : preinstallApps) {
						if (preApp.getPkgName().equals(appInfo.getPkgName())) {
							duplicate = true;
							break;
						}
					}
					if (!duplicate) {
						installingText.setText(getString(R.string.msg_pre_installing, appInfo.getName()));
						preinstallApps.add(appInfo);
					}
				} else {
					installingText.setText(getString(R.string.msg_pre_installing, appInfo.getName()));
					boolean res = adapter.addItem(appInfo);

					if (res) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Marks a finished scan and redraws. On Android O and up with usage-stats access, if no scan
	 * has finished yet, a background pass fills zero sizes. It walks a copy of allApps so
	 * main-thread additions cannot disturb the loop, sends each item's index as a what 2 message,
	 * and ends with a null ProcessHolder and a plain what 2 for a full resort.
	 */
	public void onEventMainThread(ScanSizeFlag flag) {
		if (!getActivity().isFinishing()) {

			if (flag.isiScanSizeFinsh()) {
				scanFinished = true;
			}

			refreshListUi();

			// Once the first scan has passed, loadInstalledApps may start its own size pass on
			// later resumes.
			initialLoad = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					&& AppLockUtil.isUsageStatsPermissionGranted(
					ApplicationEx.getInstance().getApplicationContext())) {
				if (!scanFinished) {
					TaskRunner.run(new Runnable() {
						@Override
						public void run() {
							// Set before the loop so that a later ScanSizeFlag or
							// loadInstalledApps call does not start a second pass.
							scanFinished = true;
							for (AppInfo2 appInfo : new ArrayList<AppInfo2>(allApps)) {
								try {
									if (appInfo.getSize() == 0) {
										InstalledAppManager.setPacakgeSizeO(appInfo.getPackageName(), appInfo);
									}
									EventBus.getDefault().post(new ProcessHolder(appInfo));

									Message message = Message.obtain();
									message.obj = allApps.indexOf(appInfo);
									message.what = 2;
									uiHandler.sendMessage(message);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							EventBus.getDefault().post(new ProcessHolder(null));
							uiHandler.sendEmptyMessage(2);
						}
					});
				}
			}
		}
	}

	/**
	 * Codes 0, 1 and 2 are set in backupAppService.
	 */
	public void onEventMainThread(ScanResult scanResult) {
		if (!getActivity().isFinishing()) {
			showBackupResult(scanResult.getResult());
		}
	}

	/**
	 * Sort menu pick: the position equals the SORT_ value, which is applied and saved. Position 1
	 * shows the category view when AppLockUtil.UsagetatsPermissionIsBlocking returns false; every
	 * other case shows the flat list.
	 */
	@Override
	public void onItemClick(int position) {
		if (position >= 0 && position < sortNames.size()) {
			switch (position) {
				case 0:
					sortType = SORT_SIZE;
					sortBySize();
					ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("uninstall_def_sort_size", sortType).commit();
					break;
				case 1:
					sortType = SORT_CACHE;
					ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("uninstall_def_sort_size", sortType).commit();
					sortByLastUsed();
					break;
				case 2:
					sortType = SORT_UPDATE_TIME;
					ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("uninstall_def_sort_size", sortType).commit();
					sortByUpdateTime();
					break;
				case 3:
					sortType = SORT_NAME;
					sortByName();
					ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("uninstall_def_sort_size", sortType).commit();
					break;
				case 4:
					sortType = SORT_DATA_USAGE;
					sortByDataUsage();
					ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("uninstall_def_sort_size", sortType).commit();
					break;
			}
			adapter.setSortType(sortType);
			sortLabel.setText(sortNames.get(position));

			if (!AppLockUtil.UsagetatsPermissionIsBlocking(getContext()) && position == 1) {
				listView.setAdapter(categoryAdapter);
				categoryAdapter.notifyDataSetChanged();
			} else {
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			updateTipVisibility();
		}
	}

	/**
	 * While paused, EventBus events are not delivered here; needsRefresh covers installs seen in
	 * that gap.
	 */
	@Override
	public void onPause() {
		super.onPause();

		EventBus.getDefault().unregister(this);
		EventBus.getDefault().post(new FragmentPauseEvent());
	}

	/**
	 * Restarts ads, registers for events again, then asks for the app list, starts any pending
	 * uninstall poll and applies a pending resort.
	 */
	@Override
	public void onResume() {
		super.onResume();

		GetPermissionBackActivity.homePressed = false;

		if (shouldRefreshOnResume()) {
			restartAdChain();
		}

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Access granted since the fragment started clears the size-hiding flag, and traffic and
		// sizes are then refreshed.
		if (AppLockUtil.isUsageStatsPermissionGranted(ApplicationEx.getInstance().getApplicationContext())) {
			if (androidOAndNoPermission) {
				androidOAndNoPermission = false;
				adapter.setHideSize(androidOAndNoPermission);
			}
			refreshAppStats();
		}
		updateTipVisibility();
		if (initialLoad) {
			appCount = 0;
		}
		final ApkManagerActivity hostActivity = (ApkManagerActivity) getActivity();
		// The load event waits for the host's move-to-SD receiver by polling every 50 ms on a
		// plain thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// wait until the activity has registered its move-to-SD receiver
				while (!hostActivity.isMove2SDRegisterFinish()) {
					SystemClock.sleep(50);
				}
				EventBus.getDefault().post(new LoadAppListEvent());
			}
		}).start();
		// refreshCache comes from scanUnistallCache; here it starts a poll for which selected apps
		// are no longer installed.
		if (refreshCache) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Each pass adds newly uninstalled apps to tempList once, posts
						// ListResult(2, tempList, total, done) and sleeps 3 s. The poll stops
						// after pass n when n >= selected - uninstalled + 1. Example: 3 selected
						// and none removed stops after 4 passes, while all 3 removed in the first
						// pass stops right after it.
						int selectAppSize = selectedApps.size();
						List<AppInfo2> tempList = new ArrayList<AppInfo2>();
						boolean loop = true;
						int runadapter = 0;
						// poll which of the selected apps have been uninstalled meanwhile
						while (loop) {
							for (AppInfo2 appInfo : selectedApps) {
								if (packageHelper != null && getActivity() != null) {
									if (!AppUtils2.isAppInstalled(getActivity().getApplicationContext(), appInfo.getPackageName())) {
										boolean dup = false;
										for (AppInfo2 addedInfo : tempList) {
											if (addedInfo != null && addedInfo.getPackageName().equals(appInfo.getPackageName())) {
												dup = true;
											}
										}
										if (!dup) {
											tempList.add(appInfo);
										}
									}
								}

							}
							runadapter++;
							if (runadapter >= selectAppSize - tempList.size() + 1) {
								loop = false;
							}
							EventBus.getDefault().post(new ListResult(2, tempList, selectAppSize, !loop));
							SystemClock.sleep(3000);
						}

					} catch (Exception e) {
					}
				}
			}).start();
		}
		// Consumes the flag set by PackageInfoLoader.
		if (needsRefresh) {
			sortBy(sortType);
			adapter.notifyDataSetChanged();
			needsRefresh = false;
		}
		// Cleared on every resume, so each report from scanUnistallCache starts at most one poll.
		refreshCache = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void removeTouchViews() {

	}

	/**
	 * CacheManager callback; the flag is read on the next onResume.
	 */
	@Override
	public void scanUnistallCache(boolean running) {
		refreshCache = running;
	}

	/**
	 * index must be a valid position in backupList; with no list the name is empty.
	 */
	protected void setCurrentBackupName(int index) {
		String nameFormat = getResources().getString(R.string.msg_backup_name);
		String name = "";
		if (backupList != null) {
			name = backupList.get(index).getName();
		}
		String msg = String.format(nameFormat, name);
		backupNameText.setText(msg);

	}

	/**
	 * With backupInProgress set, it closes the dialog, resets progress and uninstalls every app in
	 * backupList. Otherwise it turns the dialog into a result panel: code 0 shows the count and
	 * backup path, 1 shows not enough space and 2 shows failed, then the run state is cleared.
	 */
	protected void showBackupResult(int result) {
		if (backupInProgress) {
			if (!getActivity().isFinishing()) {
				backupDialog.dismiss();
			}
			backupTotalSize = 0;
			backupDoneSize = 0;
			currentBackupIndex = 0;
			backupInProgress = false;

			AppUtils2 appUtils = new AppUtils2(getActivity());
			for (AppInfo2 app : backupList) {
				appUtils.unInstallApp(this, app.getPkgName());
			}

		} else {
			String successfulFormat = getResources().getString(R.string.msg_operation_successful);
			String storageFormat = getResources().getString(R.string.msg_storage_path);
			backupProgressBar.setVisibility(View.GONE);
			backupNameText.setVisibility(View.GONE);
			backupPercentText.setVisibility(View.GONE);
			backupDoneButton.setVisibility(View.VISIBLE);
			backupResultText.setVisibility(View.VISIBLE);
			backupResultSubText.setVisibility(View.VISIBLE);
			// The extra divider shows only for the ru language setting.
			if (ApplicationEx.getInstance().getGlobalSettingPreference().getString("lion_language", "DEFAULT").equals("ru")) {
				backupDialog.findViewById(R.id.div).setVisibility(View.VISIBLE);
			}
			String msg = "";
			switch (result) {
				case 0:
					msg = String.format(successfulFormat, backupCount);
					String successful_path = String.format(storageFormat, CachePaths.BACKUP_PATH);
					backupResultText.setText(msg);
					backupResultSubText.setText(successful_path);
					break;
				case 1:
					backupResultText.setVisibility(View.GONE);
					msg = getResources().getString(R.string.msg_txt_not_enough_size);
					backupResultSubText.setText(msg);
					break;
				case 2:
					backupResultText.setVisibility(View.GONE);
					msg = getResources().getString(R.string.msg_txt_operation_failed);
					backupResultSubText.setText(msg);
					break;
			}

			backupTotalSize = 0;
			backupDoneSize = 0;
			currentBackupIndex = 0;
			backupList = null;
		}
	}

	/**
	 * Clears the check mark of every app in allApps and redraws both adapters.
	 */
	protected void uncheckall() {
		for (AppInfo2 appInfo : allApps) {
			appInfo.setChecked(false);
		}
		adapter.notifyDataSetChanged();
		categoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the app count and total size. Example: 12 apps totalling 350 MB show the count, a tab
	 * and the formatted size; with androidOAndNoPermission, or a total of 0, only the count shows.
	 */
	public void updateHeaderView() {
		TextView summary = (TextView) summaryView.findViewById(R.id.sub_title_text);

		if (appCount == 0) {
			summary.setText("0 Apps \t0KB");
		} else {
			if (androidOAndNoPermission) {
				summary.setText(adapter.getCount() + " Apps");
			} else {
				long totalSize = adapter.getTotalSize();
				if (0 == totalSize) {
					summary.setText(adapter.getCount() + " " + "Apps");
				} else {
					summary.setText(adapter.getCount() + " " + "Apps" + " \t" + SizeFormatter.valueToDiskSize(totalSize));
				}
			}

		}
	}

	/**
	 * Back from a usage-check launch returns to MainActivity with CLEAR_TOP; in any other case
	 * nothing happens here.
	 */
	ApkManagerActivity.BackPressedListener backPressListener = new ApkManagerActivity.BackPressedListener() {

		@Override
		public void onBackPressed() {
			GetPermissionBackActivity.homePressed = false;
			if (getActivity().getIntent().hasExtra("fromAppUsageCheck")) {
				Intent intentmain = new Intent(getActivity(), MainActivity.class);
				intentmain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentmain);
			}
		}
	};
	private boolean initialLoad;
	private PackageChangeReceiver packageReceiver;
	private ButtonFillet backupButton;
	private ButtonFillet uninstallButton;
	private List<AppInfo2> backupList;
	private int currentBackupIndex;
	private UninstallDialog uninstallDialog;
	/**
	 * Dialog callbacks: onBackupApps starts a backup run, and onInstallApps calls
	 * AppUtils2.unInstallApp for each app.
	 */
	UninstallDialog.UninstallListener uninstallDialogListener = new UninstallDialog.UninstallListener() {

		@Override
		public void onBackupApps(List<AppInfo2> apps) {
			backupApp(apps);
		}

		@Override
		public void onInstallApps(List<AppInfo2> apps) {
			AppUtils2 appUtils = new AppUtils2(getActivity());
			for (AppInfo2 app : apps) {
				appUtils.unInstallApp(UninstallFragment.this, app.getPkgName());
			}

		}

	};
	private AppDetailDialog appActionDialog;
	private boolean refreshCache;
	private FrameLayout bannerContainer;
	private com.facebook.appevents.AppEventsLogger fbLogger;
	/**
	 * Used by the per-category adapters; opens the detail dialog for the tapped app.
	 */
	AppListAdapter2.OnItemClickListener categoryItemListener = new AppListAdapter2.OnItemClickListener() {
		@Override
		public void OnItemClicked(AppInfo2 appInfo) {
			if (appInfo != null) {
				AppDetailDialog appDetailDialog = new AppDetailDialog(getActivity(), appInfo, uninstallDialogListener,
						UninstallFragment.this);
				appDetailDialog.setAndroidOAndNoPermission(androidOAndNoPermission);
				appDetailDialog.setListener(itemDialogListener);
				if (!getActivity().isFinishing()) {
					try {
						appDetailDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	};
	/**
	 * Backs up one app by wrapping it in a single-item list.
	 */
	AppDetailDialog.AppDetailListener itemDialogListener = new AppDetailDialog.AppDetailListener() {
		@Override
		public void onBackupApp(AppInfo2 appInfo) {
			List<AppInfo2> tmpAppInfoList = new ArrayList<AppInfo2>();
			tmpAppInfoList.add(appInfo);
			backupApp(tmpAppInfoList);
		}

	};
	/**
	 * Flat-list taps, ignored while sortType is SORT_CACHE, where category rows use
	 * categoryItemListener instead. The tapped app becomes the only entry of selectedApps.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (sortType != SORT_CACHE) {
					AppInfo2 item = adapter.getItem(position);
					if (item != null) {
						appActionDialog = new AppDetailDialog(getActivity(), item, uninstallDialogListener,
								UninstallFragment.this);
						appActionDialog.setAndroidOAndNoPermission(androidOAndNoPermission);
						appActionDialog.setListener(itemDialogListener);
						selectedApps.clear();
						selectedApps.add(item);
						if (!getActivity().isFinishing()) {
							try {
								appActionDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private FrameLayout admobAdContainer;
	MoPubView mopubBanner;
	private boolean scanFinished = false;
	/**
	 * Keeps the adapters and category lists in step with package broadcasts.
	 */
	PackageChangeListener packageChangeListener = new PackageChangeListener() {
		@Override
		public void onRemove(String packageName) {
			// removeItemByPkgName returns the removed app, or null when nothing matched, in which
			// case nothing else happens.
			AppInfo2 removedApp = adapter.removeItemByPkgName(packageName);
			if (removedApp != null) {

				ItemHolder2 itemHolder = new ItemHolder2();
				itemHolder.setMessage(removedApp);
				EventBus.getDefault().post(itemHolder);

				if (frequentApps.contains(removedApp)) {
					frequentApps.remove(removedApp);
				}

				if (occasionalApps.contains(removedApp)) {
					occasionalApps.remove(removedApp);
				}

				if (rarelyUsedApps.contains(removedApp)) {
					rarelyUsedApps.remove(removedApp);
				}
				categoryAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				updateHeaderView();
				// Reports the removed app's totalSize to subscribers with mode 0.
				ModeSizeHolder sizeHold = new ModeSizeHolder();
				sizeHold.setMode(0);
				sizeHold.setSize(removedApp.totalSize);
				EventBus.getDefault().post(sizeHold);
			}
		}

		@Override
		public void onInstall(String packageName) {
			if (packageName != null) {
				// For package:com.example.app, arr[1] is com.example.app.
				String[] arr = packageName.split(":");
				String pkgName = arr[1];
				MessageHolder msg = new MessageHolder();
				msg.setMessage(pkgName);
				EventBus.getDefault().post(msg);
				// The loader is started only on Jelly Bean and up.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					PackageInfoLoader loader = new PackageInfoLoader(pkgName);
					loader.start();
				}
			}
		}
	};
	/**
	 * Filters by the typed text. Empty text restores allApps and rebuilds the categories.
	 * Otherwise matching apps get a highlighted displayName and replace the adapter's contents,
	 * and the categories are rebuilt from their own matches.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals("")) {
				rootView.findViewById(R.id.header_btn_download_container).setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
				adapter.setContents(allApps, false);
				categoryAdapter.clearData();
				addCategoryHeaders();
			} else {
				rootView.findViewById(R.id.header_btn_download_container).setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				List<AppInfo2> list = new ArrayList<AppInfo2>();
				// highlight the matched part of the name
				for (AppInfo2 appInfo : allApps) {
					// The match ignores case. Example: name Chrome with text rom gives index 2,
					// and displayName wraps rom in a font tag of color #FFA71A between Ch and e.
					int index = appInfo.getName().toLowerCase().indexOf(s.toString().toLowerCase());
					if (-1 != index) {
						appInfo.displayName = appInfo.getName().substring(0, index)
								+ "<font color='#FFA71A'>"
								+ appInfo.getName().substring(index, index + s.length())
								+ "</font>"
								+ appInfo.getName().substring(index + s.length(), appInfo.getName().length());
						list.add(appInfo);
					} else {
						appInfo.displayName = appInfo.getName();
					}
				}
				if (list.size() > 0) {
					adapter.setContents(list, true);
					List<AppInfo2> mfrequentApps = new ArrayList<AppInfo2>();
					List<AppInfo2> moccasionalApps = new ArrayList<AppInfo2>();
					List<AppInfo2> mrarelyUsedApps = new ArrayList<AppInfo2>();

					// Category matching uses case-sensitive contains on the name, so its results
					// can differ from the flat-list match above.
					for (AppInfo2 appInfo : frequentApps) {
						if (appInfo.getName().contains(s.toString())) {
							mfrequentApps.add(appInfo);
						}
					}
					for (AppInfo2 appInfo : occasionalApps) {
						if (appInfo.getName().contains(s.toString())) {
							moccasionalApps.add(appInfo);
						}
					}
					for (AppInfo2 appInfo : rarelyUsedApps) {
						if (appInfo.getName().contains(s.toString())) {
							mrarelyUsedApps.add(appInfo);
						}
					}

					categoryAdapter.clearData();
					if (mfrequentApps.size() > 0) {
						AppListAdapter2 mfrequentAdapter2 = new AppListAdapter2(getActivity(), mfrequentApps,
								categoryItemListener);
						categoryAdapter.addCategory(getString(R.string.uninstall_frequent_title), mfrequentAdapter2);
					}

					if (moccasionalApps.size() > 0) {
						AppListAdapter2 mfrequentAdapter2 = new AppListAdapter2(getActivity(), moccasionalApps,
								categoryItemListener);
						categoryAdapter.addCategory(getString(R.string.uninstall_occasional_title), mfrequentAdapter2);
					}

					if (mrarelyUsedApps.size() > 0) {
						AppListAdapter2 mfrequentAdapter2 = new AppListAdapter2(getActivity(), mrarelyUsedApps,
								categoryItemListener);
						categoryAdapter.addCategory(getString(R.string.uninstall_rarely_title), mfrequentAdapter2);
					}
				} else {
					adapter.setContents(allApps, false);
					categoryAdapter.clearData();
					addCategoryHeaders();
				}
			}
			adapter.notifyDataSetChanged();
			categoryAdapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Stamps last_appmanager_use_time and sorts the adapter's contents by ascending usage time. It
	 * then rebuilds the three category lists from allApps, skipping empty package names, Google
	 * input method packages and CachePaths.EXCLUDED_PACKAGES.
	 */
	private void categorizeApps() {
		ApplicationEx.getInstance().getGlobalSettingPreference().edit()
				.putLong("last_appmanager_use_time", System.currentTimeMillis()).commit();
		Collections.sort(adapter.getContents(), new Comparator<AppInfo2>() {

			@Override
			public int compare(AppInfo2 lhs, AppInfo2 rhs) {
				int result = 0;
				try {
					if (lhs.getUsageTime() - rhs.getUsageTime() > 0) {
						result = 1;
					} else if (lhs.getUsageTime() - rhs.getUsageTime() < 0) {
						result = -1;
					}
				} catch (Exception e) {
				}
				return result;
			}
		});
		long now = System.currentTimeMillis();
		if (rarelyUsedApps.size() > 0) {
			rarelyUsedApps.clear();
		}

		if (occasionalApps.size() > 0) {
			occasionalApps.clear();
		}

		if (frequentApps.size() > 0) {
			frequentApps.clear();
		}
		for (AppInfo2 appInfo : allApps) {
			try {
				if (!TextUtils.isEmpty(appInfo.getPkgName())) {
					if (appInfo.getPkgName().indexOf("com.google.android.inputmethod") == -1) {
						if (!CachePaths.EXCLUDED_PACKAGES.contains(appInfo.getPkgName())) {
							boolean inside = false;
							// Looked up for every app, but read only when the app's own last
							// launch time is 0 or older than 7 days.
							long lastLaunchTime = packageHelper.getAppLastLaunchTime(appInfo.launchKey);
							// An app whose recorded last launch is within 7 days goes to
							// occasionalApps if that launch was more than 3 days ago, and to
							// frequentApps otherwise. 7 days is 604,800,000 ms and 3 days is
							// 259,200,000 ms; both fit in int, so these products do not overflow.
							if (appInfo.getLastLaunchTime() != 0 && now - appInfo.getLastLaunchTime() <= 1000 * 60 * 60 * 24 * 7) {
								if (now - appInfo.getLastLaunchTime() > 1000 * 60 * 60 * 24 * 3) {
									// launched 3-7 days ago
									for (AppInfo2 occasionalApp : occasionalApps) {
										if (occasionalApp.getPkgName().equals(appInfo.getPkgName())) {
											inside = true;
											break;
										}
									}
									if (!inside) {
										occasionalApps.add(appInfo);
									}
								} else {
									for (AppInfo2 frequentApp : frequentApps) {
										if (frequentApp.getPkgName().equals(appInfo.getPkgName())) {
											inside = true;
											break;
										}
									}

									if (!inside) {
										frequentApps.add(appInfo);
									}
								}

							} else {
								// Otherwise the time from packageHelper decides. Within 3 days
								// goes to frequentApps, 3 to 7 days goes to occasionalApps, and
								// anything else goes to rarelyUsedApps. A launch time of 0 is far
								// outside both windows and lands in rarelyUsedApps.
								if ((now - lastLaunchTime) <= (1000 * 60 * 60 * 24 * 3)) {
									for (AppInfo2 frequentApp : frequentApps) {
										if (frequentApp.getPkgName().equals(appInfo.getPkgName())) {
											inside = true;
											break;
										}
									}
									if (!inside) {
										frequentApps.add(appInfo);
										// continue skips the rarelyUsedApps check. If the app was
										// already listed, inside stays true, so the rarelyUsedApps
										// add below is skipped as well.
										continue;
									}
								} else if (((now - lastLaunchTime) > (1000 * 60 * 60 * 24 * 3))
										&& (now - lastLaunchTime) <= (1000 * 60 * 60 * 24 * 7)) {
									for (AppInfo2 occasionalApp : occasionalApps) {
										if (occasionalApp.getPkgName().equals(appInfo.getPkgName())) {
											inside = true;
											break;
										}
									}
									if (!inside) {
										occasionalApps.add(appInfo);
										continue;
									}
								}

								for (AppInfo2 rarelyUsedApp : rarelyUsedApps) {
									if (rarelyUsedApp.getPkgName().equals(appInfo.getPkgName())) {
										inside = true;
										break;
									}
								}
								if (!inside) {
									rarelyUsedApps.add(appInfo);
								}
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// frequentApps ends sorted by usage time, highest first.
		if (frequentApps.size() > 1) {
			Collections.sort(frequentApps, new Comparator<AppInfo2>() {

				@Override
				public int compare(AppInfo2 lhs, AppInfo2 rhs) {
					int result = 0;
					try {
						if (lhs.getUsageTime() - rhs.getUsageTime() > 0) {
							result = -1;
						} else if (lhs.getUsageTime() - rhs.getUsageTime() < 0) {
							result = 1;
						}
					} catch (Exception e) {
					}
					return result;
				}
			});
		}
	}

	/**
	 * Adds one section per non-empty category, and only while categoryAdapter is empty, so
	 * repeated calls do not duplicate sections; to rebuild, callers clear it first.
	 */
	private void addCategoryHeaders() {
		if (categoryAdapter.getContent().size() <= 0) {
			if (frequentApps.size() > 0) {
				AppListAdapter2 frequentAdapter2 = new AppListAdapter2(getActivity(), frequentApps, categoryItemListener);
				categoryAdapter.addCategory(getString(R.string.uninstall_frequent_title), frequentAdapter2);
			}

			if (occasionalApps.size() > 0) {
				AppListAdapter2 frequentAdapter2 = new AppListAdapter2(getActivity(), occasionalApps, categoryItemListener);
				categoryAdapter.addCategory(getString(R.string.uninstall_occasional_title), frequentAdapter2);
			}

			if (rarelyUsedApps.size() > 0) {
				AppListAdapter2 frequentAdapter2 = new AppListAdapter2(getActivity(), rarelyUsedApps, categoryItemListener);
				categoryAdapter.addCategory(getString(R.string.uninstall_rarely_title), frequentAdapter2);
			}
		}
	}

	/**
	 * On API 21 and up, when access is blocked, opens GetPermissionBackActivity and starts a
	 * watcher thread unless one is alive. The watcher loops while homePressed stays true; once
	 * access is no longer blocked, it clears the flag, queues a full redraw (what 0) and opens
	 * GetPermissionBackActivity again.
	 */
	private void requestUsageStatsPermission() {
		if (Build.VERSION.SDK_INT >= 21) {
			if (AppLockUtil.UsagetatsPermissionIsBlocking(getActivity())) {
				Intent intent = new Intent(getActivity(), GetPermissionBackActivity.class);
				intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
				intent.putExtra(GetPermissionBackActivity.extraFromKey, "UninstallFragment");
				startActivity(intent);
				if (permissionThread == null || !permissionThread.isAlive()) {
					GetPermissionBackActivity.homePressed = true;
					// poll until the usage stats permission has been granted, then come back
					permissionThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// onResume, onDestroy and the back listener set homePressed to false,
							// which also ends this loop.
							while (getContext() != null && GetPermissionBackActivity.homePressed) {
								if (!AppLockUtil
										.UsagetatsPermissionIsBlocking(getActivity())) {
									GetPermissionBackActivity.homePressed = false;
									if (uiHandler != null) {
										uiHandler.obtainMessage(0).sendToTarget();
									}
									Intent intent = new Intent(getActivity(), GetPermissionBackActivity.class);
									intent.putExtra(GetPermissionBackActivity.extraOpenKey, 1);
									intent.putExtra(GetPermissionBackActivity.extraFromKey, "UninstallFragment");
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
									startActivity(intent);
								}
							}
						}
					});
					permissionThread.start();
				}
				EventBus.getDefault().post(new PairHolder(3, 5));
			}
		}
	}

	/**
	 * The width is three times 56 dp, so 168 dp; a BooleanFlag(true) is posted before the popup
	 * opens.
	 */
	private void showSortMenu() {
		sortPopup.setWidth(ViewUtils.dpToPx(getContext(), 56) * 3);
		EventBus.getDefault().post(new BooleanFlag(true));
		sortPopup.showAsDropDown(sortButtonContainer);
	}

	/**
	 * Below Android M, reads per-uid traffic from /proc/net/xt_qtaguid/stats off the main thread.
	 * From M on, only Android O and up, after the first load and with no finished scan, runs a
	 * size pass like the one in onEventMainThread(ScanSizeFlag).
	 */
	private void loadInstalledApps() {
		if (Build.VERSION.SDK_INT < 23) {
			TaskRunner.run(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					final List<String[]> rows = new ArrayList<String[]>();
					InputStreamReader inputStreamReader = null;
					try {
						File file = new File("/proc/net/xt_qtaguid/stats");
						inputStreamReader = new InputStreamReader(new FileInputStream(file));
						BufferedReader in = new BufferedReader(inputStreamReader);
						String read;
						while ((read = in.readLine()) != null) {
							String[] str = read.split(" ");
							// Keeps the rows whose interface column names an rmnet interface.
							if (str[1].indexOf("rmnet") != -1) {
								rows.add(str);
							}
						}
					} catch (Exception e) {
						e.getStackTrace();
					} finally {
						try {
							if (inputStreamReader != null) {
								inputStreamReader.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The runnable that replaces trafficStats and message 1 go to the same main
					// looper in order, so the merge sees the new rows.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (trafficStats != null && trafficStats.size() > 0) {
								trafficStats.clear();
							}
							if (trafficStats != null) {
								trafficStats.addAll(rows);
							}
						}
					});
					uiHandler.sendEmptyMessage(1);
				}
			});
		} else if (!initialLoad && !scanFinished) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				TaskRunner.run(new Runnable() {
					@Override
					public void run() {
						scanFinished = true;
						for (AppInfo2 appInfo : allApps) {
							try {
								if (appInfo.getSize() == 0) {
									InstalledAppManager.setPacakgeSizeO(appInfo.getPackageName(), appInfo);
								}
								EventBus.getDefault().post(new ProcessHolder(appInfo));
								Message message = Message.obtain();
								message.obj = allApps.indexOf(appInfo);
								message.what = 2;
								uiHandler.sendMessage(message);
							} catch (Exception e) {
							}
						}
						EventBus.getDefault().post(new ProcessHolder(null));
						uiHandler.sendEmptyMessage(2);
					}
				});
			}
		}
	}

	/**
	 * Chooses between the permission tip and the list. Under SORT_CACHE with access granted, a
	 * three-day countdown runs from first_launch_time below API 21, or from the first time access
	 * was seen on 21 and up; after three days the list shows. Example: 30 hours elapsed is under
	 * two days, so 2 is formatted into card_left_days_to_set.
	 */
	private void updateTipVisibility() {
		if (sortType == SORT_CACHE) {
			if (!AppLockUtil.UsagetatsPermissionIsBlocking(getActivity())) {
				long now = System.currentTimeMillis();
				permissionTipLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				permissionView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				permissionTipButton.setVisibility(View.GONE);
				usageTipLayout.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT < 21) {
					long firstLaunchTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0);
					if (firstLaunchTime > 0) {
						// Thresholds: under 86,400,000 ms gives 3 days, under twice that gives 2,
						// and under three times gives 1; all these products fit in int.
						if (now - firstLaunchTime < 1000 * 60 * 60 * 24) {
							tipText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_left_days_to_set), 3)));
						} else if (now - firstLaunchTime < 1000 * 60 * 60 * 24 * 2) {
							tipText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_left_days_to_set), 2)));
						} else if (now - firstLaunchTime < 1000 * 60 * 60 * 24 * 3) {
							tipText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_left_days_to_set), 1)));
						} else {
							permissionTipLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							permissionView.setVisibility(View.VISIBLE);
							bottomView.setVisibility(View.VISIBLE);
						}
					} else {
						tipText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_left_days_to_set), 3)));
					}
				} else {
					long usagepermission = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("usage_permission_first_settime", 0);
					// The first look with access granted starts the count.
					if (usagepermission == 0) {
						usagepermission = now;
						ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("usage_permission_first_settime", now).commit();
					}
					if (usagepermission > 0) {
						if (now - usagepermission < 1000 * 60 * 60 * 24) {
							tipText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_left_days_to_set), 3)));
						} else if (now - usagepermission < 1000 * 60 * 60 * 24 * 2) {
							tipText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_left_days_to_set), 2)));
						} else if (now - usagepermission < 1000 * 60 * 60 * 24 * 3) {
							tipText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_left_days_to_set), 1)));
						} else {
							permissionTipLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							permissionView.setVisibility(View.VISIBLE);
							bottomView.setVisibility(View.VISIBLE);
						}
					} else {
						tipText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_left_days_to_set), 3)));
					}
				}
			} else {
				permissionTipLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				permissionView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			}
		} else {
			// Outside SORT_CACHE, the size and data-usage orders need sizes, so without access on
			// O and up the tip replaces the list.
			if (androidOAndNoPermission && (sortType == SORT_SIZE || sortType == SORT_DATA_USAGE)) {
				permissionTipLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				permissionView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			} else {
				permissionTipLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				permissionView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Redraws after a scan. It records appCount, clears checks, sorts, fills categories, picks the
	 * adapter the way onItemClick does and updates the header. It then posts a copy of allApps as
	 * an ItemListHolder; the empty case skips sorting but still posts the empty copy.
	 */
	private void refreshListUi() {
		appCount = allApps.size();
		uncheckall();
		updateTipVisibility();
		if (appCount != 0) {
			tipView.setVisibility(View.GONE);
			summaryView.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			sortButtonContainer.setVisibility(View.VISIBLE);
			sortBy(sortType);
			addCategoryHeaders();
			if (!AppLockUtil.UsagetatsPermissionIsBlocking(getContext()) && sortType == SORT_CACHE) {
				listView.setAdapter(categoryAdapter);
				categoryAdapter.notifyDataSetChanged();
			} else {
				adapter.setSortType(sortType);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			updateHeaderView();

			rootView.findViewById(R.id.header_btn_download_container).setVisibility(View.GONE);
			footerView.setVisibility(View.VISIBLE);
			ApplicationEx.getInstance().setPreinstallList(preinstallApps);
			ItemListHolder holder = new ItemListHolder();
			List<AppInfo2> appList = new ArrayList<AppInfo2>();
			appList.addAll(allApps);
			holder.setMessage(appList);
			EventBus.getDefault().post(holder);
		} else if (appCount == 0) {
			rootView.findViewById(R.id.header_btn_download_container).setVisibility(View.GONE);
			footerView.setVisibility(View.VISIBLE);
			ApplicationEx.getInstance().setPreinstallList(preinstallApps);
			adapter.notifyDataSetChanged();

			tipView.setVisibility(View.GONE);
			summaryView.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			sortButtonContainer.setVisibility(View.VISIBLE);
			updateHeaderView();
			ItemListHolder holder = new ItemListHolder();
			List<AppInfo2> appList = new ArrayList<AppInfo2>();
			appList.addAll(allApps);
			holder.setMessage(appList);
			EventBus.getDefault().post(holder);
		}
	}

	/**
	 * Ascending by name, using the default locale's Collator.
	 */
	private void sortByName() {
		if (adapter.getContents().size() > 1) {
			Collections.sort(adapter.getContents(), new Comparator<AppInfo2>() {
				Collator collator = Collator.getInstance();

				@Override
				public int compare(AppInfo2 lhs, AppInfo2 rhs) {
					int result = 0;

					try {
						if (collator.compare(lhs.getName(), rhs.getName()) > 0) {
							result = 1;
						} else if (collator.compare(lhs.getName(), rhs.getName()) == 0) {
							result = 0;
						} else if (collator.compare(lhs.getName(), rhs.getName()) < 0) {
							result = -1;
						} else if (collator.compare(ViewUtils.filter(lhs.getName()).replaceAll("\\s*", ""),
								ViewUtils.filter(rhs.getName()).replaceAll("\\s*", "")) == 0) {
							result = 0;
						} else if (collator.compare(ViewUtils.filter(lhs.getName()).replaceAll("\\s*", ""),
								ViewUtils.filter(rhs.getName()).replaceAll("\\s*", "")) > 0) {
							result = 1;
						}
					} catch (Exception e) {
					}
					return result;
				}
			});
		}
	}

	/**
	 * Highest consumption first; an analytics event is logged on every call.
	 */
	private void sortByDataUsage() {
		try {
			EventLogger2.logEvent("Uninstall-流量排行",
					"AppManager - Sort by data usage in Uninstall Page");
			if (adapter.getContents().size() > 1) {
				Collections.sort(adapter.getContents(), new Comparator<AppInfo2>() {

					@Override
					public int compare(AppInfo2 lhs, AppInfo2 rhs) {
						int result = 0;
						try {
							if (lhs.getAppConsumption() - rhs.getAppConsumption() > 0) {
								result = -1;
							} else if (lhs.getAppConsumption() - rhs.getAppConsumption() < 0) {
								result = 1;
							}
						} catch (Exception e) {
						}
						return result;
					}
				});
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Largest size first.
	 */
	private void sortBySize() {
		if (adapter.getContents().size() > 1) {
			Collections.sort(adapter.getContents(), new Comparator<AppInfo2>() {

				@Override
				public int compare(AppInfo2 lhs, AppInfo2 rhs) {
					int result = 0;
					try {
						if (lhs.getSize() - rhs.getSize() > 0) {
							result = -1;
						} else if (lhs.getSize() - rhs.getSize() < 0) {
							result = 1;
						}
					} catch (Exception e) {
					}
					return result;
				}
			});
		}
	}

	/**
	 * Most recently updated first.
	 */
	private void sortByUpdateTime() {
		if (adapter.getContents().size() > 1) {
			Collections.sort(adapter.getContents(), new Comparator<AppInfo2>() {

				@Override
				public int compare(AppInfo2 lhs, AppInfo2 rhs) {
					int result = 0;
					try {
						if (lhs.getLastUpdateTime() - rhs.getLastUpdateTime() > 0) {
							result = -1;
						} else if (lhs.getLastUpdateTime() - rhs.getLastUpdateTime() < 0) {
							result = 1;
						}
					} catch (Exception e) {
					}
					return result;
				}
			});
		}
	}

	/**
	 * Builds categories only with more than one app, and only once the usage-permission check (API
	 * 21 and up) or the first-launch check reports three days passed. Sections are then added if
	 * categoryAdapter is empty.
	 */
	private void sortByLastUsed() {
		if (adapter.getContents().size() > 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (AppUtils2
						.isOverThreeDaysforUsagePermissionSetting(
								System.currentTimeMillis(),
								ApplicationEx.getInstance())) {
					categorizeApps();
				}
			} else {
				if (AppUtils2
						.isOverThreeDaysFromLaunchday(
								System.currentTimeMillis(),
								ApplicationEx.getInstance())) {
					categorizeApps();
				}
			}

		}
		addCategoryHeaders();
	}

	/**
	 * Runs once, and later calls keep the same container. inflate with a parent attaches the card
	 * and returns that parent, so baiduAdView is the container itself.
	 */
	private void initBaiduAdContainer() {
		if (baiduAdContainer == null) {
			baiduAdContainer = (LinearLayout) rootView.findViewById(R.id.baidu_ad_container);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			baiduAdView = (LinearLayout) inflater.inflate(R.layout.card_menu_native_ad, baiduAdContainer);
		}
	}

	/**
	 * The unit id string is parsed as an int; a non-numeric id throws up to loadAdAt's catch, and
	 * the chain stops there.
	 */
	private void loadBaiduAd() {
		String baiduAdID = AdIdProvider.getADID(getActivity().getApplicationContext(), String.valueOf(0), "APP_MANAGER_UNINSTALL_BANNER", "baidu", userType);

		int adID = Integer.parseInt(baiduAdID);
		baiduAd = new DuNativeAd(getActivity(), adID, 2);
		baiduAd.setMobulaAdListener(new BaiduAdListener());
		baiduAd.load();
	}

	/**
	 * Sets up the header card inside the footer view; refreshListUi and the search watcher hide
	 * its download button later.
	 */
	private void initHeaderActions() {
		try {
			ImageView headerIcon = (ImageView) footerView.findViewById(R.id.header_icon);
			headerIcon.setImageResource(R.drawable.uninstall_header);
			TextView headerTextTitle = (TextView) footerView.findViewById(R.id.header_title);
			headerTextTitle.setText(R.string.uninstall_header_title);
			TextView headerTextSummary = (TextView) footerView.findViewById(R.id.header_summary);
			headerTextSummary.setText(R.string.uninstall_header_summary);

			View headerBtnDownload = footerView.findViewById(R.id.header_btn_download_container);
			headerBtnDownload.setVisibility(View.VISIBLE);
			headerBtnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						EventLogger2.logEvent("DownloadFileClick-uninstall-header");
						Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	private void hideHeaderViews() {
		rootView.findViewById(2131559526).setVisibility(View.GONE);
		rootView.findViewById(2131559522).setVisibility(View.GONE);
	}

	/**
	 * Fetches the priority list for this placement; a failure or an empty list becomes just none,
	 * which hides ads.
	 */
	private void loadPriorityList() {
		if (getActivity() != null) {
			try {
				adPriorityList = AdPriorityManager2.initInstance(getActivity().getApplicationContext(),
						(ApplicationEx) getActivity().getApplication()).getPriorityList(getActivity().getApplicationContext(), "APP_MANAGER_UNINSTALL_BANNER");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (adPriorityList == null || adPriorityList.size() == 0) {
				adPriorityList = new ArrayList<String>();
				adPriorityList.add("none");
			}
			userType = AdUtils.getCurrentUserType();
		}
	}

	private void initHeaderViews() {
		hideHeaderViews();
		initHeaderActions();
		loadPriorityList();
	}

	/**
	 * Called before every Facebook load, so fbAdView is a fresh card each time.
	 */
	private void initFbAdContainer() {
		try {
			fbAdContainer = (LinearLayout) rootView.findViewById(R.id.card_content_ad_container);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fbAdView = (RelativeLayout) inflater.inflate(R.layout.card_content_native_ad, null);
		} catch (Exception e) {
		}
	}

	private void loadFacebookAd() {
		try {
			String adid = AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID",
					"APP_MANAGER_UNINSTALL_BANNER", "facebook", userType);

			fbAd = new com.facebook.ads.NativeAd(getActivity(), adid);
			fbAd.setAdListener(new FacebookAdListenerImpl());
			fbAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows Facebook cards, counts clicks and logs them to fbLogger, and advances the chain on
	 * errors.
	 */
	class FacebookAdListenerImpl implements com.facebook.ads.AdListener {

		@Override
		public void onAdClicked(com.facebook.ads.Ad ad) {
			AdStatsCollector.getInstance().collectionAdClick();
			try {
				if (fbLogger != null) {
					fbLogger.logEvent("fb_ad_click");
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onAdLoaded(com.facebook.ads.Ad ad) {
			try {
				// fbAd == ad drops callbacks from an earlier request that a newer fbAd has
				// replaced. unregisterView clears the old registration before inflateAd registers
				// the card again.
				if (fbAd != null && fbAd == ad && fbAdContainer != null) {
					AdStatsCollector.getInstance().collectionAdShow();

					fbAdContainer.setVisibility(View.VISIBLE);
					if (admobAdContainer != null) {
						admobAdContainer.setVisibility(View.GONE);
					}
					fbAd.unregisterView();
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					inflateAd(fbAd, fbAdView);
					fbAd.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							final int action = event.getAction();
							if (action == MotionEvent.ACTION_DOWN) {
								switch (v.getId()) {
								}
							}
							return false;
						}
					});
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
			try {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				adIndex++;
				loadAdAt(adIndex);
			} catch (Exception e) {
			}
		}

		@Override
		public void onLoggingImpression(com.facebook.ads.Ad ad) {
		}

	}

	/**
	 * MoPub banner callbacks: a failure advances the chain, and a click is counted.
	 */
	class MoPubBannerListener implements MoPubView.BannerAdListener {
		@Override
		public void onBannerClicked(MoPubView bannerView) {

			AdStatsCollector.getInstance().collectionAdClick();
		}

		@Override
		public void onBannerCollapsed(MoPubView bannerView) {

		}

		@Override
		public void onBannerExpanded(MoPubView bannerView) {

		}

		@Override
		public void onBannerFailed(MoPubView bannerView, MoPubErrorCode errorCode) {
			try {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				adIndex++;
				loadAdAt(adIndex);
			} catch (Exception e) {
			}
		}

		/**
		 * Hides the Facebook and AdMob containers, then puts the banner and a 16 dp MoPub logo
		 * into bannerContainer and shows it.
		 */
		@Override
		public void onBannerLoaded(MoPubView bannerView) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			AdStatsCollector.getInstance().collectionAdShow();
			if (fbAdContainer != null) {
				fbAdContainer.setVisibility(View.GONE);
			}
			if (admobAdContainer != null) {
				admobAdContainer.setVisibility(View.GONE);
			}
			if (bannerContainer != null) {
				bannerContainer.removeAllViews();
				bannerContainer.addView(bannerView);

				try {
					ImageView mopubIcon = new ImageView(ApplicationEx.getInstance().getApplicationContext());
					mopubIcon.setImageResource(R.drawable.logo_screen_mopub);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewUtils.dpToPx(
							ApplicationEx.getInstance().getApplicationContext(), 16), ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
					bannerContainer.addView(mopubIcon, params);
				} catch (Exception e) {
				}
				bannerContainer.setVisibility(View.VISIBLE);
			}
		}

	}
}
