/*
 * Holds one mutable list of AppLockInfo entries behind a getter and setter; the setter stores the
 * reference it is given.
 */
package com.dalrotor.removal.for_.android.applist.model;

import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;

import java.util.ArrayList;

public class AppListHolder {

    private ArrayList<AppLockInfo> applist;

    public ArrayList<AppLockInfo> getApplist() {
        return applist;
    }

    public void setApplist(ArrayList<AppLockInfo> applist) {
        this.applist = applist;
    }

}
