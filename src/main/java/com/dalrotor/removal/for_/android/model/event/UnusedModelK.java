package com.dalrotor.removal.for_.android.model.event;

/**
 * Posted when a similar picture was checked or unchecked.
 */
public class UnusedModelK {
}
