/*
 * Shows the current battery level and a short list of the apps using the most memory. A receiver
 * for battery-change broadcasts updates the percent text, the charge bar and a hint. A background
 * thread collects running non-system processes and services with their memory sizes, keeps the
 * three largest and builds the adapter. It then sends message 1 to a handler on the main thread,
 * which attaches the list and reveals the hidden panels. The worker thread fills the fields
 * processes, topProcesses, firstProcess and adapter before it sends the message, and the handler
 * reads them only after it arrives.
 */
package com.dalrotor.removal.for_.android.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.adapter.AppMemoryAdapter;
import com.dalrotor.removal.for_.android.model.bean.SizeItem;
import com.dalrotor.removal.for_.android.view.BatteryChargeProgressBar;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.fentedex.util.AdUtils;

public class BatteryLPPageActivity extends SystemDialogWatchActivity {

    private ListView processList;
    private Handler uiHandler;

    private ApplicationEx app;
    private ProgressBar loadingBar;
    private TextView percentText;
    private TextView hintText;
    private TextView countText;
    private View rootLayout;
    private BatteryChargeProgressBar batteryProgress;
    private ButtonFillet optimizeButton;
    private View detailsPanel,footerPanel;
    private View batteryButton;
	private View closeButton;
    private View infoPanel;
    /**
     * Battery charge as a percentage, set by the receiver.
     */
    private int batteryLevel = 0;
    /**
     * Every non-system entry the scan collected; its size is the count shown to the user.
     */
    private List<SizeItem> processes;
	/**
	 * The three largest entries, or the fallback system entry, which the list adapter displays.
	 */
	private List<SizeItem> topProcesses;
    private AppMemoryAdapter adapter;
    /**
     * Memory and name of the first system process the scan met; used as the list entry when
     * nothing else qualifies.
     */
    private SizeItem firstProcess;
    private AppUtils2 batteryHelper;

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The raw level is turned into a percentage using the scale, e.g. level 45 with
                // scale 50 gives 90.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                batteryLevel = (level * 100 / scale);
                percentText.setText(String.valueOf(batteryLevel));
                batteryProgress.setProgress(batteryLevel);

