package com.bradetra.watchface_stealth360;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * WeatherServiceStart's last fallback: the last known fix of the first enabled location provider,
 * GPS before network.
 */
public class GPSTracker {

    private final LocationManager mLocationManager;
    private String mProvider;

    public GPSTracker(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mProvider = LocationManager.GPS_PROVIDER;
        } else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mProvider = LocationManager.NETWORK_PROVIDER;
        }
    }

    public boolean canGetLocation() {
        return mProvider != null;
    }

    /** The provider's last known fix, or null when it has none or no provider is enabled. */
    public Location getLocaionObj() {
        return mProvider == null ? null : mLocationManager.getLastKnownLocation(mProvider);
    }
}
