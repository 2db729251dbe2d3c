package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the result screen's Facebook ad is ready.
 */
public class ResultFbAdEvent {
}
