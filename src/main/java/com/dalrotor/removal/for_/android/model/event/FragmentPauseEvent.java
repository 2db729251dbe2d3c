package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a card fragment pauses.
 */
public class FragmentPauseEvent {
}
