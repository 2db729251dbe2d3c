package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the selection of a list changed.
 */
public class SelectionChangedEvent {
}
