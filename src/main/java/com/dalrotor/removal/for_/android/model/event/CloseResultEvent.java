package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks the result screen to close.
 */
public class CloseResultEvent {
}
