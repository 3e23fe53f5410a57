/*
 * Starts UpdateLocationService when a broadcast's action matches
 * LocationTransitionsIntentService.BROADCAST_INTENT_ACTION, ignoring case. Other actions do
 * nothing, and exceptions are swallowed, including one from a null action.
 */
package com.valdano.source;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String nAction = intent.getAction();
            if (nAction.equalsIgnoreCase(LocationTransitionsIntentService.BROADCAST_INTENT_ACTION)){
                context.startService(new Intent(context, UpdateLocationService.class));
            }

        }catch(Exception ex){
        }
    }

}
