/*
 * Chooses the ordered list of ad source names for a placement, and tracks a per-day interstitial
 * count against a server limit. getPriorityList asks AdPriorityManager first and falls back to
 * built-in lists only when that returns nothing, then may strip some entries. The static
 * interstitial helpers share two preference keys: the stored day-of-year and that day's count. The
 * singleton keeps no state of its own.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.Context;

import com.fentedex.adpriority.AdPriorityManager;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.DateUtils;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.prefs.PrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class AdPriorityManager2 {

	private static AdPriorityManager2 instance;

	private AdPriorityManager2(Context context, ApplicationEx applicationEx) {
	}

	private List<String> defaultPriorities() {
		List<String> list = new ArrayList<String>();
		list.add("none");
		return list;
	}

	private List<String> facebookPriorities(final Context appContext) {
		List<String> list = new ArrayList<String>();
		list.add("facebook");
		list.add("admob");
		return list;
	}

	private List<String> adxPriorities(final Context appContext) {
		List<String> list = new ArrayList<String>();
		list.add("adx");
		list.add("admob");
		return list;
	}

	/**
	 * Returns 0 and records today whenever the stored day-of-year differs from today, which
	 * includes the first call, when the default -1 is read. Otherwise it returns the count stored
	 * for today.
	 */
	public static int getTodayShowInterstitialAdTimes() {
		int day = (Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_day", new Integer(-1));
		int time = 0;
		int thisDay = DateUtils.getTodayDayInYear();
		if (thisDay != day) {
			PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_day", new Integer(thisDay));
			time = 0;
		} else {
			time = (Integer) PrefsCache.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_times", new Integer(0));
		}
		return time;
	}

	/**
	 * Builds the instance on the first call only; later arguments are ignored.
	 */
	public static AdPriorityManager2 initInstance(Context context, ApplicationEx applicationEx) {
		if (instance == null) {
			instance = new AdPriorityManager2(context, applicationEx);
		} else {
			return instance;
		}
		return instance;
	}


	public static boolean isShowInterstitialAd() {

		int prop = ServerConfig.getInstance().interstitialCountForDay.get();
		int todayShowTime = getTodayShowInterstitialAdTimes();
		// For example, with a limit of 3, counts 0 to 2 allow a show and 3 blocks it; a limit of 0
		// blocks every show.
		return (todayShowTime) < prop;
	}

	public List<String> getPriorityList(Context context, String placement) {

		List<String> list =  AdPriorityManager.getInstance(context)
				.getPriorityList(placement);
		// The fallback applies when the remote list is null or empty. Names match
		// case-insensitively: two placements get one two-entry list, four get the single "none"
		// list, and any other placement, including null, gets the last list.
		if (list == null || list.size() == 0) {

			if ("UNLOCK_AUTO_CLEAN"
					.equalsIgnoreCase(placement)
					|| "CHARGE_MONITOR".equalsIgnoreCase(placement)) {
				list = adxPriorities(context);
			} else if ("CHARGING_BOTTOM"
					.equalsIgnoreCase(placement)
					|| "CHARGING_NOTIFICATION"
							.equalsIgnoreCase(placement)
					|| "MAIN_EXIT_DIALOG"
							.equalsIgnoreCase(placement)
					|| "ADVANCED_TOOLS"
							.equalsIgnoreCase(placement)) {
				list = defaultPriorities();
			} else {
				list = facebookPriorities(context);
			}
		}
		List<String> result = new ArrayList<String>();
		// When this check is false, null entries and entries containing either filtered substring
		// are dropped, so the last fallback list keeps only its second entry. When it is true, the
		// list is returned untouched.
		if (!AppUtils2.isShowFB(context)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null
						&& (!list.get(i).contains("fb") && !list.get(i)
								.contains("facebook"))) {
					result.add(list.get(i));
				}
			}
			list = result;
		}
		return list;
	}

}
