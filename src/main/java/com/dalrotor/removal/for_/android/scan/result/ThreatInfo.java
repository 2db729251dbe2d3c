package com.dalrotor.removal.for_.android.scan.result;

/**
 * Plain data record for one threat entry; every field is public and mutable.
 */
public class ThreatInfo {

    public int type;
    public String packageName;
    public int severity;
    public String path;
    public CharSequence title;
    public CharSequence description;
    public CharSequence summary;
}
