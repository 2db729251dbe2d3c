package com.dalrotor.removal.for_.android.model.event;

/**
 * A Facebook eCPM ad was loaded; value names its source.
 */
public class FbEcpmAdLoadedEvent {
    public String value;

    public FbEcpmAdLoadedEvent(String value) {
        this.value = value;
    }
}
