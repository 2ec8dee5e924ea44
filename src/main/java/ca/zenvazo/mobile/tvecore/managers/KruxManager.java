package ca.zenvazo.mobile.tvecore.managers;

import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

import java.io.IOException;

public class KruxManager {
    public static final String TAG = "KruxManager";

    private static KruxManager sKruxManager;
    private String mKruxConfigId;
    private String mBrand;
    private String mSegments;
    private String mAdvertisementId;

    /**
     * Segments arrive later through the callback, which is told true each time the SDK delivers
     * them.
     */
    private KruxManager(Context context, String kruxConfigId, String brand, final ValueCallback<Boolean> callback) {
        KruxSegments kruxSegments = new KruxSegments() {
            @Override
            public void getSegments(String s) {
                mSegments = s;
                if (callback != null) {
                    callback.onReceiveValue(true);
                }
            }
        };
        this.mKruxConfigId = kruxConfigId;
        this.mBrand = brand;
        KruxEventAggregator.initialize(context, mKruxConfigId, kruxSegments, false);

        pullAdId(context);
    }

    /**
     * Only the first call builds the manager; a later call is answered at once, whether segments
     * arrived or not, and its other arguments are ignored.
     */
    public static synchronized KruxManager initialize(Context context, String kruxConfigId, String brand,
                                                      final ValueCallback<Boolean> callback) {
        if (sKruxManager == null) {
            sKruxManager = new KruxManager(context, kruxConfigId, brand, callback);
        } else if (callback != null) {
            callback.onReceiveValue(sKruxManager.mSegments != null);
        }
        return sKruxManager;
    }

    public static synchronized KruxManager getInstance() {
        if (sKruxManager == null) {
            // getInstance never creates the manager; initialize must run first.
            throw new IllegalStateException(TAG + " has not been initialized, please call initialize().");
        }
        return sKruxManager;
    }

    /**
     * lower-case all alphanumeric characters are allowed.
     * Hyphens (-), spaces ( ), or underscores (_) should be used as word delimiters.
     * The special characters: `!@#$%^&*()\/+= may not be used. All other symbols and characters are not allowed.
     *
     * @param param value to convert
     * @return Kruxified parameter
     */
    public static String kruxifyParameter(String param) {
        // Lowercases, turns spaces and hyphens into underscores, collapses double underscores,
        // then drops anything outside a-z, 0-9 and underscore; "My Show-1!" gives "my_show_1".
        // Null stays null.
        return param != null ? param.toLowerCase()
                .replaceAll(" |-", "_")
                .replaceAll("__", "_")
                .replaceAll("[^a-z0-9_]", "") : param;
    }

    private void pullAdId(final Context context) {
        // The advertising id lookup blocks, so it runs on its own thread and the id stays null
        // until it returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    onPullAdIdResult(adInfo);
                } catch (IOException | GooglePlayServicesNotAvailableException |
                        GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    onPullAdIdResult(null);
                }
            }
        }).start();
    }

    private void onPullAdIdResult(AdvertisingIdClient.Info adInfo) {
        if (adInfo != null) {
            // On failure the previous id, possibly null, is kept.
            mAdvertisementId = adInfo.getId();
        }
    }

    /**
     * Tracks an app-open page view for the home section, tagged with the brand
     */
    public void trackPageView() {
        Bundle bundle = new Bundle();
        // A null brand gives "null_android".
        bundle.putString("open_app", kruxifyParameter(mBrand + "-android"));
        KruxEventAggregator.trackPageView("home", bundle, null);
    }

    public String getAdvertisementId() {
        return mAdvertisementId;
    }

    public String getKruxSegments() {
        return mSegments;
    }
}
