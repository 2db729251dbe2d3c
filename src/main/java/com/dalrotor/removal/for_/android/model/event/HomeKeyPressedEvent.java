package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the home key was pressed.
 */
public class HomeKeyPressedEvent {
}
