/*
 * A title and summary with two public flags; the constructor starts each item enabled and not
 * expanded.
 */
package com.dalrotor.removal.for_.android.model.bean;

public class NamedItem {
    public String title;
    public String summary;
    public boolean enabled;
    public boolean expanded;

    public NamedItem(String title, String summary) {
        this.title = title;
        this.summary = summary;
        this.enabled = true;
        this.expanded = false;
    }
}
