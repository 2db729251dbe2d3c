package com.dalrotor.removal.for_.android.model.bean;

import java.io.Serializable;

/**
 * Names one posted notification (package, tag, id and, from API 21, its key) to cancel it.
 */
public class NotificationId implements Serializable {

    public String packageName;
    public String tag;
    public int id;
    public String key;

    public NotificationId(String packageName, String tag, int id) {
        this.packageName = packageName;
        this.tag = tag;
        this.id = id;
    }
}
