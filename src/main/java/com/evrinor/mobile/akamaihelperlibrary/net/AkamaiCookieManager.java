package com.evrinor.mobile.akamaihelperlibrary.net;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.evrinor.mobile.akamaihelperlibrary.AkamaiHelper;

public class AkamaiCookieManager {
    private final String TAG = getClass().getSimpleName();

    private AkamaiCookieManager() {
        super();
    }

    /**
     * LazyLoader creates the instance on first access under class-initialization rules; the
     * synchronized keyword is not needed for that.
     */
    public static synchronized AkamaiCookieManager getInstance() {
        return LazyLoader.sINSTANCE;
    }

    /**
     * Get the Akamai auth cookie.
     * @return - The Akamai auth cookie from our Akamai host.
     */
    public String getCookieForAkamai() {
        return getCookieForHost(AkamaiHelper.getAkamaiHostName());
    }

    /**
     * Gets the cookie for a specific host string.
     *
     * @param host - {@link String} - the host string to interrogate for a cookie.
     *
     * @return - (String) - the cookie for the specific URL host, or an empty string on failure.
     */
    public String getCookieForHost(String host) {
        try{
            // CookieManager.getCookie may return null when no cookie exists; the empty string is
            // returned only when an exception is thrown.
            return CookieManager.getInstance().getCookie(host);
        }catch (Exception e){
            Log.e(TAG, "Failed to find any cookies for host \"" + host + "\": " + e.getMessage());
            return "";
        }
    }

    /**
     * Clears the Akamai cookie by overwriting it with an empty value.
     *
     * @param valueCallback - {@link ValueCallback<Boolean>} - a value-callback, if
     *                                 called, this indicates that the cookie was cleared. Could not
     *                                 be called if setting the cookie fails.
     */
    public void clearAkamaiCookie(final ValueCallback<Boolean> valueCallback) {
        clearCookieForHost(AkamaiHelper.getAkamaiHostName(), valueCallback);
    }

    /**
     * Clears the cookie for the specified host by overwriting it with an empty value.
     *
     * @param host - {@link String} - the host string URL for which the cookie should be cleared.
     * @param valueCallback - {@link ValueCallback<Boolean>} - a value-callback, if
     *                                 called, this indicates that the cookie was cleared. Could not
     *                                 be called if setting the cookie fails.
     */
    public void clearCookieForHost(String host, ValueCallback<Boolean> valueCallback) {
        try {
            // The callback overload of setCookie exists only from API 21; on earlier versions the
            // set is synchronous and the callback is called directly.
            String[] expired = expiredCookies(host);
            if (Build.VERSION.SDK_INT >= 21 /* Lollipop */) {
                // Overwrites each existing cookie with an empty, expired value; on API 21+ the
                // callback reports the outcome of the last write asynchronously.
                for (int i = 0; i < expired.length; i++) {
                    CookieManager.getInstance().setCookie(host, expired[i], i == expired.length - 1 ? valueCallback : null);
                }
                if (expired.length == 0 && valueCallback != null) {
                    valueCallback.onReceiveValue(true);
                }
            }
            else {
                for (String cookie : expired) {
                    CookieManager.getInstance().setCookie(host, cookie);
                }
                // Always reports success on pre-21 versions, since the synchronous setCookie gives
                // no result; a null callback throws here and ends in the catch below.
                valueCallback.onReceiveValue(true);
            }
        } catch(Exception exception) {
            Log.e(TAG, "Failed to clear cookies for host \"" + host + "\": " + exception.getMessage());
        }
    }

    private String[] expiredCookies(String host) {
        String cookies = CookieManager.getInstance().getCookie(host);
        if (cookies == null || cookies.trim().isEmpty()) {
            return new String[0];
        }
        String[] parts = cookies.split(";");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].split("=", 2)[0].trim() + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT";
        }
        return parts;
    }


    private static class LazyLoader {
        private static final AkamaiCookieManager sINSTANCE = new AkamaiCookieManager();
    }
}
