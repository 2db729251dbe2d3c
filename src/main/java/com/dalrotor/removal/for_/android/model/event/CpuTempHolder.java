/*
 * Holds a count fixed by the constructor and a CPU temperature that stays zero until setCpuTemp;
 * both fields are package-private.
 */
package com.dalrotor.removal.for_.android.model.event;

public class CpuTempHolder {

    public CpuTempHolder(int count) {
        this.count = count;
    }

    int count = 0;
    /*CPU温度*/
    int cpuTemp = 0;


    public void setCpuTemp(int cpuTemp) {
        this.cpuTemp = cpuTemp;
    }
}
