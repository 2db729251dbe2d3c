/*
 * Holds a public text string from the constructor that callers may overwrite.
 */
package com.dalrotor.removal.for_.android.model.event;

public class StringWrapper {
    public String text;

    public StringWrapper(String text) {
        this.text = text;
    }
}
