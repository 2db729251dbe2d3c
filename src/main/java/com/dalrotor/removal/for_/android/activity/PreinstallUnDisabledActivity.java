/*
 * Lists preinstalled apps taken from the application object, keeping each one that is enabled or
 * whose package is in CachePaths.undisabledPackages, sorted by name beneath a header that shows
 * the count. onCreate sets the layout and calls initViews, which first runs loadPreinstallList to
 * build displayList and the adapter, then wires the ListView, header and top bar. Tapping a row
 * opens an AppDisableDialog whose details listener opens the system app details screen. Each
 * resume logs the activity label and closes the floating window.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.CachePaths;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.manager.FloatingTipManager;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.view.dialog.AppDisableDialog;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreinstallUnDisabledActivity extends SystemDialogWatchActivity{

	/**
	 * preinstallList is the application's shared list; displayList is the filtered copy the
	 * adapter holds by reference and sortAdapterContents sorts in place.
	 */
	private List<AppInfo2> preinstallList = null;
	private List<AppInfo2> tempList = null;
	private List<AppInfo2> displayList = null;
	private PackageAdapter adapter;
	private ApplicationEx app ; 
	private View headerView;
	



	/**
	 * ListView positions count the header as position 0, so the adapter index is position - 1; a
	 * tap on position 3 opens the dialog for item 2.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// position 0 is the list header
			if (position > 0) {
				com.dalrotor.removal.for_.android.model.bean.AppInfo2 item = PreinstallUnDisabledActivity.this.adapter.getItem(position-1);
				
				AppDisableDialog mDialog = new AppDisableDialog(PreinstallUnDisabledActivity.this,item);
				
				mDialog.setUnDisableListener(PreinstallUnDisabledActivity.this.detailsListener);
				
				// The dialog is shown only while the activity is not finishing, and any exception
				// from show() is printed and swallowed rather than crashing.
				if(!isFinishing()){
					try {
						mDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
			}
		}
		
		
	};
	
	
	/**
	 * Called back from the dialog; opens the installed-app details for the item's package, passing
	 * 0 where the adapter's hidden button passes 2.
	 */
	private AppDisableDialog.DetailsListener detailsListener = new AppDisableDialog.DetailsListener() {
		
		@Override
		public void onDetails(AppInfo2 appInfo) {
			ApplicationEx.showInstalledAppDetails(PreinstallUnDisabledActivity.this, appInfo.getPkgName(), 0);
			
		}
	};
	
	

	private void initViews() {

		// Must run first: it creates adapter and displayList, which setAdapter and the count text
		// below dereference, so moving it later gives a NullPointerException.
		loadPreinstallList();
		
		findViewById(R.id.execute_pb).setVisibility(View.GONE);
		findViewById(R.id.list_listview).setVisibility(View.VISIBLE);
		
		LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		headerView = mInflater.inflate(R.layout.item_preinstall_header, null);
		ImageView loadIcon = (ImageView) headerView.findViewById(R.id.supersafe_icon);
		loadIcon.setImageDrawable(FontIconDrawable.inflate(headerView.getContext(), R.xml.font_analyseapp));
		ListView listView = (ListView)findViewById(R.id.list_listview);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		TextView titleTv = (TextView) headerView.findViewById(R.id.titleTv);
		titleTv.setText(this.getResources().getString(R.string.preinstall_unDisable_title));
		titleTv.setTextColor(this.getResources().getColor(R.color.common_orange));

		TextView numTV = (TextView)headerView.findViewById(R.id.appNumTV);
		// The count is of the filtered list, so 5 apps kept out of 8 preinstalled shows "5 Apps".
		numTV.setText(String.valueOf(this.displayList.size())+" Apps");
	
		
		findViewById(R.id.clean_btn).setVisibility(View.GONE);
		findViewById(R.id.entry_cleaner_button).setVisibility(View.GONE);
		
		com.androidquery.AQuery query = new com.androidquery.AQuery(this);
		
		query.id(R.id.top_mid_tv).text(R.string.unDisable_processer_done);
		
		query.id(R.id.top_back_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreinstallUnDisabledActivity.this.finish();
			}
		});
		
		
        // The sort reorders the same list the adapter holds, so notifyDataSetChanged is what makes
        // the rows redraw in the new order.
        this.sortAdapterContents(); 
        adapter.notifyDataSetChanged();
        
	}
	
	
	/**
	 * Binds AppInfo2 rows to item_listview; getContents returns the held list itself, so changes
	 * made through it are seen by the adapter.
	 */
	public static class PackageAdapter extends BaseAdapter {

		private Context context;
		private List<AppInfo2> contents;

		public PackageAdapter(Context c, List<AppInfo2> contents) {
			this.context = c;
			this.contents = contents;
		}

		public List<AppInfo2> getContents() {
			return contents;
		}

		@Override
		public int getCount() {
			return this.contents.size();
		}

		@Override
		public AppInfo2 getItem(int position) {
			return this.contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener relies on position, not id.
			return 0;
		}

		/**
		 * Returns null when the package can't be resolved or its icon can't load; getView then
		 * falls back to the default app icon.
		 */
		protected Drawable getPackageIcon(String packageName) {

			try {
				final PackageManager pm = context.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
				return ai.loadIcon(pm);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			AppInfo2 item = getItem(position);

			// Recycled rows are reused and only a null convertView is inflated, so every field
			// below must be reset on each bind.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_listview, null);
			}

			ImageView iconImageView = (ImageView) convertView.findViewById(R.id.package_imageview);
			// The icon is cached on the item after the first lookup, so scrolling skips
			// PackageManager; a failed lookup leaves null and is retried on the next bind.
			if (item.getPro_icon() == null) {
				item.setPro_icon(getPackageIcon(item.getPkgName()));
			}
			Drawable pic = item.getPro_icon();
			if (pic != null) {
				iconImageView.setImageDrawable(pic);
			} else {
				iconImageView.setImageResource(android.R.drawable.sym_def_app_icon);
			}

			TextView nameView = (TextView) convertView.findViewById(R.id.package_label);
			nameView.setText(item.getName());

			TextView sizeView = (TextView) convertView.findViewById(R.id.package_size);

			
			// Memory is shown when positive, otherwise disk size; an item with mem 0 and size 2048
			// shows the size line.
			if (item.getMem() > 0) {
				sizeView.setText(this.context.getString(R.string.unDisable_app_memory, SizeFormatter.valueToDiskSize(item.getMem())));
			} else {
				sizeView.setText(this.context.getString(R.string.unDisable_app_size, SizeFormatter.valueToDiskSize(item.getSize())));
			}

			TextView uninstalBtn = (TextView)convertView.findViewById(R.id.package_uninstall);
			uninstalBtn.setVisibility(View.GONE);
			
			// The tag is rewritten on each bind so a recycled row's listener reads its current
			// position, not the one it was created for.
			uninstalBtn.setTag(position);
			uninstalBtn.setOnClickListener( new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int pos = (Integer) v.getTag();
					AppInfo2 item = getItem(pos);
					FloatingTipManager.initInstance(context);
					ApplicationEx.showInstalledAppDetails(context, item.getPkgName(), 2);
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_running_listview);
		initViews();


	}

	/**
	 * Logs the activity label if it is non-empty and differs from the app name, otherwise the
	 * simple class name, e.g. "a.b.PreinstallUnDisabledActivity" becomes
	 * "PreinstallUnDisabledActivity"; any exception is ignored.
	 */
	private void logActivityLabel(){
		try{
			 //Log Activity Label
			 PackageManager pm = getPackageManager();
			 ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
			 String acName = ai.loadLabel(pm).toString();
			 String defaultName = getResources().getString(R.string.app_name);
			 if(acName!=null &&!"".equals(acName) && !defaultName.equals(acName)){
				 EventLogger2.logEvent(acName);
			 }else{
				 String className=ai.name;
				 EventLogger2.logEvent(className.substring(className.lastIndexOf(".")+1));
			 }
			 
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onDestroy() {

		// Unregisters only when registered, so a finished activity leaves no EventBus subscription
		// behind.
		if(EventBus.getDefault().isRegistered(this)){  
			EventBus.getDefault().unregister(this);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();	
		logActivityLabel();
		ApplicationEx.closeFloatWindow();
		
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
	 * A null preinstallList yields an empty displayList, and null entries are skipped.
	 */
	private void loadPreinstallList(){

		app = (ApplicationEx) getApplication();
		preinstallList = app.getPreinstallList();
		tempList = new ArrayList<AppInfo2>();
		
		this.displayList = new ArrayList<AppInfo2>();
	
		if(preinstallList != null){
			for(AppInfo2 info : preinstallList){
				if(info == null)
					continue ;
				// A disabled app (running holds the enabled flag) is kept only if its package is in
				// undisabledPackages. Enabled apps are always kept.
				if(!info.isRunning() && !CachePaths.undisabledPackages.contains(info.packageName)){
					continue;
				}
				
				displayList.add(info);
			}
		}
		// The adapter wraps displayList directly, so later sorting of its contents reorders this
		// list.
		this.adapter = new PackageAdapter(PreinstallUnDisabledActivity.this, this.displayList);
	}
	

	/**
	 * Replaces every character below 32 and DEL (127) with a space; null or empty input returns
	 * "", e.g. "A\tB" becomes "A B".
	 */
	private String sanitizeText(String text) {
		String resultText = "";
		if (text != null && text.length() > 0) {
			char[] array = text.toCharArray();
			for (int i = 0; i < array.length; i++) {
				if (array[i] < 32 || array[i] == 127)
					array[i] = 32;
			}
			resultText = new String(array);
		}

		return resultText;
	}

	/**
	 * One Collator is created per sort. The primary key is the name after sanitizing and stripping
	 * all whitespace; only when those tie does the raw name decide, so "My App" and "MyApp" tie
	 * first and are then ordered by their raw forms.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void sortAdapterContents() {

		 // The Collator uses the default locale. Whitespace-stripped names are compared first, and
		 // the direct comparison breaks ties.
		 Collections.sort(adapter.getContents(), new Comparator() {

					Collator collator = Collator.getInstance();
					public int compare(Object obj1, Object obj2) {
						AppInfo2 appInfo1 = (AppInfo2) obj1;
						AppInfo2 appInfo2 = (AppInfo2) obj2;

						// compare with control characters and whitespace removed
						String name1 = sanitizeText(appInfo1.getName()).replaceAll("\\s*", "");
						// The pattern "\\s*" removes every whitespace run, including the spaces
						// sanitizeText put in place of control characters.
						String name2 = sanitizeText(appInfo2.getName()).replaceAll("\\s*", "");

						if (collator.compare(name1, name2) < 0) {
							return -1;
						} else if (collator.compare(name1, name2) > 0) {
							return 1;
						} else {
							// Compare it with Locale
							int direct = collator.compare(appInfo1.getName(), appInfo2.getName());
							if (direct > 0) {
								return 1;
							} else if (direct == 0) {
								return 0;
							} else {
								return -1;
							}
						}
					}
				});

	}
	


}
