/*
 * One public text field that starts as an empty string rather than null.
 */
package com.dalrotor.removal.for_.android.model.event;

public class TextItem {

    public TextItem() {
        super();
    }

    public String text = "";
}
