package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted while a clean goes on.
 */
public class CleanProgressEvent {
}
