/*
 * Tracks charging sessions from battery-changed broadcasts and records them in the monitor
 * preferences: the start time and level on plug-in, the time spent at 100%, and the end time and
 * level on unplug. On the first broadcast after power is connected, it either broadcasts a
 * screen-boost action to an already running boost screen or, when several conditions hold, shows
 * the smart lock view or the quick-charge activity after a delay. On unplug from the home screen
 * it may start the charge monitor through ChargeMonitorHelper. Session state is kept partly in
 * fields and partly in preferences ("lastChargeStatus", "last_charge_of_monitor"), so plug
 * transitions are still detected after a new instance is created. initInstance registers the
 * receiver, and unregister clears the singleton so a later initInstance registers a fresh one.
 */
package com.dalrotor.removal.for_.android.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;

import com.fentedex.util.BatteryUtil;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.config.ServerConfig;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.smartlock.SmartLockManager;

import java.util.List;

@SuppressLint("NewApi")
public class ChargeMonitorManager {
	private static ChargeMonitorManager instance = null;
	private fentedexService service;
	private List<String> homeList = null;
	private ChargeMonitorHelper chargeMonitor = null;
	
	/**
	 * Set by each battery broadcast: true for AC, USB or wireless power and false for anything
	 * else; isCharging returns it.
	 */
	private boolean charging = false;
	private int lastChargeStatus =0;
	private boolean lastChargeOfMonitor = true;
	/**
	 * True while the level is below 100 in a session; the first broadcast at 100 then only stamps
	 * the full time and adds nothing to the exceed total.
	 */
	private boolean chargeRecordPending = false;
	/**
	 * Set when a session start is recorded; unplug writes end data only when it is set, and clears
	 * it.
	 */
	private boolean startRecorded = false;
	/**
	 * Cleared only once playChargeOfFullSound reports success, so later 100% broadcasts retry the
	 * sound.
	 */
	private boolean fullSoundPending = false;
	/**
	 * Drops broadcasts that arrive while one is being handled; it is reset after the try block, so
	 * an exception does not leave it set.
	 */
	private boolean receiverBusy=false;
	private ChargeMonitorManager(fentedexService service){
		this.service =service;
		this.chargeMonitor = ChargeMonitorHelper.getInstance();
		
		IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state to
        // onReceive at once.
        this.service.registerReceiver(batteryReceiver,batteryFilter);
	}
	
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_BATTERY_CHANGED.equals(action)&&!receiverBusy){
				receiverBusy=true;
				try {
					int status = 0;
					ApplicationEx app = (ApplicationEx) service.getApplication();
					SharedPreferences.Editor editor = app.getMonitorPreference().edit();
					int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
					// Divides by 10 until the value is at most 100, e.g. 315 becomes 31 and 1234
					// becomes 123, then 12.
					if(temperature > 0){
						while(temperature>100){
							temperature = temperature/10;
						}
					}
					// 0 means the previous broadcast saw no power, so the boost and smart lock
					// block below runs only on the unplugged-to-plugged transition.
					lastChargeStatus = app.getGlobalSettingPreference().getInt("lastChargeStatus", 0);
					lastChargeOfMonitor = app.getMonitorPreference().getBoolean("last_charge_of_monitor", true);
					int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
					switch (plugged) {
					case BatteryManager.BATTERY_PLUGGED_AC:
					case BatteryManager.BATTERY_PLUGGED_USB:
					case BatteryManager.BATTERY_PLUGGED_WIRELESS:
						charging = true;
						int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
						int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
						// Percentage of scale: level 45 on scale 50 gives 90. A scale of 0 throws
						// ArithmeticException, and the outer catch then skips editor.apply.
						status = level * 100 /scale;
						boolean show = app.getGlobalSettingPreference().getBoolean("open_charge_monitor", false);
						int frequency = app.getMonitorPreference().getInt("show_charge_monitor_frequency_a", 0);
						// This is false only when both the new status and the stored size are 100,
						// so the stored size follows the level until the first full reading.
						if((show||frequency<2)&&(status!=100||status!=app.getMonitorPreference().getInt("battery_change_size", 0))){
							editor.putInt("battery_change_size", status);
						}
						// True only on the first plugged broadcast since unplug. The start is
						// recorded only when the monitor is enabled or has been shown fewer than
						// two times, but the flag is cleared either way.
						if(lastChargeOfMonitor){
							if(show||frequency<2){
								chargeRecordPending = true;
								fullSoundPending = true;
								startRecorded = true;
								recordChargeStart(editor,status);
							}
							editor.putBoolean("last_charge_of_monitor", false);
						}
						if (lastChargeStatus == 0) {
							if (ViewUtils.isPBRunning(service)&&service.started) {
								Intent intent3 = new Intent();
								intent3.setAction("com.dalrotor.removal.for.android.ACTION_SCREEN_BOOST");
								service.sendBroadcast(intent3);
							}else{
								boolean isNeedBoost=false;
								if(app.getGlobalSettingPreference().contains("boost_charging")) {
									isNeedBoost=BatteryUtil.getSmartLockStatusValue();
								} else
									isNeedBoost=ChargingUtil.isSupportQuickCharge();
								
								homeList = BatteryUtil.getHomes(context);
								boolean launchSmartLockDesktop = false;
								if (ServerConfig.getInstance().launchSmartLockDesktop.get()) {
									launchSmartLockDesktop = BatteryUtil.isHome(context, homeList) || service.isScreenOnCharging();
								}else {
									launchSmartLockDesktop = true;
								}

								// The smart lock is shown only when no call is active, the launch
								// rule passes, the cover is open and quick charge or boost is
								// wanted.
								if (!ScreenStateMonitor.callActive&&!ScreenStateMonitor.isCalling(context)&&launchSmartLockDesktop&&service.isCoverOpen()&&isNeedBoost) {
									try {
										Handler handler = new Handler();
										// Handler() binds to the looper of the thread running
										// onReceive, the main thread for a receiver registered
										// this way; the view is shown 1500 ms later.
										handler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												Intent smartIntent = new Intent();
												smartIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP
									                    | Intent.FLAG_ACTIVITY_NEW_TASK);		
												// chargereason is 1 on the home screen and 4
												// elsewhere. The floating view is shown only if it
												// is not already visible.
												if (BatteryUtil.isHome(context, homeList)) {
													smartIntent.putExtra("chargereason", 1);
													if(ScreenStateMonitor.isShowFloatSL()){
														if(!SmartLockManager.isViewShown){
														SmartLockManager wm = SmartLockManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
														wm.displayView(1);
														}
													}else{
														context.startActivity(ScreenStateMonitor.getQuickChargActivityIntent(context, smartIntent));
													}
												}else{
													smartIntent.putExtra("chargereason", 4);
													if(ScreenStateMonitor.isShowFloatSL()){
														if(!SmartLockManager.isViewShown){
														SmartLockManager wm = SmartLockManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
														wm.displayView(4);
														}
													}else{
														context.startActivity(ScreenStateMonitor.getQuickChargActivityIntent(context, smartIntent));
													}
												}										
											}
										}, 1500);									
									}catch (Exception e){
										e.printStackTrace();
										}
								}
							}
						}
						// Written with commit so the next broadcast reads 1 and skips the block
						// above.
						app.getGlobalSettingPreference().edit().putInt("lastChargeStatus",1).commit();
						if(status==100){
							if(chargeRecordPending||startRecorded){
								if(show||frequency<2){
									
									// Defaults to now when absent. After recordChargeStart it is
									// 0, which adds nothing below.
									long full = app.getMonitorPreference().getLong("charge_full_time", System.currentTimeMillis());
									// Adds the time since the last full stamp only when the
									// previous broadcast was already at 100. For example, a stamp
									// at t and this broadcast at t+300000 ms add 300000 to
									// exceed_full_time. The stamp is then moved to now, so the
									// next broadcast adds only the new interval.
									long exceed = (full!=0&&!chargeRecordPending?System.currentTimeMillis()-full:0)+app.getMonitorPreference().getLong("exceed_full_time", 0);
									editor.putLong("exceed_full_time", exceed);
									editor.putLong("charge_full_time", System.currentTimeMillis());
								}
								chargeRecordPending = false;
							}
				            if (fullSoundPending) {
					               if (chargeMonitor.playChargeOfFullSound(context)) {
					            	   fullSoundPending = false;
					               }
				            }
						}else {
							chargeRecordPending = true;
						}
			            
						break;
					default:
						charging = false;
						// Reset to 0 so the next plug-in triggers the boost and smart lock check
						// again.
						app.getGlobalSettingPreference().edit().putInt("lastChargeStatus",0).commit();
						editor.putBoolean("last_charge_of_monitor", true);
						if(startRecorded){
							startRecorded=false;
							int currentScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				            int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				            int endId = currentLevel * 100 / currentScale;
				            editor.putLong("end_charge_time",System.currentTimeMillis());
				            editor.putInt("end_battery_size",endId );
				            // homeList comes from the last plug-in check that reached the smart
				            // lock branch, if any.
				            if (homeList == null) {
				            	homeList = BatteryUtil.getHomes(context);
				            }
				            // homeList decides the branch: away from home with the screen locked,
				            // before_charge_battery is marked; at home, the charge monitor is
				            // started or its authorization is asked for.
				            boolean home = BatteryUtil.isHome(context, homeList);
				            if(!home){
				            	ScreenStateMonitor monitor = ScreenStateMonitor.initInstance(service);
				            	if(monitor.isScreenLocked()){
				            		editor.putBoolean("before_charge_battery", true);
				            	}
				            }
				            if(home){
				            	if(chargeMonitor.isShowChargeMonitor()){
					            	if(chargeMonitor.isOpenChargeMonitor()){
										chargeMonitor.startChargeMonitor(context);
					            	}else{
					            		chargeMonitor.isShowChargeMonitorOfAuthorization(context);
					            	}
					            }
				            }
						}
						break;
					}
					// All editor writes from this broadcast are applied together; an exception
					// before this line drops them.
					editor.apply();
				} catch (Exception e) {
					
				}

				receiverBusy = false;
			}
			
		}
	};

	/**
	 * Zeroes exceed_full_time and charge_full_time so the first 100% reading of the session starts
	 * the exceed total from nothing.
	 */
	private void recordChargeStart(SharedPreferences.Editor editor,int status){
		editor.putInt("battery_change_size", status);
		editor.putLong("start_charge_time",System.currentTimeMillis());
		editor.putInt("start_battery_size", status);
		editor.putBoolean("before_charge_battery", false);
		editor.putLong("exceed_full_time",0);
		editor.putLong("charge_full_time",0);
	}
	/**
	 * Not synchronized. When an instance exists, the argument is ignored and no second receiver is
	 * registered.
	 */
	public static ChargeMonitorManager initInstance(fentedexService service){
		if(instance != null){
			return instance;
		}
		instance = new ChargeMonitorManager(service);
		return instance;
	}
	
	public boolean isCharging(){
		return charging;
	}
	
	/**
	 * Clears the singleton first. Failure to unregister, such as when the receiver was never
	 * registered, is swallowed.
	 */
	public void unregister(){
		ChargeMonitorManager.instance = null;
        try {
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        	
        }
	}

}
