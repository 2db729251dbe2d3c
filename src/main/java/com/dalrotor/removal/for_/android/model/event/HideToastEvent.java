package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks to hide the floating toast.
 */
public class HideToastEvent {
}
