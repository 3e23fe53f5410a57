package com.valdano.source;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

public class LocationTrackerService extends Service implements LocationListener {
    private LocationManager _locationManager;

    public void onCreate() {
        super.onCreate();
        startLocationUpdates();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void onDestroy() {
        try {
            if (_locationManager != null) {
                _locationManager.removeUpdates(this);
            }
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 100f, this);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::LocationTrackerService::startLocationUpdates_gps");
        }
        try {
            _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 100f, this);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::LocationTrackerService::startLocationUpdates_network");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            Intent intent = new Intent(this, LocationTransitionsIntentService.class);
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
            startService(intent);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::LocationTrackerService::onLocationChanged");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
