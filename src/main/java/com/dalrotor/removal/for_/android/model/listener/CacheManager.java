package com.dalrotor.removal.for_.android.model.listener;

/**
 * Asks the app list to scan the cache again after an uninstall.
 */
public interface CacheManager {
    void scanUnistallCache(boolean running);
}
