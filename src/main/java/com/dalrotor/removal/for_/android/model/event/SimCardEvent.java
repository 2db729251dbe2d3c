/*
 * No members; only its class tells it apart.
 */
package com.dalrotor.removal.for_.android.model.event;

public class SimCardEvent {
}
