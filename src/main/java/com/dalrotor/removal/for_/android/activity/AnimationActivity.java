/*
 * Shows a short animation over the screen rectangle the launch intent came from, kills background
 * packages, and two seconds later shows a toast with the result and closes. onCreate sizes and
 * places the icon views from the intent's source bounds, then starts the rotate animation and a
 * service. Still inside onCreate it calls boostMemory, and then it posts a delayed message that
 * the handler turns into showBoostResultAndReturn. The result text and the time of the last scan
 * are static, so a second launch within 20 seconds skips the scan. Leaving the screen through
 * pause, back or destroy always finishes the activity.
 */
package com.dalrotor.removal.for_.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.AdUtils;
import com.fentedex.util.MemoryBoostUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.manager.WhiteListManager;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class AnimationActivity extends SystemDialogWatchActivity {
	private ActivityManager activityManager;
	private RelativeLayout ballContainer;
	private RelativeLayout mainContainer;
	private ImageView iconOne;
	private ImageView iconBackground;
	private Rect sourceBounds;
	/**
	 * Static, so the text and the scan time outlive a single activity instance. A lastBoostTime of
	 * 0 means no scan has run yet in this process.
	 */
	private static String boostResultText = null;
	private static long lastBoostTime = 0L;
	private boolean animating = false;
	private String pendingText = null;
	private int pendingCount = 0;
	/**
	 * Only message 0 is handled. onCreate sends it with a 2000 ms delay, so the toast appears
	 * after the animation has run for two seconds.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AnimationActivity.this.showBoostResultAndReturn();
			}
		}
	};

	/**
	 * Does nothing while boostResultText is still null, for example when no ActivityManager was
	 * available on the first launch; otherwise it toasts the text and finishes.
	 */
	private void showBoostResultAndReturn() {
		if (boostResultText != null) {
			MemoryBoostUtils.showMemoryBoostToast(getApplicationContext(), boostResultText);
			onReturn(null);
		}
	}

	/**
	 * Boost memory and kill back ground apps
	 */
	private void boostMemory(Context ctx) {
		this.activityManager = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
		// A boost within the last 20 seconds skips the scan.
		if ((lastBoostTime != 0L) && (System.currentTimeMillis() - lastBoostTime < 1000*20)) {
			// The same string resource is used when a full scan clears nothing.
			boostResultText = ctx.getResources().getString(2131231123);
		} else {
			int clearedAppCount = 0;
			long memoryClear = 0;
			Resources res = ctx.getResources();
			Set<String> boostedApps = new HashSet();
			boostedApps.clear();
			if (this.activityManager != null) {

				int pid;
				List processList = new ArrayList();

				List whiteList = WhiteListManager.getInstance(ctx).getCurwhiteList();
				List processes = this.activityManager.getRunningAppProcesses();
				Set boostedPkgName = new HashSet();
				// Stays empty if the foreground task can't be read, so the equals checks below
				// then exclude nothing extra.
				String topPkgName = "";
				PackageManager manager = ctx.getPackageManager();

				// Any exception from getRunningTasks is swallowed and the scan goes on without a
				// foreground package to spare.
				try {
					List runningTasks = this.activityManager.getRunningTasks(1);
					if ((runningTasks != null) && (!runningTasks.isEmpty())) {
						topPkgName = ((ActivityManager.RunningTaskInfo) runningTasks.get(0)).topActivity.getPackageName();
					}
				} catch (Exception e2) {
					;
				}

				for (Object process : processes) {
					pid = ((ActivityManager.RunningAppProcessInfo) process).pid;
					String processName = ((ActivityManager.RunningAppProcessInfo) process).processName.toString();
					// Skips blank names, ignored and whitelisted names, the foreground package and
					// three fixed system process names. Any process name that is not an installed
					// package name makes getApplicationInfo throw, and the loop then skips that
					// process.
					if (processName == null
							|| processName.length() == 0
							|| ApplicationEx.ignoredPackages.contains(processName)
							|| processName.equals(topPkgName)
							|| processName.equals("system")
							|| processName.equals("com.android.phone")
							|| processName.equals("com.android.smspush")
							|| whiteList.contains(processName))
							continue;
					{
						ApplicationInfo appInfo;
						try {
							appInfo = manager.getApplicationInfo(processName, 0);

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							continue;
						}
						String appName = null;
						try {
							appName = appInfo.loadLabel(manager).toString();
						} catch (Exception e) {
							e.printStackTrace();
						}


						// A process counts only when it has a non-empty label. Labels are
						// collected here so that the services pass below won't count the same app
						// a second time.
						if ((appName != null) && (appName.length() > 0)) {
							boostedPkgName.add(appName);
							// The per-pid sizes are summed raw and only divided by 1024 twice
							// after both passes are done.
							memoryClear = memoryClear + AdUtils.getMemorySizebyPid(ctx, pid);
							this.activityManager.restartPackage(processName);
							clearedAppCount++;

						}
					}
				}

				// Integer.MAX_VALUE asks for every running service rather than a limited number.
				List runningAppServices = this.activityManager.getRunningServices(Integer.MAX_VALUE);
				for (Object runningAppService : runningAppServices) {
					pid = ((ActivityManager.RunningServiceInfo) runningAppService).pid;
					String packageName = ((ActivityManager.RunningServiceInfo) runningAppService).service.getPackageName();
					ApplicationInfo appInfo = null;
					try {
						appInfo = manager.getApplicationInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						continue;
					}
					// Same exclusions as the process pass, except for the fixed system process
					// names.
					if ((packageName == null) || (packageName.length() == 0) || (ApplicationEx.ignoredPackages.contains(packageName)) || (packageName.equals(topPkgName)) || (whiteList.contains(packageName))) {
						continue;
					}
					String appName = null;
					try {
						appName = appInfo.loadLabel(manager).toString();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if ((appName != null) && (appName.length() > 0) && (! boostedPkgName.contains(appName))){
						boostedPkgName.add(appName);
						memoryClear = memoryClear + AdUtils.getMemorySizebyPid(ctx, pid);
						clearedAppCount++;
						this.activityManager.restartPackage(packageName);
					}
				}

				long currentTime = System.currentTimeMillis();
				// Set only when an ActivityManager was obtained, so a failed lookup doesn't start
				// the 20-second window.
				lastBoostTime = currentTime;

				if (clearedAppCount != 0) {
					if (memoryClear == 0) {
						Random random = new Random();
						// If no size was measured, a figure is estimated per cleared app. Example:
						// with 3 apps, nextInt(513) gives 0 to 512, so the result is 1024 to 1536
						// times 3, divided by 1024, which is 3 or 4 after integer division.
						memoryClear = (random.nextInt(513) + 1024) * clearedAppCount / 1024;
					}
					else {
						// Example: 52428800 / 1024 / 1024 = 50.
						memoryClear = memoryClear / 1024 / 1024;
					}
					// The format arguments are the cleared-app count and the total, cast to int.
					boostResultText = res.getString(2131230816, Integer.valueOf(clearedAppCount), Integer.valueOf((int) memoryClear));
				}
				else {
					boostResultText = res.getString(2131231123);
				}
			}
		}
	}

	/**
	 * get status bar height
	 */
	public static int getStatusBarHeight(Context context) {
		// Stays 0 if the reflective lookup fails, and the icon is then placed at the raw top of
		// the bounds.
		int i = 0;
		try {
			// Reads the platform's internal status_bar_height dimension id through reflection,
			// because it is not part of the public R class.
			Class dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = dimenClass.newInstance();
			int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
			i = context.getResources().getDimensionPixelSize(resourceId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onReturn(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.dalrotor.removal.for_.android.R.layout.activity_animation);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		else {
			this.sourceBounds = intent.getSourceBounds();
			// Without source bounds the icon has no position, so the activity closes at once.
			if (this.sourceBounds == null) {
				finish();
			}
			else {
				this.ballContainer = ((RelativeLayout) findViewById(R.id.ball_container));
				this.mainContainer = ((RelativeLayout) findViewById(R.id.main_container));
				this.iconBackground = ((ImageView) findViewById(R.id.icon_bg));
				this.iconOne = ((ImageView) findViewById(R.id.icon_one));
				RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) this.mainContainer.getLayoutParams();
				int statusBarHeight = getStatusBarHeight(this);
				// Source bounds are screen coordinates, so the status bar height is subtracted to
				// line the icon up with the launching icon.
				containerParams.setMargins(this.sourceBounds.left, this.sourceBounds.top - statusBarHeight, 0, 0);
				RelativeLayout.LayoutParams iconOneParams = (RelativeLayout.LayoutParams) this.iconOne.getLayoutParams();
				// Both views become squares whose side is the bounds' width. Example: left 100 and
				// right 244 give 144 px.
				iconOneParams.width = (this.sourceBounds.right - this.sourceBounds.left);
				iconOneParams.height = (iconOneParams.width);
				this.mainContainer.updateViewLayout(this.iconOne, iconOneParams);
				RelativeLayout.LayoutParams iconBackgroundParams = (RelativeLayout.LayoutParams) this.iconBackground.getLayoutParams();
				iconBackgroundParams.width = (this.sourceBounds.right - this.sourceBounds.left);
				iconBackgroundParams.height = (iconOneParams.width);
				this.mainContainer.updateViewLayout(this.iconBackground, iconBackgroundParams);
				this.ballContainer.updateViewLayout(this.mainContainer, containerParams);
				Animation animation = AnimationUtils.loadAnimation(this, com.dalrotor.removal.for_.android.R.anim.rotate);
				this.iconBackground.startAnimation(animation);
				// boostMemory runs on the main thread before the delayed message is queued. A long
				// scan therefore also delays when the toast timer starts.
				getBaseContext().startService(new Intent(getBaseContext(), fentedexService.class));
				boostMemory(getBaseContext());
				this.messageHandler.sendEmptyMessageDelayed(0, 2000L);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onReturn(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding and finishing on pause means leaving the screen always ends the activity.
		this.ballContainer.setVisibility(View.GONE);
		finish();
	}

	public void onReturn(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
