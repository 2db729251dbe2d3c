package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to load the data of a screen.
 */
public class LoadDataEvent {
}
