package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the user tapped rate us.
 */
public class RateUsClickedEvent {
}
