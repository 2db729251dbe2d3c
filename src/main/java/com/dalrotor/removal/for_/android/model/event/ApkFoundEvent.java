package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

/**
 * An apk file found by the scan.
 */
public class ApkFoundEvent {
    private AppInfo2 apk;

    public ApkFoundEvent(AppInfo2 apk) {
        this.apk = apk;
    }

    public AppInfo2 getMessage() {
        return apk;
    }
}
