/*
 * Tracks CPU and battery temperatures and publishes them to ApplicationEx.globalCpuTemp and
 * globalBatteryTemp. A receiver registered in the constructor reads each battery-changed broadcast
 * and scales its temperature. It then hands the value to
 * fentedexService.junkCleanManager.setGlobal_temp and posts a CpuTempHolder on the default
 * EventBus. setGlobal_temp keeps the last accepted readings in static fields: cool-down calls
 * (items 2 and 3) lower them and record a time, and for fifteen minutes after that a higher
 * reading is not shown. One monitor is kept in a static field until unregister clears it.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fentedex.util.BatteryUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.event.CpuTempHolder;
import com.dalrotor.removal.for_.android.service.fentedexService;

import de.greenrobot.event.EventBus;

public class BatteryTempMonitor {

    /**
     * Last CPU reading accepted by setGlobal_temp. It is static, so it outlives unregister and a
     * new monitor starts from it. Zero means nothing is stored yet, and cases 2 and 4 then start
     * from the passed temperature.
     */
    private static int cpuTemp      = 0; // CPU Temp
    private static int batteryTemp  = 0; // Battery Temp
    private static BatteryTempMonitor instance = null;
    private fentedexService service;
    /**
     * Time of the last CPU cool-down (case 2 or 4). Because it starts at 0, the first reading
     * always falls outside the window and case 0 stores it.
     */
    private long              lastCpuUpdate = 0L;
    private long              lastBatteryUpdate = 0L;

    private boolean            isPlugged          = false;
    /**
     * 900000 ms, or fifteen minutes: the window after a cool-down during which a higher reading is
     * held back.
     */
    private final int refreshIntervalMs = 1000 * 60 * 15;

    private BatteryTempMonitor(fentedexService service) {
        this.service = service;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state soon
        // after this call and does not wait for the next change.
        this.service.registerReceiver(batteryReceiver, filter);
        // Seeds the CPU temperature off the main thread. Skipped when
        // fentedexService.junkCleanManager is null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (fentedexService.junkCleanManager != null) {
                    fentedexService.junkCleanManager.setGlobal_temp(BatteryUtil.getTempBySys(service.getApplicationContext()), 0);
                }

            }
        }).start();
    }

    /**
     * Returns the existing monitor and ignores the argument; only the first call builds one and
     * registers its receiver.
     */
    public static BatteryTempMonitor initInstance(fentedexService service) {
        if (instance != null) {
            return instance;
        } else {
            instance = new BatteryTempMonitor(service);
            return instance;
        }
    }

    /**
     * Sets the global temp
     *
     * @param temp
     *            the temperature value
     * @param item
     *            0 = cpu temp, 1 = battery temp
     */
    public void setGlobal_temp(int temp, int item) {
        setGlobal_temp(temp, item, 0);
    }

    /**
     * Sets the global temp
     *
     * @param temp
     *            the temperature value
     * @param item
     *            0 = cpu temp, 1 = battery temp, 2 = cpu temp cool down,
     *            3 = battery temp cool down.
     * @param variance
     *            the amount subtracted when cooling down
     */
    public void setGlobal_temp(int temp, int item, int variance) {
        switch (item) {
        case 0:
            // Outside the window the reading is stored and published. Take cpuTemp 45 after a
            // cool-down five minutes ago: a reading of 50 publishes 45 less 1 to 3, while a
            // reading of 40 publishes 40 and leaves cpuTemp at 45.
            if (System.currentTimeMillis() - lastCpuUpdate > refreshIntervalMs) {
                cpuTemp = temp;
                ApplicationEx.globalCpuTemp = cpuTemp;
            } else {
                if (temp > cpuTemp) {
                    // (Math.random() * 10) % 3 lies in [0, 3), so after adding 1 and truncating,
                    // the drop is 1, 2 or 3.
                    ApplicationEx.globalCpuTemp = cpuTemp - (int) ((Math.random() * 10) % 3 + 1);
                } else {
                    ApplicationEx.globalCpuTemp = temp;
                }
            }
            break;
        case 1:
            if (System.currentTimeMillis() - lastBatteryUpdate > refreshIntervalMs) {
                batteryTemp = temp;
                ApplicationEx.globalBatteryTemp = batteryTemp;
            } else {
                if (temp > batteryTemp) {
                    ApplicationEx.globalBatteryTemp = batteryTemp - (int) ((Math.random() * 10) % 3 + 1);
                } else {
                    ApplicationEx.globalBatteryTemp = temp;
                }
            }
            break;
        case 2:
            // Each call lowers the stored value by variance. With cpuTemp 0, temp 50 and variance
            // 5, the first call gives 45 and the next gives 40, whatever temp is. The timestamp
            // opens the fifteen-minute window that case 0 checks.
            if (cpuTemp != 0) {
                cpuTemp -= variance;
            } else {
                cpuTemp = temp - variance;
            }
            ApplicationEx.globalCpuTemp = cpuTemp;
            lastCpuUpdate = System.currentTimeMillis();
            break;
        case 3:
            if (batteryTemp != 0) {
                batteryTemp -= variance;
            } else {
                batteryTemp = temp - variance;
            }
            ApplicationEx.globalBatteryTemp = batteryTemp;
            lastBatteryUpdate = System.currentTimeMillis();
            break;
        case 4: // update cpu temp without posting, then fall through to the battery update
            // Runs only outside the window. Unlike case 2, it publishes nothing, and an empty
            // store takes temp as it is, without subtracting variance.
            if (System.currentTimeMillis() - lastCpuUpdate > refreshIntervalMs) {
                if (cpuTemp != 0) {
                    cpuTemp -= variance;
                } else {
                    cpuTemp = temp;
                }
                lastCpuUpdate = System.currentTimeMillis();
            }
        case 5: // update battery temp without posting
            if (System.currentTimeMillis() - lastBatteryUpdate > refreshIntervalMs) {
                if (batteryTemp != 0) {
                    batteryTemp -= variance;
                } else {
                    batteryTemp = temp;
                }
                lastBatteryUpdate = System.currentTimeMillis();
            }
            break;
        }
    }

    public void unregister() {
        // Clearing the static first lets the next initInstance build a new monitor.
        // unregisterReceiver throws when the receiver is not registered, and that exception is
        // swallowed, so a second call does not throw.
        instance = null;
        try {
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                // Defaults to 0 when the extra is absent; 0 skips both the scaling and the update
                // below.
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);//电池温度
                if(temp > 0) {
                    // The extra is in tenths of a degree Celsius. Dividing at least once and until
                    // at most 100 turns 95 into 9, 345 into 34 and 1234 into 12.
                    do {
                        temp /= 10;
                    } while (temp > 100);
                }
                // A reading passes through only when it differs from the published battery value
                // and junkCleanManager exists. The event carries that reading plus the CPU value
                // published at that moment.
                if (temp != 0 && ApplicationEx.globalBatteryTemp != temp) {
                    if (fentedexService.junkCleanManager != null) {
                        fentedexService.junkCleanManager.setGlobal_temp(temp, 1);
                        CpuTempHolder holder = new CpuTempHolder(temp);
                        holder.setCpuTemp(ApplicationEx.globalCpuTemp);
                        EventBus.getDefault().post(holder);
                    }
                }

                // A missing extra defaults to 1, the value of BATTERY_PLUGGED_AC, so it counts as
                // plugged. Wireless charging and an unplugged battery both give false.
                switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1)){
                    case BatteryManager.BATTERY_PLUGGED_AC:
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        // it is charging over the traditional charger or usb
                        isPlugged = true;
                        break;
                    default:
                        isPlugged = false;
                }
            }
        }
    };
}
