package com.dalrotor.removal.for_.android.model.event;

/**
 * A Facebook ad was loaded; value names its source.
 */
public class FbAdLoadedEvent {
    public String value;

    public FbAdLoadedEvent(String value) {
        this.value = value;
    }
}
