/*
 * A started service that cannot be bound. It keeps one LocationService listening from its first
 * start until it is destroyed, asking GPS first and then the network provider.
 */
package com.brimedor.utils;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

public class LocationUpdateService extends Service implements ApiConstant.LocationCoordinateListener {
    private LocationService locationService;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands skip this block, so repeated starts do not register again.
        if (locationService == null) {
            locationService = new LocationService(this);
            // null means GPS was off, the call failed, or there was no last fix; in each case the
            // network provider is tried as well.
            if (locationService.getLocation(LocationManager.GPS_PROVIDER, this) == null) {
                locationService.getLocation(LocationManager.NETWORK_PROVIDER, this);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onCoordinateFound(Location location) {
    }

    @Override
    public void onDestroy() {
        if (locationService != null) {
            locationService.stopUpdate();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
