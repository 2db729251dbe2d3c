package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to scan the memory used by running apps.
 */
public class MemoryScanRequest {
}
