package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to show the floating toast.
 */
public class ShowToastEvent {
}
