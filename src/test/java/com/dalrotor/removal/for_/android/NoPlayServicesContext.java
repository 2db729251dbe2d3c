package com.dalrotor.removal.for_.android;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * ContextImpl for all tests (robolectric.properties): this host has no Google Play services, so a bind to
 * one of their services is refused, as on a device without them, also for a service thread left from the
 * previous test. The host binds everything else.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class NoPlayServicesContext extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return !"com.google.android.gms".equals(intent.getPackage()) && super.bindService(intent, connection, flags);
    }
}
