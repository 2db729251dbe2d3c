/*
 * Enforces a daily cap on how many times an item is shown. isShouldShowBaidu decides whether to
 * show, and storeBaidu records a show. They share two cached preference values: the last
 * day-of-year stored and today's count. When the server's limit flag is off, showing is always
 * allowed and nothing is recorded.
 */
package com.dalrotor.removal.for_.android.common;

import com.fentedex.util.DateUtils;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.prefs.PrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;

public class BaiduShowPolicy {
	public static boolean isShouldShowBaidu() {
		boolean isShould = false;
		if (ServerConfig.getInstance().limitBaidu.get()) {
			final int currentDay = DateUtils.getTodayDayInYear();
			int lastDay = (int) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "last_badiu_show_day", Integer.valueOf(0));

			final int limitCount = ServerConfig.getInstance().baiduLimitCount.get();
			// With limiting on, a cap of 0 always returns false.
			if (limitCount != 0) {
				// A new day allows showing whatever the stored count is, because the count is
				// reset only when storeBaidu runs. A stored day of 0 means no show has been
				// recorded, so the count check decides.
				if (currentDay != lastDay && lastDay > 0) {
					isShould = true;
				} else {
					int count = (int) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "today_baidu_show_count", Integer.valueOf(0));
					
					if (count < ServerConfig.getInstance().baiduLimitCount.get()) {
						isShould = true;
					} else {
						isShould = false;
					}
				}
			}
		} else {
			isShould = true;
		}

		return isShould;
	}

	public static void storeBaidu() {
		if (ServerConfig.getInstance().limitBaidu.get()) {
			TaskRunner.run(new Runnable() {
				@Override
				public void run() {
					int lastDay = (int) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "last_badiu_show_day", Integer.valueOf(0));
					int count = (int) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "today_baidu_show_count", Integer.valueOf(0));
					int currentDay = DateUtils.getTodayDayInYear();

					// Example with a cap of 3. Stored day 40 with count 3 and today 41 resets the
					// count to 1. On the same day, count 2 becomes 3, and count 3 stays 3. The day
					// is rewritten on every call.
					if (currentDay != lastDay && lastDay > 0) {
						count = 1;
						PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "today_baidu_show_count", Integer.valueOf(count));
					} else {
						if (count < ServerConfig.getInstance().baiduLimitCount.get()) {
							count++;
							PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "today_baidu_show_count", Integer.valueOf(count));
						}
					}

					PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "last_badiu_show_day", Integer.valueOf(currentDay));
				}
			});
		}
	}
}
