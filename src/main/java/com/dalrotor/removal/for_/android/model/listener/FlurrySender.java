package com.dalrotor.removal.for_.android.model.listener;

/**
 * Asks a screen to send its analytics event.
 */
public interface FlurrySender {
    void sendFlurry();
}
