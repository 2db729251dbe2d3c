/*
 * Shows a home dashboard with three rings, for storage use, RAM use and temperature, and opens a
 * different screen when each ring is tapped. Each onResume starts a RefreshTask thread. It calls
 * refreshMemoryInfo, picks a temperature, writes the results into shared fields (storagePercent,
 * ramPercent, temperature and the size texts), and sends messages to UiHandler. On the main
 * thread, the refreshKind message copies those fields into the views, with a count-up animation on
 * the first refresh when the host asked for one. Later MemoryInfo and CpuTempHolder events from
 * EventBus update the RAM and temperature rings directly. Views are looked up in
 * onActivityCreated, before any refresh can start in onResume.
 */
package com.dalrotor.removal.for_.android.card;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.model.event.CpuTempHolder;
import com.dalrotor.removal.for_.android.model.event.HomeAnimationEndEvent;
import com.dalrotor.removal.for_.android.model.event.MemoryInfo;
import com.dalrotor.removal.for_.android.model.event.MemoryUsage;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.CircleProgressBar;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import com.fentedex.util.SizeFormatter;

public class HomeFragment extends Fragment {
	// Message kinds handled by uiHandler
	private final int tempSysKind = 0, tempSensorKind = 1, refreshKind = 2;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * fragment, so RefreshTask's messages are handled on that thread, not on the worker.
	 */
	private Handler uiHandler = new UiHandler(this);
	CircleProgressBar ramBar;

	CircleProgressBar storageBar;

	CircleProgressBar temperatureBar;

	TextView storagePercentText;

	TextView ramPercentText;

	TextView temperatureText;

	TextView temperatureStatusText;

	TextView storageText;

	TextView memorySizeText;

	/**
	 * Holds degrees Celsius; the views convert it to Fahrenheit only for display. 0 is shown as
	 * "N/A". The worker thread writes it and the handler and event methods read it.
	 */
	int temperature = 0;

	View rootView;

	private long usedRam = 0, totalRam = 0;
	/**
	 * Formatted by SizeFormatter in refreshMemoryInfo and read later by the refreshKind case.
	 */
	private String usedSizeText, totalSizeText;

	private ApplicationEx app;

	AppUtils2 storageInfo;

	/**
	 * Both percentages are rounded to 0–100. If refreshMemoryInfo throws before assigning one, its
	 * old value, or this start value, is what the bars show.
	 */
	int storagePercent = 0;
	int ramPercent = 2;
	/**
	 * Copied from MainActivity.isAnimator. The first refreshKind message that finds it set clears
	 * it, so later refreshes set the bars directly without animating.
	 */
	boolean animate;

	/**
	 * Ranges by percent used: below 60 gives circlebar, 60 to 89 gives circlebar_actived, 90 and
	 * above gives circlebar_warning. For example, 75 falls in the second range. Returns 0 when the
	 * fragment is detached.
	 */
	private int getRamColor(int left) {
		if (getActivity() == null || (getActivity().isFinishing()) || !isAdded()) {
			return 0;
		}
		int color;
		try {
			if (left < 60) {
				color = getResources().getColor(R.color.circlebar);
			} else if (left < 80) {
				color = getResources().getColor(R.color.circlebar_actived);
			} else if (left < 90) {
				color = getResources().getColor(R.color.circlebar_actived);
			} else {
				color = getResources().getColor(R.color.circlebar_warning);
			}
		} catch (Exception e) {
			color = getResources().getColor(R.color.circlebar);
		}
		return color;
	}

	/**
	 * Same scheme as getRamColor with higher cut-offs: below 80 is normal, 80 to 89 is active, 90
	 * and above is warning. For example, 85 gives circlebar_actived.
	 */
	private int getStorageColor(int left) {
		if (getActivity() == null || (getActivity().isFinishing()) || !isAdded()) {
			return 0;
		}
		int color;
		try {
			if (left < 80) {
				color = getResources().getColor(R.color.circlebar);
			} else if (left < 90) {
				color = getResources().getColor(R.color.circlebar_actived);
			} else {
				color = getResources().getColor(R.color.circlebar_warning);
			}
		} catch (Exception e) {
			color = getResources().getColor(R.color.circlebar);
		}
		return color;

	}

