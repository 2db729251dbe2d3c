package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the screen turned off.
 */
public class ScreenOffEvent {
}
