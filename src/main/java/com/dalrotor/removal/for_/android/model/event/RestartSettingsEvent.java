package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks the settings screen to restart.
 */
public class RestartSettingsEvent {
}
