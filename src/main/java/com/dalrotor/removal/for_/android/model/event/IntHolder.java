/*
 * Wraps one int from the constructor, returned by getMessage; the field is package-private.
 */
package com.dalrotor.removal.for_.android.model.event;

public class IntHolder {

    int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getMessage() {
        return value;
    }
}
