package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to release the scanner.
 */
public class ScannerReleasedEvent {
}
