/*
 * Keeps one shared holder of the service. The first initInstance call creates it under
 * double-checked locking on a volatile field, and later calls return it and ignore their argument.
 * unregister clears it so the next call creates a new one.
 */
package com.dalrotor.removal.for_.android.manager;

import com.dalrotor.removal.for_.android.service.fentedexService;

public class FentedexServiceHolder {
    private static volatile FentedexServiceHolder instance = null;
    private fentedexService service;

    public FentedexServiceHolder(fentedexService service) {
        this.service = service;
    }

    public static FentedexServiceHolder initInstance(fentedexService service) {
        if (instance == null) {
            synchronized (ScreenStateMonitor.class) {
                if (instance == null) {
                    instance = new FentedexServiceHolder(service);
                }
            }
        }
        return instance;
    }

    public void unregister() {
        instance = null;
    }
}
