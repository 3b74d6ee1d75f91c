package com.brimedor;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/** The device's geocoder: answers every lookup, by place or by name, with the address a test sets (none until then). */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static Address answer;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer == null ? Collections.<Address>emptyList() : Collections.singletonList(answer);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        return getFromLocation(0, 0, maxResults);
    }
}
