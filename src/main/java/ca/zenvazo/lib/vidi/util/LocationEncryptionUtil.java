/*
 * Turns a Location into a text token by joining latitude and longitude with a comma and
 * Base64-encoding the result.
 */
package ca.zenvazo.lib.vidi.util;

import android.location.Location;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the device location for the "gl" manifest and "geo" constraints parameters.
 */
public class LocationEncryptionUtil {

    /**
     * Returns "latitude,longitude" in URL-safe Base64, or null without a location.
     */
    public String getEncryptedLocation(Location location) {
        if (location == null) {
            return null;
        }
        String latLon = location.getLatitude() + "," + location.getLongitude();
        // Latitude 45.5 and longitude -73.6 give "45.5,-73.6"; URL_SAFE swaps + and / for - and _,
        // and NO_WRAP leaves out line breaks.
        return Base64.encodeToString(latLon.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
