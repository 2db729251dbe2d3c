/*
 * Exposes a public int counter starting at zero that callers update directly.
 */
package com.dalrotor.removal.for_.android.model.event;

public class IntCounter {
   public int counter = 0;
}
