/*
 * Registers itself with the system location service for one provider. It copies each fix into the
 * static ApiConstant.CELL_LATITUDE and CELL_LONGITUDE, then passes the fix to the listener given
 * to getLocation. getLocation also stores and returns the provider's last known fix at once.
 * stopUpdate unregisters every update this object requested.
 */
package com.brimedor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationService implements LocationListener {
    private final LocationManager locationManager;
    private ApiConstant.LocationCoordinateListener listener;

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation(String provider, ApiConstant.LocationCoordinateListener listener) {
        this.listener = listener;
        try {
            // A missing location service or a disabled provider returns null without registering
            // anything.
            if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
                return null;
            }
            // Updates are delivered on the main thread, with a minimum interval of 10000 ms and a
            // minimum distance of 10 m.
            locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                setCellLocation(location);
            }
            // This can be null when the provider has no last fix, even though updates are now
            // registered.
            return location;
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void stopUpdate() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    static void setCellLocation(Location location) {
        ApiConstant.CELL_LATITUDE = String.valueOf(location.getLatitude());
        ApiConstant.CELL_LONGITUDE = String.valueOf(location.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            setCellLocation(location);
            if (listener != null) {
                listener.onCoordinateFound(location);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
