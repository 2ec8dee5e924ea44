package ca.zenvazo.lib.vidi.capi;

import android.net.Uri;

import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener;
import ca.zenvazo.lib.shared.network.Network;
import ca.zenvazo.lib.shared.network.NetworkConfig;
import ca.zenvazo.lib.shared.network.NetworkHeader;
import ca.zenvazo.lib.vidi.capi.affiliates.CapiChannelAffiliateSchedules;
import ca.zenvazo.lib.vidi.capi.affiliates.CapiChannelAffiliates;
import ca.zenvazo.lib.vidi.capi.contents.CapiContent;
import ca.zenvazo.lib.vidi.capi.contents.CapiContents;
import ca.zenvazo.lib.vidi.capi.destinations.CapiDestination;
import ca.zenvazo.lib.vidi.capi.medias.CapiMedia;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackages;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Request encoder and response decoder for Content API.
 */
public class Capi {

    /**
     * Kept unmodified so synchronusGetDestination can build absolute URLs outside the destination
     * and platform path.
     */
    private Uri baseUri;
    private final String destination;
    private final String platform;
    private final NetworkConfig networkConfig;
    private final Api api;


    /**
     * Instantiates a new Capi.
     *
     * @param baseUri     the base uri
     * @param destination the destination
     * @param platform    the platform
     * @throws IllegalArgumentException if destination or platform is null
     */
    public Capi(Uri baseUri, String destination, String platform) {
        // Both checks run before any field is set, so a half-built instance is never returned.
        if (destination == null) throw new IllegalArgumentException("destination can not be null.");
        if (platform == null) throw new IllegalArgumentException("platform can not be null.");

        this.destination = destination;
        this.platform = platform;

        // The Retrofit client is bound to this base URI for its whole life; changing destination
        // or platform needs a new Capi.
        networkConfig = newNetworkConfig(baseUri, destination, platform);
        api = new Network.Builder(networkConfig).build().newRetrofitClient(Api.class);
    }

    /**
     * Also stores baseUri as a side effect, so it must run before any request that uses baseUri.
     */
    private NetworkConfig newNetworkConfig(Uri baseUri, String destination, String platform) {
        this.baseUri = baseUri;
        Uri.Builder builder = baseUri.buildUpon();

        // Always true from the constructor, which rejects null first; kept so the builder
        // tolerates a null segment.
        if (destination != null) {
            builder.appendPath("destinations").appendPath(destination);
        }

        if (platform != null) {
            builder.appendPath("platforms").appendPath(platform);
        }

        // The empty trailing segment ends the base URI in a slash; without it Retrofit would drop
        // the last segment when resolving relative paths. Example:
        // base/destinations/d/platforms/p/ then "contents/5" gives
        // base/destinations/d/platforms/p/contents/5.
        Uri config = builder.appendPath("").build();
        // Accept-Encoding identity asks the server for uncompressed bodies on every request made
        // through this config.
        return new NetworkConfig.Builder()
                .setBaseUri(config)
                .setRequiredHeader(new NetworkHeader("Accept-Encoding", "identity"))
                .build();
    }

    /**
     * Builds the URI for an MPEG-Dash manifest.  This is a convenience method.
     *
     * @param contentId    the content id
     * @param packageId    the package id
     * @param isProtected true to build the manifest URI under the "bond" path
     * @return the URI.
     * @throws IllegalStateException if this class was constructed with null <b>destination</b> and/or <b>platform</b>.
     */
    public Uri getDashManifest(int contentId, int packageId, boolean isProtected) {
        // Never true after the constructor's checks; the check only keeps the documented contract.
        if (destination == null || platform == null) {
            throw new IllegalStateException("destination and platform not set.");
        }

        Uri.Builder builder = networkConfig.getBaseUri().buildUpon();

        // The "bond" segment comes right after the platform path and before "contents", so the
        // order of these appends sets the URL shape.
        if (isProtected) builder.appendPath("bond");
           
        // Example with contentId 5 and packageId 7, protected:
        // .../platforms/p/bond/contents/5/contentPackages/7/manifest.mpd.
        return builder.appendPath("contents")
                .appendPath(String.valueOf(contentId))
                .appendPath("contentPackages")
                .appendPath(String.valueOf(packageId))
                .appendPath("manifest.mpd")
                .build();
    }

