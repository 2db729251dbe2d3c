/*
 * Frees memory by calling ActivityManager.restartPackage for running processes and services whose
 * packages are not on the white list or no-show list, then reports the outcome through EventBus. A
 * KillProcessRequest runs KillProcess with a toast-style result, and an IntCounter runs
 * boostOnRequest. Boosting posts a CounterHolder, whose main-thread handler builds text in
 * Autokill_tost and posts a TextItem; the async TextItem handler adds the autostart app count and
 * posts an ItemInfo. killedCount and killedMemory are static, written by KillProcess and read
 * later by Autokill_tost, so that order matters. A screen receiver reloads the reminder setting
 * when the screen turns on and shows a deferred toast when the user unlocks. Register connects
 * both the events and the receiver, and unRegister undoes them and clears the singleton.
 */
package com.dalrotor.removal.for_.android.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;

import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.MemoryBoostUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.model.event.BoostUnavailableEvent;
import com.dalrotor.removal.for_.android.model.event.CounterHolder;
import com.dalrotor.removal.for_.android.model.event.IntCounter;
import com.dalrotor.removal.for_.android.model.event.ItemInfo;
import com.dalrotor.removal.for_.android.model.event.KillProcessRequest;
import com.dalrotor.removal.for_.android.model.event.MemoryInfo;
import com.dalrotor.removal.for_.android.model.event.MemoryUsage;
import com.dalrotor.removal.for_.android.model.event.ResultTextHolder;
import com.dalrotor.removal.for_.android.model.event.TextItem;
import com.dalrotor.removal.for_.android.service.fentedexService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class MemoryBoostManager {
    private static MemoryBoostManager instance = null;
    private static fentedexService service = null;
    private ActivityManager activityManager;
    /**
     * Start of the 20-second window in which KillProcess only reports. It is static, so it is
     * shared across instances.
     */
    private static long lastKillTime = 0;
    private long idleDelay = 8000;
    String className = getClass().getName();
    static boolean boosting = false;
    private ApplicationEx appContext;
    /**
     * Totals from the latest KillProcess run. They are reset at its start and read by
     * Autokill_tost.
     */
    static int killedCount = 0;
    static long killedMemory = 0;
    Boolean pendingFlag = false;
    Boolean taskReminder = false;
    int memoryThreshold = 85;
    /**
     * Set by a toast-style KillProcess and shown on the next ACTION_USER_PRESENT, then cleared so
     * it is shown once.
     */
    private String pendingToastText=null;
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            try {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    taskReminder = appContext.getGlobalSettingPreference().getBoolean("task_reminder", true);
                    memoryThreshold = 85;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Intent.ACTION_USER_PRESENT.equals(action)&&pendingToastText != null) {
                            MemoryBoostUtils.showMemoryBoostToast(service, pendingToastText);
                            pendingToastText = null;

            }
        }
    };


    /**
     * The service is kept in a static field, so the static Autokill_tost can reach resources and
     * show toasts.
     */
    public MemoryBoostManager(fentedexService service) {
        MemoryBoostManager.service = service;
        activityManager = (ActivityManager) MemoryBoostManager.service.getSystemService(Context.ACTIVITY_SERVICE);
        appContext = ApplicationEx.getInstance();
    }

    
    public static void Autokill_tost(int flag){
    	Resources resources=service.getResources();
    	 String text=resources.getString(R.string.no_processes_need_to_be_cleaned);		
		if(killedCount!=0){
			int nKillCachedTmp=0;
			// estimate the freed size when the per-process sizes are unknown
			if(killedMemory==0)
				nKillCachedTmp=killedCount * (1024 + (new Random().nextInt(513))) / 1024;
			else
				nKillCachedTmp=(int) (killedMemory/1024/1024);
			 text = resources.getString(R.string.kill_process_count_and_size, killedCount,
								nKillCachedTmp );		
		}
		// A flag of 0 posts a TextItem, which leads to onEventAsync(TextItem) and an ItemInfo. Any
		// other flag shows a toast directly.
		if(flag==0){
			TextItem item = new TextItem();
			item.text = text;
	   			EventBus.getDefault().post(item);
	   		}
		else{
			MemoryBoostUtils.showMemoryBoostToast(service, text);
		} 
    	
    }
    
    /**
     * Runs on an EventBus background thread. It kills with show true so the counts are filled,
     * then posts a CounterHolder carrying the request's counter, followed by a used/total
     * MemoryUsage.
     */
    private void boostOnRequest(IntCounter holder) {
    	if(ApplicationEx.canBoost()){
        long time = System.currentTimeMillis();

        AppUtils2 appUtils = new AppUtils2(service);
        String homePkg = appUtils.getHomeLauncherPkg();

            ApplicationEx.isBoosting = true;
            ApplicationEx.lastBoostTime = System.currentTimeMillis();

            try {
                // The counter passes through as flag, but with isToast false KillProcess posts a
                // CounterHolder only when canBoost holds.
                KillProcess(true, false, false, holder.counter);
                CounterHolder holder2 = new CounterHolder();
                holder2.counter = holder.counter;
			EventBus.getDefault().post(holder2);
                long availableRam = AdUtils.getAvailMemory(service);
                
        	    long totalRam = AdUtils.getTotalMemory(appContext);
        	    long usedRam=totalRam-availableRam;
        	    MemoryUsage usage= new MemoryUsage(usedRam,totalRam); 
        	    EventBus.getDefault().post(usage);
                
                ApplicationEx.isBoosting = false;
                SystemClock.sleep(50);
            } catch (Exception e) {
            }
        
    	}
    }

    private void registerScreenReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            service.registerReceiver(screenReceiver, filter);

        } catch (Throwable e) {
        }
    }

    /**
     * Lazily created and not synchronized.
     */
    public static MemoryBoostManager getInstance(fentedexService service) {
        if (instance == null) {
            instance = new MemoryBoostManager(service);
        }
        return instance;
    }
    
	/**
	 * synchronized, so concurrent requests run one after another. show fills the counts and posts
	 * results. isToast chooses a ResultTextHolder plus deferred toast, or a CounterHolder carrying
	 * flag.
	 */
	public synchronized void KillProcess(boolean show,boolean skipCurrentPkg,boolean isToast,int flag){
		try{
			String tostTxt="";
			killedCount = 0;
			killedMemory = 0;	
			Context context = ApplicationEx.getInstance().getApplicationContext();
			Resources resources=context.getResources();

			// processes were killed less than 20 seconds ago, only report the result
			if(ApplicationEx.canBoost() &&lastKillTime!=0 && System.currentTimeMillis()-lastKillTime < 20*1000){
				
				if(show){
					if(isToast) {
						tostTxt = resources.getString(R.string.no_processes_need_to_be_cleaned);
						EventBus.getDefault().post(new ResultTextHolder(tostTxt));
					}
	                else {
	                	CounterHolder holder2 = new CounterHolder();
	                	holder2.counter = flag;
	                	EventBus.getDefault().post(holder2);
	                }
				}
		}
			else
			{
			Set<String> cachedProcessesName = new HashSet<String>();
			cachedProcessesName.clear();
			if(activityManager == null)
				return;
			Set<String> whiteList = ClearListManager.getMemoryBoostWhiteList(ApplicationEx.getInstance().getApplicationContext());
			whiteList.addAll(ClearListManager.getNoShowList(ApplicationEx.getInstance().getApplicationContext()));

			List<ActivityManager.RunningAppProcessInfo>list = activityManager.getRunningAppProcesses();
			String label = "";
			Set<Integer> killedPids = new HashSet<Integer>();
			String currentPkg = "";
		    PackageManager pm = ApplicationEx.getInstance().getApplicationContext().getPackageManager();
			if(!skipCurrentPkg){
				try {
					AppUtils2 appUtils = new AppUtils2(ApplicationEx.getInstance().getApplicationContext());
					currentPkg = appUtils.getCurrentPkg();
				} catch (Exception e) {
					
				}
			}	
			
			ApplicationInfo appinfo=null;
			for(ActivityManager.RunningAppProcessInfo appProcess: list){   
			    int pId = appProcess.pid; 
			    String pName = appProcess.processName.toString(); 
			    // Process names with a colon belong to secondary processes and are skipped. The
			    // white list is checked by process name.
			    if(pName==null||"".equals(pName)||(pName.contains(":")||whiteList.contains(pName))){
			    	continue;
			    }
			    
			    try {
			    	// The process name is used as a package name; processes that are not a
			    	// package's main process are skipped here.
			    	appinfo=pm.getApplicationInfo(pName,0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					continue;
				}
			   
			    try {
			    	label = appinfo.loadLabel(pm).toString();
			    } catch (Exception e) {
			    	label = "";
			    }

                if(label == null || label.length() <= 0)
                    continue;
			    // Labels are collected across both loops, so a service whose app label was already
			    // counted is neither counted nor restarted again.
			    cachedProcessesName.add(label);
			    if(show){
			    	killedMemory += AdUtils.getMemorySizebyPid(ApplicationEx.getInstance().getApplicationContext(), pId);
					killedCount++;
			    }
			    // restartPackage is deprecated and on current Android behaves as
			    // killBackgroundProcesses for the package.
			    activityManager.restartPackage(pName);  
			}
			
			// Second pass over running services, with the same filters, for packages not reached
			// through the process list.
			List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

			ApplicationInfo ainfo = null;
			for(ActivityManager.RunningServiceInfo si: services){
				int pId = si.pid; 
				String pName = si.service.getPackageName(); 
				try {
					ainfo=pm.getApplicationInfo(pName,0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					continue;
				}

			    if(pName==null||"".equals(pName)||(pName.contains(":")||whiteList.contains(pName))){
			    	continue;
			    }
			    
			    try {
			    	label = ainfo.loadLabel(pm).toString();
			    } catch (Exception e) {
			    	label = "";
			    }

                if(label == null || label.length() <= 0)
                    continue;

				if(cachedProcessesName.contains(label))
					continue;
				cachedProcessesName.add(label);
				if(show){
					killedMemory += AdUtils.getMemorySizebyPid(ApplicationEx.getInstance().getApplicationContext(), pId);
					killedCount++;
				}
				
				activityManager.restartPackage(pName);
			}	

			// The 20-second window starts only after a full pass; an early return or exception
			// leaves the old time.
			lastKillTime = System.currentTimeMillis();
			if(show){
				if(isToast) {
					if (killedCount == 0) {
						tostTxt = resources.getString(R.string.no_processes_need_to_be_cleaned);
					}
					else {
						int nKillCachedTmp = 0;
						if (killedMemory == 0)
							nKillCachedTmp = killedCount * (1024 + (new Random().nextInt(513))) / 1024;
						else
							nKillCachedTmp = (int) (killedMemory / 1024 / 1024);
						tostTxt = resources.getString(R.string.kill_process_count_and_size, killedCount,
								nKillCachedTmp);
					}
					// Shown again on the next unlock by the screen receiver.
					pendingToastText = tostTxt;
					EventBus.getDefault().post(new ResultTextHolder(tostTxt));
				}
				else if(ApplicationEx.canBoost()) {
					CounterHolder holder2 = new CounterHolder();
					holder2.counter = flag;
					EventBus.getDefault().post(holder2);
				}
			}
			
			
		} 
		}catch(Exception e){
		}
	}
	
	public void Register(){
		registerScreenReceiver();
        if (!EventBus.getDefault().isRegistered(this))
           EventBus.getDefault().register(this);
	}
	
	/**
	 * In EventBus's naming scheme, onEventAsync runs on a background thread and onEventMainThread
	 * runs on the main thread.
	 */
	public void onEventAsync(KillProcessRequest holder) {
		KillProcess(true,false,true,0);
    }
	public void onEventAsync(IntCounter holder) {
		if(ApplicationEx.canBoost())
        	boostOnRequest(holder);
        else
        	EventBus.getDefault().post(new BoostUnavailableEvent()); 
		return;
	}
	/**
	 * Posting the TextItem continues the same chain as a successful boost, with the "nothing to
	 * clean" text.
	 */
	public void onEventMainThread(BoostUnavailableEvent holder) {
		String tostTxt="";
		Resources resources = service.getResources();
		tostTxt = resources.getString(R.string.no_processes_need_to_be_cleaned);
		TextItem item = new TextItem();
		item.text = tostTxt;
		EventBus.getDefault().post(item);
	}
	public void onEventAsync(TextItem holder) {
		 {
			int autostartNowTmp=0;
			ItemInfo iHolder= new ItemInfo();
			iHolder.name=holder.text; 
			try {
				if(PowerBoostActivity.isSupport()){
					// count is the number of apps PowerBoostActivity reports, or 0 when the list
					// is null or power boost is unsupported.
					List<PowerBoostActivity.BoostAppInfo> autostarNowInfos = PowerBoostActivity.willAutostartAppInfosOfCheck(service, 0);
					iHolder.count = autostarNowInfos!= null ? autostarNowInfos.size() : autostartNowTmp;
					if (autostarNowInfos != null) {
						// the home page's power boost card names these apps
						JSONArray apps = new JSONArray();
						for (PowerBoostActivity.BoostAppInfo info : autostarNowInfos)
							apps.put(new JSONObject().put("packageName", info.packageName));
						// Stores the app count and a JSON array such as [{"packageName":"a.b"}]
						// for the home page card.
						appContext.getGlobalSettingPreference().edit().putInt("main_pager_power_boost_app_size", autostarNowInfos.size())
								.putString("main_pager_add_power_boost_packagename", apps.toString()).apply();
						CardManager.needJudge = true;
					}
				}
				else
					iHolder.count = 0;
			} catch (Exception e1) {
			}
			// Posted even if the lookup threw, carrying the result text as name.
			EventBus.getDefault().post(iHolder);	    	  
	    }
	}
	/**
	 * The counter becomes Autokill_tost's flag: 0 leads to the TextItem chain and any other value
	 * shows a toast. A MemoryInfo(0) follows.
	 */
	public void onEventMainThread(CounterHolder holder) {
		Autokill_tost(holder.counter);
		EventBus.getDefault().post(new MemoryInfo(0));
    }
	/**
	 * Clears the singleton first. Failure to unregister the screen receiver is swallowed.
	 */
	public void unRegister(){
		instance = null;
		if (EventBus.getDefault().isRegistered(this))
	    EventBus.getDefault().unregister(this);
		try {
            service.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        	
        }
	}
}
