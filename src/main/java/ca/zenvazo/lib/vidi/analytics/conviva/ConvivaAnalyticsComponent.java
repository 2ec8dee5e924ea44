/*
 * Bridges player analytics events to a Conviva monitoring session. The constructor reads the
 * player version and builds a system factory. A "video_player_created" event creates or reuses the
 * shared static client, opens a session from the bundle's metadata and wraps it in player and ad
 * interfaces, which later state, error and scrub events drive. "video_player_destroyed" stops and
 * cleans up both interfaces and releases the client. Events that arrive before a player interface
 * exists are dropped by its null checks, and ad-manager changes reach the ad interface only once
 * one exists.
 */
package ca.zenvazo.lib.vidi.analytics.conviva;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManager;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.analytics.conviva.metadata.CustomMetadata;

import com.conviva.api.AndroidSystemInterfaceFactory;
import com.conviva.api.Client;
import com.conviva.api.ClientSettings;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemFactory;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.SystemInterface;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Component that communicates with the Conviva analytics framework
 */

public class ConvivaAnalyticsComponent implements AnalyticsManager.ImaMetricsListener, AnalyticsComponent {

    private final ConvivaConfig convivaConfig;
    /**
     * Static, so one client is shared by every instance of this component; onVideoPlayerCreated
     * reuses it for as long as it reports itself initialized.
     */
    private static Client convivaClient;
    /**
     * Left unset when the secure system interface reports it is not initialized, and is then
     * passed as null to the client constructor.
     */
    private SystemFactory androidSystemFactory;
    private String mPlayerVersion;
    private ConvivaPlayerInterface playerInterface;
    private ConvivaAdInterface adInterface;
    private CustomMetadata customMetadata;
    private Log log = LogFactory.newInstance();

    /**
     * @param convivaConfig parameters to set up conviva
     * @param context       to set up the SystemFactory
     */
    public ConvivaAnalyticsComponent(final Context context, final ConvivaConfig convivaConfig) {
        // Read from the app's metadata under "exo_player_version"; later given to the player
        // interface and to the custom metadata tags.
        this.mPlayerVersion = ApplicationUtil.getMetadata(context).getString("exo_player_version");
        this.convivaConfig = convivaConfig;
        customMetadata = new CustomMetadata(context);

        //BUILD SYSTEM FACTORY
        SystemInterface si = AndroidSystemInterfaceFactory.buildSecure(context);
        // Settings and the factory are built only when the secure system interface reports it is
        // initialized.
        if (si.isInitialized()) {
            SystemSettings settings = new SystemSettings();
            settings.logLevel = SystemSettings.LogLevel.DEBUG;
            // Uncaught exceptions are not allowed to propagate out of the Conviva library.
            settings.allowUncaughtExceptions = false;
            androidSystemFactory = new SystemFactory(si, settings);
        }
    }

    @Override
    public void onEventPosted(final AnalyticsEvent event) {
        Bundle bundle = event.getBundle();
        switch (event.getName()) {
            case "video_player_created":
                onVideoPlayerCreated(bundle);
                break;
            case "video_player_state_ended":
                // The player interface stays null until a created event opens a session, so state
                // events before that are ignored.
                if (playerInterface != null) {
                    playerInterface.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                }
                break;
            case "video_player_destroyed":
                onVideoPlayerSessionEnd();
                break;
            case "video_player_error":
                if (playerInterface != null) {
                    playerInterface.setPlayerError(bundle);
                }
                break;
            case "video_player_state_buffering":
                if (playerInterface != null) {
                    playerInterface.setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
                }
                break;
            case "video_player_state_playing":
                if (playerInterface != null) {
                    playerInterface.setPlayerState(PlayerStateManager.PlayerState.PLAYING);
                }
                break;
            case "video_player_state_paused":
                if (playerInterface != null) {
                    playerInterface.setPlayerState(PlayerStateManager.PlayerState.PAUSED);
                }
                break;
            case "video_player_start_scrub":
                if (playerInterface != null) {
                    playerInterface.setSeekStart(bundle);
                }
                break;
            case "video_player_stop_scrub":
                if (playerInterface != null) {
                    playerInterface.setSeekEnd();
                }
                break;
        }
    }

    @Override
    public List<String> getSupportedEvents() {
        return Arrays.asList("video_player_created", "video_player_state_ended",
                "video_player_destroyed", "video_player_error",
                "video_player_state_buffering", "video_player_state_playing", "video_player_state_paused",
                "video_player_start_scrub", "video_player_stop_scrub");
    }

