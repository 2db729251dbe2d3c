/*
 * Holds a feature's name, description and supported flag. Name and description start as empty
 * strings rather than null, and support starts false.
 */
package com.dalrotor.removal.for_.android.model.bean;

public class FeatureItem {
    private String name = "";
    private String description = "";
    private boolean support = false;
    private int level = 0;


    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public boolean isSupport() {
        return support;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }
}
