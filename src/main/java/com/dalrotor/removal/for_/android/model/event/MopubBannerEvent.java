package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a MoPub banner is ready.
 */
public class MopubBannerEvent {
}
