/*
 * Wraps a Retrofit client for the reco service, built once in the constructor from the base url
 * and an optional platform. Both calls are asynchronous: each enqueues its request, and the
 * listener receives the result or failure.
 */
package ca.zenvazo.lib.vidi.reco.api;

import android.net.Uri;

import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener;
import ca.zenvazo.lib.shared.network.Network;
import ca.zenvazo.lib.shared.network.NetworkConfig;
import ca.zenvazo.lib.vidi.reco.model.Bookmark;
import ca.zenvazo.lib.vidi.reco.model.DynamicBookmark;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Reco api: bookmarks (watch positions) and the bookmarking interval.
 */
public class RecoApi {
    private final Api api;

    public RecoApi(Uri baseUrl, String platform) {
        Uri.Builder builder = baseUrl.buildUpon();
        if (platform != null) {
            // With platform "tv" and base path /reco the base becomes /reco/platforms/tv/; a null
            // platform leaves the base path as given.
            builder.appendPath("platforms").appendPath(platform);
        }
        // The empty segment ends the base in a slash so relative paths append to it.
        NetworkConfig config = new NetworkConfig.Builder().setBaseUri(builder.appendPath("").build()).build();
        // Relative paths then resolve under that base, so "bookmarks" becomes
        // /reco/platforms/tv/bookmarks.
        api = new Network.Builder(config).build().newRetrofitClient(Api.class);
    }

    public void addToWatchlist(String authToken, Bookmark bookmark, AbstractNetworkRequestListener<ResponseBody> listener) {
        // The token goes in an Authorization header as a bearer credential, and the bookmark is
        // sent as the request body.
        api.addBookmark("Bearer " + authToken, bookmark).enqueue(listener);
    }

    public void getBookmarkInterval(AbstractNetworkRequestListener<DynamicBookmark> listener) {
        api.getBookmarkInterval().enqueue(listener);
    }

    private interface Api {
        @POST("bookmarks")
        Call<ResponseBody> addBookmark(@Header("Authorization") String authorization, @Body Bookmark bookmark);

        @GET("bookmarks/interval")
        Call<DynamicBookmark> getBookmarkInterval();
    }
}
