/*
 * Lets the user browse the device's storage search roots and pick a folder or file to add as a
 * custom cleaning target. onCreate shows a progress view and posts message 1 to the handler. That
 * message runs loadData to build junkItems, which then posts message 2 so showResults can show the
 * list or the empty view. Opening a folder rescans into the same junkItems list, hands it to
 * PathAdapter and pushes a breadcrumb label, and going back rescans the parent and pops the label.
 * currentPath is shared state: empty means the merged root listing, otherwise it is the folder
 * being shown.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.ViewUtils;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.CustomFolderStore;
import com.dalrotor.removal.for_.android.model.bean.ScanConfig;
import com.dalrotor.removal.for_.android.view.dialog.AddFolderDialog;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class CustomListAddActivity extends SystemDialogWatchActivity {
	String logPrefix = "toolkit custom add ";
	private com.androidquery.AQuery viewQuery;
	private List<String> searchPaths;
	private ArrayList<ScanConfig> junkItems;
	private ListView listView;
	private AppUtils2 pathHelper;
	private PathAdapter adapter;
	private LinearLayout pathContainer = null;
	private List<View> pathViews = null;
	private String currentPath;
	private ArrayList<String> customPaths;
	/**
	 * Runs loading and display on the main looper in two steps: what 1 loads entries and what 2
	 * shows them. Messages that arrive after finish are ignored, so a closing activity's views are
	 * not touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(isFinishing()) return ;
			switch(msg.what){
			case 1:
				loadData();
				break;
				
			case 2:
				showResults();
				break;
			}
		}
	};

	/**
	 * Receives the path the file dialog confirms and stores it as a custom file.
	 */
	private AddFolderDialog.FolderListener listener = new AddFolderDialog.FolderListener() {
		@Override
		public void onAddCustomFolder(String path) {
			addCustomFile(path);
			
		}
	};
	
	/**
	 * Rebuilds junkItems in place and returns that same list. A non-empty path that is not one of
	 * the search roots lists only that folder. Anything else, including a root itself, lists the
	 * children of every root and resets currentPath to empty. For example, with roots [/sdcard],
	 * /sdcard gives the merged root view, while /sdcard/Music lists just Music.
	 */
	private ArrayList<ScanConfig> refreshList(String extensionPath) {
		junkItems.clear();
		if (!TextUtils.isEmpty(extensionPath) && !searchPaths.contains(extensionPath)) {
			findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
			currentPath = extensionPath;
			scanDirectory(extensionPath);
		} else {
			currentPath = "";
			findViewById(R.id.titleBar).setVisibility(View.GONE);
			for (String path : searchPaths) {
				scanDirectory(path);
			}
		}

		// Stored custom paths must be loaded before filtering, since filterItems drops entries
		// already among them.
		loadCustomPaths();
		filterItems(junkItems);
		// Name sort first, then a stable folder partition, so each group stays name-ordered.
		Collections.sort(junkItems,new NameComparator());
		sortFoldersFirst();

		return junkItems;
	}
	/**
	 * Reads an optional starting folder from the path extra, creates the helper and lists, and
	 * builds the first listing. Message 2 is sent outside the try, so the progress view is
	 * replaced even if loading throws; showResults treats a null list as empty.
	 */
	private void loadData(){
		EventLogger2.logEvent("CustomJunkAddListCreate");
		try {
			currentPath = "";
			if(getIntent().hasExtra("path")){
				currentPath = getIntent().getStringExtra("path");
			}
			pathHelper = new AppUtils2(this);
			searchPaths = pathHelper.getSearchPathList();
			junkItems = new ArrayList<ScanConfig>();
			customPaths = new ArrayList<String>();
			refreshList(currentPath);
		} catch (Exception e) {
		}
		
		Message msg=Message.obtain();
		msg.what=2;
		handler.sendMessage(msg);
	}
	/**
	 * Removes entries with an empty name or path, an entry whose bare name is android in any case,
	 * an entry whose absolute path is /, and any entry whose absolute path already appears in the
	 * stored custom list. It uses the iterator's remove so the list can shrink during the walk.
	 */
	private void filterItems(ArrayList<ScanConfig> items) {
		Iterator<ScanConfig> iterator = items.iterator();
		while(iterator.hasNext()) {
			ScanConfig item = iterator.next();
			if(TextUtils.isEmpty(item.path) || TextUtils.isEmpty(item.name) 
					|| item.path.equalsIgnoreCase("android")
					|| item.name.equals("/")
					|| customPaths.contains(item.name)) {
				iterator.remove();
			}
		}
	}
	private void loadCustomPaths(){
		// Reads the saved JSON array from global settings, and the default [] skips parsing. Each
		// element's desc field is collected. A malformed value logs the stack trace and keeps
		// whatever was added before the failure.
		String str_custom = ((ApplicationEx)getApplication()).getGlobalSettingPreference().getString("jsonCustomfolders", "[]");
		if(!str_custom.equals("[]")){
			
			try {
				JSONArray jarray=new JSONArray(str_custom);
				for(int i=0;i<jarray.length();i++){
					customPaths.add(jarray.getJSONObject(i).optString("desc"));
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Adds one entry per readable child of the folder. A missing folder, or a folder whose
	 * listFiles returns null, adds nothing. The entry's path field holds the bare file name shown
	 * in the list, its name field holds the absolute path used for navigation and matching, and
	 * recursive marks directories.
	 */
	private void scanDirectory(String path) {
		File dir = new File(path);
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file != null && file.exists() && file.canRead()) {
				ScanConfig item = new ScanConfig();
				item.path = file.getName();
				item.name = file.getAbsolutePath();
				item.recursive = file.isDirectory();
				junkItems.add(item);
			}
		}
	}
	
	

	/**
	 * Binds a fresh PathAdapter to the current junkItems once the first listing is ready.
	 */
	private void setupListView() {
		findViewById(R.id.titleBar).setVisibility(View.GONE);
		adapter = new PathAdapter(this, junkItems);
		listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends a breadcrumb label with the folder's bare name and records it in pathViews so
	 * removeLastPathView can pop labels in order. Nothing is added for a missing folder or a
	 * finishing activity.
	 */
	private void addPathView(String path) {
		if(isFinishing()) return ;
		File file = new File(path);
		if (file == null || !file.exists()) return;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.cleaner_folder_path_view, null);
		TextView pathView = (TextView) view.findViewById(R.id.textView);
		pathView.setText(file.getName());

		pathContainer.addView(view);
		pathViews.add(view);
	}
    // Directories first, then files, each keeping the sorted order
    private void sortFoldersFirst() {
    	// Two passes copy directories, then files, into a new list. That list then replaces
    	// junkItems' contents in place, so the adapter's reference to junkItems stays valid.
    	// Example: [a.txt, b/, c.txt, d/] becomes [b/, d/, a.txt, c.txt].
    	ArrayList<ScanConfig> folders = new ArrayList<ScanConfig>();
    	for(ScanConfig item : junkItems) {
    		if(item.recursive) {
    			folders.add(item);
    		}
    	}
    	for(ScanConfig item : junkItems) {
    		if(!item.recursive) {
    			folders.add(item);
    		}
    	}
    	junkItems.clear();
    	junkItems.addAll(folders);
    }
    /**
     * The rescan sets currentPath, the adapter gets the refreshed list, and a breadcrumb is
     * pushed.
     */
    private void openFolder(String path) {
    	junkItems = refreshList(path);
    	adapter.setContents(junkItems);
		adapter.notifyDataSetChanged();
		addPathView(path);
    }
	/**
	 * Adapter over ScanConfig entries. setContents swaps the backing list, and callers follow it
	 * with notifyDataSetChanged.
	 */
	class PathAdapter extends BaseAdapter {
		private ArrayList<ScanConfig> items;
		private LayoutInflater inflater;
		
		public PathAdapter(Context context, ArrayList<ScanConfig> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled through a ViewHolder kept in the tag. Every bind below must
			// therefore reset the icon and both click listeners, or a reused row would keep a
			// previous entry's behavior.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.cleaner_folder_item_layout, null);
				
				viewHolder = new ViewHolder();
				viewHolder.iconView = (ImageView)convertView.findViewById(R.id.icon1);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
				viewHolder.actionView = (ImageView)convertView.findViewById(R.id.iconRight);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.nameView.setText(items.get(position).path);
			viewHolder.actionView.setImageResource(R.drawable.cleaner_watch_download);
			if(items.get(position).recursive) {
				viewHolder.iconView.setImageResource(R.drawable.cleaner_folder_icon);
				// Tapping a folder's name opens it in place. The bounds check guards against a
				// click that arrives after the list shrank.
				viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(position >= 0 && position < getCount()) {
							openFolder(items.get(position).name);
						}
					}
				});
			} else {
				viewHolder.iconView.setImageResource(R.drawable.cleaner_file_icon);
				// Files clear any name listener a recycled folder row may still carry.
				viewHolder.nameView.setOnClickListener(null);
			}
			// The right-hand action depends on the entry type. A folder is handed to
			// CustomListAddTypesActivity through the customPath extra and this screen closes. A
			// file opens AddFolderDialog in file mode, and its confirmation reaches addCustomFile
			// through listener.
			viewHolder.actionView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(position >= 0 && position < getCount()){
						if(items.get(position).recursive) {
							Intent intent=new Intent(CustomListAddActivity.this, CustomListAddTypesActivity.class);
							intent.putExtra("customPath", items.get(position).name);
							startActivity(intent);
							finish();
						}else if (!TextUtils.isEmpty(items.get(position).name)) {
							EventLogger2.logEvent("CustomJunkAddDetailsForFileClickAdd");
							AddFolderDialog dialog = new AddFolderDialog(CustomListAddActivity.this, items.get(position).name);
							dialog.setFolder(false);
							dialog.setListener(listener);
							// The dialog is shown only while the activity is alive, and a failure
							// to show it is only logged.
							if(!isFinishing()){
								try {
									dialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
			return convertView;
		}
		
		public void setContents(ArrayList<ScanConfig> items) {
			this.items = items;
		}
	}
	
	 // Compares entry names; when ordered ascending, falls back to the filtered names without whitespace
	 private class NameComparator  implements Comparator {
	        /**
	         * Compares by item.path, the bare file name, using the default locale collator.
	         */
	        Collator sCollator = Collator.getInstance();

			@Override
		public final int compare(Object a, Object b) {
				// When the raw collator order puts a after b, the filtered names decide the result.
				if (sCollator.compare(((ScanConfig) a).path, ((ScanConfig) b).path) <= 0) {
					// Names that are equal under the collator compare as 0 without any filtering.
					if(sCollator.compare(((ScanConfig) a).path, ((ScanConfig) b).path) == 0){
						return 0;
					}else if(sCollator.compare(ViewUtils.filter(((ScanConfig) a).path).replaceAll("\\s*", ""), ViewUtils.filter(((ScanConfig) b).path).replaceAll("\\s*", "")) < 0){
						return -1;
					}else if(sCollator.compare(ViewUtils.filter(((ScanConfig) a).path).replaceAll("\\s*", ""), ViewUtils.filter(((ScanConfig) b).path).replaceAll("\\s*", "")) == 0){
						return 0;
					}else if(sCollator.compare(ViewUtils.filter(((ScanConfig) a).path).replaceAll("\\s*", ""), ViewUtils.filter(((ScanConfig) b).path).replaceAll("\\s*", "")) <= 0){
						return 0;
					}else {
						return 1;
					}
				} else {
					return sCollator.compare(ViewUtils.filter(((ScanConfig) a).path).replaceAll("\\s*", ""), ViewUtils.filter(((ScanConfig) b).path).replaceAll("\\s*", ""));
				}
		}
	    }

     /**
      * Caches a row's three child views in the row's tag so getView skips repeated lookups.
      */
     static final class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public ImageView actionView;
	}
     
     /**
      * Logs the activity's label as an event. When the label is empty or equals the app name, it
      * falls back to the simple class name, for example a.b.CustomListAddActivity becomes
      * CustomListAddActivity. Errors are ignored.
      */
     private void logActivityName() {
    	 try {
			PackageManager pm = getPackageManager();
 			ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
 			String title = ai.loadLabel(pm).toString();
 			String appName= getResources().getString(R.string.app_name);
 			if(title==null||"".equals(title)|| appName.equals(title)){
 				title = ai.name;
 				title=title.substring(title.lastIndexOf(".")+1);
 			}
 			EventLogger2.logEvent(title);
		} catch (Exception e) {
		}
     }
     
     
     /**
      * Moves to the parent of the shown folder. If the parent is a search root, refreshList resets
      * currentPath to empty, so the next back press leaves for CustomListViewActivity. A folder
      * that no longer exists, or one with no parent, uses the superclass back handling instead of
      * this class's override.
      */
     private void navigateUp(String path) {
  	   File  file = new File(path);
  	   if(file!=null&&file.exists()){
  		   String parent = file.getParent();
  		   if(!TextUtils.isEmpty(parent)){
  			  junkItems = refreshList(parent);
  		   	adapter.setContents(junkItems);
  			adapter.notifyDataSetChanged();
  			removeLastPathView();
  		   }else{
  			   super.onBackPressed();
  		   }
  	   }else{
  		   super.onBackPressed();
  	   }

     }
     
     /**
      * Shows only the progress layout while the first listing is built.
      */
     private void showProgress() {
     	findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
     	findViewById(R.id.listView).setVisibility(View.GONE);
     	findViewById(R.id.empty_layout).setVisibility(View.GONE);
      }
     
     /**
      * Saves the file through CustomFolderStore, shows a success or failure toast, and in both
      * cases returns to CustomListViewActivity.
      */
     private void addCustomFile(String pathStr){
		if(CustomFolderStore.addUserCustomFile(this, pathStr)){
			ToastUtils.showToast(this, getResources().getString(R.string.cleaner_add_custom_success_hint));
			onReturn(null);
		}else{
			ToastUtils.showToast(this, getResources().getString(R.string.cleaner_add_custom_fail_hint));
			onReturn(null);
		}
	}
     /**
      * Chooses between the empty view with the no-more text and the list. The list branch builds
      * the adapter through setupListView.
      */
     private void showResults() {
         if (junkItems == null || junkItems.size() == 0) {
         	findViewById(R.id.progress_layout).setVisibility(View.GONE);
         	findViewById(R.id.listView).setVisibility(View.GONE);
         	findViewById(R.id.titleBar).setVisibility(View.GONE);
         	findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
         	
         	viewQuery.id(R.id.empty_txt).text(R.string.cleaner_no_more);

         } else {
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
            findViewById(R.id.listView).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_layout).setVisibility(View.GONE);
            findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
            setupListView();
         }
     }
     /**
      * Pops the newest breadcrumb, and an empty stack is left unchanged.
      */
     private void removeLastPathView() {
 		if (pathViews.size() > 0) {
 			View view = pathViews.remove(pathViews.size()-1);
 			pathContainer.removeView(view);
 		}
 	}
 	@Override
	public void onBackPressed() {
 		// An empty currentPath means the merged root listing, so back leaves for the custom list
 		// screen; otherwise it climbs one folder.
 		if(TextUtils.isEmpty(currentPath)){
 			Intent intent = new Intent(this, CustomListViewActivity.class);
 			this.startActivity(intent);
			this.finish();
 		}else{
 			navigateUp(currentPath);
 		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleaner_add_custom_file_detail_activity);
		viewQuery=new com.androidquery.AQuery(this);
		viewQuery.id(R.id.toggleballView).visibility(View.GONE);
		viewQuery.id(R.id.txtTitle).text(R.string.cleaner_custom_history_add_btn);
		viewQuery.id(R.id.img_icon_back).image(FontIconDrawable.inflate(this, R.xml.ic_actionbar_back));
		// AQuery binds the back button to onReturn by name, so renaming onReturn breaks the
		// button.
		viewQuery.id(R.id.imgBack).clicked(this, "onReturn");
		
		// Breadcrumb state must exist before message 1 is handled, because opening folders appends
		// to it.
		pathViews = new ArrayList<View>();
		pathContainer = (LinearLayout)findViewById(R.id.llayout);
		 Message msg=Message.obtain();
		// Progress is shown before the load message is posted. The load runs on a later looper
		// turn, after onCreate returns.
		showProgress();
		msg.what=1;
	    handler.sendMessage(msg);
		
	}
	 
	 @Override
	protected void onDestroy() {
			super.onDestroy();
		}

	@Override
	protected void onPause() {
		super.onPause();
		}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs the screen name each time the activity comes to the foreground.
		logActivityName();
	}
	/**
	 * Leaves for CustomListViewActivity and finishes; it is also called after a file is added.
	 */
	public void onReturn(View v) {
		Intent intent = new Intent(this, CustomListViewActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
