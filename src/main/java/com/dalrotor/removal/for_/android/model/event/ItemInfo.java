/*
 * Public count and name fields, defaulting to zero and an empty string.
 */
package com.dalrotor.removal.for_.android.model.event;

public class ItemInfo {

    public int count;

    public String name = "";


    public ItemInfo() {
        super();
    }
}
