/*
 * Gates, builds and posts the app's warning notifications for nine numeric warning types (1 to 8
 * and 18), and keeps per-type and global show counters in the application's global
 * SharedPreferences. isShowWarningNotification reads those counters, a two-hour cooldown and the
 * first-day check to decide whether a type may be shown now. showSuccessedNotification dispatches
 * on w_app.warningType and runs showNotifications, in which buildWarningNotification fills a
 * ThreatInfo, buildRemoteViews inflates it and showNotification posts it under id 2. It then
 * writes back the counters that the gate reads next time. showSuccessedNotification does not call
 * the gate itself, so it posts whatever type it is given.
 */
package com.dalrotor.removal.for_.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import com.fentedex.util.AdUtils;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DateUtils;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.badge.BadgeUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.activity.SplashActivity;
import com.dalrotor.removal.for_.android.manager.EmptyHolder;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.bean.AppDetail;
import com.dalrotor.removal.for_.android.scan.result.ThreatInfo;
import com.dalrotor.removal.for_.android.service.fentedexService;

import de.greenrobot.event.EventBus;
import com.fentedex.util.AppUtils2;

public class WarningNotifier2 extends NotificationViewBuilder {
	/**
	 * context resolves every string and layout and owns each PendingIntent. app supplies the
	 * global preferences and the Celsius setting. service is used only when it is handed to
	 * NotifyUtil.postNofityTask after the preference commit.
	 */
	private Context				context;
	private ApplicationEx			app;
	private fentedexService	service;

	public WarningNotifier2(Context context, ApplicationEx app, fentedexService service) {
		this.context = context;
		this.app = app;
		this.service = service;
	}

	/**
	 * Builds the antivirus content from fixed strings only. Unlike the other builders, no number
	 * appears in the expanded text, and secondValue is only passed on to WarningMsgManager under
	 * code 8.
	 */
	private ThreatInfo buildAntivirusInfo(AppDetail w_app) {
		ThreatInfo info = new ThreatInfo();
		info.title = context.getResources().getString(R.string.notification_menu_antivirus);
		info.summary = context.getResources().getString(R.string.notification_antivirus_summary);
		info.description = context.getResources().getString(R.string.notification_antivirus_description);
		info.iconRes = R.drawable.icon_img_bad;

		// For this type and type 4 the shown value travels in secondValue. The other types use
		// value.
		WarningMsgManager.setNotificationInfo(8, String.valueOf(w_app.secondValue));
		// Below API 21 the plain big layout is used, and from 21 on the big-picture layout. Every
		// build method in this class makes the same split, so a layout change must be repeated in
		// each one.
		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;

	}

	/**
	 * Rarely-used apps content: w_app.value is formatted into an HTML title string, and the same
	 * number goes to WarningMsgManager under code 3. showNotification repeats this formatting for
	 * the collapsed title, so both views show the same figure.
	 */
	private ThreatInfo buildAppUsageInfo(AppDetail w_app) {
		ThreatInfo info = new ThreatInfo();
		info.title = Html.fromHtml(context.getString(R.string.notification_rarely_used_desc, String.valueOf(w_app.value)));
		info.summary = context.getString(R.string.notification_app_rarely_used);
		info.description = context.getString(R.string.notification_rarely_used_suggestion);

		WarningMsgManager.setNotificationInfo(3, String.valueOf(w_app.value));
		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;
	}

	/**
	 * Autostart content: value is formatted into the summary rather than the title. The
	 * description string is shared with buildCpuInfo.
	 */
	private ThreatInfo buildAutoStartInfo(AppDetail w_app) {
		ThreatInfo info = new ThreatInfo();
		info.title = context.getResources().getString(R.string.notification_autostart_title);
		info.summary = Html.fromHtml(context.getString(R.string.notification_auto_start_description, String.valueOf(w_app.value)));
		info.description = context.getString(R.string.auto_start_notification_description);

		// Autostart also passes appName and packageName to WarningMsgManager.
		WarningMsgManager.setNotificationInfo(7, String.valueOf(w_app.value), w_app.appName, w_app.packageName);
		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;
	}

	/**
	 * Battery alert content: value goes into the HTML title and to WarningMsgManager under code
	 * 18. The collapsed title in showNotification formats the stored "warning_msg_value" instead,
	 * so the two titles can differ if that preference holds another number.
	 */
	private ThreatInfo buildBatteryInfo(AppDetail w_app) {
		ThreatInfo info = new ThreatInfo();
		info.title = Html.fromHtml(context.getResources().getString(R.string.notification_battery_alert_title, String.valueOf(w_app.value)));
		info.summary = context.getResources().getString(R.string.notification_battery_alert_summary);
		info.description = context.getString(R.string.notification_battery_alert_description);

		WarningMsgManager.setNotificationInfo(18, String.valueOf(w_app.value));
		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;
	}

	private ThreatInfo buildCpuInfo(AppDetail w_app) {
		ThreatInfo info = new ThreatInfo();
		// value carries the CPU figure. It is capped at 100, so 137 is shown and stored as
		// 100.
		int cpuUse = Math.round(w_app.value);
		if(cpuUse > 100){
			cpuUse = 100;
		}
		// The capped cpuUse feeds both this title and WarningMsgManager. showNotification caps
		// again with Math.min for the collapsed title, so a value of 137 reads 100 in both places.
		info.title = Html.fromHtml(context.getString(R.string.notification_title, String.valueOf(cpuUse)));
		info.summary = context.getString(R.string.notification_description_cpu);
		info.description = context.getString(R.string.auto_start_notification_description);

		WarningMsgManager.setNotificationInfo(2, String.valueOf(cpuUse));
		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;
	}

