/*
 * Turns a "notif_cancelled" broadcast into an EmptyModelL event on the default EventBus, so that
 * subscribers can react to it. Other actions are ignored.
 */
package com.dalrotor.removal.for_.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrotor.removal.for_.android.model.event.EmptyModelL;

import de.greenrobot.event.EventBus;

public class NotifiCanceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("notif_cancelled")){
            EventBus.getDefault().post(new EmptyModelL());
        }

    }
}
