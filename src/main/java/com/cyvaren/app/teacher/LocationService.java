/*
 * Obtains one latitude/longitude pair and hands it to the caller as strings, with a progress HUD
 * shown while it waits. It uses the network provider's last known fix if there is one and saves it
 * to shared preferences. Without a fix, it listens on both the network and GPS providers. After
 * one second, a delayed task reports the last known fix, or empty strings, unless a live fix has
 * already been reported. isStopped is the shared flag between the timer and the listeners. The
 * caller should call onDestroy to unregister any listeners still active.
 */
package com.cyvaren.app.teacher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.SharedPreferenceManager;

public class LocationService {
    /**
     * Set once a result has been delivered, so the one-second timer skips reporting. The listeners
     * set it but do not read it.
     */
    boolean isStopped = false;
    private static final String TAG = "TRLocation";
    private LocationManager locationManager = null;
    /**
     * Passed as requestLocationUpdates' minimum time in milliseconds, so updates are requested as
     * often as the provider allows.
     */
    private static final int LOCATION_INTERVAL = 1;
    /**
     * Minimum distance in metres between updates.
     */
    private static final float LOCATION_DISTANCE = 1f;
    /**
     * Index 0 listens to GPS and index 1 to the network provider. The registration code and both
     * removal loops depend on this order.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };
    private final OnLocDone onLocDone;
    private final Context context;
    SharedPreferenceManager spm;
    protected ProgressHUD progressHUD;

    public LocationService(Context context, OnLocDone onLocDone) {
        // The HUD is shown before the permission check, so when permission is missing the early
        // return hides it and reports no location to the caller.
        progressHUD = ProgressHUD.show(context, "", false, null);
        isStopped = false;
        this.context = context;
        this.onLocDone = onLocDone;
        initializeLocationManager();
        spm = new SharedPreferenceManager(context);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isStopped = true;
            progressHUD.hideDialog();
            onLocDone.onLocDone("", "");
            return;
        }
        // Only the network provider's cached fix is checked here, not the GPS cache.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            spm.setLoc(location.getLatitude(), location.getLongitude());
        }
        Log.e(TAG, "location == null: " + (location == null));
        // Live updates are requested only when there is no cached fix. With a cached fix, the
        // caller gets it through the one-second timer below.
        if (location == null) {
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                        mLocationListeners[1]);
            } catch (java.lang.SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "network provider does not exist, " + ex.getMessage());
            }
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                        mLocationListeners[0]);
            } catch (java.lang.SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "gps provider does not exist " + ex.getMessage());
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "postDelayed");
                // If no live fix arrived within 1000 ms, the cached fix or empty strings are
                // reported. Listeners registered above stay active until a fix arrives or
                // onDestroy runs.
                if (!isStopped) {
                    isStopped = true;
                    if (location != null)
                        onLocDone.onLocDone(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    else {
                        onLocDone.onLocDone("", "");
                    }
                }
                // The HUD is hidden in either case, even if a listener already reported.
                progressHUD.hideDialog();
            }
        }, 1000);
    }

    public void onDestroy() {
        if (locationManager != null) {
            // Removal errors for one listener are logged and the loop continues with the next one.
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    locationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private class LocationListener implements android.location.LocationListener {
        private final String provider;


        public LocationListener(String provider) {
            this.provider = provider;
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.i("devoloTest", "onLocationChanged" + location.getLatitude() + " " + location.getLongitude());
            // onLocDone is called without checking isStopped, so a fix arriving after the timer
            // has already reported empty strings produces a second callback.
            onLocDone.onLocDone(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            isStopped = true;
            if (locationManager != null) {
                // The first fix from either provider unregisters both listeners, so at most one
                // live fix is delivered in normal flow.
                for (int i = 0; i < mLocationListeners.length; i++) {
                    try {
                        locationManager.removeUpdates(mLocationListeners[i]);
                    } catch (Exception ex) {
                        Log.i(TAG, "fail to remove location listeners, ignore", ex);
                    }
                }
            }
            progressHUD.hideDialog();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    public interface OnLocDone {
        void onLocDone(String latitude, String longitude);
    }
}
