/*
 * Caches a GPS location for an Android context. The constructor checks fine-location permission
 * and, if it is granted, asks the location service for one GPS update delivered to this listener.
 * getCurrentLocation re-reads the last known GPS fix into a shared field, and onLocationChanged
 * writes updates into that same field.
 */
package ca.zenvazo.lib.shared.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ca.zenvazo.lib.shared.exception.BMNullArgumentException;
import ca.zenvazo.lib.shared.util.AppCompatUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;

@Deprecated
public class LocationInfo implements LocationListener {
    private LocationManager locationManager;
    private Location location;
    private Log log = LogFactory.newInstance();
    
    public LocationInfo(Context context) {
        if (context == null) {
            throw new BMNullArgumentException("context is null.");
        }
        
        // Without permission the constructor returns early and leaves locationManager null, so
        // getCurrentLocation logs a warning and returns null.
        if (!AppCompatUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        
        if (locationManager != null) {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                                                this,
                                                null);
        }
    }
    
    @SuppressLint({ "MissingPermission" })
    public Location getCurrentLocation() {
        if (locationManager == null) {
            log.w("Requesting current location without proper permissions.");
            return null;
        }
        
        
        try {
            // This overwrites the cached location, even with null. If a SecurityException is
            // thrown, the assignment is skipped and the previously cached value is returned.
            location =  locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            log.e(e.getMessage(), e);
        }
        
        return location;
    }
    
    @Override
    public void onLocationChanged(Location location) {
        log.v("Received new location " + location);
        // Saves the single requested update as the fallback for getCurrentLocation.
        this.location = location;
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
