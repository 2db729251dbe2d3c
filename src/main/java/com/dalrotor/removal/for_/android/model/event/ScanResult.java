/*
 * Carries an int result code, zero until setResult runs and read through getResult, plus a private
 * AppInfo2 item that starts null.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

public class ScanResult {
    private AppInfo2 item = null;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    private int result;

}