    @Override
    public void onManagerChanged(final AdsManager manager, final View adsContainer) {
        // The ad manager is forwarded only once a session has produced an ad interface.
        if (adInterface != null) {
            adInterface.currentAdManager(manager);
        }
    }

    /**
     * Creates the necessary objects to register the session on conviva
     */
    private void onVideoPlayerCreated(Bundle bundle) {
        try {
            // Settings are rebuilt on every created event but are used only when a new client has
            // to be made.
            ClientSettings settings = new ClientSettings(convivaConfig.customer_key);
            settings.gatewayUrl = convivaConfig.gateway_url_key;

            /* If already created, there's no need to reinitialize */
            if (convivaClient == null || !convivaClient.isInitialized()) {
                // A new client is made when none exists or the stored one no longer reports itself
                // initialized.
                convivaClient = new Client(settings, androidSystemFactory);
            }

            // The returned session id ties the new player and ad interfaces to this one session.
            int sessionId = convivaClient.createSession(getMetadata(bundle));
            playerInterface = new ConvivaPlayerInterface(convivaClient, mPlayerVersion, sessionId);
            adInterface = new ConvivaAdInterface(convivaClient, sessionId);
        } catch (ConvivaException e) {
            // Failures are only logged, so the interface fields keep whatever values they held
            // before this event.
            log.e(e.getMessage());
        }
    }

    /**
     * Finish de session on conviva and release client
     */
    private void onVideoPlayerSessionEnd() {
        try {
            if (playerInterface != null) {
                // The session is reported as STOPPED before its resources are cleaned up.
                playerInterface.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                playerInterface.cleanup();
            }
            if (adInterface != null) {
                adInterface.cleanUp();
            }
            // No client exists when the player is destroyed before any client was ever
            // created.
            if (convivaClient != null) {
                // Releasing the static client affects every instance; the next created event sees
                // it uninitialized or null and makes a new one.
                convivaClient.release();
            }
        } catch (ConvivaException e) {
            log.e(e.getMessage());
        }
    }


    private ContentMetadata getMetadata(Bundle bundle) {
        ContentMetadata mContentMetadata = new ContentMetadata();
        // A positive episode number selects the episode-style asset name; otherwise the title is
        // used.
        int episodeNo = bundle.getInt("episode_no", 0);
        String capiMediaType = bundle.getString("capi_media_type");

        if (!TextUtils.isEmpty(capiMediaType)) {
            // Only the first character is upper-cased, so "series" becomes "Series".
            capiMediaType = Character.toUpperCase(capiMediaType.charAt(0)) + capiMediaType.substring(1);
        }

        // Example: "series", season 2, episode 5, episode name "Pilot" gives "Series - S2:E5 -
        // Pilot"; the numbers are not zero-padded.
        mContentMetadata.assetName = episodeNo > 0
                ? String.format(Locale.getDefault(), "%s - S%d:E%d - %s", capiMediaType, bundle.getInt("season_no", 0), episodeNo, bundle.getString("episode_name"))
                : bundle.getString("title");

        mContentMetadata.viewerId = bundle.getString("ais_id");
        String appName = bundle.getString("brand_name", "");
        if(!appName.isEmpty()) {
            // The trailing space separates the brand from the fixed suffix, so brand "Global"
            // gives "Global Vidi Android", and no brand gives "Vidi Android".
            appName = appName + " ";
        }
        mContentMetadata.applicationName = appName + "Vidi Android";
        // The stream URL and the default resource both take the manifest host.
        mContentMetadata.streamUrl = mContentMetadata.defaultResource = bundle.getString("manifest_host");
        // The duration is narrowed from long to int by the cast and defaults to 0 when absent.
        mContentMetadata.duration = (int) bundle.getLong("duration", 0);
        // The frame rate is fixed at 30 whatever the content.
        mContentMetadata.encodedFrameRate = 30;
        // A missing "is_live" flag reads as false, so the stream is reported as VOD.
        mContentMetadata.streamType = (bundle.getBoolean("is_live")) ? ContentMetadata.StreamType.LIVE : ContentMetadata.StreamType.VOD;
        mContentMetadata.custom = customMetadata.getTags(bundle, mPlayerVersion);

        return mContentMetadata;
    }
}
