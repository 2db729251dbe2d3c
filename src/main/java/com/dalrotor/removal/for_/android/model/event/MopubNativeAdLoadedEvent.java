package com.dalrotor.removal.for_.android.model.event;

/**
 * A MoPub native ad was loaded; value names its source.
 */
public class MopubNativeAdLoadedEvent {
    public String value;

    public MopubNativeAdLoadedEvent(String value) {
        this.value = value;
    }
}
