package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the smart lock was turned off.
 */
public class SmartLockClosedEvent {
}
