/*
 * Exposes a package-private text field through getText; the field starts null.
 */
package com.dalrotor.removal.for_.android.model.event;

public class TextHolder {
	String text;
    
    public String getText()
    {
    	return text;
    }
}
