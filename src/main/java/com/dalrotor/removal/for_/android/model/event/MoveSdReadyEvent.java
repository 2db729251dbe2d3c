package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the list of apps that can move to the SD card is ready.
 */
public class MoveSdReadyEvent {
}
