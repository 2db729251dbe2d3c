/*
 * Holds a public int counter that starts at zero and is read and changed directly by callers.
 */
package com.dalrotor.removal.for_.android.model.event;

/**
 * 数字消息事件
 */

public class CounterHolder {
    public int counter = 0;
}
