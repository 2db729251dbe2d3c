package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks the service to post its main data.
 */
public class PostMainDataEvent {
}
