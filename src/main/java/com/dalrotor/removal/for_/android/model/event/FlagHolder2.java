/*
 * Holds one private boolean flag initialised to false.
 */
package com.dalrotor.removal.for_.android.model.event;

public class FlagHolder2 {
    private boolean flag = false;

}
