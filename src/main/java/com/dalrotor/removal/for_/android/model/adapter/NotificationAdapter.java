/*
 * Builds the rows of a notification list from NotificationItem entries, in two layouts. A
 * quiet-notification item becomes a summary card showing how many notifications are held and the
 * icons of up to four distinct apps; tapping it opens QuietNotificationsActivity and closes the
 * host screens. Every other item is a single notification row whose tap fires the notification's
 * PendingIntent, or launches its app if that fails, and then broadcasts a delete request. Its
 * ignore button sends only the delete request. Both launch paths record an unlock time through
 * ApplicationEx.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.DismissKeyguardActivity;
import com.dalrotor.removal.for_.android.activity.NewQuickChargingActivity;
import com.dalrotor.removal.for_.android.model.bean.NotificationId;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationAdapter extends BaseAdapter {
	private List<NotificationItem> items;
	private Context context;
	/**
	 * Snapshot for the quiet card: either set through setModels or copied once from the service's
	 * synced list on first use, and then kept until replaced.
	 */
	List<NotificationItem> models;
	private Activity activity;
    public NotificationAdapter(Activity activity,List<NotificationItem> items) {
        this.items = items;
        this.activity = activity;
        this.context = activity;
    }

    /**
     * May return null; the quiet card then shows the system default app icon.
     */
    private Bitmap getAppIconBitmap(NotificationItem item) {
		return AppUtils2.getAppIcon(context,item.getPackageName());
	}

    /**
     * The argument 1 is passed as is; any failure is ignored so a click handler never breaks.
     */
    private void refreshUnlockTime() {
        try {
            ApplicationEx.getInstance().updateLastUnlockTime(1);
        } catch (Exception e) {

        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and id 0 for every position, so callers work from the item list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new view, so neither layout carries state over from an earlier row.
        View view = null;
        final NotificationItem item = items.get(position);
        if(item.isQuietnotification()){
        	// Any exception while building the card is logged, and the partly built view is
        	// returned as is, or an empty view if none was inflated.
        	try{
        		LayoutInflater inflater= (  LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		view = inflater.inflate(R.layout.notification_item, null);
        		View quietNotifyLayout = view.findViewById(R.id.quiet_notifications);
        		
        		View quietSignInButton = view.findViewById(R.id.btn_quiet_signin);
        		
        		ImageView notify1 = (ImageView) view.findViewById(R.id.ico_notify1);
        		ImageView notify2 = (ImageView) view.findViewById(R.id.ico_notify2);
        		ImageView notify3 = (ImageView) view.findViewById(R.id.ico_notify3);
        		ImageView notify4 = (ImageView) view.findViewById(R.id.ico_notify4);
        		TextView notifyTitle = (TextView) view.findViewById(R.id.notification_item_notification_content);
        		TextView notifyContent = (TextView) view.findViewById(R.id.textview_description);
        		TextView notifyNumber = (TextView)view.findViewById(R.id.txt_notification_number);
        		
        		List<ImageView> notifyIcon = new ArrayList<ImageView>();
        		notifyIcon.add(notify1);
        		notifyIcon.add(notify2);
        		notifyIcon.add(notify3);
        		notifyIcon.add(notify4);
        		
        		// If both sources are null, the card keeps its layout defaults and only the click
        		// handler is attached.
        		if( models!= null || NotificationMonitorService.syncedNotifications != null){
        			// The copy is taken only once; later changes to the service list are not seen
        			// until setModels is called.
        			if(models == null){
        				models = new ArrayList<NotificationItem>( NotificationMonitorService.syncedNotifications);
        			}
        			
        			notifyContent.setText(context.getResources().getString(R.string.quiet_sign_in_set));
        			notifyNumber.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.notification_number),models.size())));
        			notifyNumber.setVisibility(View.VISIBLE);
        			notifyTitle.setVisibility(View.GONE);
        			notifyIcon.get(3).setVisibility(View.VISIBLE);
        			quietSignInButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_signin_btn_icon_focus_dark));
        			if(models.size()>0){
        				// Icons of up to four distinct apps; a fifth distinct app hides the last icon slot
        				int num = 0;
        				List<String> packages = new ArrayList<String>();
        				// Example: packages A, A, B, C give num 3, with icons in slots 0 to 2,
        				// while the second A is skipped as a duplicate.
        				for(int i=0;i<models.size();i++){
        					// num reaches 5 only after a fifth distinct package has been counted,
        					// so the loop stops before looking at a sixth.
        					if(num == 5){
        						break;
        					}
        					boolean equal = false;
        					for(String pre : packages) {
        						if(models.get(i).getPackageName().equals(pre)) {
        							equal = true;
        							break;
        						}
        					}
        					
        					if(equal) {
        						continue;
        					} else {
        						num++;
        					}
        					if(num<=4){
	        					Bitmap bm = getAppIconBitmap(models.get(i));
	        					if(bm != null){
	        						notifyIcon.get(num-1).setImageBitmap(bm);
	        					}else{
	        						notifyIcon.get(num-1).setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
	        					}
	        					// Packages are recorded only while num is at most 4, which is all
	        					// that the duplicate check needs before the loop ends.
	        					packages.add(models.get(i).getPackageName());
        					} 
        				}
        				// Slots beyond the last filled one are cleared; with exactly four distinct
        				// apps every slot is kept.
        				if(num<4){
	        				if(num == 3){
	        					notifyIcon.get(3).setImageBitmap(null);
	        				}
	        				if(num == 2){
	        					notifyIcon.get(2).setImageBitmap(null);
	        					notifyIcon.get(3).setImageBitmap(null);
	        				}
	        				if(num == 1){
	        					notifyIcon.get(2).setImageBitmap(null);
	        					notifyIcon.get(3).setImageBitmap(null);
	        					notifyIcon.get(1).setImageBitmap(null);
	        				}
        				} else if(num>4){
        					notifyIcon.get(3).setImageBitmap(null);
        					notifyIcon.get(3).setVisibility(View.GONE);
        					notifyTitle.setVisibility(View.VISIBLE);
        					
        				}
        			}else{
        				// With an empty snapshot all icons are cleared, the plain sign-in
        				// background is used, and the count is hidden.
        				for(int i=0;i<notifyIcon.size();i++){
        					notifyIcon.get(i).setImageBitmap(null);
    					}
        				quietSignInButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sign_in_btn_icon));
        				notifyNumber.setVisibility(View.GONE);
        			}
        			
        		}
        		quietNotifyLayout.setOnClickListener(new View.OnClickListener() {
        			
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, QuietNotificationsActivity.class);
						// Because of CLEAR_TOP, any copy of the quiet activity already in the task
						// is reused, with the activities above it removed.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
						
						// The host activity is finished only when it still exists and is not
						// already finishing.
						if(NotificationAdapter.this.activity!=null&&!NotificationAdapter.this.activity.isFinishing()){
							NotificationAdapter.this.activity.finish();
						}
						NewQuickChargingActivity.finishItself();
                        refreshUnlockTime();
					}
				});
        	}catch(Exception e){
        		e.printStackTrace();
        		if(view == null){
        			view = new View(context);
        		}
        	}
        	
        } else {
        	LayoutInflater inflater= (  LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	 view = inflater.inflate( R.layout.cleanup_notification_item, null);
        	 final ImageView imageViewIcon = (ImageView) view.findViewById(R.id.imageView_notification_item_icon);
        	 TextView textView_notification_item_title = (TextView) view.findViewById(R.id.textView_notification_item_title);
        	 TextView textView_notification_item_description = (TextView) view.findViewById(R.id.textView_notification_item_description);
			 View imageViewIgnoreIcon = view.findViewById(R.id.imageView_ignore_btn);
			 View itemView = view.findViewById(R.id.notificationItemView);
        	// A bitmap carried by the notification takes precedence; otherwise the app's launcher
        	// icon is loaded at 36dp, with clean_up_icon as the fallback.
        	Bitmap bitmap = item.getNotificationIcon();
        	if (bitmap != null) {
				imageViewIcon.setImageBitmap(bitmap);
			} else {
				String appIconPackage = item.getPackageName();
				ImageLoader.getInstance().loadAppIcon(appIconPackage, ViewUtils.dpToPx(context, 36), R.drawable.clean_up_icon, imageViewIcon);
			}
			textView_notification_item_title.setText(item.getNotificationTitle());
			// A null content leaves the description at its layout default; the literal text "null"
			// in any case hides it.
			if (item.getNotificationContent() != null) {
				if (!"null".equals(item.getNotificationContent().toLowerCase())) {
					textView_notification_item_description.setText(item.getNotificationContent());
				} else {
					textView_notification_item_description.setVisibility(View.GONE);
				}
			}
			// The row's click handler reads the item back from this tag, not from position.
			itemView.setTag(item);
			
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					if(obj instanceof NotificationItem) {
						// The app is launched before the delete broadcast, so opening the app
						// never depends on the deletion succeeding.
						startApp((NotificationItem) obj);
						try{
							Intent deleteIntent = new Intent("com.dalrotor.removal.for.android.ACTION_DELETE_NOTIFICATION");
							NotificationId id = null;
							StatusBarNotification sb = ((NotificationItem) obj).getNotification();
							id = new NotificationId(sb.getPackageName(), sb.getTag(), sb.getId());
							// The notification key is only read on API 21 and up, where
							// StatusBarNotification has it; older versions identify it by package,
							// tag and id alone.
							if (Build.VERSION.SDK_INT >= 21) {
				                id.key = sb.getKey();
				            }
							deleteIntent.putExtra("delete_notification", id);
							context.sendBroadcast(deleteIntent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
			});
			// Non-clearable notifications get no ignore button, so the user cannot request their
			// deletion from this row.
			if (!item.isClearable()) {
				imageViewIgnoreIcon.setVisibility(View.GONE);
			} else {
				imageViewIgnoreIcon.setVisibility(View.VISIBLE);
			}
			// Tagged with the StatusBarNotification itself, not the item, which is what the
			// handler below checks for.
			imageViewIgnoreIcon.setTag(item.getNotification());

			imageViewIgnoreIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						Object obj = v.getTag();
						if(obj instanceof StatusBarNotification) {
							Intent deleteIntent = new Intent("com.dalrotor.removal.for.android.ACTION_DELETE_NOTIFICATION");
							NotificationId id = null;
							StatusBarNotification sb = (StatusBarNotification) obj;
							id = new NotificationId(sb.getPackageName(), sb.getTag(), sb.getId());
							if (Build.VERSION.SDK_INT >= 21) {
				                id.key = sb.getKey();
				            }
							deleteIntent.putExtra("delete_notification", id);
							context.sendBroadcast(deleteIntent);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
        	
        }
        return view;
    }

    /**
     * Does not call notifyDataSetChanged; the new snapshot appears on the next bind.
     */
    public void setModels(List<NotificationItem> models) {
    	this.models = models;
    	
    }
    
    /**
     * Any failure, such as a null or cancelled PendingIntent, falls back to launching the
     * package's launcher activity. The unlock time is refreshed on both paths.
     */
    public void startApp(NotificationItem nItem){
    	try{
	    	PendingIntent pi = nItem.getPendingIntent();
	    	pi.send();
            DismissKeyguardActivity.startItself(context);
    	}catch(Exception e) {
    		String packageName = nItem.getPackageName();
    		startAppWithPackageName(this.context, packageName);
    	}
        refreshUnlockTime();
    }
    
    public void startAppWithPackageName(Context context, String app_package_name) {
        try {
            String mainactivity = null;
            PackageManager manager = context.getPackageManager();
            Intent mainintent = new Intent(Intent.ACTION_MAIN, null);
            mainintent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Scans every launcher activity on the device; with several matches for the package,
            // the last one wins because the loop does not stop early.
            List<ResolveInfo> list = manager.queryIntentActivities(mainintent, 0);
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo info = list.get(i);
                if (info.activityInfo.packageName.equals(app_package_name)) {
                    mainactivity = info.activityInfo.name;
                }
            }

            ComponentName cn = new ComponentName(app_package_name, mainactivity);
            Intent intent = new Intent();
            intent.setComponent(cn);
            // NEW_TASK lets this start from any Context, not only an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            
            // Reached only if startActivity did not throw; failures are printed and nothing else
            // happens.
            DismissKeyguardActivity.startItself(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    

}