	private int getTemperatureColor(int temp) {

		if (getActivity() == null || (getActivity().isFinishing()) || !isAdded()) {
			return 0;
		}
		int color;
		// The limit is read from the "temp_value" preference on every call, with "60" as the
		// default. This parse sits outside the try, so a non-numeric value throws to the caller.
		// With the default, 59 is below the limit and 60 is not.
		boolean belowLimit = temp < Integer.valueOf(app.getGlobalSettingPreference().getString("temp_value", "60"));
		try {
			if (belowLimit) {
				color = getResources().getColor(R.color.circlebar);
			} else {
				color = getResources().getColor(R.color.circlebar_warning);
			}
		} catch (Exception e) {
			color = getResources().getColor(R.color.circlebar);
		}
		return color;
	}

	/**
	 * The status line follows the same "temp_value" threshold as the ring's colour.
	 */
	private int getTemperatureStatus(int temp) {
		// With the default limit of 60, a reading of 45 gives cooler_optimal and 72 gives
		// cooler_highterp.
		return temp < Integer.valueOf(app.getGlobalSettingPreference().getString("temp_value", "60"))
				? R.string.cooler_optimal : R.string.cooler_highterp;
	}

	/**
	 * Runs on the RefreshTask thread. Any exception is swallowed, so fields assigned before the
	 * failure keep their new values and the rest keep their old ones.
	 */
	private void refreshMemoryInfo() {
       try {
           storageInfo.setTotalAndUsedSize();
           long totalSize = storageInfo.totalSize;
           long usedSize = storageInfo.usedSize;
           // Clamping keeps the storage percent at 100 or below even when the reported used size
           // is larger than the total.
           if (usedSize > totalSize) {
               usedSize = totalSize;
           }
           // For example, 24 GB used of 32 GB gives 0.75 × 100 = 75. A total of 0 with 0 used
           // gives 0/0.0 = NaN, which Math.round turns into 0.
           storagePercent = (int) Math.round(usedSize / (totalSize * 1.0) * 100);
           EventLogger2.countRateFlurry(app.getApplicationContext(), 0, storagePercent + "%");
           totalSizeText = SizeFormatter.valueToDiskSize(totalSize);
           usedSizeText = SizeFormatter.valueToDiskSize(usedSize);
           totalRam = AdUtils.getTotalMemory(app);
           // getActivity() can be null by the time this worker runs; the resulting exception ends
           // the method through the empty catch.
           usedRam = totalRam - AdUtils.getAvailMemory(getActivity().getApplicationContext());

           // For example, 3 GB used of 4 GB gives 0.75 × 100 = 75.
           ramPercent = (int) Math.round(usedRam / (float) totalRam * 1.0 * 100);
           EventLogger2.countRateFlurry(app.getApplicationContext(), 1, ramPercent + "%");
           EventBus.getDefault().post(new MemoryUsage(usedRam, totalRam));
       } catch (Exception e) {
       }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// EventBus throws if an object is registered twice. The check allows this to run again
		// after onDestroyView unregistered the fragment.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		app = (ApplicationEx) getActivity().getApplication();
		// The host must be MainActivity; other hosts fail this cast.
		animate = ((MainActivity)getActivity()).isAnimator();
		storageInfo = new AppUtils2(getActivity());
		// Both calls need the view created in onCreateView; bindClickListeners uses rootView and
		// findViews uses getView().
		bindClickListeners();
		findViews();
	}

