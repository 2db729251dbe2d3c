package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the user came back to the task screen.
 */
public class TaskReturnEvent {
}
