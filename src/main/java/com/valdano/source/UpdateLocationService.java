package com.valdano.source;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateLocationService extends Service {

    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread() {
            public void run() {
                updateLocation();
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateLocation() {
        try {
            User user = Utilties.getLoginInfo(getApplicationContext());
            if (user != null) {
                String url = Constants.URL_UPDATE_LOCATION
                        + "&user_id=" + user.getId()
                        + "&latitude=" + LocationTransitionsIntentService._latitude
                        + "&longitude=" + LocationTransitionsIntentService._longitude;
                HTTPClient.getViaHttpConnection(url, null);
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::UpdateLocationService::updateLocation");
        }
    }
}
