package com.dalrotor.removal.for_.android.model.event;

/**
 * The reply to an EchoRequestEvent: the receiver is alive.
 */
public class EchoReplyEvent {
}
