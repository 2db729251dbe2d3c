/*
 * One public text field, null until a caller assigns it.
 */
package com.dalrotor.removal.for_.android.model.event;

public class TextHolder2 {
    public String text;
}
