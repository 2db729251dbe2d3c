package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a DU native ad is ready.
 */
public class DuNativeAdEvent {
}
