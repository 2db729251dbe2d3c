package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the language changed.
 */
public class UnusedModelL {
}
