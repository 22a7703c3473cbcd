// Stand-in for the AMap location SDK's AMapLocationClient: only the members this project calls.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Reports fixes from the framework LocationManager (GPS, else network, else passive) to its
 * listener until stopped; the last known fix is reported at once when there is one.
 */
public class AMapLocationClient {

    private final Context context;
    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private LocationListener frameworkListener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || frameworkListener != null) {
            return;
        }
        String provider = LocationManager.PASSIVE_PROVIDER;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        frameworkListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        manager.requestLocationUpdates(provider, 1000L, 0f, frameworkListener, Looper.getMainLooper());
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            deliver(last);
        }
    }

    public void stopLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && frameworkListener != null) {
            manager.removeUpdates(frameworkListener);
        }
        frameworkListener = null;
    }

    /** Stops updates and lets go of the listener; the client is not used again. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (listener == null) {
            return;
        }
        AMapLocation fix = new AMapLocation(location.getProvider());
        fix.set(location);
        listener.onLocationChanged(fix);
    }
}
