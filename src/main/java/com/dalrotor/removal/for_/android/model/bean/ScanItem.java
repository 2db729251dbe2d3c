/*
 * A path and name with a selected flag, all public.
 */
package com.dalrotor.removal.for_.android.model.bean;

public class ScanItem {
    public String path;
    public String name;
    public boolean selected;
}
