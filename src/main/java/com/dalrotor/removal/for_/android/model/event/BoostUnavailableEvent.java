package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a boost was asked for but may not run now.
 */
public class BoostUnavailableEvent {
}
