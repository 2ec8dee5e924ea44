/*
 * Gathers playback metadata for one play request on its own thread by calling CAPI synchronously
 * in a fixed order: destination, content, content package, then the media's ad name. From these it
 * builds an AxisVideoMetadata, checks that the manifest URI responds, and requests constraints
 * asynchronously, delivering the metadata only when that last request ends. A failed fetch step is
 * logged and leaves its field null, and missing content or package ends the run with a null
 * result. The fields that task fills are later read by getCapiConstraints, while
 * getLiveChannelSchedule uses only the Capi client.
 */
package ca.zenvazo.lib.vidi.video;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.location.LocationInfo;
import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.capi.Capi;
import ca.zenvazo.lib.vidi.capi.affiliates.CapiChannelAffiliate;
import ca.zenvazo.lib.vidi.capi.affiliates.CapiChannelAffiliateSchedules;
import ca.zenvazo.lib.vidi.capi.affiliates.CapiChannelAffiliates;
import ca.zenvazo.lib.vidi.capi.contents.CapiContent;
import ca.zenvazo.lib.vidi.capi.destinations.CapiDestination;
import ca.zenvazo.lib.vidi.capi.medias.CapiMedia;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackages;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.config.bean.AppConfiguration;
import ca.zenvazo.lib.vidi.model.Chapter;
import ca.zenvazo.lib.vidi.player.VideoQuality;
import ca.zenvazo.lib.vidi.player.metadata.PromptInfo;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.player.utils.LanguageKt;
import ca.zenvazo.lib.vidi.util.LocationEncryptionUtil;
import ca.zenvazo.lib.vidi.util.MetadataError;
import ca.zenvazo.lib.vidi.video.VideoMetadataProvider.VideoMetadataCallback;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

class VideoMetadataWorker {
    private final Log log;
    private final PlayRequest playRequest;
    private final Capi capi;
    private final HashMap<String, String> authParamsMap;
    private final LocationInfo location;
    private final String postalCode;
    private final String brandName;
    private final String deviceId;
    private final VideoQuality videoQuality;
    private final VideoMetadataCallback callback;
    /**
     * Not final because task replaces it with a copy carrying the media's ad name when one is
     * found.
     */
    private ImaParams imaParams;
    private boolean showCellularStreamingMessage;
    /**
     * Fallback prompt length, and fallback offset before the end of the package duration, used
     * when the package's own values are not positive.
     */
    private int upNextStartTimeConfig;

    private Thread apiThread;

    /**
     * Written by the worker thread in task and read later by getCapiConstraints; until task has
     * set them, a constraint request sends nothing.
     */
    private CapiContent capiContent;
    private CapiContentPackage capiContentPackage;
    private CapiDestination capiDestination;
    private AxisVideoMetadata axisVideoMetadata;
    private PromptInfo upNextPromptInfo;

    private String brandDestination;
    private final AppConfiguration brandConfig;

    VideoMetadataWorker(PlayRequest playRequest, Capi capi, HashMap<String, String> authParamsMap, LocationInfo location, ImaParams imaParams, String postalCode, String deviceId, String brandDestination, AppConfiguration appConfiguration, VideoQuality videoQuality, VideoMetadataCallback callback) {
        this.playRequest = playRequest;
        this.capi = capi;
        this.authParamsMap = authParamsMap;
        this.location = location;
        this.postalCode = postalCode;
        this.brandDestination = brandDestination;
        this.deviceId = deviceId;
        this.imaParams = imaParams;
        this.brandConfig = appConfiguration;
        this.brandName = appConfiguration.getProductOwnerConfig().getBrandName();
        this.log = LogFactory.newInstance();
        this.showCellularStreamingMessage = appConfiguration.getApplicationConfig().showCellularStreamingMessage();
        this.upNextStartTimeConfig = appConfiguration.getApplicationConfig().getUpNextStartTime();
        this.videoQuality = videoQuality;
        this.callback = callback;
    }

