/*
 * Starts a background metadata lookup for a play request and routes later queries about that
 * playback. getVideoMetadata builds a new VideoMetadataWorker from its arguments and the shared
 * Capi client, keeps it, and starts it. getConstraints and getLiveChannelSchedule then go through
 * that kept worker, while getUpNextContent and getEpisodes call Capi directly. Results come back
 * only through the listener or callback objects passed in, never as return values.
 */
package ca.zenvazo.lib.vidi.video;

import android.annotation.SuppressLint;

import ca.zenvazo.lib.shared.location.LocationInfo;
import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener;
import ca.zenvazo.lib.vidi.capi.Capi;
import ca.zenvazo.lib.vidi.capi.affiliates.CapiChannelAffiliateSchedules;
import ca.zenvazo.lib.vidi.capi.contents.CapiContent;
import ca.zenvazo.lib.vidi.capi.contents.CapiContents;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.config.bean.AppConfiguration;
import ca.zenvazo.lib.vidi.player.VideoQuality;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;

import java.util.HashMap;
import java.util.Map;

public class VideoMetadataProvider {
    private final Capi capi;
    /**
     * Replaced on each getVideoMetadata call; until the first call it is null, and getConstraints
     * and getLiveChannelSchedule silently do nothing.
     */
    private VideoMetadataWorker worker;

    public VideoMetadataProvider(Capi capi) {
        this.capi = capi;
    }

    @SuppressLint("RestrictedApi")
    public void getVideoMetadata(PlayRequest play, String deviceId, String brandDestination, HashMap<String, String> authParamsMap, LocationInfo location, ImaParams imaParams, String postalCode, AppConfiguration appConfiguration, VideoQuality videoQuality, VideoMetadataCallback callback) {
        // Checked before any work starts, since the worker delivers every outcome of the lookup
        // through this callback.
        if (callback == null) {
            throw new IllegalArgumentException("No callback specified.");
        }

        // Nothing here stops an earlier worker, so its thread can still finish and call the
        // callback it was given.
        worker = new VideoMetadataWorker(play, capi, authParamsMap, location, imaParams, postalCode, deviceId, brandDestination, appConfiguration, videoQuality, callback);
        worker.start();
    }

    public void getConstraints(VideoMetadataCallback callback) {
        if (worker != null) {
            worker.getCapiConstraints(callback);
        }
    }

    public void getUpNextContent(String contentPackageId, String mediaId, final AbstractNetworkRequestListener<CapiContent> callback) {
        if (capi != null) {
            capi.getUpNextContent(callback, String.valueOf(contentPackageId), mediaId);
        }
    }

    public void getLiveChannelSchedule(String channelIdentifier, String startDate, String endDate, boolean isOrganicBond,
                                 final AbstractNetworkRequestListener<CapiChannelAffiliateSchedules> callback) {
        if (worker != null) {
            worker.getLiveChannelSchedule(channelIdentifier, startDate, endDate, isOrganicBond, callback);
        }
    }

    public void getEpisodes(int contentId, int season, Map<String, String> country, final AbstractNetworkRequestListener<CapiContents> callback) {
        capi.getSeasonContents(contentId, season, callback, country, "Authentication", "Episode");
    }

    /**
     * onVideoMetadataLoaded may receive null when the content or its package could not be loaded;
     * onCapiConstraints is used only for constraint requests made through getConstraints.
     */
    public interface VideoMetadataCallback {
        void onVideoMetadataLoaded(VideoMetadata videoMetadata);
        void onVideoMetadataLoadError(double errorCode, String message);
        void onCapiConstraints(CapiContentPackage.Constraints capiConstraints);
    }
}
