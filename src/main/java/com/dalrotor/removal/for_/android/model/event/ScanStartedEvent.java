package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a scan has started.
 */
public class ScanStartedEvent {
}
