package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks the lock screen to switch to the pattern.
 */
public class SwitchPatternEvent {
}