    /**
     * Synchronous: Gets destination.
     *
     * @param destinationId the destination id
     * @return the synchronous response
     * @throws IOException for any network error
     */
    public Response<CapiDestination> synchronusGetDestination(String destinationId) throws IOException {
        // Built from the raw base URI, not the destination base, so the destination id replaces
        // the configured one. A full URL passed through @Url makes Retrofit skip its base URL.
        String url = baseUri.buildUpon()
                                .appendPath("destinations")
                                .appendPath(destinationId)
                                .build()
                                .toString();
        // Blocks the calling thread; on Android this must not run on the main thread.
        return api.getDestination(url).execute();
    }

    /**
     * Asynchronous: Gets the content for the next content.
     *
     * @param listener     the listener for receiving the return value
     * @param cid          the Content ID
     * @param acceptPrefix the accept prefix
     * @return the call
     */
    public Call<CapiContent> getUpNextContent(AbstractNetworkRequestListener<CapiContent> listener, String cid, String acceptPrefix) {
        // Call is queued at once; cancel through the returned Call if the listener's owner goes
        // away.
        Call<CapiContent> call = api.getUpNextContent(cid, acceptPrefix, getIncludeValue("Media", "Season", "Owner"));
        call.enqueue(listener);
        return call;
    }

    /**
     * Synchronous: Gets content.
     *
     * @param acceptPrefix the accept prefix
     * @param id           the content id
     * @param includes     the includes
     * @return the synchronous response
     * @throws IOException for any network error
     */
    public Response<CapiContent> synchronousGetContent(String acceptPrefix, int id, String... includes) throws IOException {
        // No includes gives a null include value, which Retrofit leaves out of the query instead
        // of sending an empty $include.
        return api.getContent(id, acceptPrefix, getIncludeValue(includes)).execute();
    }

    /**
     * Synchronous: Gets media.
     *
     * @param mediaId      the media id
     * @param includes the includes
     * @return the synchronous response
     * @throws IOException for any network error
     */
    public Response<CapiMedia> synchronousGetMedia(int mediaId, String... includes) throws IOException {
        return api.getMedia(mediaId, getIncludeValue(includes)).execute();
    }

    /**
     * Synchronous: Gets content packages for a content.
     *
     * @param contentId    the content id
     * @param acceptPrefix the accept prefix
     * @return the synchronous response
     * @throws IOException for any network error
     */
    public Response<CapiContentPackages> synchronusGetContentPackages(int contentId, String acceptPrefix) throws IOException {

        return api.getContentPackages(contentId, acceptPrefix).execute();
    }

    /**
     * Synchronous: Gets content package for a content package.
     *
     * @param contentId    the content id
     * @param packageId    the package id
     * @param includes     the includes
     * @return the synchronous response
     * @throws IOException for any network error
     */
    public Response<CapiContentPackage> synchronousGetContentPackage(int contentId, int packageId, String... includes) throws IOException {

        return api.getContentPackage(contentId, packageId, getIncludeValue(includes)).execute();
    }

    /**
     * Asynchronous: Gets the constraints for a content package.
     *
     * @param contentId    the content id
     * @param packageId    the package id
     * @param geoLocation  the geo location
     * @param postalCode   the postal code
     * @param listener     the listener for receiving the return value
     * @return the constraints
     */
    public Call<CapiContentPackage.Constraints> getConstraints(int contentId, int packageId, String geoLocation, String postalCode, AbstractNetworkRequestListener<CapiContentPackage.Constraints> listener) {

        Call<CapiContentPackage.Constraints> call =  api.getConstraints(contentId, packageId, geoLocation, postalCode);
        call.enqueue(listener);
        return call;
    }

    /**
     * Asynchronous: Gets all channel affiliates.
     *
     * @param listener the listener for receiving the return value
     * @param includes the includes
     * @return the channel affiliates
     */
    public Call<CapiChannelAffiliates> getChannelAffiliates(AbstractNetworkRequestListener<CapiChannelAffiliates> listener, String... includes) {
        Call<CapiChannelAffiliates> call = api.getChannelAffiliates(getIncludeValue(includes));
        call.enqueue(listener);
        return call;
    }

    /**
     * Asynchronous: Gets channel affiliate schedules.
     *
     * @param code      the code of the channel affiliate
     * @param startTime the start time
     * @param endTime   the end time
     * @param listener  the listener for receiving the return value
     * @return the channel affiliate schedules
     */
    public Call<CapiChannelAffiliateSchedules> getChannelAffiliateSchedules(
            String code,
            String startTime,
            String endTime,
            AbstractNetworkRequestListener<CapiChannelAffiliateSchedules> listener) {
        Call<CapiChannelAffiliateSchedules> call = api.getChannelAffiliateSchedules(
                code,
                startTime, 
                endTime,
                getIncludeValue("details"));
        call.enqueue(listener);
        return call;
    }

