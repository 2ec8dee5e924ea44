/*
 * Holds one Vidi player for the app, along with the auth, ad and configuration settings pushed
 * into it. init must be called with the application and player configuration before getInstance,
 * which throws otherwise. VideoInfoSyncManager reads the player and the current CapiAuthInfo from
 * here and writes a refreshed CapiAuthInfo back before playback.
 */
package ca.zenvazo.mobile.tvecore.managers;

import android.app.Application;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.vidi.Vidi;
import ca.zenvazo.lib.vidi.capi.CapiAuthInfo;
import ca.zenvazo.lib.vidi.config.Config;
import ca.zenvazo.lib.vidi.config.SimpleVidiConfiguration;
import ca.zenvazo.lib.vidi.config.bean.AppConfiguration;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.video.ImaParams;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.HashMap;

public class VidiPlayerManager {
    public final static String TAG = LogUtils.makeLogTag(VidiPlayerManager.class);

    private static VidiPlayerManager vidiPlayerManager;

    private Vidi vidiPlayer;

    private CapiAuthInfo capiAuthInfo;

    private VideoPlayerPreferences videoPlayerPreferences;

    private VidiPlayerManager(Application app, Vidi.Configuration vidiConfiguration, VideoPlayerPreferences videoPlayerPreferences) {
        vidiPlayer = new Vidi(vidiConfiguration, app);
        this.videoPlayerPreferences = videoPlayerPreferences;
    }

    /**
     * First call wins: a later init with other arguments returns the first instance unchanged and
     * creates no new player.
     */
    public static VidiPlayerManager init(Application app, Vidi.Configuration vidiConfiguration, VideoPlayerPreferences videoPlayerPreferences) {
        if (vidiPlayerManager == null) {
            vidiPlayerManager =  new VidiPlayerManager(app, vidiConfiguration, videoPlayerPreferences);
        }
        return vidiPlayerManager;
    }

    public static VidiPlayerManager getInstance() {
        checkInit();
        return vidiPlayerManager;
    }

    private static void checkInit() {
        if (vidiPlayerManager == null) {
            throw new IllegalStateException(TAG + " not initialized. Call init() first.");
        }
    }

    public Vidi getVidiPlayer() {
        return vidiPlayer;
    }

    /**
     * Null is ignored and leaves the previous info in place. Otherwise the info is kept for
     * getCapiAuthInfo, and its ai and az fields are sent to the player as a two-entry auth
     * parameter map.
     */
    public void setCapiInfo(CapiAuthInfo capiInfo) {
        if (capiInfo != null) {
            capiAuthInfo = capiInfo;
            HashMap<String, String> authParams = new HashMap<>();
            authParams.put("ai", capiInfo.ai);
            authParams.put("az", capiInfo.az);
            vidiPlayer.setAuthParams(authParams);
        }
    }

    public CapiAuthInfo getCapiAuthInfo() {
        return capiAuthInfo;
    }

    /**
     * Empties the player's auth parameters but keeps the stored CapiAuthInfo, so getCapiAuthInfo
     * still returns the last value set.
     */
    public void clearCapiInfo() {
        vidiPlayer.setAuthParams(new HashMap<String, String>());
    }

    /**
     * Each call builds a new ImaParams holding only the iu value and replaces the player's IMA
     * settings with it.
     */
    public void setImaParams(String iu) {
        ImaParams imaParams = new ImaParams.Builder().setIu(iu).build();
        vidiPlayer.setImaParams(imaParams);
    }

    public void submitAnalyticsEvent(AnalyticsEvent 
            event) {
        vidiPlayer.submitAnalyticsEvent(event);
    }

    public VideoPlayerPreferences getVideoPlayerPreferences() {
        return videoPlayerPreferences;
    }

    /**
     * Maps the brand to a Config.Brand, falling back to OTHER when no case matches. It then builds
     * a SimpleVidiConfiguration for that brand and gives its app configuration to the player.
     */
    public final void setVidiConfigurations(Application app){
        Config.Brand currentBrand = Config.Brand.OTHER;

        // Brand is picked from the application id of this build
        switch ("ca.zenvazo.spacego") {
            case "ca.zenvazo.bravogo":
                currentBrand = Config.Brand.BRAVO;
                break;
            case "ca.zenvazo.comedygo":
                currentBrand = Config.Brand.COMEDY;
                break;
            case "ca.ctv.ctvgo":
                currentBrand = Config.Brand.CTV;
                break;
            case "ca.zenvazo.discoverygo":
                currentBrand = Config.Brand.DISCOVERY_GO;
                break;
            case "ca.zenvazo.spacego":
                currentBrand = Config.Brand.SPACE;
                break;
            case "ca.zenvazo.e":
                currentBrand = Config.Brand.E_BRAND;
                break;

        }

        SimpleVidiConfiguration simpleVidiConfiguration = new SimpleVidiConfiguration(app, currentBrand);
        simpleVidiConfiguration.getAnalyticsManager();
        AppConfiguration appConfiguration = simpleVidiConfiguration.getAppConfiguration();
        vidiPlayer.setAppConfiguration(appConfiguration);
    }
}
