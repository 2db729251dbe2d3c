package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a clean has finished.
 */
public class CleanFinishedEvent {
}
