package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to stop the running scan.
 */
public class StopScanEvent {
}
