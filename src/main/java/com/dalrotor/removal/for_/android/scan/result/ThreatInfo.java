/*
 * Mutable holder for one threat entry's layout, icon, package name, path and display texts.
 */
package com.dalrotor.removal.for_.android.scan.result;

public class ThreatInfo {

    public int layoutRes;
    public String packageName;
    public int iconRes;
    public String path;
    public CharSequence title;
    public CharSequence description;
    public CharSequence summary;
}
