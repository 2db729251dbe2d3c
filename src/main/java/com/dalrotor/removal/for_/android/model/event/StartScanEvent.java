package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to start the junk scan.
 */
public class StartScanEvent {
}
