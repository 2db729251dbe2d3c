package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the list of installed apps changed.
 */
public class AppsChangedEvent {
}
