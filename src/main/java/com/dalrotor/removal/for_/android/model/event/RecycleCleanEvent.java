package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to empty the recycle bin of old files.
 */
public class RecycleCleanEvent {
}
