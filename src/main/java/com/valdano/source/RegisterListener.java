package com.valdano.source;

import android.content.Context;
import android.content.Intent;

public class RegisterListener  {

    static void startServices(Context context) {
        try {

            Intent intent = new Intent(context, LocationTrackerService.class);
            context.startService(intent);

            intent = new Intent(context, RealtimeClockListener.class);
            context.startService(intent);

        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::RegisterListener::onCreate");
        }
    }
}
