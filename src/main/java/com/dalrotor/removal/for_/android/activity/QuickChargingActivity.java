/*
 * Full-screen charging screen holding a ViewPager of a LayoutFragment (page 0), a BatteryFragment
 * (page 1, the start page) and, above API 18, a NotificationCheckerFragment (page 2). Swiping to
 * page 0 finishes the activity, and the static instance lets finishItself close it from elsewhere.
 * A ScreenStateReceiver registered in onCreate and unregistered in onDestroy finishes it on the
 * home key or two custom actions, one of which stops onDestroy from launching
 * DismissKeyguardActivity. startActivity is overridden to spot ad launches and, while the keyguard
 * is locked, store the intent on the application and start DismissKeyguardActivity instead.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.AdUtils;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.card.BatteryFragment;
import com.dalrotor.removal.for_.android.card.LayoutFragment;
import com.dalrotor.removal.for_.android.card.NotificationCheckerFragment;
import com.dalrotor.removal.for_.android.manager.BroadcastManager;
import com.dalrotor.removal.for_.android.manager.ScreenStateMonitor;
import com.dalrotor.removal.for_.android.model.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuickChargingActivity extends SystemDialogFragmentActivity implements BatteryFragment.BatteryCallback, NotificationCheckerFragment.NotificationCallback {
	/**
	 * Set in onCreate and cleared in onDestroy after super, so finishItself sees null once the
	 * activity is gone.
	 */
	private static QuickChargingActivity instance;
	private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
	
	private List<Fragment> fragments;
	private FragmentListAdapter pagerAdapter;
	private ViewPager viewPager;
	private BatteryFragment batteryFragment;
	private NotificationCheckerFragment notificationFragment;
	
	/**
	 * Mirrors the selected page, 1 or 2; it never becomes 0 because selecting page 0 finishes the
	 * activity.
	 */
	private int currentIndex = 1;
	
	/**
	 * Makes the settings icon animate only the first time page 2 is shown per activity instance.
	 */
	private boolean settingsIconAnimated = false;
	
	/**
	 * Cleared only by the not_unlock action; onDestroy reads it to decide whether to start
	 * DismissKeyguardActivity.
	 */
	private boolean allowKeyguardDismiss = true;
	
	private void closeDismissKeyguardActivity() {
		
		if(DismissKeyguardActivity.instance != null ){
			DismissKeyguardActivity.closeItself();
		}
	}
	
	/**
	 * Does nothing when no instance exists or it is already finishing.
	 */
	public static void finishItself(){
		if(instance==null || instance.isFinishing()){
			return ;
		}
		instance.finish();	
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	protected void initViewPager() {
		fragments = new ArrayList<Fragment>();
		LayoutFragment layoutFG = new LayoutFragment();
		fragments.add(layoutFG);
		
		batteryFragment = new BatteryFragment();
		batteryFragment.setBatteryCallBack(this);
		fragments.add(batteryFragment);
		
		// Notification access fragment
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notificationFragment = new NotificationCheckerFragment();
            notificationFragment.init(this, this);
            fragments.add(notificationFragment);
		}
		
		pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments, this);
		viewPager.setAdapter(pagerAdapter);
		// Opens on the battery page; an offscreen limit of 3 keeps every page alive while swiping.
		viewPager.setCurrentItem(1, true);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				
				// Page 0 acts as swipe-to-dismiss: the fragments' receivers are cancelled before
				// finish, and a failing updateLastUnlockTime(0) is ignored.
				if(position == 0){
					
					batteryFragment.cancelBroadcastReceiver();
					if(notificationFragment != null){
						notificationFragment.cancelBroadcastReceiver();
					}
					
					try {
						ApplicationEx.getInstance().updateLastUnlockTime(0);
					} catch (Exception e) {
					}
					
					QuickChargingActivity.this.finish();
					
				} else if(position == 1){
					currentIndex = 1;
					batteryFragment.updateAD();
					// Ends the other page's timed event and starts this page's, so each timer
					// covers only time spent on its page.
					EventLogger2.endTimedEvent("QuichChargePage_Notification");
					EventLogger2.logEvent("QuichChargePage", true);
				} else if(position == 2){
					// Page 2 exists only when the notification fragment was added, so
					// notificationFragment is non-null here.
					currentIndex = 2;
					notificationFragment.updateAD();	
					if(!settingsIconAnimated){
						settingsIconAnimated = true;
						notificationFragment.animationSettingsIcon();
					}
					
					EventLogger2.endTimedEvent("QuichChargePage");
					EventLogger2.logEvent("QuichChargePage_Notification", true);
				}
			}
			
		});
				
	}
	
	@Override
	public void gotoNotification() {
		viewPager.setCurrentItem(2, true);
	}

	@Override
	public void goBack() {
		viewPager.setCurrentItem(1, true);
	}
	
	/**
	 * Back only moves from page 2 to page 1; on page 1 it does nothing because super is never
	 * called.
	 */
	@Override
	public void onBackPressed() {
		try{
			if(currentIndex ==2 ){
				viewPager.setCurrentItem(1, true);
			}
		}catch(Exception e){}
		
	}

	
	/**
	 * If IMMERSIVE_STICKY is already set (OR-ing it leaves the value unchanged) nothing happens.
	 * Otherwise layout, immersive and low-profile flags are added, plus hide-navigation from ICS,
	 * fullscreen from Jelly Bean and sticky from JELLY_BEAN_MR2 on; any exception is ignored.
	 */
	public void hideSystemUiBarFromView(View view){

		try {
			 int uiOptions = view.getSystemUiVisibility();
		        boolean isImmersiveModeEnabled =
		                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		        if (!isImmersiveModeEnabled) {

		            // Set the content to appear under the system bars so that the
		            // content doesn't resize when the system bars hide and show.
		            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

		            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE
		                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;

		            // Hide the nav bar and status bar
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		            }
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
					}
		            view.setSystemUiVisibility(uiOptions);
		        }
		} catch (Exception e) {
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The other charging screen is closed before this one records itself as instance.
		NewQuickChargingActivity.finishItself();
		
		instance = this;
		ThemeUtils.setTitleColor(this, 2);
		setContentView(R.layout.quiet_charge_activity);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		initViewPager();

		// The from_notification extra marks an entry from the smart lock notification and sets its
		// flags and log event.
		boolean isFromSmartLock = this.getIntent().getBooleanExtra(
				"from_notification", false);
		
		if (isFromSmartLock) {
			ApplicationEx app = (ApplicationEx) this.getApplication();

			BatteryUtil.setSmartLockStatusValue(true);
			AdUtils.setClickSmartLockSettings(app, true);
			EventLogger2.openSmartLockEvent(QuickChargingActivity.this, 2);

		}

		try {
			int msgcharge = getIntent().getIntExtra("chargereason", 0);
			// Only a positive chargereason is logged; a missing extra reads as 0 and is skipped.
			if(msgcharge > 0){
				EventLogger2.openSmartLockTimeandType(getApplicationContext(), msgcharge);
			}
		} catch (Exception e) {
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalrotor.removal.for.android.action_finish_quick_charging");
		intentFilter.addAction("com.dalrotor.removal.for.android.action_finish_quick_charging_not_unlock");
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(this.screenReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		((ApplicationEx) this.getApplication()).setScreenSaverActivity(null);

		// Paired with registerReceiver in onCreate.
		unregisterReceiver(screenReceiver);
		
		if (batteryFragment != null) {
			batteryFragment.cancelBroadcastReceiver();
		}
		
		if(notificationFragment != null){
			notificationFragment.cancelBroadcastReceiver();
		}
		try{
			BroadcastManager.sendBroadCasttoNM(getApplicationContext(), 0);
		}catch(Exception e){}
		// The end timestamp is saved through TaskRunner instead of inline.
		TaskRunner.run( new Runnable() {
			
			@Override
			public void run() {
				PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "smartlock_during_time", new Long(System.currentTimeMillis()));
			}
		} );
		
		super.onDestroy();
		// Cleared after super.onDestroy so finishItself sees no instance from here on.
		instance = null;
		
		// Unless the not_unlock action cleared the flag, leaving this screen starts
		// DismissKeyguardActivity.
		if (allowKeyguardDismiss){
			DismissKeyguardActivity.startItself(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try{
			closeDismissKeyguardActivity();
		}catch(Exception e){}
		
		// Page 2 exists only with the notification fragment, so its ad is refreshed only when that
		// page is showing.
		if(viewPager!=null && viewPager.getCurrentItem()==2){
			notificationFragment.updateAD();
		}
		
		try{
			hideSystemUiBarFromView(this.getWindow().getDecorView());
		}catch(Exception e){
			
		}
		// Reset on every resume while this screen is visible.
		ScreenStateMonitor.lastScreenOffTime=Long.MAX_VALUE;
	}

	class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				// Only the reason "homekey" finishes; other close-system-dialog reasons, such as
				// "recentapps", are ignored.
				if ("homekey".equals(reason)) {

					batteryFragment.cancelBroadcastReceiver();
					if(notificationFragment != null){
						notificationFragment.cancelBroadcastReceiver();
					}
					QuickChargingActivity.this.finish();
				} 
			}
			else if (action.equals("com.dalrotor.removal.for.android.action_finish_quick_charging_not_unlock")) {
				
				// Cleared first so onDestroy skips starting DismissKeyguardActivity.
				allowKeyguardDismiss = false;
				batteryFragment.cancelBroadcastReceiver();
				if(notificationFragment != null){
					notificationFragment.cancelBroadcastReceiver();
				}
				QuickChargingActivity.this.finish();	
				
			}
			else{
				batteryFragment.cancelBroadcastReceiver();
				if(notificationFragment != null){
					notificationFragment.cancelBroadcastReceiver();
				}
				QuickChargingActivity.this.finish();	
			}
		}
	}
	
	@Override
	public void startActivity(Intent intent) {

		// an intent without action may come from an ad network
		boolean fromAd = (intent.getAction() != null ? true : false);
		if (!fromAd) {
			Bundle bundle = intent.getExtras();
			try {
				String className = intent.getComponent().getClassName();
				if (className != null && className.equals("com.facebook.ads.AudienceNetworkActivity")) {
					fromAd = true;
				} else {
					for (String key : bundle.keySet()) {
						if (!TextUtils.isEmpty(key) && (key.contains("shouldCallOnOverlayOpened") || key.contains("com.google.android.gms.ads"))) {
							fromAd = true;
							break;
						}
					}
				}
			} catch (Exception e) {}
		}

		if (fromAd) {
			try {
				ApplicationEx.isAdClicked = true;
				ApplicationEx.getInstance().updateLastUnlockTime(1);
				// if system is locked
				if (ChargingUtil.isKeyguardLocked(this)) {
					
					((ApplicationEx) this.getApplication()).pendingUnlockIntent = intent;
					
					DismissKeyguardActivity.startItself(this);
					
					ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("click_quickcharge_ad_time", System.currentTimeMillis()).apply();
					
				} else {

					super.startActivity(intent);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.startActivity(intent);
		}

	}
}
