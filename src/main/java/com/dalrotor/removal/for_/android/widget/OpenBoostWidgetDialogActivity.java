/*
 * Transparent dialog that shows three cards: CPU temperature, RAM use and internal storage use.
 * Each card has a text value and a BatteryProgressBar coloured by thresholds, and tapping it opens
 * another screen in a cleared new task, then finishes the dialog. onCreate sets the content view,
 * then initViews fills the cards and registers with EventBus, then bindClickListeners wires the
 * RAM and storage cards. While the dialog is open, EmptyModelH events redraw the memory card and
 * CpuTempHolder events redraw the CPU card.
 */
package com.dalrotor.removal.for_.android.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.AdUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.CPUBoostActivity;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.model.event.EmptyModelH;
import com.dalrotor.removal.for_.android.model.event.CpuTempHolder;
import com.dalrotor.removal.for_.android.view.BatteryProgressBar;

import de.greenrobot.event.EventBus;
import com.fentedex.util.SizeFormatter;

public class OpenBoostWidgetDialogActivity extends SystemDialogWatchActivity
{
	private ApplicationEx app;
	/**
	 * Each viewQuery.id(...) call selects a view for the setter chained after it.
	 */
	private AQuery viewQuery;

	/**
	 * This sets up viewQuery and app, registers with EventBus and fills all
	 * three cards. It must run after setContentView and before bindClickListeners, which uses
	 * viewQuery.
	 */
	private void initViews()
	{
		viewQuery = new AQuery(this);
		app = ApplicationEx.getInstance();
		if(!EventBus.getDefault().isRegistered(this))
		   EventBus.getDefault().register(this);
	
		updateCpuCard();
		
		updateMemoryCard();
		
		updateStorageCard();
	}

	/**
	 * target only chooses the "click" extra: 0 gives 1, anything else gives 2. The "from" extra is
	 * 1 when the temperature is at or above the temp_value setting (default
	 * ApplicationEx.tempThreshold) and 2 otherwise. For example, with temp_value "60", 65 gives
	 * from=1 and 55 gives from=2.
	 */
	private void startBoostActivity(int target)
	{
		int tempDegree = (target == 0 ? ApplicationEx.globalCpuTemp : ApplicationEx.globalCpuTemp);
		if(tempDegree>=Integer.valueOf(app.getGlobalSettingPreference().getString("temp_value", ApplicationEx.tempThreshold+""))){
			Intent boostIntent = new Intent(OpenBoostWidgetDialogActivity.this, CPUBoostActivity.class);
			boostIntent.putExtra("from", 1);
			boostIntent.putExtra("fromWidget", true);
			boostIntent.putExtra("fromWarning", 1);
			boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			if(target == 0)
				boostIntent.putExtra("click", 1);
			else
				boostIntent.putExtra("click", 2);
				
			startActivity(boostIntent);
			
			OpenBoostWidgetDialogActivity.this.finish();
		}
		else {
			Intent boostIntent = new Intent(OpenBoostWidgetDialogActivity.this, CPUBoostActivity.class);
			boostIntent.putExtra("from", 2);
			boostIntent.putExtra("fromWidget", true);
			boostIntent.putExtra("fromWarning", 1);
			boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			if(target == 0)
				boostIntent.putExtra("click", 1);
			else
				boostIntent.putExtra("click", 2);
					
			startActivity(boostIntent);
			OpenBoostWidgetDialogActivity.this.finish();
		}
	}

	private int getCpuColor(int temp)
	{
		int tempDegree = temp;
		// Same temp_value setting but with a fixed "60" default: below it the normal colour, at or
		// above it the dangerous colour.
		return tempDegree < Integer.valueOf(app.getGlobalSettingPreference().getString("temp_value", "60")) ? getResources().getColor(
				R.color.circle_progress_color) : getResources().getColor(R.color.phone_dangerous_color);
	}

