package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to start a scan.
 */
public class ScanRequestEvent {
}
