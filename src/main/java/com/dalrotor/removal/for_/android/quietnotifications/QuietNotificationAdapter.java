/*
 * Shows notification items as swipeable list rows and acts on swipe-delete and click for each row.
 * Each row is built from a fresh layout. Type 1 rows show a time card whose background view opens
 * a TimeDialog. Other rows show the app icon, title, content and time. Deleting or clicking a row
 * removes its item from the list passed in, posts a NotificationGroup on the default EventBus, and
 * tells the callback set through setDeleteItemListener to refresh. Clicking a type 0 row also
 * launches its app, through the notification's content intent or else the package's launcher
 * activity.
 */
package com.dalrotor.removal.for_.android.quietnotifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.util.DateUtils;
import com.fentedex.util.ImageLoader;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.view.SwipeLayout;
import com.dalrotor.removal.for_.android.view.dialog.TimeDialog;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class QuietNotificationAdapter extends BaseAdapter {

	/**
	 * The same list object the caller passed in, so removals made by the row listeners change the
	 * caller's list as well.
	 */
	private List<NotificationItem> notifications;
	private Context context;
	private RefreshCallback deleteListener;
	private boolean pendingRefresh = false;
	TranslateAnimation slideAnimation;
	private Activity activity;
	/**
	 * May be null; it is checked before lessSize is called.
	 */
	private LessSizeCallback countListener;

	public QuietNotificationAdapter(Activity context, List<NotificationItem> notifications, LessSizeCallback countListener) {
		slideAnimation = new TranslateAnimation(0, 2000, 0, 0);
		this.notifications = notifications;
		this.context = context;
		this.activity = context;
		this.countListener = countListener;
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return (notifications == null) ? 0 : notifications.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new row is inflated on every call. The whole setup runs inside one try block, so a failure
	 * part way through still returns the partly filled row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		view = inflater.inflate(R.layout.quiet_list_item_view, null);

		final SwipeLayout swipelayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
		final NotificationItem item = notifications.get(position);
		try {

			// Type 1 selects the time card layout; every other type gets the notification card
			// with icon, title and content.
			if (item.getType() == 1) {
				View bottomView = inflater.inflate(R.layout.card_base_boost_layout, null);
				swipelayout.addBackgroundView(bottomView);

				view.findViewById(R.id.notifications_item_view);
				TextView timeView = (TextView) view.findViewById(R.id.notification_time);
				bottomView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TimeDialog dialog = new TimeDialog(context, item.getTime());
						dialog.show();
					}
				});
				// With no preset time text, the post time is shown as "HH:mm" when DateUtils
				// reports today's day in the year, else as "MM/dd". For example, 09:05 today shows
				// "09:05", while a post on 4 March shows "03/04".
				String time = "";
				if (item.getTime() == null) {
					try {
						long t = item.getPostTime();
						if (DateUtils.getDayInYear(t) == DateUtils.getTodayDayInYear())
							time = DateFormat.format("HH:mm", new Date(t)).toString();
						else
							time = DateFormat.format("MM/dd", new Date(t)).toString();
						timeView.setText(time);
					} catch (Exception e) {
						timeView.setVisibility(View.GONE);
					}
				} else {
					try {

						timeView.setText(item.getTime());
					} catch (Exception e) {
						timeView.setVisibility(View.GONE);
					}
				}
				// The tag holds the bound position; the slide listener reads it back from the view
				// to find which item to remove.
				swipelayout.setTag(position);
			} else {
				View bottomView = inflater.inflate(R.layout.card_base_notifition_layout, null);
				swipelayout.addBackgroundView(bottomView);

				ImageView notification_icon = (ImageView) view.findViewById(R.id.notification_icon);
				TextView notification_title = (TextView) view.findViewById(R.id.notification_title);
				TextView notification_content = (TextView) view.findViewById(R.id.notification_content);
				view.findViewById(R.id.notifications_item_view);
				TextView timeView = (TextView) view.findViewById(R.id.notification_time);
				// Both time views receive the same text and are hidden together on failure.
				TextView timeView2 = (TextView) view.findViewById(R.id.notification_time2);
				String time = "";
				if (item.getTime() == null) {
					try {
						long t = item.getPostTime();
						if (DateUtils.getDayInYear(t) == DateUtils.getTodayDayInYear())
							time = DateFormat.format("HH:mm", new Date(t)).toString();
						else
							time = DateFormat.format("MM/dd", new Date(t)).toString();
						timeView.setText(time);
						timeView2.setText(time);
					} catch (Exception e) {
						timeView.setVisibility(View.GONE);
						timeView2.setVisibility(View.GONE);
					}
				} else {
					try {
						timeView.setText(item.getTime());
						timeView2.setText(item.getTime());
					} catch (Exception e) {
						timeView.setVisibility(View.GONE);
						timeView2.setVisibility(View.GONE);
					}
				}
				String packageName = item.getPackageName();
				Bitmap icon = null;
				Resources res = context.getResources();
				// With no package name the platform's default app icon is used. Otherwise the
				// notification's own icon is used, and ImageLoader loads one by package name when
				// that is null.
				if (packageName == null) {
					icon = BitmapFactory.decodeResource(res, android.R.drawable.sym_def_app_icon);
				} else {
					icon = item.getNotificationIcon();
					if (icon == null) {
						icon = ImageLoader.getInstance().loadImage(packageName, context);
					}
				}

				notification_icon.setImageBitmap(icon);
				try {
					// The title is set only when non-empty and is rendered as HTML. If that
					// throws, it is set as plain text.
					if (item.getNotificationTitle() != null && !"".equals(item.getNotificationTitle())) {
						notification_title.setText(Html.fromHtml(item.getNotificationTitle()));
						notification_title.setTextColor(context.getResources().getColor(R.color.black));
					}
				} catch (Exception e) {
					notification_title.setText(item.getNotificationTitle());
				}

				// Content is hidden when it is null, empty, or the word "null" in any letter case,
				// since "NULL" lowercases to "null". HTML rendering falls back to plain text, and
				// if that also fails the content layout is hidden.
				if (item.getNotificationContent() != null) {
					String str = item.getNotificationContent().toLowerCase();
					if (!"null".equals(str) && !"".equals(str)) {
						try {
							notification_content.setText(Html.fromHtml(item.getNotificationContent()));
							notification_content.setTextColor(context.getResources().getColor(R.color.darkgray));
						} catch (Exception e) {
							try {
								notification_content.setText(item.getNotificationContent());
							} catch (Exception e1) {
								((RelativeLayout) view.findViewById(R.id.notification_content_layout)).setVisibility(View.GONE);
							}
						}
					} else {
						((RelativeLayout) view.findViewById(R.id.notification_content_layout)).setVisibility(View.GONE);
					}
				} else
					((RelativeLayout) view.findViewById(R.id.notification_content_layout)).setVisibility(View.GONE);

				swipelayout.setTag(position);
			}

			swipelayout.setOnSlideListener(new SwipeLayout.SlideListener() {

				@Override
				public void onSlide(View v, int direction) {

				}

				@Override
				public void onDelete(View v) {
					try {
						// The position comes from the view's tag, not from the captured getView
						// argument.
						int position = (Integer) v.getTag();
						// The bounds check keeps a stale tag from removing the wrong index or
						// throwing.
						if (notifications != null && notifications.size() > position) {
							NotificationItem n = notifications.get(position);
							notifications.remove(position);

							// Subscribers receive the removed item together with the list that
							// remains.
							EventBus.getDefault().post(new NotificationGroup(n, notifications));

							if (n.getType() == 1) {
								// Dismissing the type 1 card records "notifition_1" as true in the
								// quiet notifications preferences.
								QuietPreferences.getPreference(context).edit().putBoolean("notifition_1", true).commit();
							}

							// refresh(false) follows every removal; refresh(true) is sent in
							// addition once the list becomes empty.
							deleteListener.refresh(false);
						}

						if (notifications != null && notifications.size() == 0) {
							deleteListener.refresh(true);
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onClick(View v) {
					try {
						int position = (Integer) v.getTag();
						NotificationItem n = notifications.get(position);
						// Only type 0 rows react to a click: launch the app, remove the item, post
						// and refresh, then notify countListener.
						if (n.getType() == 0) {
							QuietNotificationAdapter.this.startApp(n);
							if (notifications != null && notifications.size() > position) {

								notifications.remove(position);

								EventBus.getDefault().post(new NotificationGroup(n, notifications));

								deleteListener.refresh(false);
							}
							if (countListener != null) {
								countListener.lessSize();
							}
						}
					} catch (Exception e) {

					}
				}
			});
		} catch (Exception e) {

		}
		return view;
	}

	public void setDeleteItemListener(RefreshCallback listener) {
		deleteListener = listener;
	}

	public void setNotificationsList(List<NotificationItem> notifications) {
		this.notifications = notifications;
	}

	public void startApp(NotificationItem notificationInfo) {
		final NotificationItem appNotificationInfo = notificationInfo;
		try {
			// Sends the notification's content intent. Any exception, such as a canceled
			// PendingIntent or a null along the chain, falls back to launching by package name.
			appNotificationInfo.getNotification().getNotification().contentIntent.send();
		} catch (Exception e) {
			startAppWithPackageName(context, appNotificationInfo.getPackageName());
		}
	}

	/**
	 * Finds the package's launcher activity by querying every ACTION_MAIN/CATEGORY_LAUNCHER
	 * activity. FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. Errors are
	 * only printed.
	 */
	public void startAppWithPackageName(Context context, String packageName) {
		try {
			PackageManager manager = context.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);

			String activityName = null;
			for (int i = 0; i < apps.size(); i++) {
				ResolveInfo info = apps.get(i);
				// No break here, so when a package has several launcher activities the last one
				// listed is used.
				if (info.activityInfo.packageName.equals(packageName)) {
					activityName = info.activityInfo.name;
				}
			}
			ComponentName componentName = new ComponentName(packageName, activityName);
			Intent i = new Intent();
			i.setComponent(componentName);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