	/**
	 * The CPU card gets its listener in updateCpuCard instead, where the target it passes depends
	 * on the branch taken.
	 */
	private void bindClickListeners()
	{
		viewQuery.id(R.id.widget_ramInfo).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventLogger2.widgetClick(OpenBoostWidgetDialogActivity.this, "DeviceInfo-RAM", "DeviceInfo-RAM");

				Intent intent = new Intent();
				intent.setClass(OpenBoostWidgetDialogActivity.this, TaskActivity.class);
				intent.putExtra("fromWarning", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		viewQuery.id(R.id.widget_internalStorage).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventLogger2.widgetClick(OpenBoostWidgetDialogActivity.this, "DeviceInfo-Storage", "DeviceInfo-Storage");
				Intent intent = new Intent(OpenBoostWidgetDialogActivity.this, JunkClearActivity.class);
				intent.putExtra("tomain", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 0 means no reading; non-positive values all map to it.
	 */
	private int getCachedTemperature(){
		if(ApplicationEx.globalCpuTemp > 0)
			return ApplicationEx.globalCpuTemp;
		else
			return 0;
	}
	
	/**
	 * Percent used: under 60 is normal, 60 to 79 is caution, 80 and above is dangerous; for
	 * example, 75 is caution.
	 */
	private int getMemoryColor(int targetProcess)
	{
		return targetProcess < 60 ? getResources().getColor(R.color.circle_progress_color) :
			targetProcess < 80 ? getResources().getColor(R.color.phone_caution_color) : getResources().getColor(R.color.phone_dangerous_color);
	}
	
	/**
	 * Storage uses higher cut-offs than memory: under 80, 80 to 89, and 90 and above.
	 */
	private int getStorageColor(int targetProcess)
	{
		return targetProcess < 80 ? getResources().getColor(R.color.circle_progress_color) :
			targetProcess < 90 ? getResources().getColor(R.color.phone_caution_color) : getResources().getColor(R.color.phone_dangerous_color);
	}

	/**
	 * With a positive global temperature the card shows it and taps call startBoostActivity(0).
	 * Otherwise the cached value is used, and a result of 0 hides the card and returns.
	 */
	private void updateCpuCard(){
		if(ApplicationEx.globalCpuTemp > 0){
			viewQuery.id(R.id.cpubox).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventLogger2.widgetClick(OpenBoostWidgetDialogActivity.this, "DeviceInfo-CPU", "DeviceInfo-CPU");
					startBoostActivity(0);
				}
			});
			
			viewQuery.id(R.id.widget_cpuInfo).text(formatTemperature(ApplicationEx.globalCpuTemp));
			// The label is already set, so an exception here, such as a failed cast, only skips
			// the bar.
			try {
				int color = getCpuColor(ApplicationEx.globalCpuTemp);
				BatteryProgressBar batbar = (BatteryProgressBar)findViewById(R.id.widget_bar_cpu);
				batbar.setProgressColor(color);
				batbar.setProgress(ApplicationEx.globalCpuTemp);
			} catch (Exception e) {
			}
		}
		else {
			int tempDeg = getCachedTemperature();
			
			if(tempDeg == 0){
				viewQuery.id(R.id.cpubox).visibility(View.GONE);
				return;
			}
			viewQuery.id(R.id.widget_state).text(getResources().getString(R.string.point_list_cpu_item));
			viewQuery.id(R.id.widget_cpuInfo).text(formatTemperature(tempDeg));
			viewQuery.id(R.id.cpubox).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventLogger2.widgetClick(OpenBoostWidgetDialogActivity.this, "DeviceInfo-CPU", "DeviceInfo-CPU");
					startBoostActivity(1);
				}
			});
			
			try {
				int color = getCpuColor(tempDeg);
				BatteryProgressBar batbar = (BatteryProgressBar)findViewById(R.id.widget_bar_cpu);
				batbar.setProgressColor(color);
				batbar.setProgress(tempDeg);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Chooses the unit by app.isCelsius(); for the Fahrenheit unit the Celsius input goes through
	 * BatteryUtil.temperatureConvert2Fahrenheit.
	 */
	private String formatTemperature(int temp) {
		final String fahrenheitUnit = "\u2109";
		final String celsiusUnit = "\u2103";
		boolean celsius = app.isCelsius();
		
		return celsius ? (temp + celsiusUnit) : (BatteryUtil.temperatureConvert2Fahrenheit(temp)
				+ fahrenheitUnit);
	}
	
	private void updateMemoryCard(){
		StringBuffer buf = new StringBuffer();
		AppUtils2 appUtils2 = new AppUtils2(OpenBoostWidgetDialogActivity.this.getApplicationContext());
		
		long total = AdUtils.getTotalMemory(app);
		long avail = AdUtils.getAvailMemory(getApplicationContext());
		// Multiplying by 1.0 forces floating-point division, and the cast truncates. For example,
		// total 4000 and available 1500 give 2500/4000*100 = 62.5, stored as 62.
		int userdMem = (int)((total - avail) * 1.0 / total * 100);
		// A formatting failure shows N/A, but the bar below is still updated.
		try {
			buf.append(SizeFormatter.valueToDiskSize(total - avail)).append(" / ").append(SizeFormatter.valueToDiskSize(total));
		} catch (Exception e) {
			buf = new StringBuffer();
			buf.append("N/A");
		}

		viewQuery.id(R.id.widget_ram_status).text(buf.toString());
		
		BatteryProgressBar memBar = (BatteryProgressBar)findViewById(R.id.widget_bar_memory);
		memBar.setProgress(userdMem);
		
		memBar.setProgressColor(getMemoryColor(userdMem));
	}
	
	/**
	 * Shown figures are AppUtils2's usedSize and totalSize minus its external used and total
	 * sizes. For example, 40 of 64 overall with 10 of 32 external shows 30 / 32 at 93%, which is
	 * dangerous. Any exception inside the try shows N/A and skips the bar.
	 */
	private void updateStorageCard(){
		StringBuffer buf = new StringBuffer();
		AppUtils2 appUtils2 = new AppUtils2(OpenBoostWidgetDialogActivity.this);
		appUtils2.setTotalAndUsedSize();
		long internal = appUtils2.usedSize;
		long external = appUtils2.totalSize;
		appUtils2.getExternalStorageString();
		try {
			long intUsed = internal - appUtils2.getExternalStorageUsedSize();
			long intTotal = external - appUtils2.getExternalStorage();
			
			// Clamping keeps usedPer at or below 100.
			if(intUsed > intTotal)
				intUsed = intTotal;
			
			int usedPer = (int)(intUsed * 1.0 / intTotal * 100.0);
			buf.append(SizeFormatter.valueToDiskSize(intUsed)).append(" / ").append(SizeFormatter.valueToDiskSize(intTotal));
			BatteryProgressBar storBar = (BatteryProgressBar)findViewById(R.id.widget_bar_storage);
			storBar.setProgress(usedPer);
			storBar.setProgressColor(getStorageColor(usedPer));
		} catch (Exception e) {
			buf = new StringBuffer();
			buf.append("N/A");
		}

		viewQuery.id(R.id.widget_storage_status).text(buf.toString());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Transparent window background, so only the dialog layout is drawn over what lies behind.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setTheme(R.style.Theme_Transparent);
		
		setContentView(R.layout.activity_boost_widget_dialog);

		initViews();

		bindClickListeners();
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Guarded because registration in initViews is conditional.
		if(EventBus.getDefault().isRegistered(this))
			   EventBus.getDefault().unregister(this);
	}
	
    /**
     * greenrobot EventBus calls this on the main thread by method name; the event carries no data
     * and only triggers a memory refresh.
     */
    public void onEventMainThread(EmptyModelH e)
	{
    	updateMemoryCard();
	}
    
    /**
     * Redraws only when a live temperature exists, so the cached-value branch is never redrawn
     * from here.
     */
    public void onEventMainThread(CpuTempHolder th)
	{
    	if(ApplicationEx.globalCpuTemp > 0)
    		updateCpuCard();
	}

}
