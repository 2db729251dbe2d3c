/*
 * Shows a device status screen with RAM use, internal and external storage, CPU and battery
 * temperature and network speed, plus one ad slot. onCreateView inflates the layout and registers
 * for EventBus events. onActivityCreated then builds the AQuery helper and the handler, fills the
 * cards, and reads storage on a TaskRunner thread; that result comes back through MessageHandler
 * to updateStorageStatus on the main thread. The ad slot tries networks in the order of
 * adPriorityList: resetAndLoadAd starts at index 0, and every failure callback raises the shared
 * adIndex and calls loadAdByIndex again. Whichever of the three ad containers fills is shown and
 * the others are hidden; later events refresh RAM, temperatures and network speed, and
 * onDestroyView undoes the registration and pending work.
 */
package com.dalrotor.removal.for_.android.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.task.TaskRunner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.test.manager.TestManager;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.activity.CPUBoostActivity;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.NetSpeedActivity;
import com.dalrotor.removal.for_.android.activity.SDBenchActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.model.bean.StorageInfo;
import com.dalrotor.removal.for_.android.model.event.CpuTempHolder;
import com.dalrotor.removal.for_.android.model.event.EmptyModelH;
import com.dalrotor.removal.for_.android.model.event.MemoryInfo;
import com.dalrotor.removal.for_.android.view.BatteryProgressBar;
import com.dalrotor.removal.for_.android.view.BorderTextView;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * onResume and the MemoryInfo handler cast the host activity to MainActivity, so this fragment has
 * to be hosted by that activity.
 */
public class DeviceInfoFragment2 extends Fragment {
   private ApplicationEx application;
   private AppEventsLogger appEventsLogger;
   /**
    * Ordered network names for the "DEVICE_INFO_TOP" placement; loadAdPriorities falls back to
    * facebook then admob when the manager gives nothing.
    */
   private List<String> adPriorityList;
   /**
    * Position in adPriorityList being tried; shared by loadAdByIndex and every failure listener,
    * and reset to 0 only by resetAndLoadAd.
    */
   private int adIndex;
   private String userType;
   /**
    * Host for AdMob native views; it is looked up again from rootView each time an AdMob ad is
    * shown.
    */
   FrameLayout adContainer;
   /**
    * Host for the Facebook ad; null until inflateFbAdLayout runs on the first facebook attempt,
    * and its visibility decides whether a non-floor AdMob ad may show.
    */
   private LinearLayout nativeAdLayout;
   /**
    * A fresh fb_ad_unit view is inflated on each facebook attempt and filled by inflateAd once the
    * ad loads.
    */
   private RelativeLayout fbAdView;
   private com.facebook.ads.NativeAd fbNativeAd;
   /**
    * Created and added on the first Facebook ad that fills; later ads leave the existing view in
    * its container.
    */
   private AdChoicesView adChoicesView;
   private boolean adViewInflated;
   /**
    * Created lazily on the first MoPub attempt, reused by later attempts, and destroyed in
    * onDestroyView.
    */
   MoPubView mopubView;

   /**
    * Holds the fragment through a WeakReference so a queued message does not keep a destroyed
    * fragment reachable; it handles only what == 1, the storage result.
    */
   static class MessageHandler extends Handler {
      private WeakReference<DeviceInfoFragment2> fragmentRef;

      public MessageHandler(DeviceInfoFragment2 fragment) {
         this.fragmentRef = new WeakReference<>(fragment);
      }