	public void onAboutDevice(View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		// Called from the temperature ring's click listener. Passes 2 and 1 unchanged to
		// MainActivity.setViewPagerCurrentItem.
		mainActivity.setViewPagerCurrentItem(2, 1);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
	   super.onDestroy();
		if (null != uiHandler) {
			// Dropping the queued messages stops UiHandler from writing to views after the
			// fragment is destroyed.
			uiHandler.removeCallbacksAndMessages(null);
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops events from reaching views that no longer exist; onActivityCreated registers the
		// fragment again if its view is recreated.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * EventBus delivers onEventMainThread methods on the main thread. A percent of 0 is treated as
	 * "not supplied" and recomputed, for example total 4000 and available 1000 give 3000/4000 ×
	 * 100 = 75.
	 */
	public void onEventMainThread(MemoryInfo info) {
		int memUsagePercent = info.getMemory();
		if(memUsagePercent == 0) {
			long totalMem = AdUtils.getTotalMemory(app);
			long availableMem = AdUtils.getAvailMemory(getActivity().getApplicationContext());
			memUsagePercent = (int) Math.round((totalMem - availableMem) / (float) AdUtils.getTotalMemory(app) * 1.0 * 100);
		}
						
		ramBar.setCirclePaintColor(getRamColor(memUsagePercent));
		ramBar.setProgress(memUsagePercent);
		
		ramBar.postInvalidate();

		try {
			ramPercentText.setText(String.format(getString(R.string.percent_dashboard), memUsagePercent));
		} catch (Exception e) {
			ramPercentText.setText(memUsagePercent + "%");
		}
		
		// The used and total text is built from fresh AdUtils reads, not from the usedRam and
		// totalRam fields.
		memorySizeText.setText(Html.fromHtml(getString(R.string.usedAndTotal, SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory(app) - AdUtils.getAvailMemory(getActivity().getApplicationContext())), SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory(app)))));

		Configuration config=getResources().getConfiguration();
		if (config != null && config.locale.getLanguage().equals("ar")) {
			memorySizeText.setText(Html.fromHtml(getString(R.string.usedAndTotal, SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory(app) - AdUtils.getAvailMemory(getActivity().getApplicationContext())), SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory(app)))));
		}
	}

	public void onEventMainThread(CpuTempHolder holder) {
    	// A positive CPU temperature takes priority; otherwise the battery temperature is used.
    	if (ApplicationEx.globalCpuTemp > 0) {
			// The views change only when the reading differs from the stored temperature. For
			// example, with temperature 38 and battery 41, all three views update to 41; another
			// event with 41 changes nothing.
			if (temperature != ApplicationEx.globalCpuTemp) {
				temperature = ApplicationEx.globalCpuTemp;
				
				if(app.isCelsius()) {
					temperatureText.setText(ApplicationEx.globalCpuTemp + "\u2103");
				} else {
					temperatureText.setText(BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalCpuTemp) + "\u2109");
				}
				
				temperatureBar.setCirclePaintColor(getTemperatureColor(ApplicationEx.globalCpuTemp));
				temperatureBar.setProgress(ApplicationEx.globalCpuTemp);
				temperatureStatusText.setText(getTemperatureStatus(ApplicationEx.globalCpuTemp));
				
			}
		} else {
			if (temperature != ApplicationEx.globalBatteryTemp) {
				temperature = ApplicationEx.globalBatteryTemp;
				
				// A battery reading of 0 means there is no reading, so the text shows "N/A" while
				// the ring's progress goes to 0.
				if(ApplicationEx.globalBatteryTemp == 0) {
					temperatureText.setText("N/A");
				} else if(app.isCelsius()) {
					temperatureText.setText(ApplicationEx.globalBatteryTemp + "\u2103");
				} else {
					temperatureText.setText(BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalBatteryTemp) + "\u2109");
				}

				temperatureBar.setCirclePaintColor(getTemperatureColor(ApplicationEx.globalBatteryTemp));
				temperatureBar.setProgress(ApplicationEx.globalBatteryTemp);
				temperatureStatusText.setText(getTemperatureStatus(ApplicationEx.globalBatteryTemp));
				
			}
		}
    }

	/**
	 * The storage ring opens junk cleaning and the RAM ring opens the task screen. The temperature
	 * ring sets flags on MainActivity and its DeviceInfoFragment and then switches pages.
	 */
	private void bindClickListeners() {
		rootView.findViewById(R.id.clean_storage_progressbar)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        onJunkFiles(v);

					}
				});

		rootView.findViewById(R.id.ram_optimization_progressbar)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        onMemBoost(v);

					}
				});

		rootView.findViewById(R.id.cooler_progressbar)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Failures while setting the flags are swallowed, so onAboutDevice still
						// runs.
						try {
							MainActivity mainActivity = (MainActivity) getActivity();
							if (mainActivity != null) {
								mainActivity.setIsNeedSend(false);
								DeviceInfoFragment deviceInfoFragment = mainActivity.getDeviceInfoFragment();
								if (deviceInfoFragment != null) {
									// The circle flag is set only while the device info pager
									// shows item 0.
									if (deviceInfoFragment.getViewPagerItem() == 0) {
										deviceInfoFragment.setIsNeedSendFlurry_Circles(true);
									}
									
									EventLogger2.logEvent("首页点击CPU温度圆圈","MainPage - Click CPU Temperature Circle");
								}
							}
						} catch (Exception ex) {
							
						}
						
                        onAboutDevice(v);

					}
				});
	}

	private void findViews() {
		// getView() returns the rootView inflated in onCreateView, so these ids come from
		// fragment_home.
		ramBar = (CircleProgressBar) getView().findViewById(
				R.id.ram_optimization_progressbar);
		storageBar = (CircleProgressBar) getView().findViewById(
				R.id.clean_storage_progressbar);
		temperatureBar = (CircleProgressBar) getView().findViewById(
				R.id.cooler_progressbar);

		storagePercentText = (TextView) getView().findViewById(
				R.id.storage_percent);
		ramPercentText = (TextView) getView().findViewById(R.id.ram_percent);
		temperatureText = (TextView) getView().findViewById(
				R.id.temperature_degree);
		temperatureStatusText = (TextView) getView().findViewById(
				R.id.temperature_text_2);

		storageText = (TextView) getView().findViewById(R.id.storage_text);
		memorySizeText = (TextView) getView().findViewById(R.id.ram_text);
	}

	/**
	 * Runs two animators. The ring's "progress" property goes through
	 * CircleProgressBar.setProgress over 1500 ms, and its overshoot carries it past the target
	 * before it settles. The text counts up linearly over 1200 ms.
	 */
	public void loadBatteryTemperatureBar() {

		if (temperatureBar != null) {
			temperatureBar
					.setCirclePaintColor(getTemperatureColor(temperature));
			ObjectAnimator objectAnimator = ObjectAnimator.ofInt(
					temperatureBar, "progress", 0, temperature);
			objectAnimator.setDuration(1500);
			objectAnimator.setInterpolator(new OvershootInterpolator());
			objectAnimator.start();

			ValueAnimator valueAnimator = ValueAnimator
					.ofInt(0, temperature);
			valueAnimator
					.addUpdateListener(new AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							if (temperatureText == null) {
								return;
							}
							int percentDegree = (Integer) animation
									.getAnimatedValue();
							
							// The count starts at 0, so the first frame shows "N/A" even when the
							// final reading is non-zero.
							if(percentDegree == 0) {
								temperatureText.setText("N/A");
							} else {
								
								if(app.isCelsius()) {
									temperatureText.setText(percentDegree + "\u2103");
								} else {
									int degreeFahr = BatteryUtil.temperatureConvert2Fahrenheit(percentDegree);
									temperatureText.setText(degreeFahr + "\u2109");
								}
							}

						}
					});
			valueAnimator.setDuration(1200);
			valueAnimator.setInterpolator(new LinearInterpolator());
			valueAnimator.start();
			// The listener is attached to the 1200 ms text animator, so HomeAnimationEndEvent is
			// posted when the text finishes, before the ring's 1500 ms animation does.
			valueAnimator.addListener(new AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					if (ApplicationEx.notifyAnimationEnd) {
						EventBus.getDefault().post(new HomeAnimationEndEvent());
					}
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationStart(Animator arg0) {

				}

			});
		}
	}

	/**
	 * The starting color comes from ramPercent as it is at call time. The text animator runs even
	 * when ramBar is null, as long as ramPercentText is set when frames arrive.
	 */
	public void loadRamBar() {
		if (ramBar != null && ramPercentText != null) {
			ramBar.setCirclePaintColor(getRamColor(ramPercent));
			ObjectAnimator objectAnimator = ObjectAnimator.ofInt(ramBar,
					"progress", 0, ramPercent);
			objectAnimator.setDuration(1500);
			objectAnimator.setInterpolator(new OvershootInterpolator());
			objectAnimator.start();

		}

		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, ramPercent);
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (ramPercentText == null) {
					return;
				}
				int percentDegree = (Integer) animation.getAnimatedValue();
				try {
					ramPercentText.setText(String.format(getString(R.string.percent_dashboard), percentDegree));
				} catch (Exception e) {
					ramPercentText.setText(percentDegree + "%");
				}

			}
		});

		valueAnimator.setDuration(1200);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.start();
	}

	/**
	 * Same pattern as loadRamBar, but the ring and the text both run for 1200 ms.
	 */
	public void loadStorageBar() {
		if (storageBar != null) {
			storageBar.setCirclePaintColor(getStorageColor(storagePercent));

			ObjectAnimator objectAnimator = ObjectAnimator
					.ofInt(storageBar, "progress", 0, storagePercent);
			objectAnimator.setDuration(1200);
			objectAnimator.setInterpolator(new OvershootInterpolator());
			objectAnimator.start();
		}
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
				storagePercent);
		valueAnimator
				.addUpdateListener(new AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						if (storagePercentText == null) {
							return;
						}
						int percentDegree = (Integer) animation
								.getAnimatedValue();
						try {
							storagePercentText.setText(String.format(getString(R.string.percent_dashboard), percentDegree));
						} catch (Exception e) {
							storagePercentText.setText(percentDegree + "%");
						}

					}
				});

		valueAnimator.setDuration(1200);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.start();
	}

	/**
	 * Opens JunkClearActivity; the tapped view is not used.
	 */
	public void onJunkFiles(View v) {
		EventLogger2.logEvent("JunkFiles2");
		Context context = getContext();
		Intent intent = new Intent(context, JunkClearActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens TaskActivity; the tapped view is not used.
	 */
	public void onMemBoost(View v) {
		EventLogger2.logEvent("MemBoost2");

		Context context = getContext();
		Intent intent = new Intent(context, TaskActivity.class);
		startActivity(intent);
	}


	@Override
	public void onResume() {
	   super.onResume();
	   try {
	      // Each resume starts a new thread, so two refreshes can overlap if the fragment resumes
	      // again before the first finishes.
	      Thread thread = new Thread(new RefreshTask());
	      thread.start();
	   }catch(Exception e) {
	      
	   }
	}

	// Reads storage, memory and temperature off the UI thread and posts the results to uiHandler.
	private class RefreshTask  implements Runnable {

		@Override
		public void run() {
	      try {
	         if (getActivity() == null || getActivity().isFinishing())
	            return;
	         refreshMemoryInfo();
	         // Checked again because refreshMemoryInfo can take long enough for the activity to
	         // finish in the meantime.
	         if (getActivity() == null || getActivity().isFinishing()) {
	            return;
	         }
	         if (ApplicationEx.globalCpuTemp > 0) {
	            // UiHandler's refreshKind case reads neither obj nor arg1; it displays the
	            // temperature field set just above.
	            final boolean isHot = false;
	            int tempFromLib = ApplicationEx.globalCpuTemp;
	            temperature = tempFromLib;
	            Message msg = new Message();
	            msg.what = refreshKind;
	            msg.obj = isHot;
	            msg.arg1 = tempFromLib;
	            uiHandler.sendMessage(msg);
	            EventLogger2.countRateFlurry(app.getApplicationContext(), 2, tempFromLib + "\u2103");

	            // In this branch the sensor reading is only logged; it never reaches the views.
	            int tempFromSensor = BatteryUtil.getTemperatureSensor();
	            EventLogger2.countRateFlurry(app.getApplicationContext(), 3, tempFromSensor + "\u2103");
	         } else {
	            // The flag stays true only when the system read returned 0.
	            boolean isHot = true;
	            int tempFromSys = BatteryUtil.getTempBySys(getActivity()
	                  .getApplicationContext());
	            temperature = tempFromSys;
	            if (getActivity() == null || getActivity().isFinishing()) {
	               return;
	            }
	            // A system read of 0 means no reading. The fallback order is the sensor when
	            // globalBatteryTemp is negative, otherwise the cached globalBatteryTemp.
	            if (tempFromSys == 0) {
	               if (ApplicationEx.globalBatteryTemp < 0) {
	                  tempFromSys = BatteryUtil.getTemperatureSensor();
	                  temperature = tempFromSys;
	                  // Passes the sensor value to junkCleanManager with mode 1 through the
	                  // tempSensorKind case.
	                  Message obtainMessage = new Message();
	                  obtainMessage.what = tempSensorKind;
	                  obtainMessage.obj = tempFromSys;
	                  uiHandler.sendMessage(obtainMessage);
	               } else {
	                  // For example, a system read of 0 and a globalBatteryTemp of 35 set
	                  // temperature to 35. No junkCleanManager message is sent, and refreshKind
	                  // follows with isHot true.
	                  tempFromSys = ApplicationEx.globalBatteryTemp;
	                  temperature = tempFromSys;
	               }
	               EventLogger2.countRateFlurry(app.getApplicationContext(), 3, tempFromSys + "\u2103");
	            } else {
	               // A non-zero system read goes to junkCleanManager with mode 0 through the
	               // tempSysKind case.
	               Message obtainMessage = new Message();
	               obtainMessage.what = tempSysKind;
	               obtainMessage.obj = tempFromSys;
	               uiHandler.sendMessage(obtainMessage);
	               
	               int tempFromSensor = BatteryUtil.getTemperatureSensor();
	               EventLogger2.countRateFlurry(app.getApplicationContext(), 3, tempFromSensor + "\u2103");
	               isHot = false;
	            }
	            EventLogger2.countRateFlurry(app.getApplicationContext(), 2, tempFromSys + "\u2103");
	            // Sent after any tempSys or tempSensor message, so the handler processes them in
	            // that order.
	            Message msg = new Message();
	            msg.what = refreshKind;
	            msg.obj = isHot;
	            msg.arg1 = tempFromSys;
	            uiHandler.sendMessage(msg);
	         }
	      } catch (Exception e) {
	      }
	   }

	}

	/**
	 * As a non-static inner class, its case bodies read HomeFragment's fields and methods
	 * directly; homeRef is used only for the checks at the top of handleMessage.
	 */
	private class UiHandler extends Handler {
		SoftReference<HomeFragment> homeRef;

		public UiHandler(HomeFragment home) {
			homeRef = new SoftReference<HomeFragment>(home);
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops the message once the fragment has been reclaimed or its activity is gone or
			// finishing.
			if (homeRef == null || homeRef.get() == null) {
				return;
			}
			if (((homeRef.get()).getActivity() == null)
					|| (homeRef.get().getActivity().isFinishing())) {
				return;
			}
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case tempSysKind:
				// Skipped while the static junkCleanManager is null.
				if (fentedexService.junkCleanManager != null) {
					fentedexService.junkCleanManager.setGlobal_temp(
							(Integer) msg.obj, 0);
				}

				break;
			case tempSensorKind:
				if (fentedexService.junkCleanManager != null) {
					fentedexService.junkCleanManager.setGlobal_temp(
							(Integer) msg.obj, 1);
				}

				break;

			// The storage texts and percents it shows were set by refreshMemoryInfo before this
			// message was sent.
			case refreshKind:
				try {

					storageText.setText(Html.fromHtml(getString(R.string.usedAndTotal,
							usedSizeText, totalSizeText)));

					// The first refresh with animate set plays the count-up animations; every
					// later refresh writes the final values straight into the bars and texts.
					if (animate) {
						animate = false;
						try {
							loadStorageBar();
							loadRamBar();
							loadBatteryTemperatureBar();
						} catch (Exception e) {

						}
					} else {
						storageBar
								.setCirclePaintColor(getStorageColor(storagePercent));
						storageBar.setProgress(storagePercent);
						try {
							storagePercentText.setText(String.format(getString(R.string.percent_dashboard), storagePercent));
						} catch (Exception e) {
							storagePercentText.setText(storagePercent + "%");
						}

						ramBar.setCirclePaintColor(getRamColor(ramPercent));
						ramBar.setProgress(ramPercent);
						try {
							ramPercentText.setText(String.format(getString(R.string.percent_dashboard), ramPercent));
						} catch (Exception e) {
							ramPercentText.setText(ramPercent + "%");
						}
					}
					// The used and total RAM text is recomputed from AdUtils here rather than read
					// from usedRam and totalRam.
					memorySizeText.setText(Html.fromHtml(getString(R.string.usedAndTotal, SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory(app) - AdUtils.getAvailMemory(getActivity().getApplicationContext())), SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory(app)))));
					
					temperatureStatusText.setText(getTemperatureStatus(temperature));

					temperatureBar
							.setCirclePaintColor(getTemperatureColor(temperature));
					// Runs on both paths, so the temperature ring's progress is set here even
					// while loadBatteryTemperatureBar's animator is running.
					temperatureBar.setProgress(temperature);

					// A temperature of 0 means no source gave a reading.
					if(temperature == 0) {
						temperatureText.setText("N/A");
					} else if(app.isCelsius()) {
						temperatureText.setText(temperature + "\u2103");
					} else {
						int tempDegreeFa = BatteryUtil.temperatureConvert2Fahrenheit(temperature);
						temperatureText.setText(tempDegreeFa + "\u2109");
					}
				} catch (Exception e) {
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
