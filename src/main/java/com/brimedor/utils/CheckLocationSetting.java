/*
 * Checks at once whether the GPS or the network location provider is on, and reports the answer to
 * the activity's onLocationSettingStatus before it returns the checker.
 */
package com.brimedor.utils;

import android.content.Context;
import android.location.LocationManager;

import com.brimedor.BaseActivity;

public class CheckLocationSetting {

    public static CheckLocationSetting getInstance(BaseActivity activity, ApiConstant.LocationCoordinateListener listener) {
        CheckLocationSetting check = new CheckLocationSetting();
        activity.onLocationSettingStatus(check.isLocationEnabled(activity));
        return check;
    }

    private boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service, or an exception from the provider query, counts as location
        // off.
        if (lm == null) {
            return false;
        }
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }
}
