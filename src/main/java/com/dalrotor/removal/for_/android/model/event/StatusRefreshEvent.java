package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks the quick charge card to refresh its status.
 */
public class StatusRefreshEvent {
}
