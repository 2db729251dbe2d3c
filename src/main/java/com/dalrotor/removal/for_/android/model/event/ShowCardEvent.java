package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks the home screen to show its cards.
 */
public class ShowCardEvent {
}
