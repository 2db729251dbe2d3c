package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a warning message was tapped.
 */
public class WarningMsgClickEvent {
}
