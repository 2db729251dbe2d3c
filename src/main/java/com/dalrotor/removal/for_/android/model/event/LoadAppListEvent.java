package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to load the list of installed apps.
 */
public class LoadAppListEvent {
}
