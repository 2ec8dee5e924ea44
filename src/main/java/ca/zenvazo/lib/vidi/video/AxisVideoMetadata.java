/*
 * Builds the player's description of one Capi content item: a DASH manifest URI carrying auth,
 * location, device and quality parameters, an optional IMA ad request URI, an optional caption
 * URI, and a Bundle of extras. All of this is computed once in the Builder-driven constructor.
 * That constructor waits on Capi responses: a reference request for live streams and a manifest
 * check for captions on non-live content. The getters then mostly read back capiContent and
 * capiContentPackage or the URIs computed earlier. Instances cross component boundaries as a
 * Parcelable, and the Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package ca.zenvazo.lib.vidi.video;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.location.LocationInfo;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.analytics.krux.KruxAnalyticsComponent;
import ca.zenvazo.lib.vidi.capi.Capi;
import ca.zenvazo.lib.vidi.capi.common.CapiAuthentication;
import ca.zenvazo.lib.vidi.capi.common.CapiImage;
import ca.zenvazo.lib.vidi.capi.contents.CapiContent;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;
import ca.zenvazo.lib.vidi.model.Chapter;
import ca.zenvazo.lib.vidi.player.VideoQuality;
import ca.zenvazo.lib.vidi.player.metadata.ContentRating;
import ca.zenvazo.lib.vidi.player.metadata.PromptInfo;
import ca.zenvazo.lib.vidi.player.metadata.Rating;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.util.LocationEncryptionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AxisVideoMetadata implements VideoMetadata {

    /**
     * Platform factory for rebuilding instances from a Parcel; it delegates to the private Parcel
     * constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator<AxisVideoMetadata> CREATOR = new Parcelable.Creator<AxisVideoMetadata>() {
        @Override
        public AxisVideoMetadata createFromParcel(final Parcel parcel) {
            return new AxisVideoMetadata(parcel);
        }

        @Override
        public AxisVideoMetadata[] newArray(final int length) {
            return new AxisVideoMetadata[length];
        }
    };

    /**
     * Read by most getters and by isLive(), which the Builder constructor calls partway through,
     * so it is assigned before anything that depends on it.
     */
    private final CapiContent capiContent;
    private final List<Chapter> chapters;

    private Log log = LogFactory.newInstance();
    /**
     * Used by getValidUri. It is not written to the parcel, so after unparceling it is null;
     * getValidUri then returns null because the exception from the call is swallowed.
     */
    private Capi capi;
    private CapiContentPackage capiContentPackage;
    /**
     * Read only by isBlackoutAllowed. The geo check in the constructor reads
     * capiContentPackage.constraints instead.
     */
    private CapiContentPackage.Constraints capiConstraints;
    /**
     * Reassigned several times during construction: base URI from Capi, then with query
     * parameters, then possibly replaced by the live redirect URL.
     */
    private Uri manifestUri;
    private Uri imaUri;
    private Uri captioningUri;
    private int lastPlaybackPosition;
    /**
     * Carries the values that getExtras hands out. Keys are added only when a value is present
     * unless noted, so a missing key means the value was empty or absent.
     */
    private Bundle extras;
    private VideoQuality videoQuality;
    private Language contentLanguage;
    private Language playbackLanguage;
    private PromptInfo upNextPromptInfo;

    /**
     * Reads in exactly the order writeToParcel writes, so any change to one must be mirrored in
     * the other. capi and videoQuality are not restored and stay null.
     */
    private AxisVideoMetadata(final Parcel parcel) {
        capiContent = (CapiContent) parcel.readSerializable();
        capiContentPackage = (CapiContentPackage) parcel.readSerializable();
        capiConstraints = (CapiContentPackage.Constraints) parcel.readSerializable();
        imaUri = parcel.readParcelable(Uri.class.getClassLoader());
        manifestUri = parcel.readParcelable(Uri.class.getClassLoader());
        captioningUri = parcel.readParcelable(Uri.class.getClassLoader());
        lastPlaybackPosition = parcel.readInt();
        upNextPromptInfo = (PromptInfo) parcel.readSerializable();
        // Unchecked cast; the writer serializes chapters as whatever Serializable List it held.
        chapters = (List<Chapter>) parcel.readSerializable();
        extras = parcel.readBundle(getClass().getClassLoader());
        contentLanguage = Language.valueOf(parcel.readString());
        playbackLanguage = Language.valueOf(parcel.readString());
    }

    /**
     * Requires capiContent, capiContentPackage, capi and authParamsMap to be set, since all are
     * dereferenced without null checks. Because it waits on Capi responses, build() should not be
     * run where blocking matters.
     */
    AxisVideoMetadata(final Builder builder) {
        extras = new Bundle();

        capiContent = builder.capiContent;
        capiContentPackage = builder.capiContentPackage;
        capiConstraints = builder.capiConstraint;
        capi = builder.capi;
        videoQuality = builder.videoQuality;
        upNextPromptInfo = builder.upNextPromptInfo;
        chapters = builder.chapters;
        contentLanguage = builder.language;
        playbackLanguage = builder.playbackLanguage;
        extras.putInt("package_Id", capiContentPackage.id);
        if (capiContent.owner != null) {
            extras.putString("originator", capiContent.owner.ownerName);
        }
        if (capiContent.season != null) {
            extras.putInt("season_id", capiContent.season.id);
        }
        if (capiContent.season != null && !TextUtils.isEmpty(capiContent.season.name)) {
            extras.putString("season", capiContent.season.name);
        }
        if (capiContent.media != null) {
            extras.putInt("media_id", capiContent.media.id);
        }
        if (!TextUtils.isEmpty(capiContent.type)) {
            extras.putString("show_type", capiContent.type);
        }
        if (!TextUtils.isEmpty(builder.brandName)) {
            extras.putString("brand_name", builder.brandName);
        }
        if (!TextUtils.isEmpty(builder.destination)) {
            extras.putString("destination", builder.destination);
        }
        // "NA" when authentication is not required; otherwise a comma-joined resource list, which
        // is empty for a null list.
        extras.putString("capi_auth_resources", capiContent.authentication != null && capiContent.authentication.is_required ?
            getCapiAuthenticationResources(capiContent.authentication.resources) : "NA");
        final Map<String, String> authParamsMap = builder.authParamsMap;
        // Decides both which manifest variant Capi returns and, further down, which auth
        // parameters go onto the URI.
        final boolean hasJwt = authParamsMap.containsKey("jwt");
        manifestUri = builder.capi.getDashManifest(capiContent.id, capiContentPackage.id, hasJwt);
        final String aisId = authParamsMap.get("ais_id");
        if (!TextUtils.isEmpty(aisId)) {
            extras.putString("ais_id", aisId);
        }
        // Query parameters are collected on this builder through the following steps and applied
        // at once when the URI is rebuilt.
        final Uri.Builder manifestBuilder = manifestUri.buildUpon();
        // The refresh token goes only into extras, never onto the manifest URI.
        final String refreshToken = authParamsMap.containsKey("refresh_token") ? authParamsMap.get("refresh_token") : "";
        if (!TextUtils.isEmpty(refreshToken)) {
            extras.putString("refresh_token", refreshToken);
        }
        if (!TextUtils.isEmpty(capiContentPackage.manifestHost)) {
            extras.putString("manifest_host", capiContentPackage.manifestHost);
        }
        if (!TextUtils.isEmpty(capiContent.omniture)) {
            extras.putString("omniture", capiContent.omniture);
        }
        if (capiContent.media != null && !TextUtils.isEmpty(capiContent.media.type)) {
            extras.putString("capi_media_type", capiContent.media.type);
        }

        // Only the first revshare entry counts. For example, code "SOVA" with isExclusive true
        // gives "SOVA-Y", and any other code adds nothing.
        if (capiContentPackage.revShare != null && !capiContentPackage.revShare.isEmpty()) {
            if (capiContentPackage.revShare.get(0) != null) {
                final CapiContentPackage.RevShare revShare = capiContentPackage.revShare.get(0);
                if (revShare.revShareCode != null && revShare.revShareCode.equals("SOVA")) {
                    extras.putString("revshare omniture", revShare.revShareCode.concat(revShare.isExclusive ? "-Y" : "-N"));
                }
            }
        }

        final String channelName = builder.channel;
        if (!TextUtils.isEmpty(channelName)) {
            extras.putString("channel", channelName);
        }
        // Always present; 0 when setChannelId was never called.
        extras.putInt("channel_id", builder.channelId);
        extras.putBoolean("show_cellular_stream_msg", builder.showCellularStreamingMessage);
        // Stored even when null, unlike most other keys.
        extras.putSerializable("upnext_promptInfo", upNextPromptInfo);

        // Only the first tag's name is used.
        if (capiContent.tags != null && capiContent.tags.size() > 0) {
            extras.putString("channel_affiliate_code", capiContent.tags.get(0).name);
        }

        // Only an ArrayList is put, because putSerializable needs a Serializable type. Other List
        // types remain in the field but are left out of extras.
        if (chapters instanceof ArrayList)
            extras.putSerializable("chapters", (ArrayList<Chapter>)chapters);

        // Set broadcastTime, if available
        final String broadcastTime = capiContent.broadcastTime;
        if (!TextUtils.isEmpty(broadcastTime)) {
            extras.putString("broadcast_time", broadcastTime);
        }


        // A jwt takes precedence. ai and az are appended only when both are present, never one
        // alone.
        if (hasJwt) {
            manifestBuilder.appendQueryParameter("jwt", authParamsMap.get("jwt"));
        } else if (authParamsMap.containsKey("ai") && authParamsMap.containsKey("az")) {
            manifestBuilder.appendQueryParameter("ai", authParamsMap.get("ai"));
            manifestBuilder.appendQueryParameter("az", authParamsMap.get("az"));
        }

        // Only for live content whose package geo constraint disallows playback. A null location
        // is passed through as null, and "gl" is appended only when the encryption returns a
        // non-empty string.
        if (isLive() && capiContentPackage.constraints != null && capiContentPackage.constraints.geo != null) {
            if (!capiContentPackage.constraints.geo.isAllowed) {
                final LocationEncryptionUtil locationEncryptionUtil = new LocationEncryptionUtil();
                final String encryptedLatLon = locationEncryptionUtil.getEncryptedLocation(builder.location == null ?
                        null :
                        builder.location.getCurrentLocation());
                if (!TextUtils.isEmpty(encryptedLatLon)) {
                    manifestBuilder.appendQueryParameter("gl", encryptedLatLon);
                }
            }
        }

        final String deviceId = builder.deviceId;
        if (!TextUtils.isEmpty(deviceId)) {
            manifestBuilder.appendQueryParameter("did", deviceId);
        }

        if (videoQuality != null) {
            manifestBuilder.appendQueryParameter("filter", videoQuality.qualityAsString());
        }

        // Must be built before maybeSetDirectManifestUrl, which copies these query parameters onto
        // the redirect URL.
        manifestUri = manifestBuilder.build();

        maybeSetDirectManifestUrl(builder);

        // Captions are tied to non-live content and the redirect applies only to live content, so
        // the caption URI is always derived from the Capi manifest URI. The replace runs over the
        // whole URI string, query included.
        if (!isLive()) {
            // Captions are only used when the VTT manifest can be fetched
            captioningUri = getValidUri(manifestUri.toString().replace("manifest.mpd", "manifest.vtt"));
        }

        // An ad category, if set, is simply appended to iu. Otherwise a DFP name adds a slash if
        // needed, the revshare tag if any, then the name: iu "/a/b" with name "x" and no tag
        // becomes "/a/b/x". With neither value, iu is used as given.
        if (builder.adParams != null) {
            String iu = builder.adParams.iu;
            final String dfpName = builder.adParams.dfpName;
            if (!TextUtils.isEmpty(builder.adParams.adCategory)) {
                iu = iu.concat(builder.adParams.adCategory);
            } else if (!TextUtils.isEmpty(dfpName)) {
                if (!iu.endsWith("/"))
                    iu = iu.concat("/");

                final String dovaAdUnit = getDovaAdTag();
                if (dovaAdUnit != null) {
                    iu = iu.concat(dovaAdUnit);
                }
                iu = iu.concat(dfpName);
            }

            // vid is the package id. The bracketed referrer and timestamp text is left literal in
            // the URI.
            imaUri = Uri.parse(String.format(Locale.getDefault(),
                            "https://pubads.g.doubleclick.net/gampad/ads?iu=%s" +
                            "&sz=%s" +
                            "&gdfp_req=1&unviewed_position_start=1&env=vp&output=xml_vast3" +
                            "&ad_rule=1&impl=s" +
                            "&url=[referrer_url]&correlator=[timestamp]" +
                            "&vid=%d&cmsid=%d&pp=app_profile",
                            iu,
                            builder.adParams.sz,
                            capiContentPackage.id, builder.adParams.cms_id
                    )
            );

            // cust_params is appended through Uri.Builder, so its value is encoded, unlike the
            // values placed by the format string.
            final Uri.Builder imaBuilder = imaUri.buildUpon();
            imaBuilder.appendQueryParameter(
                    "cust_params",
                    KruxAnalyticsComponent.getSegment()
            );
            imaUri = imaBuilder.build();
        }

        lastPlaybackPosition = builder.lastPlaybackPosition;
    }

    /**
     * Joins resource codes with commas, keeping separators for null items: [A, null, B] gives
     * "A,,B". A null list gives "".
     */
    private String getCapiAuthenticationResources(final List<CapiAuthentication.Resources> resources) {
        final StringBuilder result = new StringBuilder();
        if (resources != null) {
            for (final CapiAuthentication.Resources item : resources) {
                if (result.length() > 0) {
                    result.append(",");
                }

                if (item != null) {
                    result.append(item.resource_code);
                }
            }
        }
        return result.toString();
    }

    /**
     * For live content, asks Capi for a direct manifest URL and moves every query parameter of the
     * current manifestUri onto it. On a non-success response or any exception, manifestUri keeps
     * its value and the problem is only logged.
     */
    private void maybeSetDirectManifestUrl(final Builder builder) {
        if (!isLive()) {
            return;
        }

        log.d("Getting PE URL for live stream.");

        Response<String> response;
        try {
            // action=reference is added only to the request URL, so it is not among the parameters
            // copied onto the result.
            final Uri boosterRefUrl = manifestUri.buildUpon()
                    .appendQueryParameter("action", "reference")
                    .build();
            response = builder.capi.synchronousGetManifestDownloadUrl(boosterRefUrl.toString());

            if (response.isSuccessful()) {
                final String manifestUrl = response.body();
                log.d("Using " + manifestUrl);

                final Uri.Builder manifestBuilder = Uri.parse(manifestUrl).buildUpon();
                // getQueryParameter returns the first value for each name, so a repeated parameter
                // is copied once.
                for (final String key : manifestUri.getQueryParameterNames()) {
                    log.v("Appending " + key);
                    manifestBuilder.appendQueryParameter(key, manifestUri.getQueryParameter(key));
                }
                manifestUri = manifestBuilder.build();
            } else {
                final ResponseBody body = response.errorBody();
                if (body != null) {
                    log.w("Failed to get PE manifest: " + body.string());
                }
            }
        } catch (final Exception exception) {
            log.w("Failed to get PE manifest.", exception);
        }
    }

    /**
     * Builds "code/type/exclusive/genre/" from the first revshare entry, for the "SOVA" code only.
     * For example, media type "Series", not exclusive, first genre "Drama" gives
     * "SOVA/series/N/Drama/". With no genre it ends in "N/", and any other media type gives
     * "movies".
     */
    private String getDovaAdTag() {
        if (capiContentPackage.revShare == null) {
            return null;
        }

        final List<CapiContentPackage.RevShare> revShares = capiContentPackage.revShare;
        String result = null;
        if (revShares.size() > 0) {
            final CapiContentPackage.RevShare revShare = revShares.get(0);
            if (revShare.revShareCode != null && revShare.revShareCode.equals("SOVA")) {
                String genre = "";
                if (capiContent.genres != null && capiContent.genres.size() > 0) {
                    final String genreName = capiContent.genres.get(0).name;
                    if (genreName != null)
                        genre = genreName.concat("/");
                }

                String type = "movies";
                if (capiContent.media != null && capiContent.media.type != null && capiContent.media.type.equalsIgnoreCase("series")) {
                    type = "series";
                }

                result = revShare.revShareCode.concat("/").concat(type).concat("/").concat(revShare.isExclusive ? "Y" : "N")
                        .concat("/").concat(genre);
            }
        }

        return result;
    }

    /**
     * Accepts the URL only for a successful response whose body reports more than 100 bytes. A
     * body of unknown length reports -1 and is rejected, and any exception from the check yields
     * null.
     */
    public Uri getValidUri(final String url) {

        Response<ResponseBody> result = null;
        try {
            result = capi.checkManifest(url);
        } catch (final Exception exception) {
        }

        if (result != null && result.isSuccessful() && result.body() != null && result.body().contentLength() > 100) {
            return Uri.parse(url);
        }
        return null;
    }

    /**
     * A null argument is ignored, so the constraints cannot be cleared through this method.
     */
    public void setCapiConstraints(final CapiContentPackage.Constraints capiConstraints) {
        if (capiConstraints != null) {
            this.capiConstraints = capiConstraints;
        }
    }

    @Override
    public String getId() {
        return String.valueOf(capiContent.id);
    }

    @Override
    public String getBrandName() {
        // Returns null when the key is absent; the constructor stores the brand only when it is
        // non-empty.
        return extras != null && extras.containsKey("brand_name") ? extras.getString("brand_name", "") : null;
    }

    @Override
    public String getGenre() {
        if (capiContent.genres != null && capiContent.genres.size() > 0) {
            // Joins the genre objects with commas using each one's toString.
            return TextUtils.join(",", capiContent.genres);
        }

        return null;
    }

    @Override
    public String getMediaType() {
        return capiContent.type;
    }

    @Override
    public Uri getImageUri() {
        if (capiContent.images != null) {
            // Returns the first thumbnail image that has a URL. Images of any other or null type
            // are skipped.
            for (final CapiImage image : capiContent.images) {
                if ("thumbnail".equals(image.type)) {
                    if (image.url != null) {
                        return Uri.parse(image.url);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getTitle() {
        return capiContent.name;
    }

    @Override
    public String getShowName() {
        return capiContent.media == null ? null : capiContent.media.name;
    }

    @Override
    public int getSeason() {
        // 0 stands for no season information.
        return capiContent.season == null ? 0 : capiContent.season.number;
    }

    @Override
    public int getEpisode() {
        return capiContent.episode;
    }

    @Override
    public long getDuration() {
        return (long) capiContentPackage.duration;
    }

    @Override
    public String getEpisodeName() {
        // Same value as getTitle.
        return capiContent.name;
    }

    @Override
    public String getDescription() {
        return capiContent.description;
    }

    @Override
    public Uri getUri() {
        return manifestUri;
    }

    @Override
    public Uri getAdUri() {
        return imaUri;
    }

    @Override
    public String getVttLang() {
        return null;
    }

    @Override
    public Uri getLicenseUri() {
        // A system property can override the default license URL.
        return Uri.parse(System.getProperty("spacego.license_url", "https://license.media-provider.example/widevine"));
    }

    @Override
    public byte[] getKeySetId() {
        return null;
    }

    @Override
    public Uri getVttUri() {
        return captioningUri;
    }

    @Override
    public long getLastPosition() {
        return lastPlaybackPosition;
    }

    @Override
    public boolean isLive() {
        // Exact, case-sensitive match on the content type; it drives the geo check, the live
        // redirect and whether captions are looked up.
        return "stream".equals(capiContent.type);
    }

    @Override
    public boolean isLocked() {
        return capiContent.authentication != null && capiContent.authentication.is_required;
    }

    @Override
    public boolean isBlackoutAllowed() {
        // Defaults to true when no constraints or no blackout entry are present.
        return capiConstraints != null && capiConstraints.blackout != null ?
            capiConstraints.blackout.isAllowed :
            true;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public Map<Rating.Type, Rating> getRatings() {
        // Both ratings share the same warnings list instance. The map is empty when neither rating
        // is present.
        final Map<Rating.Type, Rating> result = new HashMap<>();
        final List<String> warnings = new ArrayList<>();
        if (capiContent.ratingsWarning != null) {
            for (final CapiContent.RatingWarning warning : capiContent.ratingsWarning) {
                if (warning != null && warning.Code != null) {
                    warnings.add(warning.Code);
                }
            }
        }

        if (capiContent.agvotRating != null) {
            result.put(
                    Rating.Type.AGVOT,
                    new ContentRating(capiContent.agvotRating, warnings)
            );
        }
        if (capiContent.qfrRating != null) {
            result.put(
                    Rating.Type.QFR,
                    new ContentRating(capiContent.qfrRating, warnings)
            );
        }

        return result;
    }

    @Override
    public Language getContentLanguage() {
        return contentLanguage;
    }

    @Override
    public Language getPlaybackLanguage() {
        return playbackLanguage;
    }

    @Override
    public String getBroadcastDate() {
        return capiContent.broadcastDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor. Both languages must be non-null, since they are
     * written by name and read back with valueOf.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeSerializable(capiContent);
        parcel.writeSerializable(capiContentPackage);
        parcel.writeSerializable(capiConstraints);
        parcel.writeParcelable(imaUri, flags);
        parcel.writeParcelable(manifestUri, flags);
        parcel.writeParcelable(captioningUri, flags);
        parcel.writeInt(lastPlaybackPosition);
        parcel.writeSerializable(upNextPromptInfo);
        parcel.writeSerializable((Serializable) chapters);
        parcel.writeBundle(extras);
        parcel.writeString(contentLanguage.name());
        parcel.writeString(playbackLanguage.name());
    }

    /**
     * Collects inputs for the constructor. Unset ints and booleans default to 0 and false, and
     * references default to null.
     */
    static class Builder {

        private CapiContent capiContent;
        private CapiContentPackage capiContentPackage;
        private CapiContentPackage.Constraints capiConstraint;
        private Capi capi;
        private LocationInfo location;
        private ImaParams adParams;
        private int lastPlaybackPosition;
        private String brandName;
        private int channelId;
        private String destination;
        private String channel;
        private boolean showCellularStreamingMessage;
        /**
         * Must be set before build(); the constructor queries it without a null check.
         */
        private HashMap<String, String> authParamsMap;
        private String deviceId;
        private VideoQuality videoQuality;
        private Language language;
        private Language playbackLanguage;
        private PromptInfo upNextPromptInfo;
        private List<Chapter> chapters;

        Builder setCapi(final Capi capi) {
            this.capi = capi;
            return this;
        }

        Builder setCapiContent(final CapiContent capiContent) {
            this.capiContent = capiContent;
            return this;
        }

        Builder setCapiContentPackage(final CapiContentPackage capiContentPackage) {
            this.capiContentPackage = capiContentPackage;
            return this;
        }

        Builder setAuthParams(final HashMap<String, String> authParams) {
            authParamsMap = authParams;
            return this;
        }

        Builder setCapiConstraint(final CapiContentPackage.Constraints constraint) {
            capiConstraint = constraint;
            return this;
        }

        Builder setLocation(final LocationInfo location) {
            this.location = location;
            return this;
        }

        Builder setAdParams(final ImaParams adParams) {
            this.adParams = adParams;
            return this;
        }

        Builder setLastPlaybackPosition(final int lastPlaybackPosition) {
            this.lastPlaybackPosition = lastPlaybackPosition;
            return this;
        }

        Builder setBrand(final String brandName) {
            this.brandName = brandName;
            return this;
        }

        Builder setDeviceId(final String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        Builder setDestination(final String destination) {
            this.destination = destination;
            return this;
        }

        Builder setChannel(final String channel) {
            this.channel = channel;
            return this;
        }

        Builder setChannelId(final int id) {
            this.channelId = id;
            return this;
        }

        Builder setShowCellularStreamingMessage(final boolean showCellularStreamingMessage) {
            this.showCellularStreamingMessage = showCellularStreamingMessage;
            return this;
        }

        Builder setVideoQuality(final VideoQuality videoQuality) {
            this.videoQuality = videoQuality;
            return this;
        }

        Builder setContentLanguage(final Language language) {
            this.language = language;
            return this;
        }

        Builder setPlaybackLanguage(final Language playbackLanguage) {
            this.playbackLanguage = playbackLanguage;
            return this;
        }

        /**
         * Does all URI assembly and the Capi calls described above before returning.
         */
        AxisVideoMetadata build() {
            return new AxisVideoMetadata(this);
        }

        public Builder setUpNextPromptInfo(final PromptInfo promptInfo) {
            this.upNextPromptInfo = promptInfo;
            return this;
        }

        public Builder setChapters(List<Chapter> chapters) {
            this.chapters = chapters;
            return this;
        }
    }

}
