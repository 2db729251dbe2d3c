package com.dalrotor.removal.for_.android.model.event;

/**
 * A Baidu (DU) ad was loaded; value names its source.
 */
public class BaiduAdLoadedEvent {
    public String value;

    public BaiduAdLoadedEvent(String value) {
        this.value = value;
    }
}
