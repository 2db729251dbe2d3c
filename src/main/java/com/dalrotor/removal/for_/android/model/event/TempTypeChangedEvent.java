package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the temperature unit changed.
 */
public class TempTypeChangedEvent {
}
