/*
 * Wraps one public boolean, set by the constructor and freely reassignable afterwards.
 */
package com.dalrotor.removal.for_.android.model.event;

public class BooleanFlag {
    public boolean flag;

    public BooleanFlag(boolean flag){
        this.flag=flag;
    }
}
