/*
 * Shows a grid of scanned apps where each tap flips an item's selected flag and adds the item to,
 * or removes it from, the caller's selection list. The constructor keeps references to the
 * caller's own lists and listener. AppClickListener changes those same ScanItem objects and that
 * same selectedApps list. The OK handler then reads the list back and commits it to global
 * settings as a comma-joined path string. It then closes the dialog and calls SortListener.sortApp
 * so the caller can re-sort.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.adapter.AppListAdapter3;
import com.dalrotor.removal.for_.android.model.bean.ScanItem;

import java.util.List;

public class AppFilterDialog extends Dialog {
	private GridView gridView;
	private List<ScanItem> apps;
	/**
	 * This is the list object the caller passed in, so additions and removals made here are
	 * visible to the caller without any return value.
	 */
	private List<ScanItem> selectedApps;
	private AppListAdapter3 adapter;
	private Context context;
	private ApplicationEx app;
	private SortListener sortListener;
	
	public AppFilterDialog(Context context, List<ScanItem> apps,
			List<ScanItem> selectedApps, SortListener listener) {
		super(context, R.style.CommonDialogTheme);

		this.context = context;
		this.app = (ApplicationEx) context.getApplicationContext();
		this.apps = apps;
		this.selectedApps = selectedApps;
		this.sortListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_filter);

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new AppListAdapter3(context, apps);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AppClickListener());
		
		TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
		// Cancel only closes the dialog; toggles already made stay on the items and in
		// selectedApps, and nothing is written to settings.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
        TextView btnSave = (TextView) findViewById(R.id.btn_ok);
        btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each path is followed by a comma, so paths a and b give "a,b,". An empty
				// selection stores an empty string.
				StringBuilder sb = new StringBuilder("");
				for (int i = 0; i < selectedApps.size(); i++) {
					sb.append(selectedApps.get(i).path).append(",");
				}
				
				app.getGlobalSettingPreference().edit().putString("notification_filter_app", sb.toString()).commit();
				
				dismiss();
				
				// This runs after the commit, so the listener sees the new filter value when it
				// re-sorts.
				sortListener.sortApp();
			}
		});
	}
	
	public class AppClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int i, long arg3) {
			// The item flag, its membership in selectedApps and the row's check image are changed
			// together, which keeps the saved string in step with what the grid shows; the row
			// view is updated directly rather than through the adapter.
			if (apps.get(i).selected) {
				apps.get(i).selected = false;
				selectedApps.remove(apps.get(i));
				view.findViewById(R.id.img_select).setBackgroundResource(R.drawable.list_check_normal);
			}else {
				apps.get(i).selected = true;
				selectedApps.add(apps.get(i));
				view.findViewById(R.id.img_select).setBackgroundResource(R.drawable.list_check_pressed);
			}
		}
	}
	
	public interface SortListener {
		public void sortApp();
	}
}
