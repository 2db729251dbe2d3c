package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when the home screen's animation has ended.
 */
public class HomeAnimationEndEvent {
}
