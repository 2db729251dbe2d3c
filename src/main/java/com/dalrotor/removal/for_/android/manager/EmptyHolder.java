/*
 * Declares a public class with no members beyond Java's implicit default constructor.
 */
package com.dalrotor.removal.for_.android.manager;

public class EmptyHolder {

}
