/*
 * Wraps one public string set at construction and reassignable afterwards.
 */
package com.dalrotor.removal.for_.android.model.event;

/**
 * string事件
 */
public class StringValue {
    public String value;

    public StringValue(String value) {
        this.value = value;
    }
}