    /**
     * Returns at once; all CAPI calls and the callback happen on the new thread, so each extra
     * call would repeat the whole lookup.
     */
    public void start() {
        apiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                task();
            }
        });
        apiThread.start();
    }

    /**
     * Order matters: the content and package checks stop the run before any code dereferences
     * them, and configureUpNextPromptInfo must run before getLastPosition, which reads
     * upNextPromptInfo.
     */
    private void task() {
        // A missing destination does not stop the run; the metadata simply gets a null channel.
        getCapiDestination();
        getCapiContent();

        // Both aborts report through onVideoMetadataLoaded with null, not through
        // onVideoMetadataLoadError.
        if (capiContent == null) {
            log.d("Aborting worker thread because capiContent is null.");
            callback.onVideoMetadataLoaded(null);
            return;
        }

        getCapiContentPackage();

        if (capiContentPackage == null) {
            log.e("Aborting worker thread because capiContentPackage is null.");
            callback.onVideoMetadataLoaded(null);
            return;
        }

        configureUpNextPromptInfo();
        configureChapters();

        // The ad parameters are copied with the DFP name only when the content has media,
        // imaParams exists, and the lookup returns a non-empty name; otherwise the passed-in
        // imaParams, possibly null, is kept.
        ImaParams.Builder adParamsBuilder = null;
        if (capiContent.media != null) {
            String dfpName = getDfpName(capiContent.media.id);
            if (imaParams != null && !TextUtils.isEmpty(dfpName)) {
                adParamsBuilder = new ImaParams.Builder(imaParams);
                adParamsBuilder.setDfpName(dfpName);
            }
        }

        imaParams = (adParamsBuilder == null ? imaParams : adParamsBuilder.build());
        // The language lookups here cannot newly fail: an application language name that matches
        // no Language constant already made the content or package fetch fail inside its try,
        // which stopped the run above.
        AxisVideoMetadata.Builder dataSourceBuilder = new AxisVideoMetadata.Builder()
                .setCapi(capi)
                .setCapiContent(capiContent)
                .setCapiContentPackage(capiContentPackage)
                .setAuthParams(authParamsMap)
                .setCapiConstraint(capiContentPackage == null ? null : capiContentPackage.constraints)
                .setDeviceId(deviceId)
                .setDestination(brandDestination)
                .setBrand(brandName)
                .setLocation(location)
                .setAdParams(imaParams)
                .setContentLanguage(getContentLanguage())
                .setPlaybackLanguage(getPlaybackLanguage())
                .setLastPlaybackPosition(getLastPosition())
                .setChannel(capiDestination != null ? capiDestination.channel : null)
                .setChannelId(playRequest.channelID)
                .setShowCellularStreamingMessage(showCellularStreamingMessage)
                .setVideoQuality(videoQuality)
                .setUpNextPromptInfo(upNextPromptInfo)
                .setChapters(configureChapters());

        // The metadata is not delivered yet; checkManifest chooses between an error and a
        // constraint request whose listener delivers it.
        axisVideoMetadata = dataSourceBuilder.build();
        checkManifest();
    }

    /**
     * Returns null rather than an empty list when the package has no ad-rule timelines or
     * ChapterHelper yields no chapters.
     */
    private List<Chapter> configureChapters() {
        List<Chapter> chapters = null;

        if (capiContentPackage.adRules != null && capiContentPackage.adRules.timeLines != null && capiContentPackage.adRules.timeLines.size() > 0) {
            ChapterHelper chapterHelper = new ChapterHelper(capiContentPackage.adRules.timeLines);
            chapters = chapterHelper.getChapters();
        }

        return chapters != null && chapters.size() > 0 ? chapters : null;
    }

    /**
     * Prompt time takes the first positive source: endCreditOffset as is, else duration minus
     * promptTime, else duration minus the configured start time if the duration exceeds it;
     * otherwise it stays unset. Example: duration 1800, endCreditOffset 0 and promptTime 30 give
     * 1770; with promptTime 0 and a configured 20 the result is 1780. The int cast truncates any
     * fractional duration.
     */
    private void configureUpNextPromptInfo() {
        upNextPromptInfo = new PromptInfo();
        if (capiContentPackage.promptLength > 0) {
            upNextPromptInfo.setPromptLength(capiContentPackage.promptLength);
        } else {
            upNextPromptInfo.setPromptLength(upNextStartTimeConfig);
        }

        if (capiContentPackage.endCreditOffset > 0) {
            upNextPromptInfo.setPromptTime(capiContentPackage.endCreditOffset);
        } else if (capiContentPackage.promptTime > 0) {
            upNextPromptInfo.setPromptTime((int) (capiContentPackage.duration - capiContentPackage.promptTime));
        } else if (capiContentPackage.duration > upNextStartTimeConfig) {
            upNextPromptInfo.setPromptTime((int) (capiContentPackage.duration - upNextStartTimeConfig));
        }
    }

    /**
     * Example: with a prompt time of 1770, a saved position of 1775 restarts at 0 while 1000
     * resumes at 1000; a non-positive prompt time keeps any saved position.
     */
    private int getLastPosition() {
        int lastPlaybackPosition = playRequest.lastPlaybackPosition;

        /* Don't start from a previous playback position at or after promptTime. */
        if (upNextPromptInfo.getPromptTime() > 0 && lastPlaybackPosition >= upNextPromptInfo.getPromptTime())
            return 0;

        return lastPlaybackPosition;
    }

    /**
     * Runs synchronously on the worker thread; an exception is logged and capiDestination stays
     * null, as it also does when Retrofit returns no body for an unsuccessful response.
     */
    private void getCapiDestination() {
        try {
            Response<CapiDestination> response = capi.synchronusGetDestination(brandDestination);
            capiDestination = response.body();
        } catch (Exception e) {
            LogFactory.newInstance().e("Failed to get CAPI destination", e);
        }
    }

    @SuppressLint("WrongConstant")
    private void getCapiContent() {
        try {
            // Requested in the content language; if no language is given and the configured name
            // matches no Language constant, valueOf throws inside this try and the run stops with
            // a null result.
            Response<CapiContent> response = capi.synchronousGetContent(
                    LanguageKt.toBrandConfigLanguage(getContentLanguage()), playRequest.contentId,
                    "Season", "ContentPackages", "Media", "Owner", "Omniture", "Tags");
            capiContent = response.body();
        } catch (Exception e) {
            log.e("Failed to get CAPI content.", e);
        }
    }

    /**
     * A language set on the play request wins; otherwise the application language from the brand
     * configuration is uppercased to match a Language constant name.
     */
    private Language getContentLanguage() {
        return playRequest.contentLanguage != null ? playRequest.contentLanguage : Language.valueOf(brandConfig.getSystemAdminConfig().getApplicationLanguage().toUpperCase());
    }

    private Language getPlaybackLanguage() {
        return playRequest.playbackLanguage != null ? playRequest.playbackLanguage : Language.valueOf(brandConfig.getSystemAdminConfig().getApplicationLanguage().toUpperCase());
    }

    /**
     * Two requests: the package list for the content in the playback language, then full details
     * of only the first listed package. An empty or missing list leaves capiContentPackage null,
     * which stops task.
     */
    private void getCapiContentPackage() {
        try {
            int contentId = playRequest.contentId;
            Response<CapiContentPackages> contentResponse = capi.synchronusGetContentPackages(contentId, LanguageKt.toBrandConfigLanguage(getPlaybackLanguage()));
            CapiContentPackages contentPackages = contentResponse.body();
            if (contentPackages != null && contentPackages.items != null && !contentPackages.items.isEmpty()) {
                Response<CapiContentPackage> packageResponse = capi.synchronousGetContentPackage(contentId, contentPackages.items.get(0).id, "HasClosedCaptions", "Stacks.ManifestHost.mpd", "revshare");
                capiContentPackage = packageResponse.body();
            }
        } catch (Exception e) {
            log.e("Failed to get CAPI content package.", e);
        }
    }

    /**
     * Returns null when the media request fails or has no body; task treats null or empty as no ad
     * name.
     */
    private String getDfpName(int mediaId) {
        String dfpName = null;

        try {
            Response<CapiMedia> mediaResponse = capi.synchronousGetMedia(mediaId);
            CapiMedia media = mediaResponse.body();
            if (media != null) {
                dfpName = media.dfpName;
            }
        } catch (Exception e) {
            log.e("Failed to get CAPI media information.", e);
        }

        return dfpName;
    }

    /**
     * A successful manifest response leads to the constraint request in delivery mode; an
     * unsuccessful one reports the server's error, and any exception from the request reports the
     * default error.
     */
    private void checkManifest() {
        if (axisVideoMetadata == null) {
            callback.onVideoMetadataLoaded(null);
            return;
        }

        try {
            Response<ResponseBody> response = capi.checkManifest(axisVideoMetadata.getUri().toString());
            if (response.isSuccessful()) {
                getCapiConstraints(null);
            } else {
                onMetadataError(response);
            }
        } catch (Exception e) {
            onMetadataError(null);
        }
    }

    /**
     * Falls back to code 3.0 and an empty message when there is no response, no error body, or a
     * body that does not parse; Gson returns null for an empty body, and the resulting
     * NullPointerException is caught the same way.
     */
    private void onMetadataError(Response<ResponseBody> response) {

        String message = "";
        double code = 3.0f;

        if (response != null) {
            try {
                if (response.errorBody() != null) {
                    String errorBodyString = response.errorBody().string();
                    MetadataError metadataError = new Gson().fromJson(errorBodyString, MetadataError.class);
                    code = metadataError.getCode();
                    message = metadataError.getMessage();
                }
            } catch (Exception e) {
                /* Keep the default code and message. */
            }
        }

        callback.onVideoMetadataLoadError(code, message);
    }

    /**
     * Works in two modes. With a null instantCallback it finishes the main load: constraints, when
     * present, are stored on the metadata, and the metadata is delivered even if the request
     * fails. With a non-null one it only reports the constraints, or null on failure.
     */
    public void getCapiConstraints(final VideoMetadataCallback instantCallback) {
        LocationEncryptionUtil encryptor = new LocationEncryptionUtil();
        // A null location is passed to the encryptor as null rather than causing the parameter to
        // be skipped.
        String encryptedLocation = encryptor.getEncryptedLocation(location == null ? null : location.getCurrentLocation());

        AbstractNetworkRequestListener<CapiContentPackage.Constraints> constraintListener = new AbstractNetworkRequestListener<CapiContentPackage.Constraints>() {
            @Override
            public void onSuccess(Call<CapiContentPackage.Constraints> call, Response<CapiContentPackage.Constraints> response) {
                CapiContentPackage.Constraints constraints = response.body();
                if (instantCallback == null) {
                    if (constraints != null) {
                        axisVideoMetadata.setCapiConstraints(constraints);
                    }

                    callback.onVideoMetadataLoaded(axisVideoMetadata);
                } else {
                    instantCallback.onCapiConstraints(constraints);
                }
            }

            @Override
            public void onFailure(Call<CapiContentPackage.Constraints> call, Response<CapiContentPackage.Constraints> response, Throwable t) {
                String errorDetails = t == null ? null : t.getMessage();
                log.e("Failed to get CAPI content constraint. " + errorDetails);
                if (instantCallback == null) {
                    callback.onVideoMetadataLoaded(axisVideoMetadata);
                } else {
                    instantCallback.onCapiConstraints(null);
                }
            }
        };

        // Without content and package no request is made, so neither callback is ever called.
        if (capiContent != null && capiContentPackage != null) {
            capi.getConstraints(capiContent.id, capiContentPackage.id, encryptedLocation, postalCode, constraintListener);
        }
    }

    /**
     * An affiliate matches by its code when isOrganicBond is set, or by its content id in either
     * case, both ignoring letter case. Each match starts its own schedule request, so callback may
     * fire several times, or never when nothing matches or the response is unsuccessful.
     */
    public void getLiveChannelSchedule(final String channelIdentifier, final String startDate, final String endDate,
                                       final boolean isOrganicBond, final AbstractNetworkRequestListener<CapiChannelAffiliateSchedules> callback) {
        if (capi != null) {
            AbstractNetworkRequestListener<CapiChannelAffiliates> channelListener = new AbstractNetworkRequestListener<CapiChannelAffiliates>() {
                @Override
                public void onSuccess(Call<CapiChannelAffiliates> call, Response<CapiChannelAffiliates> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().items != null && response.body().items.size() > 0) {
                        for (CapiChannelAffiliate channelAffiliate : response.body().items) {
                            if (channelAffiliate != null && channelAffiliate.code != null
                                    && ((isOrganicBond && channelAffiliate.code.equalsIgnoreCase(channelIdentifier))
                                    || (channelAffiliate.content != null && channelAffiliate.content.id != null && channelAffiliate.content.id.equalsIgnoreCase(channelIdentifier)))) {
                                getSchedule(channelAffiliate.code, startDate, endDate, callback);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CapiChannelAffiliates> call, Response<CapiChannelAffiliates> response, Throwable t) {
                    // The affiliates call has a different type, so null is passed in its place.
                    callback.onFailure(null, t);
                }
            };

            capi.getChannelAffiliates(channelListener, "Code", "Content");
        }
    }

    /**
     * Relays the schedule result unchanged, except that onFailure drops the response argument.
     */
    private void getSchedule(String channelAffiliateCode, String startDate, String endDate, final AbstractNetworkRequestListener<CapiChannelAffiliateSchedules> callback) {
        capi.getChannelAffiliateSchedules(channelAffiliateCode, startDate, endDate, new AbstractNetworkRequestListener<CapiChannelAffiliateSchedules>() {
            @Override
            public void onSuccess(Call<CapiChannelAffiliateSchedules> call, Response<CapiChannelAffiliateSchedules> response) {
                callback.onSuccess(call, response);
            }

            @Override
            public void onFailure(Call<CapiChannelAffiliateSchedules> call, Response<CapiChannelAffiliateSchedules> response, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
}
