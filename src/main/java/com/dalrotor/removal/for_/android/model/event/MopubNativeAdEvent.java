package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a MoPub native ad is ready.
 */
public class MopubNativeAdEvent {
}
