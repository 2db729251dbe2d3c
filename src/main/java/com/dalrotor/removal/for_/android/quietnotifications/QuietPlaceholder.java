package com.dalrotor.removal.for_.android.quietnotifications;

/**
 * Event: clear all quiet notifications.
 */
public class QuietPlaceholder {
}
