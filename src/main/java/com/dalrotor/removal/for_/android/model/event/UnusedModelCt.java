package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the cache scan was stopped.
 */
public class UnusedModelCt {
}
