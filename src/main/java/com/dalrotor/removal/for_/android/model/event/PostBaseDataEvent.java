package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks the service to post its base data.
 */
public class PostBaseDataEvent {
}
