package com.dalrotor.removal.for_.android.model.event;

/**
 * Asks whether the receiver is alive; it answers with an EchoReplyEvent.
 */
public class EchoRequestEvent {
}
