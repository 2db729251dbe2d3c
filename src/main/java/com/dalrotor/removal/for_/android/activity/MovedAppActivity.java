/*
 * Lists the apps that ApplicationEx reports as moved, each row offering a restore action that
 * opens a RestoreAppDialog. The dialog's listener callback remembers the app in pendingApp and
 * opens its system app-details page. On the next onResume, the package's sourceDir is checked; if
 * it now lies under /data/app or /system/app, the app is removed from the list, marked as not on
 * the SD card, announced with a ProcessMessage on EventBus, and the list is refreshed. pendingApp
 * is cleared on every resume, so only the first resume after the details page performs the check.
 */
package com.dalrotor.removal.for_.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.event.ProcessMessage;
import com.dalrotor.removal.for_.android.view.dialog.RestoreAppDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MovedAppActivity extends SystemDialogWatchActivity {

	private ApplicationEx application;
	/**
	 * The adapter holds this same list reference, so removing an entry here changes what the
	 * adapter shows after notifyDataSetChanged.
	 */
	private List<AppInfo2> movedApps = null;
	private AppListAdapter adapter;
	/**
	 * Set by restoreListener and consumed, then cleared, in the next onResume.
	 */
	private AppInfo2 pendingApp = null;

	RestoreAppDialog.RestoreListener restoreListener = new RestoreAppDialog.RestoreListener() {
		@Override
		public void onAppRestore(AppInfo2 app) {
			pendingApp = app;
			ApplicationEx.showInstalledAppDetails(MovedAppActivity.this, app.getPkgName(), 10);
		}
	};

	/**
	 * Logs the manifest label, or the simple class name when the label is empty or equals the app
	 * name; any failure is swallowed.
	 */
	private void logActivityName(){
		try{
			PackageManager pm = MovedAppActivity.this.getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(MovedAppActivity.this.getComponentName(), 0);
			
			String activityTitle = ai.loadLabel(pm).toString();
			
			String appName = MovedAppActivity.this.getResources().getString(R.string.app_name);
			if(activityTitle == null || ("").equals(activityTitle) || appName.equals(activityTitle)){
				String name = ai.name;
				EventLogger2.logEvent(name.substring(name.lastIndexOf(".")+1));
			}else{
				EventLogger2.logEvent(activityTitle);
			}
		} catch (Exception e) {
		}
	}

	private void initViews() {

		// Must run before setAdapter, because it creates the adapter that the list receives.
		loadMovedApps();

		ListView appList = (ListView) findViewById(R.id.list_moved_apps);

		appList.setAdapter(adapter);
		
		
		AQuery query = new AQuery(this);
		query.id(R.id.tv_top_title).text(R.string.toolbar_use_sdcard_settings);
		query.id(R.id.back_img).image(FontIconDrawable.inflate(MovedAppActivity.this, R.xml.icon_top_back));
		
		query.id(R.id.left_title).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void loadMovedApps() {
		application = (ApplicationEx) getApplication();
		movedApps = application.getMovedAppList();	
		adapter = new AppListAdapter(MovedAppActivity.this, movedApps, restoreListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_activity_moved_apps);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		logActivityName();

		if (pendingApp != null) {
			PackageManager pkgManager = getPackageManager();
			PackageInfo pi;
			try {
				pi = pkgManager.getPackageInfo(pendingApp.getPkgName(), PackageManager.GET_SIGNATURES);
				String sourceDir = pi.applicationInfo.sourceDir;
				// A path under /data/app or /system/app counts as internal storage; any other path
				// leaves the row in place for another attempt.
				if (sourceDir.startsWith("/data/app") || sourceDir.startsWith("/system/app")) {	//internal
					movedApps.remove(pendingApp);
					pendingApp.setOnSdcard(false);
					ProcessMessage pm1 = new ProcessMessage(pendingApp);
					EventBus.getDefault().post(pm1);

					adapter.notifyDataSetChanged();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		pendingApp = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Binds rows from a list that may be null, which counts as empty.
	 */
	public static class AppListAdapter extends BaseAdapter {

		private List<AppInfo2> apps;
		private Context context;
		private RestoreAppDialog.RestoreListener listener;

		public AppListAdapter(Context context, List<AppInfo2> apps, RestoreAppDialog.RestoreListener listener) {
			this.context = context;
			this.apps = apps;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return apps != null ? apps.size() : 0;
		}

		@Override
		public AppInfo2 getItem(int position) {
			// Returns null only for a null or empty list; a position outside a non-empty list
			// still throws.
			return apps == null || apps.size() == 0 ? null : apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AppInfo2 app = getItem(position);
			// Inflates only when no recycled row is supplied; a reused row keeps its views but
			// gets new contents below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cu_list_moved_app_item, null);
			}
			
			ImageView ivAppicon = (ImageView) convertView.findViewById(R.id.iv_appicon);
			// The icon is looked up on each bind, and the platform default icon is shown when none
			// is returned.
			Drawable icon = new AppUtils2(context).getAppIcon(app.getPkgName());
			if (icon != null) {
				ivAppicon.setImageDrawable(icon);
			} else {
				ivAppicon.setImageResource(android.R.drawable.sym_def_app_icon);
			}
			TextView tvAppname = (TextView) convertView.findViewById(R.id.tv_appname);
			tvAppname.setText(app.getName());
			
			TextView tvAppname2 = (TextView) convertView.findViewById(R.id.tv_appname2);
			tvAppname2.setText(app.getName());
			
			TextView tvRestore = (TextView) convertView.findViewById(R.id.tv_restore);
			tvRestore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position from the tag set at the end of getView, so a recycled row
					// uses the position of its latest bind.
					int position = (Integer) v.getTag();
					AppInfo2 app = getItem(position);
					RestoreAppDialog restoreDialog = new RestoreAppDialog(context, app);
					restoreDialog.setListener(listener);
					// Assumes the adapter's context is an Activity and skips showing the dialog
					// while it is finishing; a failure to show is only printed.
					if (!((Activity) context).isFinishing()) {
						try {
							restoreDialog.show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});
			tvRestore.setTag(position);
			return convertView;
		}
	}

}
