/*
 * Shows a full-screen overlay that lists stored snapshot images, then empties the stored list so
 * each entry is shown once. onStartCommand either hides the overlay for the hide action, or
 * registers receivers, builds the window parameters and calls showView. Image paths are kept as
 * one '#'-separated string in a private preference file, which updateFileName appends to and
 * showView reads. Each file name holds '='-separated fields that formFileName turns into the date,
 * time, app and wrong-attempt count shown per row. The two static receivers are shared by every
 * instance and are reset to null when unregistered.
 */
package com.dalrotor.removal.for_.android.locker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.broadcast.HomePressedReceiverFrom;
import com.dalrotor.removal.for_.android.locker.adapter.SelfieAdapter;
import com.dalrotor.removal.for_.android.locker.snapshot.AppEntry;
import com.dalrotor.removal.for_.android.locker.snapshot.PhotoCapture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResentService extends Service implements View.OnClickListener,
		View.OnKeyListener {

	public static String tag = "resentservice";

	/**
	 * Static, so registerHomeReceiver creates and registers this receiver only while the field is
	 * null, and unregisterReceivers resets it.
	 */
	private static HomePressedReceiverFrom homeReceiver = null;

	private static ScreenOffReceiver screenOffReceiver = null;

	private View rootView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
    private ListView listView;

	public ResentService() {
	}

	/**
	 * Must run before showView, which adds rootView through windowManager using these
	 * layoutParams.
	 */
	private void initWindowParams() {
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		// full screen overlay window above other apps
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				394272,
				PixelFormat.TRANSLUCENT);
        // getScreenOrientation always returns Configuration.ORIENTATION_PORTRAIT.
        layoutParams.screenOrientation = getScreenOrientation();
	}

	/**
	 * Fields are nulled so a later register call creates fresh receivers. Unregistering a receiver
	 * that is not registered throws IllegalArgumentException; that case is absorbed here and the
	 * field is still reset.
	 */
	private static void unregisterReceivers(Context context) {
		if (homeReceiver != null) {
			context.unregisterReceiver(homeReceiver);
			homeReceiver = null;
		}
		if (screenOffReceiver != null) {
            try {
                context.unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                // screen off receiver has been already unregistered
            }
            screenOffReceiver = null;


        }
	}

	/**
	 * Inflates and attaches the overlay, builds one AppEntry per stored path, clears the store,
	 * then fills the list and wires the close button.
	 */
	private void showView() {

        final ArrayList<AppEntry> appsList = new ArrayList<AppEntry>();

		// A repeated start replaces the overlay instead of stacking a second one; on the first
		// call rootView is null and removeView swallows the failure.
		removeView();
		rootView = LayoutInflater.from(this).inflate(R.layout.popup_selfie,
				null);
		// Focus lets the overlay receive key events, which go to onKey, where back closes it.
		rootView.setOnKeyListener(this);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
		windowManager.addView(rootView, layoutParams);

        try{
            final SharedPreferences prefs = this.getSharedPreferences("com.dalrotor.removal.for.android.current.selfie.list", Context.MODE_PRIVATE);
            ResentPrefs  resentPrefs = new ResentPrefs(prefs);

            String[] arrayList = resentPrefs.getPreferencesList();
            Map<String,String> fileData;
            // An empty store yields a single empty name from "".split("#"), which is skipped.
            for(String fileName: arrayList){
                if (fileName.length() == 0) {
                    continue;
                }
                // formFilePath drops the directory part before the name is parsed.
                fileData = formFilePath(this, fileName);
                appsList.add(
                        new AppEntry(fileData.get("date"), fileData.get("time"), fileData.get("app"), fileName, PhotoCapture.getAppIconD(this,fileData.get("packagename")), true, fileData.get("wrongCount"))
                );

            }

            // The store is emptied right after reading, but the entries already built in appsList
            // are still shown.
            clearSavedSelfies();
            listView = (ListView) rootView.findViewById(R.id.popup_selfies_list);
            listView.setCacheColorHint(0x00000000);
            SelfieAdapter adapter = new SelfieAdapter(this, R.layout.popup_selfie_raw, appsList);
            listView.setAdapter(adapter);

            // Closing clears the store again, resets the LockService flag, removes the overlay and
            // stops the service.
            rootView.findViewById(R.id.popup_selfies_btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.commit();

                    LockService.setShowResentSelfie(false);

                    removeView();
                    stopSelf();
                }
            });


        }catch (Exception e){
            // An exception here is only printed; the overlay added above stays on screen.
            e.printStackTrace();
        }

	}

	private int getScreenOrientation() {
		return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Clears the whole preference file, not just the list key, and resets the LockService flag;
     * called from showView and onDestroy.
     */
    private void clearSavedSelfies(){
        SharedPreferences prefs = this.getSharedPreferences("com.dalrotor.removal.for.android.current.selfie.list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

        LockService.setShowResentSelfie(false);

    }

	/**
	 * Any failure, such as rootView being null or not attached, is swallowed, so back, close,
	 * hide, screen-off and showView can call this unconditionally.
	 */
	private void removeView() {
		try {
			windowManager.removeView(rootView);
		} catch (Exception e) {
		}
	}

    /**
     * Example: "D=09-05=pkg=3.jpeg" becomes "D=09-05=pkg=3" and then splits into four fields,
     * giving date "D", time "9:05", packagename "pkg", app from PhotoCapture.getAppName and
     * wrongCount "3". Missing fields keep the R.string.empty text, and "packagename" is absent
     * when there is no third field.
     */
    public static Map<String, String> formFileName(Context context,String fileName){
        Map<String,String> paramsMap = new HashMap<String, String>();

        fileName = fileName.replace(".jpeg","");

        String[] params = fileName.split("=");

        String date = context.getString(R.string.empty);
        String time = context.getString(R.string.empty);
        String app = context.getString(R.string.empty);
        String wrongCount = context.getString(R.string.empty);

        if(params[0] != null){
            date = params[0];
        }

        if(params.length > 1 && params[1] != null){
            // Hyphens become colons, and one leading zero is dropped, so "09-05" becomes "9:05".
            time = params[1].replace("-", ":");

            if(time.startsWith("0"))
                time = time.substring(1);
        }

        if(params.length > 2 && params[2] != null){
            paramsMap.put("packagename",params[2]);
            // An empty app name from getAppName falls back to R.string.empty.
            app = "".equals(PhotoCapture.getAppName(context, params[2])) ? context.getString(R.string.empty) :  PhotoCapture.getAppName(context, params[2]);
        }

        if(params.length > 3 && params[3] != null){
            wrongCount = params[3];
        }

        paramsMap.put("date",date);
        paramsMap.put("time",time);
        paramsMap.put("app",app);
        paramsMap.put("wrongCount",wrongCount);



        return  paramsMap;
    }

    /**
     * Keeps the text after the last '/', so ".../ImageCache/x.jpeg" gives "x.jpeg"; with no '/',
     * lastIndexOf returns -1 and the whole string is kept.
     */
    public static Map<String, String> formFilePath(Context context,String filePath){
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);

        return formFileName(context,filename);

    }

	/**
	 * Starts this service with the hide action, which onStartCommand handles by removing the
	 * overlay and stopping.
	 */
	public static void hide(Context context) {
		Intent it = new Intent(context, ResentService.class);
		it.setAction("com.example.locker.lock.resentservice.action.hide");
		context.startService(it);
	}

	/**
	 * The home receiver is registered only while its field is null, but the screen-off receiver is
	 * registered on every call with the current field, which onStartCommand creates first.
	 */
	public static void registerHomeReceiver(Context context) {
		if (homeReceiver == null) {
			homeReceiver = new HomePressedReceiverFrom();
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.registerReceiver(homeReceiver, filter);
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenOffReceiver, filter);
	}

    /**
     * Appends the wrong-attempt count to the latest image name and records the new path in the
     * list.
     */
    public static void updateFileName(Context context, int wrongCount){
        String filename = PhotoCapture.returnFileName();
        String folder = context.getFilesDir() + "/ImageCache/";
        // folder already ends in '/' and File.separator adds another, so "//" is collapsed.
        String filePath = (folder + File.separator + filename).replace("//","/");
        String  oldFile  = filePath;



        // Example: with count 2, ".../X.jpeg" becomes ".../X=2.jpeg", the fourth field
        // formFileName reads back.
        filePath =   filePath.replace(".jpeg","=" + String.valueOf(wrongCount) + ".jpeg");



        File tmpFile = new File(oldFile);

        // The rename happens only when the file exists, and the path is listed only when
        // LockService.hasNewImage() is true.
        if(tmpFile.exists() && tmpFile.isFile()){
            tmpFile.renameTo(new File(filePath));

            if(LockService.hasNewImage()){
                SharedPreferences prefs = context.getSharedPreferences("com.dalrotor.removal.for.android.current.selfie.list",Context.MODE_PRIVATE);
                ResentPrefs  resentPrefs = new ResentPrefs(prefs);
                resentPrefs.updatePreferences(filePath);
            }


        }

    }

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Drops both static receivers and empties the stored list whenever the service ends.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers(this);
        clearSavedSelfies();
	}

	/**
	 * Returns true for every key, so all keys are consumed; only back closes the overlay and stops
	 * the service.
	 */
	@Override
	public boolean onKey(View v, int keCode, KeyEvent event) {
		switch (keCode) {
		case KeyEvent.KEYCODE_BACK:
            removeView();
            stopSelf();

			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Created before registerHomeReceiver so the screen-off registration gets a non-null
		// receiver.
		if (screenOffReceiver == null) {
			screenOffReceiver = new ScreenOffReceiver();
		}
		try {
			if (("com.example.locker.lock.resentservice.action.hide"
					.equals(intent.getAction()))) {
				removeView();
				stopSelf();
			} else {
				registerHomeReceiver(this);
				initWindowParams();
				showView();
			}
		} catch (Exception e) {
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Inner class tied to the service instance that created it; on screen off it removes that
	 * instance's overlay but leaves the service running.
	 */
	class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					removeView();
				}
			}
		}
	}

    /**
     * Stores every path followed by '#', so adding "a" then "b" gives "a#b#", which split("#")
     * reads back as ["a", "b"] because trailing empty strings are dropped.
     */
    public static class ResentPrefs{
        SharedPreferences prefs;
        public ResentPrefs(SharedPreferences prefs){
            this.prefs = prefs;
        }

        public String[] getPreferencesList(){
            String[] result;
            String listData = prefs.getString("resentSelfies", "");
            result = listData.split("#");
            return  result;
        }

        public void updatePreferences(String filePath){
            SharedPreferences.Editor editor = prefs.edit();
            // Appends without checking, so adding the same path twice lists it twice.
            String newData = prefs.getString("resentSelfies", "") + filePath + "#";
            editor.putString("resentSelfies", newData);
            editor.commit();
        }
    }
}
