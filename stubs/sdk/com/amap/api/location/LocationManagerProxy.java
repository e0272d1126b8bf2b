/*
 * Stand-in for the old AMap location SDK 1.x (com.amap.api.location), written for this build:
 * the SDK is not served any more. Only the members the app calls. It hands on to Android's own
 * LocationManager and looks the city and district up with Android's Geocoder.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks Android for fixes and gives them to AMapLocationListeners as AMapLocations. Each
 * getInstance call makes its own proxy; destroy() ends that proxy's requests.
 */
public class LocationManagerProxy {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** GPS is always asked too. */
    public void setGpsEnable(boolean enable) {
    }

    /**
     * One fix (the app asks with provider "lbs" and minTime -1) from the network provider and GPS.
     * The newest last known fix, if any, is given at once. Only onLocationChanged(AMapLocation) is
     * called: the app's listeners leave the other callbacks empty.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        final LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(listener, this, location);
            }
        };
        requests.put(listener, forward);

        List<String> all = locationManager.getAllProviders();
        List<String> providers = new ArrayList<String>();
        for (String p : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (all.contains(p)) {
                providers.add(p);
            }
        }
        if (providers.isEmpty()) {
            fail(listener, forward, "无法定位");
            return;
        }
        Location last = null;
        try {
            for (String p : providers) {
                locationManager.requestLocationUpdates(p, 0, minDistance, forward, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(p);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            fail(listener, forward, "没有定位权限");
            return;
        }
        if (last != null) {
            final Location fix = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(listener, forward, fix);
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = requests.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : requests.values()) {
            locationManager.removeUpdates(forward);
        }
        requests.clear();
    }

    private void deliver(AMapLocationListener listener, LocationListener forward, Location location) {
        // Skip fixes of a request that was removed or replaced meanwhile.
        if (requests.get(listener) != forward) {
            return;
        }
        removeUpdates(listener);
        String city = "";
        String district = "";
        try {
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    city = address.getLocality() == null ? "" : address.getLocality();
                    district = address.getSubLocality() == null ? "" : address.getSubLocality();
                }
            }
        } catch (IOException e) {
            // No address: the fix is still good.
        }
        listener.onLocationChanged(new AMapLocation(location, city, district));
    }

    private void fail(final AMapLocationListener listener, final LocationListener forward, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requests.get(listener) != forward) {
                    return;
                }
                removeUpdates(listener);
                listener.onLocationChanged(new AMapLocation("lbs",
                        new AMapLocException(AMapLocException.ERROR_CODE_FAILURE, message)));
            }
        });
    }
}
