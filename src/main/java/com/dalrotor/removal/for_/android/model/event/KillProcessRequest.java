package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to kill the running processes.
 */
public class KillProcessRequest {
}
