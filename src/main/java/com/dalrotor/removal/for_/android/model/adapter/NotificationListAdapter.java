/*
 * Builds the rows of a notification list, choosing one of four layouts per item: a native ad, a
 * settings prompt, a summary row for quiet notifications, or a real notification with icon, title,
 * text and clear button. Tapping a real notification fires its PendingIntent, or launches the
 * app's launcher activity if that fails, then broadcasts a delete request carrying a
 * NotificationId; the clear button sends the same broadcast. The settings and notification tap
 * paths then notify the optional item-click listener, start DismissKeyguardActivity, set
 * ApplicationEx.launchedFromNotification and update the last unlock time. The quiet row reads from
 * models, which is copied from NotificationMonitorService.syncedNotifications the first time it is
 * found null.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.ads.conversiontracking.R;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.DefaultOpenNotificationActivity;
import com.dalrotor.removal.for_.android.activity.DismissKeyguardActivity;
import com.dalrotor.removal.for_.android.activity.QuickChargingActivity;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.model.bean.NotificationId;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.smartlock.SmartLockManager;
import com.dalrotor.removal.for_.android.view.dialog.PowerBoostPermissionDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class NotificationListAdapter extends BaseAdapter {

	/**
	 * Callback run after a launch; when one is set, DismissKeyguardActivity is started with
	 * startItselfFromService instead of startItself.
	 */
	public interface OnItemClickListener {
		public void onItemClick();
	}

	private Context context;
	/**
	 * Held by reference from the constructor; getCount and getView read it directly.
	 */
	private List<NotificationItem> items;
	/**
	 * Source for the quiet-notifications row, set through setModels or copied once from the
	 * service's synced list inside getView.
	 */
	List<NotificationItem> models;
	private OnItemClickListener onItemClickListener; 
	/**
	 * Icon of the most recently built settings row, overwritten each time one is inflated;
	 * iconAnimation spins it.
	 */
	private ImageView settingsIcon;
	private PowerBoostPermissionDialog.SystemSettingListener settingsOpener;
	/**
	 * Overwritten by every ad row built, so it only refers to the latest one.
	 */
	private AdChoicesView adChoicesView;
	public NotificationListAdapter(Context mContext, List<NotificationItem> items, PowerBoostPermissionDialog.SystemSettingListener settingsOpener) {
		this.items = items;
		this.context = mContext;
		this.settingsOpener = settingsOpener;
	}

	/**
	 * Returns the icon for the item's package; callers treat a null result as missing and show the
	 * default app icon instead.
	 */
	private Bitmap loadIcon(NotificationItem icon) {

	
		return AppUtils2.getAppIcon(context, icon.getPackageName());

	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are bound straight from items by position, so getItem and getItemId return fixed
		// placeholders.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a fresh row is inflated on every call. The checks run in
		// order, so an item carrying an ad wins over the settings flag, which wins over the quiet
		// flag.
		NotificationItem itemObj = items.get(position);
		View v;
		if (itemObj.getFacebookAd() != null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.layout_ui_notification_list_item_ad_unified, null);
			inflateAd(itemObj.getFacebookAd(), v);
		} else if (itemObj.isSettings()) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.layout_ui_notification_list_item_fake, null);
			View contentLayout = v.findViewById(R.id.rl_notification_settings);
			ImageView pointer = (ImageView) v
					.findViewById(R.id.im_notification_pointer);
			settingsIcon = (ImageView) v
					.findViewById(R.id.im_notification_icon);
			// The arrow colour reflects whether notification access is enabled at the moment the
			// row is bound.
			if (NotificationAccessChecker.isEnabled(context)) {
				pointer.setImageResource(R.drawable.img_tips_arrow_green);	
			} else {
				pointer.setImageResource(R.drawable.img_tips_arrow_white);
	
			}
			contentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// DefaultOpenNotificationActivity opens only when the accessibility
						// service is enabled and the language is not Japanese; otherwise, or on
						// any exception, the system-settings callback runs instead.
						String locale =Locale.getDefault().getLanguage();
						if (PowerAccessibilityService.isEnabled(context)&& !locale.equals("ja")) {
							context.startActivity(new Intent(context,
									 DefaultOpenNotificationActivity.class));
							if (onItemClickListener != null) {
								onItemClickListener.onItemClick();
								DismissKeyguardActivity.startItselfFromService(context);
							}
							else {
								DismissKeyguardActivity.startItself(context);
							}
						} else {
							settingsOpener.opensystemsting();

						}
					} catch (Exception e) {
						settingsOpener.opensystemsting();
					}
					// Set whichever branch ran, including the settings fallback.
					ApplicationEx.launchedFromNotification=true;
					updateLastUnlockTime2();
				}
			});

		}
		else if (itemObj.isQuietnotification()) {			
			// Starts null so that if inflation throws, the empty catch swallows it and getView
			// returns null.
			v = null;
			try{
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.layout_ui_notification_list_item_fake_allow, null);
				View contentLayout = v
						.findViewById(R.id.notification_item_content);
				View clearLayout = v.findViewById(R.id.notification_item_clear);
				ImageView itemicon1=(ImageView)v.findViewById(R.id.im_notification_allow1);
				ImageView itemicon2=(ImageView)v.findViewById(R.id.im_notification_allow2);
				ImageView itemicon3=(ImageView)v.findViewById(R.id.im_notification_allow3);
				ImageView itemicon4=(ImageView)v.findViewById(R.id.im_notification_allow4);
				TextView itemtextMore=(TextView)v.findViewById(R.id.text_notification_more);
				TextView itemtextTitle=(TextView)v.findViewById(R.id.text_notification_allow_title);
				TextView itemtextNumber=(TextView)v.findViewById(R.id.text_apps_notifications_number);
				
				
				List<ImageView>  imageList = new ArrayList<ImageView>();
				imageList.add(itemicon1);
				imageList.add(itemicon2);
				imageList.add(itemicon3);
				imageList.add(itemicon4);		
				
					
				
				// When neither models nor the synced list exists, the row keeps the layout's
				// default text and icons.
				if (models != null || NotificationMonitorService.syncedNotifications != null) {
					
				
					
					if (models == null) {
						// The copy is taken once; later calls reuse models and do not see newer
						// synced notifications.
						models = new ArrayList<NotificationItem>(
								NotificationMonitorService.syncedNotifications);
					}
					
	
					
					itemtextTitle.setText(context.getResources().getString(R.string.notification_qn_allown_title));
					itemtextNumber.setText(String.format(context.getResources().getString(R.string.notification_qn_allown_text), models.size()));
					itemtextNumber.setVisibility(View.VISIBLE);		
					itemtextMore.setVisibility(View.GONE);
					// The fourth slot is shown by default and hidden further down only when more
					// than four distinct apps are present.
					imageList.get(3).setVisibility(View.VISIBLE);

					// Disabled-style background while there are items; the empty branch swaps it
					// for the clear image.
					clearLayout.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.common_signin_btn_icon_disabled_light));
					
					if (models.size() > 0) {
						// show icons of up to four distinct apps; a fifth distinct app switches to the "more" label
						int temp = 0;
						List<String> appPackagename =new ArrayList<String>();
						// temp counts distinct packages, but only the first four are recorded and
						// get icons. Example: packages A, A, B, C, D, E, F give temp 1, 1, 2, 3,
						// 4, then E makes it 5 and the loop breaks at F.
						for (int i = 0; i < models.size(); i++) {
							boolean mINList = false;
								
							if (temp == 5) {
								break;
							}
							for (String app : appPackagename) {
								if (models.get(i).getPackageName().equals(app)) {
									mINList = true;
									break;
								}
							}
							
							if(!mINList){
								if(temp < 4){
									Bitmap loadedImage_ = loadIcon(models.get(i));
									if(loadedImage_ != null){
										imageList.get(temp).setImageBitmap(loadedImage_);
									}else{
										imageList.get(temp).setImageDrawable(context.getResources()
												.getDrawable(android.R.drawable.sym_def_app_icon));
									}
									appPackagename.add(models.get(i).getPackageName());
								}
								temp ++;
							}
						}
						// Clears slots left over after fewer than four distinct apps; with temp 2,
						// slots 2 and 3 are emptied. temp is at least 1 here because the list is
						// non-empty.
						if (temp <4) {
							if (temp == 3) {
								imageList.get(temp).setImageBitmap(null);
							}
							if (temp == 2) {
								imageList.get(2).setImageBitmap(null);
								imageList.get(3).setImageBitmap(null);
							}
							if (temp == 1) {
								imageList.get(2).setImageBitmap(null);
								imageList.get(3).setImageBitmap(null);
								imageList.get(1).setImageBitmap(null);
							}
						} else {
							// temp above 4 means at least five distinct apps, so the fourth icon
							// is replaced by the "more" label.
							if (temp > 4) {
								imageList.get(3).setImageBitmap(null);
								imageList.get(3).setVisibility(View.GONE);
								itemtextMore.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// Empty list: all four slots are cleared, the clear background is swapped
						// and the count text is hidden.
						for (int i = 0; i < imageList.size(); i++) {
							imageList.get(i).setImageBitmap(null);
						}
						clearLayout.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.img_ui_alert_clear));	
						itemtextNumber.setVisibility(View.GONE);
					}
				}
				
				// Opens the quiet-notifications screen as a new task clearing those above it,
				// finishes the charging screen, dismisses the smart lock and asks for the keyguard
				// to be dismissed.
				contentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								 QuietNotificationsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						QuickChargingActivity.finishItself();
						SmartLockManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).dismiss();
						DismissKeyguardActivity.startItselfFromService(context);
						updateLastUnlockTime2();
						
						
					}
					
				});
				} catch (Exception e) {
				}
			
				
			
			
		

		}else {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.layout_ui_notification_list_item, null);

			ImageView icon = (ImageView) v
					.findViewById(R.id.im_notification_icon);
			TextView title = (TextView) v
					.findViewById(R.id.tv_notification_title);
			TextView content = (TextView) v
					.findViewById(R.id.tv_notification_content);

			View contentLayout = v.findViewById(R.id.rl_notification);
			View clear = v.findViewById(R.id.im_notification_clear);

			// The notification's own bitmap is preferred; otherwise ImageLoader loads the
			// package's app icon at 36dp, with R.drawable.ic_launcher passed along.
			Bitmap bmp = itemObj.getNotificationIcon();
			if (bmp != null) {
				icon.setImageBitmap(bmp);
			} else {
				String packageName = itemObj.getPackageName();
				ImageLoader.getInstance().loadAppIcon(packageName,
						ViewUtils.dpToPx(context,36),
						R.drawable.ic_launcher, icon);

			}
			title.setText(itemObj.getNotificationTitle());

			// Text equal to "null" in any letter case hides the view; a null content leaves the
			// layout's default text.
			if (itemObj.getNotificationContent() != null) {
				if (!"null".equals(itemObj
						.getNotificationContent().toLowerCase())) {
					content.setText(itemObj.getNotificationContent());
				} else {
					content.setVisibility(View.GONE);
				}
			}

			// The item rides on the view's tag so the shared click handler can read it back.
			contentLayout.setTag(itemObj);
			contentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					if (obj instanceof NotificationItem) {
						// The app is launched first, then the delete broadcast is built from the
						// item's StatusBarNotification; a null notification throws inside the try
						// and is only printed.
						startApp((NotificationItem) obj);

						try {
							Intent intent = new Intent(
									"com.dalrotor.removal.for.android.ACTION_DELETE_NOTIFICATION");
							StatusBarNotification sbn = ((NotificationItem) obj)
									.getNotification();
							NotificationId notificationId = new NotificationId(
									sbn.getPackageName(), sbn.getTag(),
									sbn.getId());
							// getKey exists only from API 21, so older releases send package, tag
							// and id alone.
							if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								notificationId.key = sbn.getKey();
							}
							intent.putExtra(
									"delete_notification",
									notificationId);
							context.sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});

			// Visibility follows isClearable, but the tag and listener are set either way.
			if (itemObj.isClearable()) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.GONE);
			}
			// The tag here is the StatusBarNotification, not the item, so the handler checks for
			// that type; a null notification fails the instanceof check and the click does
			// nothing.
			clear.setTag(itemObj.getNotification());
			clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					if (obj instanceof StatusBarNotification) {
						try {
							Intent intent = new Intent(
									"com.dalrotor.removal.for.android.ACTION_DELETE_NOTIFICATION");
							StatusBarNotification sbn = (StatusBarNotification) obj;
							NotificationId notificationId = new NotificationId(
									sbn.getPackageName(), sbn.getTag(),
									sbn.getId());
							if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								notificationId.key = sbn.getKey();
							}
							intent.putExtra(
									"delete_notification",
									notificationId);
							context.sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				}
			});
			

		}

		return v;
	}

	

	/**
	 * After 2000 ms, rotates the settings icon 360 degrees about its Y axis over 1700 ms. new
	 * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
	 * one. Does nothing if no settings row has been built.
	 */
	public void iconAnimation() {
		if (settingsIcon != null) {
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					settingsIcon.animate().rotationY(360f).setDuration(1700).start();
				}
			}, 2000);
			
		}
	}
	
	/**
	 * Fills the title, body (into the social-context view), call-to-action and icon, registers the
	 * whole row for ad interaction, and adds a 20dp AdChoicesView at the bottom-left of its
	 * container.
	 */
	public void inflateAd(NativeAd nativeAd, View adView) {
		ImageView adIcon = (ImageView) adView
				.findViewById(R.id.native_ad_icon);
		TextView adTitle = (TextView) adView
				.findViewById(R.id.native_ad_title);
		TextView adSocialContext = (TextView) adView
				.findViewById(R.id.native_ad_social_context);
		TextView adActionBtn = (TextView) adView
				.findViewById(R.id.native_ad_call_to_action);
		FrameLayout adChoicesContainer = (FrameLayout) adView
				.findViewById(R.id.ad_choices_container);
		adActionBtn.setText(nativeAd.getAdCallToAction());
		adActionBtn.setVisibility(View.VISIBLE);
		adTitle.setText(nativeAd.getAdTitle());
		adSocialContext.setText(nativeAd.getAdBody());
		NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

		nativeAd.registerViewForInteraction(adView);
		adChoicesView = new AdChoicesView(context, nativeAd, true);
		int mask_size = DensityUtil.dpToPx(20.0F,
				context.getResources());
		LayoutParams lp = new LayoutParams(mask_size, mask_size);
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		adChoicesContainer.addView(adChoicesView, lp);
		
	}
	
	/**
	 * Passing null lets the next quiet-row bind copy the service's synced list again.
	 */
	public void setModels(List<NotificationItem> models) {
		this.models = models;	
	}
	
	public void setOnItemClickListenter(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		
	}
	
	/**
	 * A null PendingIntent or a failed send lands in the catch and falls back to launching by
	 * package name. The flag and unlock time are updated afterwards on both paths, even if the
	 * fallback failed too.
	 */
	public void startApp(NotificationItem item) {
		try {
			PendingIntent content = item
					.getPendingIntent();
			content.send();
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick();
				DismissKeyguardActivity.startItselfFromService(context);
			}
			else {
                DismissKeyguardActivity.startItself(context);
            }
		} catch (Exception e) {
			startAppWithPackageName(context, item.getPackageName());
		}
		ApplicationEx.launchedFromNotification=true;
		updateLastUnlockTime2();
	}
	
	/**
	 * Exceptions are swallowed so a failure here never breaks the click handlers that call it.
	 */
	private void updateLastUnlockTime2(){
		try {
			ApplicationEx.getInstance().updateLastUnlockTime(1);
		}catch (Exception e){}
		
	}
	/**
	 * Scans every launcher activity and keeps the last one whose package matches. If none match,
	 * className stays null, no activity starts, and the resulting exception is caught and printed,
	 * skipping the listener and keyguard steps.
	 */
	public void startAppWithPackageName(Context context, String packageNames) {
		try {
			String className = null;
			PackageManager packageManager = context.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> list = packageManager
					.queryIntentActivities(mainIntent, 0);
			for (int i = 0; i < list.size(); i++) {
				ResolveInfo info = list.get(i);
				className = info.activityInfo.packageName
						.equals(packageNames) ? info.activityInfo.name
						: className;
			}
			ComponentName cn = new ComponentName(packageNames, className);
			Intent intentic = new Intent();
			intentic.setComponent(cn);
			intentic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentic);
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick();
				DismissKeyguardActivity.startItselfFromService(context);
			}
			else {
                DismissKeyguardActivity.startItself(context);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
