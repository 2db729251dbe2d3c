/*
 * Adds no behavior to GameBoostActivity; the boost shortcut launches it by class name.
 */
package com.dalrotor.removal.for_.android.activity;

public class GameBoostShortcutActivity extends GameBoostActivity{
}
