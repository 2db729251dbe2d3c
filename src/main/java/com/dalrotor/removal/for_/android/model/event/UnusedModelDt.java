package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks the smart lock panel to refresh its stats.
 */
public class UnusedModelDt {
}
