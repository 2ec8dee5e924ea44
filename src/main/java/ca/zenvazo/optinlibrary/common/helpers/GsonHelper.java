package ca.zenvazo.optinlibrary.common.helpers;

import android.graphics.Color;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGE;

/**
 * Helper class to simplify extraction of {@link JsonElement} from a {@link JsonObject}
 */
public final class GsonHelper {
    private final static String TAG = LogUtils.makeLogTag(GsonHelper.class);

    /**
     * Safely retrieves the {@link JsonElement} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist.
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @return If a valid JsonElement is found, then that JsonElement is returned. Otherwise, will return null
     */
    public static JsonElement getAsJsonElementSafe(final JsonObject jsonObject, final String key) {
        return getAsJsonElementSafe(jsonObject, key, null);
    }

    /**
     * Safely retrieves the {@link JsonElement} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist.
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @param defaultValue The value that will be returned in the case that the JsonElement cannot be properly parsed
     * @return If a valid JsonElement is found, then that JsonElement is returned. Otherwise, will return the defaultValue
     */
    public static JsonElement getAsJsonElementSafe(final JsonObject jsonObject, final String key, final JsonElement defaultValue) {
        // A missing key and a null jsonObject both yield null here, which the next line maps to
        // the default.
        final JsonElement jsonElement = (jsonObject != null && jsonObject.has(key)) ? jsonObject.get(key) : null;
        // A present key holding JSON null is treated the same as a missing key, so callers never
        // receive a JsonNull instance.
        return (jsonElement == null || jsonElement.isJsonNull()) ? defaultValue : jsonElement;
    }

    /**
     * Safely retrieves the {@link JsonObject} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist.
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @return If a valid JsonObject is found, then that JsonObject is returned. Otherwise, will return null
     */
    public static JsonObject getAsJsonObjectSafe(final JsonObject jsonObject, final String key) {
        return getAsJsonObjectSafe(jsonObject, key, null);
    }

    /**
     * Safely retrieves the {@link JsonObject} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist.
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @param defaultValue The value that will be returned in the case that the JsonElement cannot be properly parsed
     * @return If a valid JsonObject is found, then that JsonObject is returned. Otherwise, will return the defaultValue
     */
    public static JsonObject getAsJsonObjectSafe(final JsonObject jsonObject, final String key, final JsonObject defaultValue) {
        try {
            // The two-argument overload is used so absence gives null, and the caller's default is
            // applied once below rather than being passed through as an element.
            final JsonElement jsonElement = getAsJsonElementSafe(jsonObject, key);
            // getAsJsonObject() throws IllegalStateException when the value is a primitive or
            // array; that is caught below and turned into the default.
            return (jsonElement != null) ? jsonElement.getAsJsonObject() : defaultValue;
        } catch (final RuntimeException e) {
            LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
            return defaultValue;
        }
    }

    /**
     * Safely retrieves the string representation of the {@link JsonElement} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist. Note: Attempts to get a String value out of any object could lead to data corruption
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @return If a valid value is found, then that value is returned. Otherwise, will return null
     */
    public static String getAsStringSafe(final JsonObject jsonObject, final String key) {
        return getAsStringSafe(jsonObject, key, null);
    }

    /**
     * Safely retrieves the string representation of the {@link JsonElement} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist. Note: Attempts to get a String value out of any object could lead to data corruption
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @param defaultValue The value that will be returned in the case that the JsonElement cannot be properly parsed
     * @return If a valid value is found, then that value is returned. Otherwise, will return the defaultValue
     */
    public static String getAsStringSafe(final JsonObject jsonObject, final String key, final String defaultValue) {
        try {
            final JsonElement jsonElement = getAsJsonElementSafe(jsonObject, key);
            // getAsString() succeeds for primitives, so a number such as 42 becomes "42", but
            // throws for objects and arrays, which then yield the default.
            return (jsonElement != null) ? jsonElement.getAsString() : defaultValue;
        } catch (final RuntimeException e) {
            LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
            return defaultValue;
        }
    }

    /**
     * Safely retrieves the integer value of the {@link JsonElement} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist.
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @param defaultValue The value that will be returned in the case that the JsonElement cannot be properly parsed
     * @return If a valid value is found, then that value is returned. Otherwise, will return the defaultValue
     */
    public static int getAsIntegerSafe(final JsonObject jsonObject, final String key, final int defaultValue) {
        try {
            final JsonElement jsonElement = getAsJsonElementSafe(jsonObject, key);
            // A string primitive such as "12" parses to 12; non-numeric text throws
            // NumberFormatException and falls back to the default. Fractional values are
            // truncated, so 3.9 gives 3.
            return (jsonElement != null) ? jsonElement.getAsInt() : defaultValue;
        } catch (final RuntimeException e) {
            LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
            return defaultValue;
        }
    }

    /**
     * Safely retrieves the long value of the {@link JsonElement} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist.
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @param defaultValue The value that will be returned in the case that the JsonElement cannot be properly parsed
     * @return If a valid value is found, then that value is returned. Otherwise, will return the defaultValue
     */
    public static long getAsLongSafe(final JsonObject jsonObject, final String key, final long defaultValue) {
        try {
            final JsonElement jsonElement = getAsJsonElementSafe(jsonObject, key);
            // Same coercion as the integer variant but into a long, so values beyond the int range
            // are kept.
            return (jsonElement != null) ? jsonElement.getAsLong() : defaultValue;
        } catch (final RuntimeException e) {
            LOGE(TAG, "Exception occurred while extracting JsonElement for key " + key, e);
            return defaultValue;
        }
    }

    /**
     * Safely retrieves the color equivalent of the {@link JsonElement} associated with the provided key. Checks for
     * null {@link JsonObject} and keys that do not exist.
     * @param jsonObject The {@link JsonObject} to extract the element from
     * @param key The key used to obtain the element
     * @param defaultValue The value that will be returned in the case that the JsonElement cannot be properly parsed
     * @return If a valid value is found, then that value is returned. Otherwise, will return the defaultValue
     */
    public static Integer getAsColorObjectSafe(final JsonObject jsonObject, final String key, final Integer defaultValue) {
        try {
            // A value that is not a string or primitive yields null here rather than throwing, so
            // it falls through to the default.
            final String colorHex = getAsStringSafe(jsonObject, key);
            if (colorHex != null) {
                // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and known color
                // names; anything else throws IllegalArgumentException and the default is
                // returned.
                return Color.parseColor(colorHex);
            }
        } catch (final IllegalArgumentException e) {
            LOGE(TAG, "Exception occurred while converting color for key " + key, e);
        }

        return defaultValue;
    }
}