                // The hint shows a fifth of the level, with a floor of 1: a level of 90 gives 18,
                // and a level of 4 gives 0, which is raised to 1.
                int tipNumber = (int) (batteryLevel * 0.2);
                if (tipNumber <= 1) {
                    tipNumber = 1;
                }
                hintText.setText(Html.fromHtml(getString(R.string.txt_tip_hint_happy, String.valueOf(tipNumber) + "%")));
            }
        }
    };

    /**
     * Runs on the worker thread. pickTopProcesses returns nothing when two or fewer processes
     * qualified, so in that case the saved system entry, if any, is shown instead.
     */
    private void loadTopProcesses() {
        app = (ApplicationEx)this.getApplication();
		collectRunningProcesses();
		topProcesses = pickTopProcesses();
		if(topProcesses.size()==0 && firstProcess!=null)
			topProcesses.add(firstProcess);

    }

    /**
     * Works in two passes, first over running app processes and then over running services.
     * appNameList stops a service from adding a package that is already listed. Each entry has its
     * own try/catch, so a failed lookup skips only that entry. Process names that are not package
     * names fail getPackageInfo and are dropped this way.
     */
    private List<SizeItem> collectRunningProcesses() {
        processes = new ArrayList<SizeItem>();

        ActivityManager manager = (ActivityManager)getSystemService(android.content.Context.ACTIVITY_SERVICE);

        if(null == manager){
            return processes;
        }

        List<ActivityManager.RunningAppProcessInfo> activities = manager.getRunningAppProcesses();
        PackageManager pm = this.getPackageManager();
        List<String> appNameList = new ArrayList<String>();
        if(activities != null){
        for (int i = 0; i < activities.size(); ++i) {
        	try{
            SizeItem item = new SizeItem();
            int pid = activities.get(i).pid;
            long memory = AdUtils.getMemorySizebyPid(BatteryLPPageActivity.this,pid);

            String name = activities.get(i).processName;

            PackageInfo pinfo =pm.getPackageInfo(name, PackageManager.GET_SIGNATURES);

                if (AppUtils2.isThisASystemPackage(pm, pinfo)) {
                    // Only the first system process met is kept; later ones are ignored.
                    if (firstProcess == null) {
                        firstProcess = new SizeItem();
                        firstProcess.size = AdUtils.getMemorySizebyPid(BatteryLPPageActivity.this,pid);
                        firstProcess.name = activities.get(i).processName;
                    }
                }else if(!ApplicationEx.ignoredPackages.contains(name)) {

                    item.name = name;
                    item.size = memory;
                    processes.add(item);
                    appNameList.add(name);
                }
        	}catch(Exception e){
        	}
        }
        }
        // Integer.MAX_VALUE asks for every running service, not a capped number.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if(services != null){
	        for (ActivityManager.RunningServiceInfo service : services){
	            SizeItem item = new SizeItem();
	            int pid = service.pid;
	            String name = service.service.getPackageName();

		    	try {
                    PackageInfo pinfo =pm.getPackageInfo(name, PackageManager.GET_SIGNATURES);
					if (!AppUtils2.isThisASystemPackage(pm, pinfo) && !ApplicationEx.ignoredPackages.contains(name) && !appNameList.contains(name)) {
						// This throws for packages that are not installed, so those services are
						// skipped by the catch before they are added.
						pm.getApplicationInfo(name, 0);
						item.name = name;
						item.size = AdUtils.getMemorySizebyPid(BatteryLPPageActivity.this,pid);
						appNameList.add(name);
						processes.add(item);
					}
				} catch (Exception e1) {
				}
	        }
        }
        return processes;
    }

    /**
     * Returns an empty list when three or fewer entries exist. Otherwise it sorts processes in
     * place, largest first, and copies the first three.
     */
    private List<SizeItem> pickTopProcesses() {
    	List<SizeItem> sortProcess = new ArrayList<SizeItem>();
        SizeItem target = new SizeItem();
        if (null == processes || processes.size() <= 2) {
        	return sortProcess;
        }
        try {
            // largest memory first
            Collections.sort(processes, new Comparator<SizeItem>() {
                @Override
                public int compare(SizeItem item1, SizeItem item2) {
                	// Null entries sort last and equal sizes compare as 0, so the order is
                	// consistent for the sort.
                	if(item1==item2) {
                		return 0;
                	}
                	if(item1==null) {
                		return 1;
                	}
                	if(item2==null) {
                		return -1;
                	}
                	if(item1.size==item2.size) {
                		return 0;
                	}
                	return item1.size > item2.size ? -1 : 1;
                }
            });

            int i = 0;
            for (SizeItem info : processes) {
                // The post-increment breaks on the fourth item, so at most three are added.
                if (i++ == 3) {
                    break;
                }
                sortProcess.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortProcess;
    }

    /**
     * Logs the manifest label. If the label is empty or the same as the app name, it logs the
     * simple class name instead. Errors are swallowed so onResume is never interrupted.
     */
    private void reportScreenName() {

        try {

            String preClassName = "";

            PackageManager pm = this.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(this.getComponentName(), 0);
            preClassName = activityInfo.loadLabel(pm).toString();

            String defaultClassName =this.getResources().getString(R.string.app_name);
            if(preClassName==null || "".equals(preClassName) || defaultClassName.equals(preClassName)) {
                String name = activityInfo.name;
                String className = name.substring(name.lastIndexOf(".") + 1);
                EventLogger2.logEvent(className);
            }else{
                EventLogger2.logEvent(preClassName);
            }

        } catch (Exception ignored) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_lp_page);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires at once with the
        // current state as well as on later changes.
        registerReceiver(batteryReceiver, filter);

        batteryHelper = new AppUtils2(BatteryLPPageActivity.this);

        rootLayout = findViewById(R.id.rootLayout);
        processList = (ListView) this.findViewById(R.id.listProcesses);
        batteryProgress = (BatteryChargeProgressBar) findViewById(R.id.batteryProgress);
        footerPanel=findViewById(R.id.scanBottomPanel);
        batteryProgress.setBatteryColor(Color.rgb(0x87, 0xc8, 0x37));

        hintText = (TextView) findViewById(R.id.txtTipHint);
        percentText = (TextView) findViewById(R.id.txtTipHintNumber);

        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        infoPanel = findViewById(R.id.tab_panel);
        detailsPanel = this.findViewById(R.id.layoutDetails);
        batteryButton = findViewById(R.id.btnCheckBattery);

        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(batteryHelper!=null){
                    batteryHelper.onPowerBattery("battery_lp");
                }
            }
        });
        optimizeButton = (ButtonFillet) findViewById(R.id.btnOptimize);
        // Only the button text depends on whether this package is installed. Both buttons make the
        // same helper call with the same tag.
        boolean isInstall=AppUtils2.isAppInstalled(getApplicationContext(), "com.fentedex.battery");
        optimizeButton.setText(isInstall
                ?getResources().getString(R.string.bt_open_saver)
                : getResources().getString(R.string.btn_optimize_battery));
        optimizeButton.setClickable(true);
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(batteryHelper!=null){
                    batteryHelper.onPowerBattery("battery_lp");
                }
            }
        });

        countText = (TextView) this.findViewById(R.id.txtCount);

		closeButton = findViewById(R.id.close_imgbtn);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                finish();
			}
		});
		((ImageView) findViewById(R.id.icon_green_bg)).setImageDrawable(FontIconDrawable.inflate(BatteryLPPageActivity.this, R.xml.icon_green_bg));

        // The handler is created on the main thread, so handleMessage can touch views. Message 1
        // is the only one it acts on.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
                case 1:
                    processList.setAdapter(adapter);
                    // The count covers all collected processes, not only the up to three that are
                    // listed.
                    int count = processes.size();
                    countText.setText(String.format(getResources().getString(R.string.txt_running_process_scan_result2), String.valueOf(count)));
                    loadingBar.setVisibility(View.GONE);
                    detailsPanel.setVisibility(View.VISIBLE);
                    infoPanel.setVisibility(View.VISIBLE);
                    batteryButton.setVisibility(View.VISIBLE);
                    optimizeButton.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.main));

                    break;
                }
               	
                super.handleMessage(msg);
            }
        };

        

        // The scan reads the memory of every process, so it runs off the main thread. The adapter
        // is built before the message is sent, so the handler never finds it null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTopProcesses();
                adapter = new AppMemoryAdapter(BatteryLPPageActivity.this, topProcesses);
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registerReceiver call made in onCreate, so the receiver does not outlive
        // the activity.
        if (null != batteryReceiver)
            getBaseContext().unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        reportScreenName();
    }
}
