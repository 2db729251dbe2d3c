/*
 * Four-by-one widget provider whose areas each send a different action back to this class. The
 * boost area sends BOOST, both progress bars open the splash screen, the storage area opens junk
 * cleaning and the RAM area opens the device-info dialog. onReceive lets BaseWidget handle BOOST,
 * logging and the service start first, then launches the activity that matches the other actions.
 */
package com.dalrotor.removal.for_.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.SplashActivity;

public class SpeedyWidgetProvider extends BaseWidget{
	
	/**
	 * A launch from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK exists only
	 * from API 11, so older versions use CLEAR_TOP.
	 */
	@SuppressLint("InlinedApi")
	private void startActivityFor(Context by, Class<? extends Activity> cls) {
		Intent i = new Intent();
		i.setClass(by, cls);
		if(Build.VERSION.SDK_INT >= 11)
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		else
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		by.startActivity(i);
	}
	
	@Override
	public void onReceive(Context context, Intent i) {
		// None of the checks below match BOOST, so BaseWidget alone handles it.
		super.onReceive(context, i);
		final String action = i.getAction();
		if ("com.dalrotor.removal.for.android.widget.START_MAIN_ACTIVITY".equals(action)) {
			EventLogger2.widgetClick(context, "打开首页", "Open MainPage");
			startActivityFor(context, SplashActivity.class);
		} else if ("com.dalrotor.removal.for.android.widget.START_BOOST_ACTIVITY".equals(action)) {
			// ignored
		} else if ("com.dalrotor.removal.for.android.widget.SYS_DIALOG".equals(action)) {
			EventLogger2.widgetClick(context, "打开JunkClean", "Open JunkClean");
			// Built inline so it can carry the tomain extra; it uses CLEAR_TASK without the API
			// check.
			Intent intent = new Intent(context, JunkClearActivity.class);
			intent.putExtra("tomain", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			
		} else if ("com.dalrotor.removal.for.android.widget.BOOST_DIALOG".equals(action)) {
			EventLogger2.widgetClick(context, "打开DeviceInfo", "Open DeviceInfo");
			startActivityFor(context, OpenBoostWidgetDialogActivity.class);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
			// Each update rebuilds the whole RemoteViews, so every click target is set again for
			// each id.
			widgetView.setTextViewText(R.id.widget_update, context.getResources().getString(R.string.widget_update_content));
			widgetView.setOnClickPendingIntent(R.id.widget_4x1_boost, getPendingIntent(context, appWidgetId, "com.dalrotor.removal.for.android.widget.BOOST"));
			
			// Both bars open the main screen; the storage and RAM areas below open the other two
			// screens.
			widgetView.setOnClickPendingIntent(R.id.widget_4x1_storage_bar, getPendingIntent(context, appWidgetId, "com.dalrotor.removal.for.android.widget.START_MAIN_ACTIVITY"));
			widgetView.setOnClickPendingIntent(R.id.widget_4x1_memory_bar, getPendingIntent(context, appWidgetId, "com.dalrotor.removal.for.android.widget.START_MAIN_ACTIVITY"));
			
			widgetView.setOnClickPendingIntent(R.id.widget_4x1_storage, getPendingIntent(context, appWidgetId, "com.dalrotor.removal.for.android.widget.SYS_DIALOG"));
			widgetView.setOnClickPendingIntent(R.id.widget_4x1_ram, getPendingIntent(context, appWidgetId, "com.dalrotor.removal.for.android.widget.BOOST_DIALOG"));
			
			appWidgetManager.updateAppWidget(appWidgetId, widgetView);
		}
	}

  @Override
  protected String flurryDescribe() {
    return "4x1";
  }
}
