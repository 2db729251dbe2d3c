package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the kept notifications were cleared.
 */
public class MessagesClearedEvent {
}
