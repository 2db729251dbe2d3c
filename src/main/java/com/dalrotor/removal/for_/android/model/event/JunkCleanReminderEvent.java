package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted to remind the user of junk to clean.
 */
public class JunkCleanReminderEvent {
}