      @Override
      public void handleMessage(Message msg) {
         // The fragment may already be collected, in which case the message is dropped.
         DeviceInfoFragment2 fragment = this.fragmentRef.get();

         try {
            if (fragment != null) {
               switch (msg.what) {
                  case 1:
                     // Any exception from the UI update is swallowed so one bad storage result
                     // cannot crash the main loop.
                     fragment.updateStorageStatus((StorageInfo) msg.obj);
                     break;
                  default:
                     break;
               }
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Created in onActivityCreated on the main thread, so its messages run on the main looper;
    * loadStorageInfo depends on it being set first.
    */
   private MessageHandler handler;
   private AppUtils2 storageHelper;
   private ViewGroup rootView;
   private View inflatedView;
   /**
    * Last cumulative counter values seen by updateNetSpeed; 0 means no sample has been taken yet.
    */
   private long downloadBytes;
   private long uploadBytes;
   private AQuery query;
   /**
    * Per-network times of the last load request; starting at 0 means the first attempt for each
    * network passes its refresh-interval check.
    */
   private long fbLastRefreshTime;
   private long admobLastRefreshTime = 0L;
   private long admobEcpmLastRefreshTime = 0L;
   private long adxLastRefreshTime = 0L;
   private long mopubLastRefreshTime = 0L;
   private FrameLayout mopubContainer;

   /**
    * Unit follows ApplicationEx.isCelsius(): with Celsius on, 40 becomes "40℃"; otherwise
    * BatteryUtil converts the value and "℉" is appended.
    */
   private String formatTemperature(int temperature) {
      if (((ApplicationEx) getActivity().getApplicationContext()).isCelsius()) {
         return temperature + "℃";
      }
      return BatteryUtil.temperatureConvert2Fahrenheit(temperature) + "℉";
   }

   /**
    * Without an attached activity the list is left as it was, possibly null; loadAdByIndex then
    * returns at its size check because that exception is caught.
    */
   private void loadAdPriorities() {
      if (getActivity() != null) {
         try {
            this.adPriorityList = AdPriorityManager2.initInstance(getActivity().getApplicationContext(), (ApplicationEx) getActivity().getApplication()).getPriorityList(getActivity().getApplicationContext(), "DEVICE_INFO_TOP");
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Both a null and an empty list from the manager get the two-item default.
         if ((this.adPriorityList == null) || (this.adPriorityList.size() == 0)) {
            this.adPriorityList = new ArrayList();
            this.adPriorityList.add("facebook");
            this.adPriorityList.add("admob");
         }
      }

      // userType is passed to every AdIdProvider lookup, so it must be set before any ad loads.
      this.userType = AdUtils.getCurrentUserType();
   }

   /**
    * adType 1 (admob_ecpm_floor) always takes the slot and hides the Facebook layout. Types 0
    * (admob) and 2 (adx) show only when no Facebook ad is visible, and otherwise hide their own
    * container. The MoPub container is hidden in every branch.
    */
   private void showAppInstallAd(NativeAppInstallAd ad, int adType) {
      this.adContainer = (FrameLayout) this.rootView.findViewById(R.id.ad_frame);
      // Inflated without a parent and attached to adContainer below, after its assets are bound.
      NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().getLayoutInflater().inflate(R.layout.ad_app_install, null);
      bindAppInstallAdView(ad, adView);
      // Clearing first keeps a single AdMob ad in the container across reloads.
      this.adContainer.removeAllViews();
      this.adContainer.addView(adView);

      if (adType == 1) {
         this.adContainer.setVisibility(View.VISIBLE);

         if (this.nativeAdLayout != null) {
            this.nativeAdLayout.setVisibility(View.GONE);
         }

         if (this.mopubContainer != null) {
            this.mopubContainer.setVisibility(View.GONE);
            return;
         }
      } else {
         // Example: type 0 arrives while a Facebook ad is visible, so this ad is bound but its
         // container goes GONE and the Facebook ad stays.
         if ((this.nativeAdLayout == null) || (this.nativeAdLayout.getVisibility() != View.VISIBLE)) {
            this.adContainer.setVisibility(View.VISIBLE);
            if (this.mopubContainer != null) {
               this.mopubContainer.setVisibility(View.GONE);
               return;
            }
         } else {
            this.adContainer.setVisibility(View.GONE);
            if (this.mopubContainer != null) {
               this.mopubContainer.setVisibility(View.GONE);
               return;
            }
         }
      }
   }

   /**
    * The asset views are registered with the NativeAppInstallAdView before their text is set, and
    * setNativeAd comes last so the SDK sees the filled views.
    */
   private void bindAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
      adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
      adView.setIconView(adView.findViewById(R.id.ad_icon));
      adView.setBodyView(adView.findViewById(R.id.ad_body));
      adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

      ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
      ((TextView) adView.getBodyView()).setText(ad.getBody());
      ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

      ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

      adView.setNativeAd(ad);
   }

   /**
    * Same visibility rules as showAppInstallAd, applied to a content ad.
    */
   private void showContentAd(NativeContentAd ad, int adType) {
      this.adContainer = ((FrameLayout) this.rootView.findViewById(R.id.ad_frame));
      NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater().inflate(R.layout.ad_content, null);
      bindContentAdView(ad, adView);
      this.adContainer.removeAllViews();
      this.adContainer.addView(adView);

      if (adType == 1) {
         this.adContainer.setVisibility(View.VISIBLE);

         if (this.nativeAdLayout != null) {
            this.nativeAdLayout.setVisibility(View.GONE);
         }

         if (this.mopubContainer != null) {
            this.mopubContainer.setVisibility(View.GONE);
            return;
         }
      } else {
         if ((this.nativeAdLayout == null) || (this.nativeAdLayout.getVisibility() != View.VISIBLE)) {
            this.adContainer.setVisibility(View.VISIBLE);
            if (this.mopubContainer != null) {
               this.mopubContainer.setVisibility(View.GONE);
               return;
            }
         } else {
            this.adContainer.setVisibility(View.GONE);
            if (this.mopubContainer != null) {
               this.mopubContainer.setVisibility(View.GONE);
               return;
            }
         }
      }
   }

   /**
    * Headline and body go through Html.fromHtml, so markup in them is rendered; the ad logo takes
    * the ad_icon view.
    */
   private void bindContentAdView(NativeContentAd ad, NativeContentAdView adView) {
      adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
      adView.setBodyView(adView.findViewById(R.id.ad_body));
      adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
      adView.setLogoView(adView.findViewById(R.id.ad_icon));

      ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
      ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
      ((BorderTextView) adView.getCallToActionView()).setText(ad.getCallToAction());

      NativeAd.Image logo = ad.getLogo();
      // Without a logo the icon view is hidden instead of keeping an old image.
      if (logo == null) {
         adView.getLogoView().setVisibility(View.GONE);
      } else {
         ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
         adView.getLogoView().setVisibility(View.VISIBLE);
      }

      adView.setNativeAd(ad);
   }

   /**
    * Runs on the main thread from MessageHandler. Storage bars use the 80/90 thresholds of
    * getCpuProgressColor and status text uses the 90 threshold of getStorageTextColor. Any
    * exception stops the update part way and is swallowed, so earlier views keep the new values.
    */
   private void updateStorageStatus(StorageInfo info) {
      if ((getActivity() == null) || (getActivity().isFinishing())) {
         return;
      }

      try {
         BatteryProgressBar internalBar = (BatteryProgressBar) this.rootView.findViewById(R.id.internal_storage_progress);

         internalBar.setProgress(info.getInternal_storage_rate());
         internalBar.setProgressColor(getCpuProgressColor(info.getInternal_storage_rate()));

         int textColor = getStorageTextColor(info.getInternal_storage_rate());
         ((TextView) this.rootView.findViewById(R.id.internal_storage_status)).setTextColor(textColor);
         this.query.id(R.id.internal_storage_info).text(info.getInternal_storage().toString());
         // The listener is set again on every storage update. It tells SDBenchActivity whether the
         // external layout is visible at click time.
         this.query.id(R.id.storage_icon).image(FontIconDrawable.inflate(getActivity(), R.xml.ic_sd_storage)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               EventLogger2.logEvent("Device-BenchmarkInternal-Click");
               Intent intent = new Intent(getActivity(), SDBenchActivity.class);
               intent.putExtra("sdType", DeviceInfoFragment2.this.getActivity().getApplicationContext().getResources().getString(R.string.internal_storage));
               intent.putExtra("has_external_storage", DeviceInfoFragment2.this.rootView.findViewById(R.id.external_layout).getVisibility() == View.VISIBLE);
               DeviceInfoFragment2.this.startActivity(intent);
            }
         });
         // With external storage only the external status text shows; without it the whole
         // external layout is hidden and the internal status text shows instead.
         if (info.isHasExternal()) {
            BatteryProgressBar externalBar = (BatteryProgressBar) this.rootView.findViewById(R.id.external_storage_progress);
            externalBar.setProgress(info.getExternal_storage_rate());
            externalBar.setProgressColor(getCpuProgressColor(info.getExternal_storage_rate()));

            TextView externalStatusView = (TextView) this.rootView.findViewById(R.id.external_storage_status);

            // A red internal-storage warning also wins for the external text
            if ((textColor != 0) && (textColor == getResources().getColor(R.color.alert_red))) {
               externalStatusView.setTextColor(textColor);
            } else {
               // Example: internal at 70% and external at 95% give a buff internal colour, so the
               // external text takes its own red from the 95%.
               textColor = getStorageTextColor(info.getExternal_storage_rate());
               externalStatusView.setTextColor(textColor);
            }
            this.query.id(R.id.external_storage_info).text(info.getExtenal_storage().toString());
            this.query.id(R.id.internal_storage_status).visibility(View.GONE);
         } else {
            this.query.id(R.id.external_layout).visibility(View.GONE);
            this.query.id(R.id.internal_storage_status).visibility(View.VISIBLE);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Looked up and inflated again on each facebook attempt, so fbAdView is a new view for every
    * load; without an inflater the previous fbAdView stays.
    */
   private void inflateFbAdLayout() {
      try {
         this.nativeAdLayout = ((LinearLayout) this.rootView.findViewById(R.id.native_ad_container));
         LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         if (inflater != null) {
            this.fbAdView = ((RelativeLayout) inflater.inflate(R.layout.fb_ad_unit, null));
            this.adViewInflated = true;
         }

      } catch (Exception e) {
      }
   }

   /**
    * A zero argument comes from the CPU button and reads ApplicationEx.globalCpuTemp. Any other value comes
    * from the battery button and reads ApplicationEx.globalBatteryTemp. "from" is 1 when that reading is at or
    * above the temp_value setting (default ApplicationEx.tempThreshold) and 2 otherwise. "click" is 1 or 2
    * according to the button.
    */
   private void startCpuBoost(int clickSource) {
      int temperature = ApplicationEx.globalCpuTemp;
      if (clickSource != 0) {
         temperature = ApplicationEx.globalBatteryTemp;
      }
      // The threshold setting is parsed with Integer.valueOf. Example: temp_value "45" and a CPU
      // reading of 50 start CPUBoostActivity with from=1 and click=1; a battery reading of 40
      // gives from=2 and click=2.
      if (temperature >= Integer.valueOf(this.application.getGlobalSettingPreference().getString("temp_value", String.valueOf(ApplicationEx.tempThreshold))).intValue()) {
         EventLogger2.logEvent("CpuBoostFromDevice");
         Intent intent = new Intent(getActivity(), CPUBoostActivity.class);
         intent.putExtra("from", 1);
         if (clickSource == 0) {
            intent.putExtra("click", 1);
         } else {
            intent.putExtra("click", 2);
         }
         startActivity(intent);
      } else {
         Intent intent = new Intent(getActivity(), CPUBoostActivity.class);
         intent.putExtra("from", 2);
         if (clickSource == 0) {
            intent.putExtra("click", 1);
         } else {
            intent.putExtra("click", 2);
         }
         startActivity(intent);
      }
   }

   /**
    * Used here for storage percentages: below 80 green, 80 to 89 yellow, 90 and above red; 85
    * gives yellow.
    */
   private int getCpuProgressColor(int percent) {
      if (percent < 80) {
         return getResources().getColor(R.color.alert_green);
      }
      if (percent < 90) {
         return getResources().getColor(R.color.alert_yellow);
      }
      return getResources().getColor(R.color.alert_red);
   }

   /**
    * Needs rootView from onCreateView, and query and application from onActivityCreated, which
    * calls this after creating them.
    */
   private void initListeners() {
      final ScrollView scrollView = (ScrollView) this.rootView.findViewById(R.id.scroll_view);
      scrollView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            try {
               switch (event.getAction()) {
                  case MotionEvent.ACTION_UP:
                     // The bottom is reached when the content height fits within the view height
                     // plus the scroll offset; returning false leaves scrolling itself untouched.
                     if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()) {
                        EventLogger2.logEvent("设备信息-状态页滑动到底部", "DeviceInfo - Slide to bottom in Status");
                     }
                     break;
                  default:
                     break;
               }
            } catch (Exception e) {
            }

            return false;
         }
      });
      this.rootView.findViewById(R.id.check_junk_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EventLogger2.logEvent("设备信息-状态页点击垃圾清理", "DeviceInfo - Click Junk Clean Card in Status");
            Intent intent = new Intent(getActivity(), JunkClearActivity.class);
            intent.putExtra("fromDeviceInfo", 1);
            DeviceInfoFragment2.this.startActivity(intent);
         }
      });
      this.rootView.findViewById(R.id.net_speed_layout).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(DeviceInfoFragment2.this.getContext(), NetSpeedActivity.class);
            intent.putExtra("from_device_states", true);
            startActivity(intent);
            EventLogger2.logEvent("设备信息-状态页点击WIFI", "DeviceInfo - Click Network Card in Status");
         }
      });
      // The temperature card is filled at once, storage on a TaskRunner thread, and RAM on this
      // thread.
      updateCpuAndBattery();
      TaskRunner.run(new Runnable() {
         @Override
         public void run() {
            DeviceInfoFragment2.this.loadStorageInfo();
         }
      });
      initRamSection();
   }

   /**
    * Status-text colour for storage: buff below 90%, red from 90% up.
    */
   private int getStorageTextColor(int percent) {
      if (percent < 90) {
         return getResources().getColor(R.color.alert_buff);
      }
      return getResources().getColor(R.color.alert_red);
   }

   /**
    * The shown value is the byte difference between this call and the previous one, with a "/s"
    * suffix. Example: an upload counter going from 1,000,000 to 1,250,000 shows 250,000 bytes
    * formatted by SizeFormatter. The first call only sets the baseline and shows 0.
    */
   private void updateNetSpeed() {
      try {
         Long upload = Long.valueOf(AdUtils.getUploadNetSpeed());
         Long download = Long.valueOf(AdUtils.getDownloadNetSpeed());
         // A counter that really reads 0 is also treated as unset and becomes the baseline again.
         if (this.uploadBytes == 0L) {
            this.uploadBytes = upload.longValue();
         }
         if (this.downloadBytes == 0L) {
            this.downloadBytes = download.longValue();
         }
         long uploadDelta = upload.longValue() - this.uploadBytes;
         long downloadDelta = download.longValue() - this.downloadBytes;
         this.uploadBytes = upload.longValue();
         this.downloadBytes = download.longValue();
         String uploadText = " " + SizeFormatter.valueToDiskSize(uploadDelta);
         String downloadText = " " + SizeFormatter.valueToDiskSize(downloadDelta);
         uploadText = uploadText + "/s ";
         downloadText = downloadText + "/s ";
         this.query.id(R.id.upload_speed_tv).text(uploadText);
         this.query.id(R.id.download_speed_tv).text(downloadText);
      } catch (Exception e) {
      }
   }

   /**
    * RAM bar colour: below 60% green, 60 to 79 yellow, 80 and above red.
    */
   private int getRamProgressColor(int percent) {
      if (percent < 60) {
         return getResources().getColor(R.color.alert_green);
      }
      if (percent < 80) {
         return getResources().getColor(R.color.alert_yellow);
      }
      return getResources().getColor(R.color.alert_red);
   }

   /**
    * Example: 4,000,000,000 total and 1,000,000,000 available give 3,000,000,000 used, (int)75.0 =
    * 75%, a yellow bar and buff text. The percentage is computed in double, so a zero total gives
    * NaN or an infinity, not an exception. Only a formatting failure turns the text into "N/A".
    */
   private void updateRamInfo() {
      StringBuffer ramText = new StringBuffer();

      long totalRam = AdUtils.getTotalMemory(this.application);
      long availRam = AdUtils.getAvailMemory(getActivity().getApplicationContext());
      long usedRam = totalRam - availRam;
      int usedPercent = (int) (usedRam * 1.0D / totalRam * 100.0D);
      try {
         ramText.append(SizeFormatter.valueToDiskSize(usedRam));
         ramText.append(" / ").append(SizeFormatter.valueToDiskSize(totalRam));
      } catch (Exception e) {
         ramText = new StringBuffer();
         ramText.append("N/A");
      }
      this.query.id(R.id.RAM_info).text(ramText.toString());

      BatteryProgressBar ramBar = (BatteryProgressBar) this.rootView.findViewById(R.id.RAM_progress);
      ramBar.setProgress(usedPercent);

      int color = getRamProgressColor(usedPercent);
      ramBar.setProgressColor(color);
      try {
         TextView ramLeftView = (TextView) this.rootView.findViewById(R.id.RAM_left);
         color = getRamTextColor(usedPercent);
         ramLeftView.setTextColor(color);
      } catch (Exception e) {
      }
   }

   /**
    * RAM text colour: buff below 90%, red from 90% up.
    */
   private int getRamTextColor(int percent) {
      if (percent < 90) {
         return getResources().getColor(R.color.alert_buff);
      }
      return getResources().getColor(R.color.alert_red);
   }

   /**
    * Fills the RAM card once and wires its button to TaskActivity; later refreshes call
    * updateRamInfo directly.
    */
   private void initRamSection() {
      updateRamInfo();
      this.query.id(R.id.RAM_boost_btn).clicked(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EventLogger2.logEvent("Device-RamBoost-Click");
            Intent intent = new Intent(getActivity(), TaskActivity.class);
            intent.putExtra("fromDeviceInfo", 1);
            DeviceInfoFragment2.this.startActivity(intent);
         }
      });
   }

   /**
    * Green below the temp_value setting, red at or above it. The default here is "60", while
    * startCpuBoost defaults to ApplicationEx.tempThreshold. Used for both the CPU and the battery readings.
    */
   private int getBatteryProgressColor(int temperature) {
      if (temperature < Integer.valueOf(this.application.getGlobalSettingPreference().getString("temp_value", "60")).intValue()) {
         return getResources().getColor(R.color.alert_green);
      }
      return getResources().getColor(R.color.alert_red);
   }

   // Runs off the main thread; the result is handed to the handler as message 1.
   private void loadStorageInfo() {
      if ((getActivity() == null) || (getActivity().isFinishing())) {
         return;
      }
      // Internal figures are the combined totals minus the external ones. Example: 96 GB total
      // with 32 GB external, and 40 GB used with 10 GB external, give 30 GB of 64 GB internal,
      // (int)46.875 = 46%.
      StorageInfo info = new StorageInfo();
      StringBuffer internalText = new StringBuffer();
      AppUtils2 storage = new AppUtils2(getActivity());
      storage.setTotalAndUsedSize();
      long usedTotal = storage.usedSize;
      long sizeTotal = storage.totalSize;
      storage.getExternalStorageString();
      try {
         long internalUsed = usedTotal - storage.getExternalStorageUsedSize();
         long internalSize = sizeTotal - storage.getExternalStorage();
         // Clamping keeps the internal percentage at or below 100.
         if (internalUsed > internalSize) {
            internalUsed = internalSize;
         }
         // A zero internal size gives 0%, since the clamp makes used 0, and 0.0/0 in double is
         // NaN, which casts to 0.
         int internalPercent = (int) (internalUsed * 1.0D / internalSize * 100.0D);
         internalText.append(getResources().getString(R.string.ram_internal_storage)).append(": ").append(SizeFormatter.valueToDiskSize(internalUsed));
         internalText.append(" / ").append(SizeFormatter.valueToDiskSize(internalSize));
         info.setInternal_storage_rate(internalPercent);
      } catch (Exception e) {
         internalText = new StringBuffer();
         internalText.append("N/A");
      }
      info.setInternal_storage(internalText);
      StringBuffer externalText = new StringBuffer();
      int externalPercent = 0;
      try {
         long externalUsed = storage.getExternalStorageUsedSize();
         externalPercent = (int) (externalUsed * 1.0D / storage.getExternalStorage() * 100.0D);
         externalText.append(getResources().getString(R.string.ram_external_storage)).append(": ").append(SizeFormatter.valueToDiskSize(externalUsed));
         externalText.append(" / ").append(SizeFormatter.valueToDiskSize(storage.getExternalStorage()));
      } catch (Exception e) {
         // A failure on the external side marks the device as having no external storage rather
         // than posting partial text.
         externalText = null;
      }
      // External storage is also treated as absent when AppUtils2 reports its description as
      // "Unknown".
      if ((externalText != null) && (!"Unknown".equals(storage.getExternalStorageString()))) {
         info.setHasExternal(true);
         info.setExtenal_storage(externalText);
         info.setExternal_storage_rate(externalPercent);
      } else {
         info.setHasExternal(false);
      }
      // Checked again because the storage reads above take time and the activity may have finished
      // meanwhile.
      if ((getActivity() == null) || (getActivity().isFinishing())) {
         return;
      }
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = info;
      this.handler.sendMessage(msg);
   }

   /**
    * Temperature text colour: buff below the temp_value setting (default "60"), red at or above
    * it.
    */
   private int getBatteryTextColor(int temperature) {
      if (temperature < Integer.valueOf(this.application.getGlobalSettingPreference().getString("temp_value", "60")).intValue()) {
         return getResources().getColor(R.color.alert_buff);
      }
      return getResources().getColor(R.color.alert_red);
   }

   /**
    * The CPU row is filled only when ApplicationEx.globalCpuTemp is positive. The whole temperature card is
    * hidden only when that and getBatteryLevel() are both 0. The battery button listener is set
    * either way.
    */
   private void updateCpuAndBattery() {
      if (ApplicationEx.globalCpuTemp > 0) {
         this.query.id(R.id.cpu_boost_btn).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               EventLogger2.logEvent("Device-CPUCooler-Click");
               startCpuBoost(0);
            }
         });
         this.query.id(R.id.cpu_tv).text(getResources().getString(R.string.cpu_temprature) + ": " + formatTemperature(ApplicationEx.globalCpuTemp));
         try {
            int color = getBatteryProgressColor(ApplicationEx.globalCpuTemp);
            BatteryProgressBar cpuBar = (BatteryProgressBar) this.rootView.findViewById(R.id.cpu_progress);
            cpuBar.setProgressColor(color);
            // The bar is given the raw temperature as its progress, not a percentage.
            cpuBar.setProgress(ApplicationEx.globalCpuTemp);

            TextView cpuLeftView = (TextView) this.rootView.findViewById(R.id.cpu_left);
            color = getBatteryTextColor(ApplicationEx.globalCpuTemp);
            cpuLeftView.setTextColor(color);
         } catch (Exception e) {
         }
      } else {
         this.query.id(R.id.cpu_boost_btn).visibility(View.GONE);
      }
      // Battery temperature from getBatteryLevel, where 0 stands for no reading.
      int batteryTemp = getBatteryLevel();
      if (batteryTemp == 0) {
         this.query.id(R.id.battery_tv).text("N/A");
         this.query.id(R.id.battery_boost_btn).visibility(View.GONE);
         if (ApplicationEx.globalCpuTemp == 0) {
            this.query.id(R.id.temperature_card).visibility(View.GONE);
         }
      } else {
         this.query.id(R.id.battery_boost_btn).visibility(View.VISIBLE);
         this.query.id(R.id.temperature_card).visibility(View.VISIBLE);
         this.query.id(R.id.battery_tv).text(getResources().getString(R.string.battery_temprature) + ": " + formatTemperature(batteryTemp));
         try {
            int color = getBatteryProgressColor(batteryTemp);
            BatteryProgressBar batteryBar = (BatteryProgressBar) this.rootView.findViewById(R.id.battery_progress);
            batteryBar.setProgressColor(color);
            batteryBar.setProgress(batteryTemp);
            TextView batteryLeftView = (TextView) this.rootView.findViewById(R.id.battery_left);
            color = getBatteryTextColor(batteryTemp);
            batteryLeftView.setTextColor(color);
         } catch (Exception e) {
         }
      }
      this.query.id(R.id.battery_boost_btn).clicked(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EventLogger2.logEvent("Device-Battery-Click");
            startCpuBoost(1);
         }
      });
   }

   /**
    * Non-positive values of ApplicationEx.globalBatteryTemp collapse to 0, which callers treat as "no reading".
    * The result is shown through formatTemperature.
    */
   private int getBatteryLevel() {
      if (ApplicationEx.globalBatteryTemp > 0) {
         return ApplicationEx.globalBatteryTemp;
      }
      return 0;
   }

   // Loads the ad network at the given priority index; failures move on to the next index.
   private void loadAdByIndex(int adIndex) {
      try {
         // A null list makes size() throw, which is caught here, so the chain simply stops.
         if (adIndex >= adPriorityList.size()) {
            return;
         }
      } catch (Exception ex) {
         return;
      }

      try {
         // Starts as "facebook" so a failed get still picks a network.
         String itemStr = "facebook";
         try {
            itemStr = adPriorityList.get(adIndex);
         } catch (Exception ignore) {
         }

         // Each network loads only when its refresh interval has passed since its last request;
         // otherwise nothing happens, adIndex stays, and the slot keeps what it shows.
         // admob_ecpm_floor and adx use the "admob" interval but keep their own timestamps.
         if ("admob_ecpm_floor".equalsIgnoreCase(itemStr)) {
            if (System.currentTimeMillis() - admobEcpmLastRefreshTime > ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
               loadAdmobAd(1);
               admobEcpmLastRefreshTime = System.currentTimeMillis();
            }
         } else if ("facebook".equalsIgnoreCase(itemStr)) {   // fb
            if (System.currentTimeMillis() - fbLastRefreshTime > ServerConfig.getInstance().getRefreshInterval("facebook", "DEVICE_INFO_TOP")) {
               inflateFbAdLayout();
               loadFbAd();
               fbLastRefreshTime = System.currentTimeMillis();
            }
         } else if ("admob".equalsIgnoreCase(itemStr)) {
            if (System.currentTimeMillis() - admobLastRefreshTime > ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
               loadAdmobAd(0);
               admobLastRefreshTime = System.currentTimeMillis();
            }
         } else if ("adx".equalsIgnoreCase(itemStr)) {
            if (System.currentTimeMillis() - adxLastRefreshTime > ServerConfig.getInstance().getRefreshInterval("admob", "DEVICE_INFO_TOP")) {
               loadAdmobAd(2);
               adxLastRefreshTime = System.currentTimeMillis();
            }
         } else if ("mopub".equalsIgnoreCase(itemStr)) {
            if (System.currentTimeMillis() - mopubLastRefreshTime > ServerConfig.getInstance().getRefreshInterval("mopub", "DEVICE_INFO_TOP")) {
               loadMopubAd();
               mopubLastRefreshTime = System.currentTimeMillis();
            }
         } else if ("none".equalsIgnoreCase(itemStr)) {
            // "none" hides all three containers and ends the chain.
            hideAdViews();
         } else {
            // Unknown names advance the field adIndex, not the parameter, and recurse; example:
            // ["xyz", "admob"] skips to index 1 and loads AdMob.
            this.adIndex++;
            loadAdByIndex(this.adIndex);
         }
      } catch (Exception ex) {
         return;
      }
   }

   /**
    * Same as resetAndLoadAd; used by onResume and the EmptyModelH event.
    */
   private void resetAdLoad() {
      resetAndLoadAd();
   }

   /**
    * adType picks the AdIdProvider key: 0 "admob", 1 "admob_ecpm_floor", 2 "adx". The type is
    * passed on to the show methods, whose visibility rules depend on it. A failure advances the
    * shared adIndex to the next network.
    */
   private void loadAdmobAd(final int adType) {
      String defaultId = "ca-app-pub-" + "0000000000000000" + "/" + "0000000000";
      String adId = AdIdProvider.getADID(getActivity().getApplicationContext(), defaultId, "DEVICE_INFO_TOP", "admob", userType);
      if (adType == 1) {
         adId = AdIdProvider.getADID(getActivity().getApplicationContext(), defaultId, "DEVICE_INFO_TOP", "admob_ecpm_floor", userType);
      } else if (adType == 2) {
         adId = AdIdProvider.getADID(getActivity().getApplicationContext(), defaultId, "DEVICE_INFO_TOP", "adx", userType);
      }
      AdLoader.Builder builder = new AdLoader.Builder(getActivity(), adId);
      builder
              .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                 @Override
                 public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // A late ad for a finished or detached fragment is dropped before it is
                    // counted or shown.
                    if ((ad == null) || (DeviceInfoFragment2.this.getActivity() == null) || (DeviceInfoFragment2.this.getActivity().isFinishing())) {
                       return;
                    }
                    AdStatsCollector.getInstance().collectionAdShow();

                    showAppInstallAd(ad, adType);
                 }
              })
              .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                 @Override
                 public void onContentAdLoaded(NativeContentAd ad) {
                    if ((ad == null) || (DeviceInfoFragment2.this.getActivity() == null) || (DeviceInfoFragment2.this.getActivity().isFinishing())) {
                       return;
                    }
                    AdStatsCollector.getInstance().collectionAdShow();

                    showContentAd(ad, adType);
                 }
              }).withAdListener(new AdListener() {
         @Override
         public void onAdFailedToLoad(int errorCode) {
            // No fallback is tried once the activity is gone, which ends the chain.
            if ((getActivity() == null) || (getActivity().isFinishing())) {
               return;
            }

            adIndex += 1;
            loadAdByIndex(adIndex);
         }

         @Override
         public void onAdOpened() {
            super.onAdOpened();
            // An opened AdMob ad is counted as a click.
            AdStatsCollector.getInstance().collectionAdClick();
         }
      }).build().loadAd(AdRequests.getAdRequestBuilder().build());
   }

   /**
    * Restarts the chain from the top of the priority list; timestamps are kept, so networks loaded
    * within their interval are skipped as no-ops.
    */
   private void resetAndLoadAd() {
      adIndex = 0;
      loadAdByIndex(adIndex);
   }

   private void loadMopubAd() {
      String adUnitId = TestManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).getMopubId("DEVICE_INFO_TOP");
      // An empty MoPub unit id counts as a failure and moves on to the next network.
      if (TextUtils.isEmpty(adUnitId)) {
         if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
         }

         adIndex += 1;
         loadAdByIndex(adIndex);
         return;
      }
      if (mopubView == null) {
         mopubView = new MoPubView(getActivity());
         mopubView.setBannerAdListener(new MoPubBannerListener());
      }
      // Auto-refresh is off, so new MoPub requests come only from loadAdByIndex; the view is
      // attached to mopubContainer only in onBannerLoaded.
      mopubView.setAutorefreshEnabled(false);
      mopubView.setAdUnitId(adUnitId);
      mopubView.loadAd();
   }

   /**
    * Leaves views in place and only hides them, so a later load can show them again.
    */
   private void hideAdViews() {
      if (nativeAdLayout != null) {
         nativeAdLayout.setVisibility(View.GONE);
      }

      if (adContainer != null) {
         adContainer.setVisibility(View.GONE);
      }

      if (mopubContainer != null) {
         mopubContainer.setVisibility(View.GONE);
      }
   }

   /**
    * Each call replaces fbNativeAd, so FbAdListener.onAdLoaded ignores callbacks from an earlier
    * ad by comparing identity. Exceptions, for example with no attached activity, are swallowed
    * without moving to the next network.
    */
   private void loadFbAd() {
      try {
         this.fbNativeAd = new com.facebook.ads.NativeAd(getActivity(), AdIdProvider.getADID(getActivity().getApplicationContext(), "YOUR_PLACEMENT_ID", "DEVICE_INFO_TOP", "facebook", this.userType));
         this.fbNativeAd.setAdListener(new FbAdListener());
         this.fbNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
      } catch (Exception e) {
      }
   }

   /**
    * Puts the card's status text back to the "already optimized" string whenever the page is shown
    * again.
    */
   private void resetStatusText() {
      try {
         this.query.id(R.id.card_status).text(getResources().getString(R.string.already_optimized));
      } catch (Exception e) {
      }
   }

   /**
    * Fills the fresh fb_ad_unit view by fixed resource ids. When the server's bannerAdClick flag
    * is set the whole view is clickable; otherwise only title, call to action, body and icon are.
    * The filled view then replaces the contents of nativeAdLayout.
    */
   public void inflateAd(com.facebook.ads.NativeAd ad, View adView) {
      try {
         ImageView iconView = (ImageView) adView.findViewById(2131559349);
         TextView titleView = (TextView) adView.findViewById(2131559350);
         TextView bodyView = (TextView) adView.findViewById(2131559351);
         TextView ctaView = (TextView) adView.findViewById(2131559352);
         FrameLayout adChoicesContainer = (FrameLayout) adView.findViewById(2131559348);
         ctaView.setText(ad.getAdCallToAction());
         ctaView.setVisibility(View.VISIBLE);
         titleView.setText(ad.getAdTitle());
         bodyView.setText(ad.getAdBody());

         com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);

         if (ServerConfig.getInstance().bannerAdClick.get()) {
            ad.registerViewForInteraction(adView);
         } else {
            ArrayList clickableViews = new ArrayList();
            clickableViews.add(titleView);
            clickableViews.add(ctaView);
            clickableViews.add(bodyView);
            clickableViews.add(iconView);

            ad.registerViewForInteraction(adView, clickableViews);
         }
         // Only the first Facebook ad adds an AdChoices view, 30 dp square.
         if (this.adChoicesView == null) {
            this.adChoicesView = new AdChoicesView(getActivity(), ad, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(30.0F, getResources()), DensityUtil.dpToPx(30.0F, getResources()));
            params.gravity = 83;
            adChoicesContainer.addView(this.adChoicesView, params);
         }
         this.nativeAdLayout.removeAllViews();
         this.nativeAdLayout.addView(adView);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * query and handler come before initListeners, which uses query and starts the storage task
    * that posts to handler. application is set before it too, since the temperature colours read
    * its preferences. Ads are not loaded here, only priorities; loading starts in onResume or on
    * an EmptyModelH event.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.query = new AQuery(getActivity());
      this.handler = new MessageHandler(this);
      this.application = ((ApplicationEx) getActivity().getApplication());
      this.storageHelper = new AppUtils2(getActivity());
      this.appEventsLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());

      initListeners();

      loadAdPriorities();
   }

   /**
    * The EventBus registration made here is removed in onDestroyView, so events reach this
    * fragment only while its view exists.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.inflatedView = inflater.inflate(R.layout.fragment_device_info2, container, false);
      this.rootView = ((ViewGroup) this.inflatedView);

      EventBus.getDefault().register(this);

      ImageView ramIcon = (ImageView) this.inflatedView.findViewById(R.id.RAM_icon);
      FontIconDrawable ramIconDrawable = FontIconDrawable.inflate(getContext(), R.xml.ic_speed);
      ramIconDrawable.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_icon));
      ramIcon.setBackgroundDrawable(ramIconDrawable);

      ImageView netIcon = (ImageView) this.inflatedView.findViewById(R.id.card_net_icon);
      FontIconDrawable netIconDrawable = FontIconDrawable.inflate(getContext(), R.xml.ic_network_status);
      netIconDrawable.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_icon));
      netIcon.setBackgroundDrawable(netIconDrawable);
      // May be null if the layout lacks this id, which is why every use of it checks for null.
      mopubContainer = (FrameLayout) rootView.findViewById(R.id.mopub_container);
      return this.inflatedView;
   }

   /**
    * Clearing the handler drops a storage result that is still queued, so updateStorageStatus does
    * not run against a destroyed view; the MoPub view is released here too.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();

      if (EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().unregister(this);
      }
      if (this.handler != null) {
         this.handler.removeCallbacksAndMessages(null);
      }
      if (this.mopubView != null) {
         this.mopubView.destroy();
      }
   }

   /**
    * Refreshes the page the same way onResume does, without the page check or the view log: status
    * text, ad chain from index 0, and RAM.
    */
   public void onEventMainThread(EmptyModelH event) {
      if ((getActivity() == null) || (getActivity().isFinishing())) {
         return;
      }

      resetStatusText();
      resetAdLoad();

      updateRamInfo();
   }

   /**
    * RAM is refreshed only while MainActivity shows tab 2 with device page 1, the page this
    * fragment displays.
    */
   public void onEventMainThread(MemoryInfo event) {
      if ((getActivity() == null) || (getActivity().isFinishing())) {
         return;
      }

      if (((MainActivity) getActivity()).getIndex() != 2 || ((MainActivity) getActivity()).getCurrentDevicePage() != 1) {
         return;
      }
      updateRamInfo();
   }

   /**
    * Each event is also one network-speed sample, so the speed figures change at the rate these
    * events arrive.
    */
   public void onEventMainThread(CpuTempHolder event) {
      if ((ApplicationEx.globalCpuTemp > 0) || (ApplicationEx.globalBatteryTemp > 0)) {
         updateCpuAndBattery();
      }
      updateNetSpeed();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   /**
    * Returns early unless MainActivity is on tab 2 and device page 1, so neither ads nor the view
    * log fire for a hidden page.
    */
   @Override
   public void onResume() {
      super.onResume();

      if ((getActivity() == null) || (getActivity().isFinishing())) {
         return;
      }

      if (((MainActivity) getActivity()).getIndex() != 2 || ((MainActivity) getActivity()).getCurrentDevicePage() != 1) {
         return;
      }
      resetStatusText();

      resetAdLoad();

      updateRamInfo();

      EventLogger2.logEvent("设备信息-状态页展示", "DeviceInfo - Status");
   }

   /**
    * Facebook callbacks feed the shared ad chain: a load shows nativeAdLayout and hides the other
    * two containers, and an error moves on to the next network.
    */
   class FbAdListener implements com.facebook.ads.AdListener {
      FbAdListener() {
      }

      @Override
      public void onAdClicked(Ad ad) {
         AdStatsCollector.getInstance().collectionAdClick();
         if (DeviceInfoFragment2.this.appEventsLogger != null) {
            DeviceInfoFragment2.this.appEventsLogger.logEvent("fb_ad_click");
         }
      }

      @Override
      public void onAdLoaded(Ad ad) {
         try {
            // Drops callbacks for an ad that fbNativeAd no longer holds, or before nativeAdLayout
            // exists, or after the activity finishes.
            if ((DeviceInfoFragment2.this.fbNativeAd == null) || (DeviceInfoFragment2.this.fbNativeAd != ad) || (DeviceInfoFragment2.this.nativeAdLayout == null) || (DeviceInfoFragment2.this.getActivity().isFinishing())) {
               return;
            }
            AdStatsCollector.getInstance().collectionAdShow();
            DeviceInfoFragment2.this.nativeAdLayout.setVisibility(View.VISIBLE);
            if (DeviceInfoFragment2.this.adContainer != null) {
               DeviceInfoFragment2.this.adContainer.setVisibility(View.GONE);
            }
            if (DeviceInfoFragment2.this.mopubContainer != null) {
               DeviceInfoFragment2.this.mopubContainer.setVisibility(View.GONE);
            }
            // Clears earlier view registrations before inflateAd registers the new view.
            DeviceInfoFragment2.this.fbNativeAd.unregisterView();

            DeviceInfoFragment2.this.inflateAd(DeviceInfoFragment2.this.fbNativeAd, DeviceInfoFragment2.this.fbAdView);
            // Returns false, so touches pass through to normal click handling.
            DeviceInfoFragment2.this.fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                  if (event.getAction() == MotionEvent.ACTION_DOWN) {
                     switch (v.getId()) {
                        default:
                           break;
                     }
                  }

                  return false;
               }
            });
         } catch (Exception e) {
         }
      }

      @Override
      public void onError(Ad ad, AdError error) {
         try {
            // No fallback is tried once the activity is gone.
            if ((getActivity() == null) || (getActivity().isFinishing())) {
               return;
            }

            adIndex += 1;
            loadAdByIndex(adIndex);
         } catch (Exception e) {
         }
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }
   }

   /**
    * MoPub callbacks feed the same chain: a failure advances adIndex, and a load moves the banner
    * into mopubContainer.
    */
   class MoPubBannerListener implements MoPubView.BannerAdListener {
      @Override
      public void onBannerClicked(MoPubView banner) {
         AdStatsCollector.getInstance().collectionAdClick();
      }

      @Override
      public void onBannerCollapsed(MoPubView banner) {
      }

      @Override
      public void onBannerExpanded(MoPubView banner) {
      }

      @Override
      public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
         try {
            if ((getActivity() == null) || (getActivity().isFinishing())) {
               return;
            }
            adIndex += 1;
            loadAdByIndex(adIndex);
         } catch (Exception e) {
         }
      }

      @Override
      public void onBannerLoaded(MoPubView banner) {
         try {
            if ((getActivity() == null) || (getActivity().isFinishing())) {
               return;
            }
            AdStatsCollector.getInstance().collectionAdShow();

            // A loaded banner takes the slot, hiding both native containers.
            if (nativeAdLayout != null) {
               nativeAdLayout.setVisibility(View.GONE);
            }

            if (adContainer != null) {
               adContainer.setVisibility(View.GONE);
            }

            if (mopubContainer != null) {
               // Clearing first keeps one banner and one icon in the container, since the same
               // MoPubView is reused across loads.
               mopubContainer.removeAllViews();
               mopubContainer.addView(banner);
               try {
                  ImageView adChoiceIcon = new ImageView(ApplicationEx.getInstance().getApplicationContext());
                  adChoiceIcon.setImageResource(R.drawable.ad_choice);
                  // Adds a 16 dp ad_choice icon over the banner; a failure here still leaves the
                  // banner shown.
                  ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16), ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
                  mopubContainer.addView(adChoiceIcon, iconParams);
               } catch (Exception ignore) {
               }
               mopubContainer.setVisibility(View.VISIBLE);
            }

         } catch (Exception ex) {

         }
      }
   }
}
