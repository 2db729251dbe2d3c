package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a scan stops.
 */
public class ScanStopEvent {
}
