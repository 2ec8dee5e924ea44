package ca.zenvazo.mobile.tvecore;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;

import ca.zenvazo.apprating.library.AppRatingManager;
import ca.zenvazo.lib.shared.util.logger.Logger;
import ca.zenvazo.lib.vidi.Vidi;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.mobile.tvecore.constants.AdConfiguration;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.VidiPlayerManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AkamaiHelperWrapper;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.mobile.tvecore.managers.config.LocalConfigManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.TveExceptionHandler;
import ca.zenvazo.spacego.R;

import com.adobe.mobile.Config;
import com.amazon.device.ads.AdRegistration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.util.HashMap;

import org.json.JSONException;

import static ca.zenvazo.mobile.tvecore.helpers.HelperMethods.getDeviceForm;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGW;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.makeLogTag;

/**
 * This class is instantiated only once throughout the lifetime of the application.
 */
public class TVEApplication extends MultiDexApplication {
    /**
     * Log tag derived from the class, shared by every log call in this class.
     */
    private static final String TAG = makeLogTag(TVEApplication.class);
    /**
     * Base host handed to the Vidi player configuration as a string.
     */
    public static final Uri API_HOST = Uri.parse(System.getProperty("spacego.api_host", "https://capi.media-api.example/"));

    @Override
    public final void onCreate() {
        // Logging, app rating and the exception handler start first so that later startup steps
        // can log and report failures.
        Logger.start();
        AppRatingManager.init(getApplicationContext());
        TveExceptionHandler.init(this);

        // This section replaces a performance problem with XML layout inflation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M &&
                (Build.DEVICE.equals("shamu") || Build.DEVICE.equals("hammerhead"))) {
            try {
                // Replace the internal maps with ones that intern their keys.
                // We may have to perform this replacement for Layout Inflaters if we have this
                // issue again in a future version.
                Field sConstructorMapField = LayoutInflater.class.getDeclaredField("sConstructorMap");
                sConstructorMapField.setAccessible(true);
                // Reflection writes a static field, so the target argument is ignored; the
                // replacement map interns keys so equal class names map to one shared String
                // instance.
                sConstructorMapField.set(LayoutInflater.class, new HashMap<String, Constructor<? extends View>>() {
                    @Override
                    public synchronized Constructor<? extends View> put(String key, Constructor<? extends View> value) {
                        // The key is interned before storing so a later get with an equal but
                        // distinct String lands on the same instance.
                        return super.put(key.intern(), value);
                    }

                    @Override
                    public Constructor<? extends View> get(Object key) {
                        // The cast assumes callers only look up String keys; any other key type
                        // throws ClassCastException, which nothing here catches.
                        return super.get(((String) key).intern());
                    }
                });


                // Same interning replacement applied to the system font map.
                Field sSystemFontMapField = Typeface.class.getDeclaredField("sSystemFontMap");
                sSystemFontMapField.setAccessible(true);
                sSystemFontMapField.set(LayoutInflater.class, new HashMap<String, Typeface>() {
                    @Override
                    public synchronized Typeface put(String key, Typeface value) {
                        return super.put(key.intern(), value);
                    }

                    @Override
                    public Typeface get(Object key) {
                        return super.get(((String) key).intern());
                    }
                });
                // Reached only when both maps were swapped; any reflection failure skips to the
                // catch and startup continues with the stock maps.
                LOGW(TAG, "Properly replaced HashMaps for performance increase.");
            } catch (Exception e) {
                LOGE(TAG, "Failed to properly replace HashMaps for performance increase: " + e.getMessage());
            }
        }

        // A JSONException from the local configuration is swallowed, so startup goes on without
        // those settings.
        try {
            // Before we do anything else, we have to pre-load our local configuration settings.
            LocalConfigManager.getInstance().init(this);
        } catch (JSONException jsonException) {
        }

        // Runs only below API 21; newer versions skip both cookie steps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // One way to clear third party WebView cookie information is
            // CookieSyncManager.getInstance().sync().  To call that function in the appropriate
            // way, we must call createInstance().
            CookieSyncManager.createInstance(this);
            // On pre-Lollipop devices, only third party cookies are blocked on startup by default.
            // This call helps block all third-party cookies for pre-Lollipop devices.
            CookieHandler.setDefault(null);
        }

        // Init the NetworkRequestManager
        NetworkRequestManager.init(this);

        // Init the AkamaiHelper
        AkamaiHelperWrapper.init(this);

        // Init the UserDALClient.
        UserDALClient.getInstance().init(this);
        // Sync runs right after init, which needs the client to be initialised first.
        UserDALClient.getInstance().sync();

        // Init the ScheduleManager
        ScheduleManager.init(this);

        // The framework onCreate is called only after the network, auth and schedule managers
        // exist.
        super.onCreate();

        // Crash reporting is registered after super.onCreate, so failures before this point are
        // not sent through it.
        Fabric.with(this, new Crashlytics());

        // Enable push notifications
        SessionManager.getInstance().setupPushNotifications(this);

        // Glide memory is set before the player and analytics set-up that follow.
        setupGlide();

        AnalyticsManager.getInstance(this);
        // Set up the player manager.
        VideoPlayerPreferences videoPlayerPreferences = new VideoPlayerPreferences(this);
        // Cellular playback is allowed only when the Wi-Fi-only preference is off.
        videoPlayerPreferences.setCellularAllowed(!PrefManager.getWifiOnly(this));
        videoPlayerPreferences.setCaptioningEnabled(PrefManager.getEnableCC(this));
        // The Vidi configuration combines the API host, a destination id resource and the fixed
        // platform string "android".
        VidiPlayerManager.init(this, new Vidi.Configuration(API_HOST.toString(),
                getResources().getString(R.string.vidi_api_destination_id), "android"), videoPlayerPreferences);
        // Tablets get the tablet ad unit id; every other device form gets the phone one.
        String imaAdUnitId = (getDeviceForm(this) == DeviceForm.Tablet) ?
                getResources().getString(R.string.ima_ad_unit_id_tablet) : getResources().getString(R.string.ima_ad_unit_id_phone);
        VidiPlayerManager.getInstance().setImaParams(imaAdUnitId);

        // Initialize the Analytics
        Config.setContext(this);
        // Runs after Config.setContext so the analytics context already exists.
        VidiPlayerManager.getInstance().setVidiConfigurations(this);

        // Clears the last viewed schedule day on every cold start.
        resetPreferences();

        // Amazon Ad setup
        AdRegistration.getInstance(AdConfiguration.getAmazonAdAppKey(), this);
        // Amazon ads: logging off, test mode off, geolocation on.
        AdRegistration.enableLogging(false);
        AdRegistration.enableTesting(false);  // REMEMBER TO MAKE THIS "FALSE"
        AdRegistration.useGeoLocation(true);
    }

    /**
     * Used for optimizing the way we use RAM with Glide.  This aggressively reduces the amount
     * of memory used, and we should increase this as necessary.
     */
    private void setupGlide() {
        // LOW lowers Glide's memory cache size for the whole process.
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
    }

    /**
     * Simply resets our saved preferences.
     */
    private void resetPreferences() {
        PrefManager.setLastViewedScheduleDay(this, null);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory cache entirely when the system reports low memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level through so Glide can decide how much to release.
        Glide.get(this).trimMemory(level);
    }

    @Override
    protected final void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }
}
