package com.dalrotor.removal.for_.android.model.bean;

import java.util.List;

/**
 * Similar pictures taken at the same time; timeName is the title shown for them.
 */
public class PhotoGroup {

    private List<PhotoItem> samePics;
    private String timeName;

    public List<PhotoItem> getSamePics() {
        return samePics;
    }

    public void setSamePics(List<PhotoItem> samePics) {
        this.samePics = samePics;
    }

    public String getTimeName() {
        return timeName;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }
}
