/*
 * Wraps one string from the constructor, which replaces the empty default even when null;
 * getMessage returns it.
 */
package com.dalrotor.removal.for_.android.model.event;

/**
 * 消息事件
 */

public class StringHolder {
    private String text = "";

    public StringHolder(String text) {
        this.text = text;
    }

    public String getMessage() {
        return this.text;
    }
}