    /**
     * Synchronous: Gets manifest download url.
     *
     * @param manifest the manifest
     * @return the synchronous response
     * @throws IOException for any network error
     */
    public Response<String> synchronousGetManifestDownloadUrl(String manifest) throws IOException {
       // The whole manifest URL goes through @Url, so it may point outside the configured base.
       return api.getManifest(manifest).execute();
    }

    /**
     * Synchronous: Checks manifest.
     *
     * @param url the manifest download url
     * @return the synchronous response
     * @throws IOException for any network error
     */
    public Response<ResponseBody> checkManifest(String url) throws IOException {
        return api.checkManifest(url).execute();
    }

    /**
     * Fetches seasonal episodes
     *
     * @param mediaId    the media id
     * @param seasonNo     the season no
     * @param listener     the listener for receiving the return value
     * @param queryParams  the query params for sorting
     * @return the season contents
     */
    public Call<CapiContents> getSeasonContents(int mediaId, int seasonNo, AbstractNetworkRequestListener<CapiContents> listener, Map<String, String> queryParams, String... includes) {

        Call<CapiContents> call =  api.getSeasonContents(mediaId, seasonNo, queryParams, getIncludeValue(includes));
        call.enqueue(listener);
        return call;
    }

    /**
     * Joins includes as a bracketed, comma-separated list, e.g. ("Media","Season") gives
     * "[Media,Season]". Returns null for null or empty input so the query parameter is omitted.
     */
    private String getIncludeValue(String... includes) {
        if (includes == null || includes.length == 0) {
            return null;
        }
        
        StringBuilder includeValue = new StringBuilder("[");
        for (String include : includes) {
            includeValue.append(include).append(",");
        }

        // Replaces the trailing comma left by the loop with the closing bracket; safe because at
        // least one item was appended.
        int trimAt = includeValue.length();
        return includeValue.replace(trimAt - 1, trimAt, "]").toString();
    }

    private interface Api {
        @GET(value = "contents/{contentId}/nextContent")
        Call<CapiContent> getUpNextContent(
                @Path("contentId") String cid,
                @Query("$lang") String acceptPrefix,
                @Query("$include") String include
        );

        /**
         * Has no path; the caller supplies an absolute URL.
         */
        @GET
        Call<CapiDestination> getDestination(@Url String url);

        @GET(value = "contents/{contentId}")
        Call<CapiContent> getContent(@Path("contentId") int id, @Query("$lang") String acceptPrefix, @Query("$include") String include);

        @GET(value = "medias/{mediaId}")
        Call<CapiMedia> getMedia(@Path("mediaId") int mediaId, @Query("$include") String include);

        @GET(value = "contents/{contentId}/contentPackages")
        Call<CapiContentPackages> getContentPackages(@Path("contentId") int id, @Query("$lang") String acceptPrefix);

        @GET(value = "contents/{contentId}/contentPackages/{contentPackageId}")
        Call<CapiContentPackage> getContentPackage(@Path("contentId") int id, @Path("contentPackageId") int contentPackageId, @Query("$include") String include);

        @GET(value = "channelAffiliates/{code}/schedules")
        Call<CapiChannelAffiliateSchedules> getChannelAffiliateSchedules(@Path("code") String code, @Query("StartTime") String startTime, @Query("EndTime") String endTime, @Query("$include") String include);

        @GET(value = "channelAffiliates")
        Call<CapiChannelAffiliates> getChannelAffiliates(@Query("$include") String include);

        @GET
        Call<String> getManifest(@Url String manifestUrl);

        @GET
        Call<ResponseBody> checkManifest(@Url String manifestDownloadUrl);

        @GET(value = "contents/{contentId}/contentPackages/{contentPackageId}/constraints")
        Call<CapiContentPackage.Constraints> getConstraints(@Path("contentId") int contentId, @Path("contentPackageId") int contentPackageId, @Query("geo") String geoLocation, @Query("postalCode") String postalCode);

        /**
         * queryParams may carry sorting keys; they are added next to $include.
         */
        @GET(value = "medias/{mediaId}/seasons/{seasonNo}/contents")
        Call<CapiContents> getSeasonContents(@Path("mediaId") int mediaId, @Path("seasonNo") int seasonNo, @QueryMap Map<String, String> queryParams, @Query("$include") String include);

    }
}
