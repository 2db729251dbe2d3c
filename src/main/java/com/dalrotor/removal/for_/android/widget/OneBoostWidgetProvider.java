/*
 * One-cell widget provider whose icon sends the shared BOOST broadcast back to this class. The
 * base onUpdate runs first to refresh memory progress, then each widget id gets a fresh
 * RemoteViews with that click intent.
 */
package com.dalrotor.removal.for_.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.dalrotor.removal.for_.android.R;

public class OneBoostWidgetProvider extends BaseWidget {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_one_boost_holo);
			widgetView.setOnClickPendingIntent(R.id.widget_icon, getPendingIntent(context, appWidgetId, "com.dalrotor.removal.for.android.widget.BOOST"));
			appWidgetManager.updateAppWidget(appWidgetId, widgetView);
		}
	}

  @Override
  protected String flurryDescribe() {
    return "1x1";
  }
}
