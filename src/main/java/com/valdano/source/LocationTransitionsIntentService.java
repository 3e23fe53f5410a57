package com.valdano.source;

import android.app.IntentService;
import android.content.Intent;

public class LocationTransitionsIntentService extends IntentService {
    public static final String BROADCAST_INTENT_ACTION = "com.valdano.source.LOCATION_UPDATE";

    // the last location handed over; UpdateLocationService sends it
    static double _latitude;
    static double _longitude;

    public LocationTransitionsIntentService() {
        super("LocationTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            _latitude = intent.getDoubleExtra("latitude", 0.0);
            _longitude = intent.getDoubleExtra("longitude", 0.0);

            Intent broadcast = new Intent(BROADCAST_INTENT_ACTION);
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("latitude", _latitude);
            broadcast.putExtra("longitude", _longitude);
            sendBroadcast(broadcast);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::LocationTransitionsIntentService::onHandleIntent");
        }
    }
}