	/*
	 * Build notification for different purpose
	 */

	@Override
	protected ThreatInfo buildWarningNotification(int warnType, AppDetail w_app) {

		// Maps a warning code to its content builder. Any code outside the nine cases leaves info
		// null, but showSuccessedNotification only calls showNotifications with those nine codes.
		// Each builder also calls WarningMsgManager.setNotificationInfo, so building content is
		// not a pure read.
		ThreatInfo info = null;
		switch (warnType) {
			case 1:
				info = buildMemInfo(w_app);
				break;
			case 2:
				info = buildCpuInfo(w_app);
				break;
			case 3:
				info = buildAppUsageInfo(w_app);
				break;
			case 4:
				info = buildJunkFreqInfo(w_app);
				break;
			case 5:
				info = buildTemperatureInfo(w_app);
				break;
			case 6:
				info = buildJunkSizeInfo(w_app);
				break;
			case 7:
				info = buildAutoStartInfo(w_app);
				break;
			case 8:
				info = buildAntivirusInfo(w_app);
				break;
			case 18:
				info = buildBatteryInfo(w_app);
				break;
			default:
				break;
		}
		return info;
	}

	// at least two hours since the last warning notification
	private boolean isCooldownPassed() {
		// Example: a last show at 10:00 and now 11:59 gives 7,140,000 ms, below the 7,200,000 ms
		// limit, so the result is false; at 12:00 it is true. A stored 0 means no show has been
		// recorded yet, and it passes. A clock set back before the stored time gives a negative
		// difference, which blocks. Any exception while reading the preference also blocks.
		try {
			long now = System.currentTimeMillis();
			long last = app.getGlobalSettingPreference().getLong("last_time_showNotification", 0);
			if (last == 0 || (now - last >= 2 * 60 * 60 * 1000)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * With a limit of 0 or less, every further warning is blocked once a show is stored under
	 * today's day. A new day still passes because the day comparison comes first.
	 * showSuccessedNotification then resets the count for that new day.
	 */
	private boolean isUnderDailyLimit(int warningMsgLimitCount) {
		SharedPreferences prefs = app.getGlobalSettingPreference();
		int today = DateUtils.getTodayDayInYear();
		int count =  warningMsgLimitCount;
		int day = prefs.getInt("day_control_notification", 0);
		int todayCount = prefs.getInt("count_today_notification", 0);
		// With a limit of 3, this returns true for stored counts 0 to 2 on the same day. A
		// different stored day always returns true.
		if (day != today || (day == today && todayCount < count)) {
			return true;
		}
		return false;
	}

	// true when the given warning type must not be shown now
	private boolean isDailyLimitReached(int warning_type) {
		// Each listed type may be shown once per stored day: a per-type count of 1 or more under
		// today's day blocks it. Every type except 3 is also blocked when
		// DateUtils.isStopBatteryStat returns false for its argument pair, which is (6, 24) for
		// type 6 and (6, 22) for the others. Unknown codes and any exception return false, so
		// nothing here blocks them. The keys read are the same ones showSuccessedNotification
		// writes, so renaming one side requires renaming the other.
		try {
			SharedPreferences prefs = app.getGlobalSettingPreference();
			int today = DateUtils.getTodayDayInYear();
			switch (warning_type) {
				case 1:
					if (!DateUtils.isStopBatteryStat(6, 22)) {
						return true;
					}
					int today_mem_count = prefs.getInt("count_mem_notification_today", 0);
					int mem_day = prefs.getInt("day_mem_notification", 0);
					if (mem_day == today && today_mem_count >= 1)
						return true;

					break;
				case 2:
					if (!DateUtils.isStopBatteryStat(6, 22)) {
						return true;
					}
					int today_cpu_count = prefs.getInt("count_cpu_notification_today", 0);
					int cpu_day = prefs.getInt("day_cpu_notification", 0);
					if (cpu_day == today && today_cpu_count >= 1)
						return true;
					break;
				case 5:
					if (!DateUtils.isStopBatteryStat(6, 22)) {
						return true;
					}
					int today_temp_count = prefs.getInt("count_temp_notification_today", 0);
					int temp_day = prefs.getInt("day_temp_notification", 0);
					if (temp_day == today && today_temp_count >= 1)
						return true;
					break;
				case 6:
					if (!DateUtils.isStopBatteryStat(6, 24)) {
						return true;
					}
					int today_junksize_count = prefs.getInt("count_junksize_notification_today", 0);
					int junksize_day = prefs.getInt("day_junksize_notification", 0);
					if (junksize_day == today && today_junksize_count >= 1)
						return true;
					break;
				case 4:
					if (!DateUtils.isStopBatteryStat(6, 22)) {
						return true;
					}
					int today_junkfreq_count = prefs.getInt("count_junk_freq_notification_today", 0);
					int junkfreq_day = prefs.getInt("day_junk_freq_notification", 0);
					if (junkfreq_day == today && today_junkfreq_count >= 1)
						return true;
					break;
				case 8:
					if (!DateUtils.isStopBatteryStat(6, 22)) {
						return true;
					}
					int today_antivirus_count = prefs.getInt("count_antivirus_notification_today", 0);
					int antivirus_day = prefs.getInt("day_antivirus_notification", 0);
					if (antivirus_day == today && today_antivirus_count >= 1)
						return true;
					break;
				case 7:
					if (!DateUtils.isStopBatteryStat(6, 22)) {
						return true;
					}
					int today_auto_count = prefs.getInt("count_autostart_notification_today", 0);
					int auto_day = prefs.getInt("day_autostart_notification", 0);
					if (auto_day == today && today_auto_count >= 1)
						return true;
					break;
				case 18:
					if (!DateUtils.isStopBatteryStat(6, 22)) {
						return true;
					}
					int today_battery_alert_count = prefs.getInt("count_battery_alert_notification_today", 0);
					int battery_alert_day = prefs.getInt("day_battery_alert_notification", 0);
					if (battery_alert_day == today && today_battery_alert_count >= 1) {
						return true;
					}

					break;
				case 3:
					// Type 3 has no isStopBatteryStat check, so only its daily count can block it
					// here.
					int today_appusage_count = prefs.getInt("count_rarely_use_freq_notification_today", 0);
					int appusage_day = prefs.getInt("day_rarely_use_freq_notification", 0);
					if (appusage_day == today && today_appusage_count >= 1)
						return true;

					break;
				default:
					return false;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Junk frequency content: the figure comes from secondValue and is placed in the summary. The
	 * description string junkfreqdesc is shared with buildJunkSizeInfo.
	 */
	private ThreatInfo buildJunkFreqInfo(AppDetail w_app) {
		ThreatInfo info = new ThreatInfo();
		info.title = context.getResources().getString(R.string.notification_alert);
		info.summary = Html.fromHtml(context.getString(R.string.notification_junk_frequency_desc, String.valueOf(w_app.secondValue)));
		info.description = context.getResources().getString(R.string.junkfreqdesc);

		WarningMsgManager.setNotificationInfo(4, String.valueOf(w_app.secondValue));
		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;
	}

	/**
	 * Junk size content: value is formatted into the HTML title. The summary is an HTML string
	 * that takes no argument.
	 */
	private ThreatInfo buildJunkSizeInfo(AppDetail w_app) {
		ThreatInfo info = new ThreatInfo();
		info.title = Html.fromHtml(context.getResources().getString(R.string.notification_title_junk_size, String.valueOf(w_app.value)));
		info.summary = Html.fromHtml(context.getString(R.string.notification_junk_size_desc));
		info.description = context.getString(R.string.junkfreqdesc);

		WarningMsgManager.setNotificationInfo(6, String.valueOf(w_app.value));
		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;
	}

	/**
	 * Memory content: value is converted to text once and used for both the summary and
	 * WarningMsgManager code 1. showNotification builds its collapsed text from
	 * "warning_msg_value" rather than from w_app.value.
	 */
	private ThreatInfo buildMemInfo(AppDetail w_app) {
		ThreatInfo info = new ThreatInfo();
		String memorypercent = String.valueOf(w_app.value);
		info.title = context.getResources().getString(R.string.notification_title_mem);
		info.summary = Html.fromHtml(context.getString(R.string.notification_memory_desc, memorypercent));
		info.description = context.getResources().getString(R.string.mem_notification_description);

		WarningMsgManager.setNotificationInfo(1, memorypercent);

		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;
	}

	/**
	 * If the isIntervalDay check throws, the result is false and the warning is blocked. An
	 * exception from the second check is swallowed and leaves the earlier true in place, so
	 * warnings are then allowed.
	 */
	private boolean isFirstDayPassed() {
		boolean isFirstDayPassed;
		try {
			SharedPreferences globalSetting = app.getGlobalSettingPreference();
			long now = System.currentTimeMillis();
			long firstTime = globalSetting.getLong("first_launch_time", 0L);
			isFirstDayPassed = DateUtils.isIntervalDay(firstTime, now, 1);// 首次安装要在一天之后才显示
			if (!isFirstDayPassed) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		try {
			if (DateUtils.isStopBatteryStat(0, 6)) { //0点到6点之间不弹窗
				isFirstDayPassed = false;
			}
		} catch (Exception e) {
		}
		return isFirstDayPassed;
	}

	/**
	 * When app.isCelsius() is true, the stored "temp_value" string is shown as it is, with
	 * w_app.value as its fallback. Otherwise it is parsed with Integer.valueOf and converted by
	 * BatteryUtil. A stored string that is not a whole number, such as "36.5", makes
	 * Integer.valueOf throw NumberFormatException out of this method. WarningMsgManager gets
	 * w_app.value rather than the preference value, so the two can differ.
	 */
	private ThreatInfo buildTemperatureInfo(AppDetail w_app) {
		android.text.Spanned displaymessage;
		if(app.isCelsius()){
			displaymessage = Html.fromHtml(context.getString(R.string.notification_temperture_exp,app.getGlobalSettingPreference().getString("temp_value", String.valueOf(w_app.value))));
		}else{
			int temp = BatteryUtil.temperatureConvert2Fahrenheit(Integer.valueOf(app.getGlobalSettingPreference().getString("temp_value", String.valueOf(w_app.value))));
			displaymessage = Html.fromHtml(context.getString(R.string.notification_temperture_F_format, String.valueOf(temp)));
		}
		ThreatInfo info = new ThreatInfo();
		info.title = context.getResources().getString(R.string.notification_title_temperature);
		info.summary = displaymessage;
		info.description = context.getString(R.string.notification_battery_exp);

		WarningMsgManager.setNotificationInfo(5, String.valueOf(w_app.value));
		if (Build.VERSION.SDK_INT < 21) {
			info.layoutRes = R.layout.remote_big_notification_content;
		} else {
			info.layoutRes = R.layout.remote_bigpic_notification_content;
		}
		return info;

	}

	// shows the junk clean badge at most once every three days
	private void updateJunkDot() {
		// "startJunkDot" holds the time of the last badge. A stored 0 shows the badge at once.
		// Later calls show it again only when isIntervalDay reports three days since that time,
		// and then restart the interval from now. The flag and the time are written by two
		// separate commits. Any exception is swallowed, so a failure here never stops the post
		// that follows.
		try {
			long start = app.getGlobalSettingPreference().getLong("startJunkDot", 0);
			if(start == 0){
				BadgeUtil.applyCount(context, 1);
				app.getGlobalSettingPreference().edit().putBoolean("isShowJunkCleanDot", true).commit();
				app.getGlobalSettingPreference().edit().putLong("startJunkDot", System.currentTimeMillis()).commit();
			}else{
				long currentTime = System.currentTimeMillis();
				if(DateUtils.isIntervalDay(start, currentTime, 3)){
					BadgeUtil.applyCount(context, 1);
					app.getGlobalSettingPreference().edit().putBoolean("isShowJunkCleanDot", true).commit();
					app.getGlobalSettingPreference().edit().putLong("startJunkDot", currentTime).commit();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gates run in this order: isFirstDayPassed, the in-app check, then for every type except 5
	 * the two-hour cooldown and the global daily limit, and last the per-type daily rule. Type 5
	 * therefore skips the global gates but still obeys its own once-per-day count. This method and
	 * showSuccessedNotification are both synchronized, so on one instance a check cannot
	 * interleave with a counter update.
	 */
	public synchronized boolean isShowWarningNotification(int warnType) {
		
		if (!isFirstDayPassed()) {
			return false;
		}

		// From API 21 the in-app check relies on the isForeground flag. Older versions compare
		// the top package name with the literal below.
		if (Build.VERSION.SDK_INT >= 21) {
			if (ApplicationEx.isForeground) {
				return false;
			}
		} else {
			String packagename = AppUtils2.getCurrentPkg(context);
			if (packagename.equals("com.dalrotor.removal.for.android")) {
				return false;
			}
		}
		if(warnType != 5){
			if (!isCooldownPassed()) {
				return false;
			}
	
			// warningMsgLimitCount is read from ServerConfig on each check rather than cached
			// here.
			if (!isUnderDailyLimit(ServerConfig.getInstance().warningMsgLimitCount.get())) {
				return false;
			}
		}


		if (isDailyLimitReached(warnType)) {
			return false;
		}

		return true;
	}

	@Override
	protected void showNotification(int warn_code, NotificationManager notificationManager, RemoteViews view,
			AppDetail w_app) {
		// "warning_msg_value" is read once before the switch, with "" as the default. Types 1 and
		// 18 format it into their collapsed text, and type 5 uses it as the temperature fallback,
		// so an empty preference leaves the number blank there.
		String warningMsgValue = ApplicationEx.getInstance().getGlobalSettingPreference().getString("warning_msg_value", "");
		// Every case cancels id 2 and then posts under id 2 again, so each new warning replaces
		// the previous one. The tap target is SplashActivity with a "goto_activity" code from 8 to
		// 15, except type 18, which opens PowerBoostActivity directly. Each case then calls
		// WarningMsgManager.showWarningMsgCommit and showWarningMsgTime and posts an EmptyHolder
		// on the default EventBus. An unknown code does none of this.
		switch (warn_code) {
			case 1:
				notificationManager.cancel(2);
				Intent memaction = new Intent(context, SplashActivity.class);
				memaction.putExtra("fromNotifyMem", w_app.sourceTag);
				memaction.putExtra("fromNotifyShowTime", w_app.showTimeSec);
				memaction.putExtra("fromWarning", 1);
				memaction.putExtra("goto_activity", 8);
				memaction.putExtra("from_toolsbar", true);
				// The request code is the wall-clock time in milliseconds cast to int, which keeps
				// its low 32 bits. Successive posts therefore normally get different codes and
				// distinct PendingIntents.
				PendingIntent pmem = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), memaction,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notificationManager.notify(2, new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.notification_icon_warning)
						.setContentTitle(context.getResources().getString(R.string.notification_title_mem))
						.setContentText(Html.fromHtml(context.getString(R.string.notification_memory_desc, warningMsgValue)))
						.setAutoCancel(true).setContent(view).setGroup("Warning").setContentIntent(pmem).build());

				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());

				break;
			case 2:
				notificationManager.cancel(2);
				Intent inrtent = new Intent(context, SplashActivity.class);
				inrtent.putExtra("click", 0);
				inrtent.putExtra("fromCPUNotify", w_app.sourceTag);
				inrtent.putExtra("fromNotifyShowTime", w_app.showTimeSec);
				inrtent.putExtra("fromWarning", 1);
				inrtent.putExtra("goto_activity", 9);
				inrtent.putExtra("from_toolsbar", true);
				// Types 2 and 5 use SystemClock.uptimeMillis as the request code with
				// FLAG_UPDATE_CURRENT, where the other types use the wall clock with
				// FLAG_CANCEL_CURRENT. With FLAG_UPDATE_CURRENT, a matching earlier PendingIntent
				// is kept and only its extras are replaced.
				PendingIntent cpupi = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), inrtent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notificationManager.notify(2, new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.notification_icon_warning)
						.setContentTitle(Html.fromHtml(context.getString(R.string.notification_title, String.valueOf(Math.min(w_app.value, 100)))))
						.setContentText(context.getString(R.string.notification_description_cpu)).setAutoCancel(true)
						.setContent(view).setGroup("Warning").setContentIntent(cpupi).build());

				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());
				break;
			case 3:
				notificationManager.cancel(2);
				Intent ruaction = new Intent(context, SplashActivity.class);
				ruaction.putExtra("fromAppUsageCheck", w_app.sourceTag);
				ruaction.putExtra("fromNotifyShowTime", w_app.showTimeSec);
				ruaction.putExtra("notification2activity", 1);
				ruaction.putExtra("fromWarning", 1);
				ruaction.putExtra("goto_activity", 10);
				ruaction.putExtra("from_toolsbar", true);
				PendingIntent purua = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), ruaction,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notificationManager.notify(2, new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.notification_icon_warning)
						.setContentTitle(Html.fromHtml(context.getString(R.string.notification_rarely_used_desc, String.valueOf(w_app.value))))
						.setContentText(context.getString(R.string.notification_app_rarely_used)).setAutoCancel(true)
						.setContent(view).setGroup("Warning").setContentIntent(purua).build());
				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());
				break;
			case 4:
				// Both junk types, 4 and 6, call updateJunkDot before posting, so the badge logic
				// runs even if the post below fails.
				updateJunkDot();
				notificationManager.cancel(2);
				Intent junkfrequaction = new Intent(context, SplashActivity.class);
				junkfrequaction.putExtra("fromJunkFeqCheck", w_app.sourceTag);
				junkfrequaction.putExtra("fromNotifyShowTime", w_app.showTimeSec);
				junkfrequaction.putExtra("fromWarning", 1);
				junkfrequaction.putExtra("goto_activity", 11);
				junkfrequaction.putExtra("from_toolsbar", true);
				PendingIntent pjunkfrequ = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
						junkfrequaction, PendingIntent.FLAG_CANCEL_CURRENT);
				notificationManager.notify(
						2,
						new NotificationCompat.Builder(context)
								.setSmallIcon(R.drawable.notification_icon_warning)
								.setContentTitle(context.getResources().getString(R.string.notification_alert))
								.setContentText(Html.fromHtml(context.getString(R.string.notification_junk_frequency_desc,
										String.valueOf(w_app.secondValue))))
								.setAutoCancel(true).setContent(view).setGroup("Warning").setContentIntent(pjunkfrequ)
								.build());
				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());
				break;
			case 5:
				notificationManager.cancel(2);
				// This local app shadows the field of the same name and comes from
				// ApplicationEx.getInstance(). The temperature text is rebuilt the same way as in
				// buildTemperatureInfo, but with "warning_msg_value" as the fallback. If the
				// Fahrenheit branch parses an empty or fractional string, NumberFormatException
				// leaves this method, and showSuccessedNotification returns false without
				// committing.
				ApplicationEx app = ApplicationEx.getInstance();
				android.text.Spanned displaymessage;
				if(app.isCelsius()){
					displaymessage = Html.fromHtml(context.getString(R.string.notification_temperture_exp,app.getGlobalSettingPreference().getString("temp_value", warningMsgValue)));
				}else{
					int temp = BatteryUtil.temperatureConvert2Fahrenheit(Integer.valueOf(app.getGlobalSettingPreference().getString("temp_value", warningMsgValue)));
					displaymessage = Html.fromHtml(context.getString(R.string.notification_temperture_F_format, String.valueOf(temp)));
				}
				Intent tempaction = new Intent(context, SplashActivity.class);
				tempaction.putExtra("click", 1);
				tempaction.putExtra("fromTemperatureNotify", w_app.sourceTag);
				tempaction.putExtra("fromNotifyShowTime", w_app.showTimeSec);
				tempaction.putExtra("fromWarning", 2);
				tempaction.putExtra("goto_activity", 12);
				tempaction.putExtra("from_toolsbar", true);
				PendingIntent ptemp = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), tempaction,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notificationManager.notify(2, new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.notification_icon_warning)
						.setContentTitle(context.getResources().getString(R.string.notification_title_temperature))
						.setContentText(displaymessage)
						.setAutoCancel(true).setContent(view).setGroup("Warning").setContentIntent(ptemp).build());
				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());
				break;
			case 6:
				updateJunkDot();
				notificationManager.cancel(2);
				Intent junkfrequaction1 = new Intent(context, SplashActivity.class);
				junkfrequaction1.putExtra("fromJunkCleanNotifyCheck", w_app.sourceTag);
				junkfrequaction1.putExtra("fromNotifyShowTime", w_app.showTimeSec);
				junkfrequaction1.putExtra("fromWarning", 1);
				junkfrequaction1.putExtra("goto_activity", 13);
				junkfrequaction1.putExtra("from_toolsbar", true);
				PendingIntent pjunkfrequ1 = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
						junkfrequaction1, PendingIntent.FLAG_CANCEL_CURRENT);
				notificationManager.notify(
						2,
						new NotificationCompat.Builder(context)
								.setSmallIcon(R.drawable.notification_icon_warning)
								.setContentTitle(
										Html.fromHtml(context.getResources().getString(R.string.notification_title_junk_size,
												String.valueOf(w_app.value))))
								.setContentText(Html.fromHtml(context.getString(R.string.notification_junk_size_desc)))
								.setAutoCancel(true).setContent(view).setGroup("Warning").setContentIntent(pjunkfrequ1)
								.build());
				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());
				break;
			case 7:

				notificationManager.cancel(2);
				Intent auto;
				// When PowerBoostActivity.isSupport() is true, the intent carries only
				// "fromToolBar" and "fromWarning". Otherwise it carries the source tag, package,
				// count and show time. Both branches then get goto_activity 14.
				if (PowerBoostActivity.isSupport()) {
					auto = new Intent(context, SplashActivity.class);
					auto.putExtra("fromToolBar", 1);
					auto.putExtra("fromWarning", 1);
				} else {
					auto = new Intent(context, SplashActivity.class);
					auto.putExtra("fromRestartServiceNotify", w_app.sourceTag);
					auto.putExtra("auto_pkg", w_app.packageName);
					auto.putExtra("auto_count", w_app.value);
					auto.putExtra("fromNotifyShowTime", w_app.showTimeSec);
					auto.putExtra("fromWarning", 1);
				}

				auto.putExtra("goto_activity", 14);
				auto.putExtra("from_toolsbar", true);

				PendingIntent pauto = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), auto,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notificationManager.notify(2, new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.notification_icon_warning)
						.setContentTitle(context.getResources().getString(R.string.notification_autostart_title))
						.setContentText(Html.fromHtml(context.getString(R.string.notification_auto_start_description, String.valueOf(w_app.value))))
						.setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContent(view)
						.setGroup("Warning").setContentIntent(pauto).build());
				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());
				break;
			case 8:
				notificationManager.cancel(2);
				Intent antivirusaction = new Intent(context, SplashActivity.class);
				antivirusaction.putExtra("fromAntivirusCheck", w_app.sourceTag);
				antivirusaction.putExtra("fromNotifyShowTime", w_app.showTimeSec);
				antivirusaction.putExtra("fromWarning", 1);
				antivirusaction.putExtra("goto_activity", 15);
				antivirusaction.putExtra("from_toolsbar", true);
				PendingIntent pantivirus = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), antivirusaction,
						PendingIntent.FLAG_CANCEL_CURRENT);
				// Antivirus uses its content icon icon_img_bad as the small icon too, unlike the
				// shared warning icon of the other types.
				notificationManager.notify(2, new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.icon_img_bad).setContentTitle(context.getResources().getString(R.string.notification_menu_antivirus))
						.setContentText(context.getResources().getString(R.string.notification_antivirus_summary)).setAutoCancel(true).setContent(view).setGroup("Warning")
						.setContentIntent(pantivirus).build());
				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());
				break;
			case 18:
				notificationManager.cancel(2);
				// Type 18 carries no source tag, show time or goto_activity, only "fromWarning" 2,
				// the same value the temperature intent uses.
				Intent batteryalertaction = new Intent(context, PowerBoostActivity.class);
				batteryalertaction.putExtra("fromWarning", 2);
				PendingIntent pbatteryalert = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), batteryalertaction,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notificationManager.notify(2, new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.notification_icon_warning).setContentTitle(Html.fromHtml(context.getResources().getString(R.string.notification_battery_alert_title, warningMsgValue)))
						.setContentText(context.getResources().getString(R.string.notification_battery_alert_summary)).setAutoCancel(true).setContent(view).setGroup("Warning")
						.setContentIntent(pbatteryalert).build());
				WarningMsgManager.showWarningMsgCommit();
				WarningMsgManager.showWarningMsgTime();
				EventBus.getDefault().post(new EmptyHolder());
				break;
		}

	}

	/**
	 * buildWarningNotification must run first because it fills the ThreatInfo that
	 * buildRemoteViews reads. showNotification then attaches the inflated view as the custom
	 * content of the posted notification.
	 */
	public void showNotifications(int warnType, NotificationManager notificationManager, AppDetail w_app) {
		ThreatInfo info = buildWarningNotification(warnType, w_app);
		RemoteViews view = buildRemoteViews(warnType, info);
		showNotification(warnType, notificationManager, view, w_app);
	}

	/**
	 * The inherited inflate helpers receive the ThreatInfo title, summary, description and layout
	 * unchanged.
	 */
	private RemoteViews buildRemoteViews(int warnType, ThreatInfo info) {
		RemoteViews view = null;
		switch (warnType) {
			// Only the antivirus view also gets the iconRes drawable set in buildAntivirusInfo.
			case 8:
				view = inflateRemoteViewWithIcon(context, info.title, info.summary, info.description, info.layoutRes,
						info.iconRes);
				break;

			default:
				view = inflateRemoteView(context, info.title, info.summary, info.description, info.layoutRes);
				break;
		}

		return view;
	}

	/**
	 * Returns true unless anything inside the try throws, including the post itself. All
	 * preference writes go through one editor that is committed once near the end. An exception
	 * before that commit leaves every counter unchanged, even if the notification was already
	 * posted. sourceTag is set before each post so the intents carry it, and iconUrl and
	 * showTimeSec travel with w_app to NotifyUtil.postNofityTask.
	 */
	public synchronized boolean showSuccessedNotification(AppDetail w_app, NotificationManager notificationManager) {

		boolean isSuccessed = true;
		SharedPreferences globalSetting = app.getGlobalSettingPreference();
		SharedPreferences.Editor ed = globalSetting.edit();
		int day = globalSetting.getInt("day_control_notification", 0);
		int count = globalSetting.getInt("count_today_notification", 0);
		w_app.iconUrl = "notification_show";
		// The time is stored in seconds and travels in showTimeSec as the "fromNotifyShowTime"
		// extra. iconUrl, sourceTag and showTimeSec on w_app are overwritten here, so the caller's
		// object comes back changed.
		w_app.showTimeSec = System.currentTimeMillis() / 1000;// showTime
		int today = DateUtils.getTodayDayInYear();
		try {
			// These locals start at zero, and each case reads and writes only its own pair; none
			// is used after the switch.
			int today_mem_count = 0;
			int today_cpu_count = 0;
			int today_temp_count = 0;
			int today_app_count = 0;
			int today_junkfreq_count = 0;
			int today_junksize_count = 0;
			int today_auto_count = 0;
			int today_antivirus_count = 0;
			int today_batteryalert_count = 0;
			int mem_day = 0;
			int cpu_day = 0;
			int app_day = 0;
			int junkfreq_day = 0;
			int junksize_day = 0;
			int auto_day = 0;
			int antivirus_day = 0;
			int batteryalert_day = 0;
			// warningType carries the warning type code, the same code used by
			// isShowWarningNotification and showNotification.
			switch (w_app.warningType) {
				case 1:
					today_mem_count = globalSetting.getInt("count_mem_notification_today", 0);
					mem_day = globalSetting.getInt("day_mem_notification", 0);
					w_app.sourceTag = "notification_mem";
					showNotifications(1, notificationManager, w_app);
					// Per-type counting works the same in every case: a stored day of 0, or one
					// other than today, resets the count before the increment. Example: stored day
					// 100 with count 1 and today 101 gives day 101 and count 1. A second show on
					// day 101 would give count 2, which isDailyLimitReached already blocks at 1.
					if (mem_day == 0 || mem_day != today) {
						today_mem_count = 0;
						mem_day = today;
					}
					today_mem_count += 1;
					ed.putInt("day_mem_notification", mem_day);
					ed.putInt("count_mem_notification_today", today_mem_count);
					// The three "_toserver" keys record this type's latest show time in seconds,
					// its source tag and a fixed extra-name string.
					ed.putLong("notify_mem_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_mem_desc_toserver", w_app.sourceTag);
					ed.putString("notify_mem_extra_toserver", "fromNotifyMem");
					break;
				case 2:
					today_cpu_count = globalSetting.getInt("count_cpu_notification_today", 0);
					cpu_day = globalSetting.getInt("day_cpu_notification", 0);
					w_app.sourceTag = "notification_cpu";
					showNotifications(2, notificationManager, w_app);
					if (cpu_day == 0 || cpu_day != today) {
						today_cpu_count = 0;
						cpu_day = today;
					}
					today_cpu_count += 1;
					ed.putInt("day_cpu_notification", cpu_day);
					ed.putInt("count_cpu_notification_today", today_cpu_count);
					// Stores 0 for CPU here and 1 for temperature, matching each intent's "click"
					// extra. Other types leave the key as it was.
					ed.putInt("notify_click_type", 0);
					ed.putLong("notify_cpu_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_cpu_desc_toserver", w_app.sourceTag);
					ed.putString("notify_cpu_extra_toserver", "fromCPUNotify");
					break;
				case 3:
					today_app_count = globalSetting.getInt("count_rarely_use_freq_notification_today", 0);
					app_day = globalSetting.getInt("day_rarely_use_freq_notification", 0);
					w_app.sourceTag = "notification_app_rarely_used";
					showNotifications(3, notificationManager, w_app);
					if (app_day == 0 || app_day != today) {
						today_app_count = 0;
						app_day = today;
					}
					today_app_count += 1;
					ed.putInt("day_rarely_use_freq_notification", app_day);
					ed.putInt("count_rarely_use_freq_notification_today", today_app_count);
					ed.putLong("notify_app_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_app_desc_toserver", w_app.sourceTag);
					ed.putString("notify_app_extra_toserver", "fromAppUsageCheck");
					// Unlike showTimeSec, this timestamp and the other "_last" and show-time
					// timestamps below are in milliseconds.
					ed.putLong("app_rarelyused_last", System.currentTimeMillis());
					break;
				case 4:
					today_junkfreq_count = globalSetting.getInt("count_junk_freq_notification_today", 0);
					junkfreq_day = globalSetting.getInt("day_junk_freq_notification", 0);
					w_app.sourceTag = "notification_junk_frequency";
					showNotifications(4, notificationManager, w_app);
					if (junkfreq_day == 0 || junkfreq_day != today) {
						today_junkfreq_count = 0;
						junkfreq_day = today;
					}
					today_junkfreq_count += 1;
					ed.putInt("day_junk_freq_notification", junkfreq_day);
					ed.putInt("count_junk_freq_notification_today", today_junkfreq_count);
					ed.putLong("notify_junkfeq_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_junkfeq_desc_toserver", w_app.sourceTag);
					ed.putString("notify_junkfeq_extra_toserver", "fromJunkFeqCheck");
					ed.putLong("notify_junk_feq_showed_last", System.currentTimeMillis());
					break;
				case 5:
					today_temp_count = globalSetting.getInt("count_temp_notification_today", 0);
					junksize_day = globalSetting.getInt("day_temp_notification", 0);
					w_app.sourceTag = "notification_temperature";
					showNotifications(5, notificationManager, w_app);
					if (junksize_day == 0 || junksize_day != today) {
						today_temp_count = 0;
						junksize_day = today;
					}
					today_temp_count += 1;
					ed.putInt("day_temp_notification", junksize_day);
					ed.putInt("count_temp_notification_today", today_temp_count);
					ed.putInt("notify_click_type", 1);
					ed.putLong("notify_temp_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_temp_desc_toserver", w_app.sourceTag);
					ed.putString("notify_temp_extra_toserver", "fromTemperatureNotify");
					break;
				case 6:
					today_junksize_count = globalSetting.getInt("count_junksize_notification_today", 0);
					junksize_day = globalSetting.getInt("day_junksize_notification", 0);
					w_app.sourceTag = "notification_junk_size";
					showNotifications(6, notificationManager, w_app);
					if (junksize_day == 0 || junksize_day != today) {
						today_junksize_count = 0;
						junksize_day = today;
					}
					today_junksize_count += 1;
					ed.putInt("count_junksize_notification_today", today_junksize_count);
					ed.putInt("day_junksize_notification", junksize_day);
					ed.putLong("notify_junksize_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_junksize_desc_toserver", w_app.sourceTag);
					ed.putString("notify_junksize_extra_toserver", "fromJunkCleanNotifyCheck");
					break;
				case 7:
					w_app.sourceTag = "notification_auto_start";
					// Types 7 and 18 put their timestamp into the editor before posting. Like
					// every other write, it only reaches storage at the final commit.
					ed.putLong("notify_restartservice_last", System.currentTimeMillis());
					showNotifications(7, notificationManager, w_app);
					today_auto_count = globalSetting.getInt("count_autostart_notification_today", 0);
					auto_day = globalSetting.getInt("day_autostart_notification", 0);
					if (auto_day == 0 || auto_day != today) {
						today_auto_count = 0;
						auto_day = today;
					}
					today_auto_count += 1;
					ed.putInt("count_autostart_notification_today", today_auto_count);
					ed.putInt("day_autostart_notification", auto_day);
					ed.putString("notify_auto_pkg", w_app.packageName);
					// value is stored with putInt, so it is an int field. The same count goes into
					// the "auto_count" extra when PowerBoostActivity is not supported.
					ed.putInt("notify_auto_count", w_app.value);
					ed.putLong("notify_auto_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_auto_desc_toserver", w_app.sourceTag);
					ed.putString("notify_auto_extra_toserver", "fromRestartServiceNotify");
					break;
				case 8:
					today_antivirus_count = globalSetting.getInt("count_antivirus_notification_today", 0);
					antivirus_day = globalSetting.getInt("day_antivirus_notification", 0);
					w_app.sourceTag = "notification_antivirus_frequency";
					showNotifications(8, notificationManager, w_app);
					if (antivirus_day == 0 || antivirus_day != today) {
						today_antivirus_count = 0;
						antivirus_day = today;
					}
					today_antivirus_count += 1;
					ed.putInt("day_antivirus_notification", antivirus_day);
					ed.putInt("count_antivirus_notification_today", today_antivirus_count);
					ed.putLong("notify_antivirus_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_antivirus_desc_toserver", w_app.sourceTag);
					ed.putString("notify_antivirus_extra_toserver", "fromAntivirusNotify");
					ed.putLong("notify_antivirus_showed_last", System.currentTimeMillis());
					break;
				case 18:
					w_app.sourceTag = "notification_battery_alert";
					ed.putLong("battery_alert_show_time", System.currentTimeMillis());
					showNotifications(18, notificationManager, w_app);
					today_batteryalert_count = globalSetting.getInt("count_battery_alert_notification_today", 0);
					batteryalert_day = globalSetting.getInt("day_battery_alert_notification", 0);
					if (batteryalert_day == 0 || batteryalert_day != today) {
						today_batteryalert_count = 0;
						batteryalert_day = today;
					}
					today_batteryalert_count += 1;
					ed.putInt("count_battery_alert_notification_today", today_batteryalert_count);
					ed.putInt("day_battery_alert_notification", batteryalert_day);
					ed.putLong("notify_batteryalert_showtime_toserver", w_app.showTimeSec);
					ed.putString("notify_batteryalert_desc_toserver", w_app.sourceTag);
					ed.putString("notify_batteryalert_extra_toserver", "fromBatteryAlertCheck");
					break;
				default:
					break;
			}

			// The global day and count feed isUnderDailyLimit, and last_time_showNotification
			// feeds isCooldownPassed. Both are updated for every code, type 5 included, so a
			// temperature warning restarts the two-hour cooldown for the other types. They are
			// also updated for an unknown warningType, which shows nothing.
			if (day == 0 || day != today) {
				count = 0;
				day = today;
			}
			count = count + 1;
			ed.putInt("day_control_notification", day);
			ed.putInt("count_today_notification", count);
			// Records the code and tag of the last shown warning alongside the global count.
			ed.putInt("type_hasShowed_notification", w_app.warningType);
			ed.putLong("last_time_showNotification", System.currentTimeMillis());// 实质展示的时间
			ed.putString("notify_typeDesc", w_app.sourceTag);
			ed.commit();
			// Runs only after the commit, so a throw here returns false even though the counters
			// and the notification are already in place.
			NotifyUtil.postNofityTask(service, w_app);
		} catch (Exception e) {
			isSuccessed = false;
		}
		return isSuccessed;
	}

}
