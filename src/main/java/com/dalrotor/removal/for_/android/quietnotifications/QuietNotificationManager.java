/*
 * A singleton that scans installed packages on a background thread and turns the user's app
 * choices into stored white and black package lists. startAppList starts an AppLoaderThread. The
 * thread builds a QuietAppInfo for each eligible package, marking it checked if it is in the saved
 * white list, or in the built-in one when nothing is saved yet. It then sends the entries as
 * message 0 to ListHandler, which runs saveLists and stores comma-separated strings through
 * QuietPreferences. The Handler is created with no Looper argument, so getInstance must first run
 * on a thread that has one, such as the main thread.
 */
package com.dalrotor.removal.for_.android.quietnotifications;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.fentedex.util.CachePaths;
import com.dalrotor.removal.for_.android.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class QuietNotificationManager {

	/**
	 * volatile is what makes the double-checked locking in getInstance publish a fully built
	 * instance.
	 */
	private static volatile QuietNotificationManager instance;
	private Context context;
	/**
	 * Set while a scan runs; a loader thread that starts while it is set does nothing.
	 */
	private boolean loading;

	private Handler handler;
	private List<QuietAppInfo> appEntries = new ArrayList<QuietAppInfo>();
	/**
	 * The built-in white list: CachePaths' quiet white list plus ApplicationEx.ignoredPackages. It
	 * admits system apps to the scan and gives the default checked set.
	 */
	private List<String> whiteList;
	private final String noNotificationTag = "no_notification";
	private final int defaultCount = 0;

	private QuietNotificationManager(Context context) {

		handler = new ListHandler();
		this.context = context;
		this.loading = false;
		whiteList = new ArrayList<String>();
		whiteList.addAll(CachePaths.getQuietWhiteList());
		whiteList.addAll(ApplicationEx.ignoredPackages);
	}

	/**
	 * Checked entries go to the white string and the rest to the black string, each name followed
	 * by a comma. For example, checked "a" and unchecked "b" give "a," and "b,". An empty side is
	 * stored as "no_notification". Exceptions are swallowed.
	 */
	private void saveLists(Message msg) {
		try {
			@SuppressWarnings("unchecked")
			List<QuietAppInfo> appEntries = (List<QuietAppInfo>) msg.obj;
			StringBuilder white = new StringBuilder();
			StringBuilder black = new StringBuilder();
			for (int i = 0; i < appEntries.size(); i++) {
				if (appEntries.get(i).isCherk()) {
					white.append(appEntries.get(i).getPackageName());
					white.append(",");
				} else {
					black.append(appEntries.get(i).getPackageName());
					black.append(",");
				}
			}
			String whiteStr = white.toString();
			if (whiteStr.equals("")) {
				whiteStr = noNotificationTag;
			}
			String blackStr = black.toString();
			if (blackStr.equals("")) {
				blackStr = noNotificationTag;
			}
			QuietPreferences.setWhiteList(context, whiteStr);
			QuietPreferences.setBlackList(context, blackStr);
		} catch (Exception e) {

		}
	}

	/**
	 * Only the first call's context is kept; later calls ignore their argument.
	 */
	public static QuietNotificationManager getInstance(Context context) {
		if (instance == null) {
			synchronized (QuietNotificationManager.class) {
				if (instance == null)
					instance = new QuietNotificationManager(context);
			}
		}
		return instance;
	}

	private class AppLoaderThread extends Thread implements Runnable {
		private QuietAppInfo currentEntry;
		private List<QuietAppInfo> entries = new ArrayList<QuietAppInfo>();

		private List<String> splitList(String Str) {
			List<String> list = new ArrayList<String>();
			String[] ary = Str.split(",");
			for (int i = 0; i < ary.length; i++) {
				list.add(ary[i]);
			}
			return list;
		}

		public void run() {
			super.run();
			if (!loading) {
				loading = true;
				PackageManager pm = context.getPackageManager();

				List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
				for (int i = 0; i < packageInfos.size(); i++) {
					PackageInfo packageInfo = packageInfos.get(i);
					// Counts as a system app only when flagged system and not updated, so updated
					// system apps are treated like user apps. System apps are skipped unless they
					// are on the built-in white list.
					boolean isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
							&& ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
					String packageName = packageInfo.packageName;
					if (isSystemApp && !(whiteList.contains(packageName))) {
						continue;
					}
					if (CachePaths.getIgnoreNotificationList().contains(packageName)) {
						continue;
					}
					String token = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
					currentEntry = new QuietAppInfo();
					String list = QuietPreferences.getWhiteList(context);
					// "%%%%" is the getter's default, meaning no white list has been saved yet.
					// Built-in entries then match by substring, so "com.foo" also checks
					// "com.foo.bar".
					if (list.contains("%%%%")) {
						for (int l = 0; l < whiteList.size(); l++) {
							if (packageName.contains(whiteList.get(l))) {
								currentEntry.setIsCherk(true);
								currentEntry.setSorting(1);
								break;
							}
						}
					} else {
						// split drops the trailing empty piece, so "a,b," yields two names;
						// matching below is by exact package name.
						List<String> whiteList = splitList(list);
						for (int l = 0; l < whiteList.size(); l++) {
							if (packageName.equals(whiteList.get(l))) {
								currentEntry.setIsCherk(true);
								currentEntry.setSorting(1);
								break;
							}
						}
					}
					currentEntry.setName(token);
					currentEntry.setPackageName(packageName);
					entries.add(currentEntry);
				}
				// Cleared before the handoff so a later startAppList can scan again.
				loading = false;
				final Message msg = new Message();
				msg.what = 0;
				msg.obj = entries;

				// The entries are saved on the handler's looper thread, not on this loader thread.
				handler.sendMessage(msg);
			}
		}
	}

	public void startAppList() {
		AppLoaderThread loader = new AppLoaderThread();
		loader.start();
	}

	private class ListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only message 0 is handled; any other message is ignored.
			case 0:
				saveLists(msg);
				break;
			}
		}
	}
}
