/*
 * Supplies the Content list for one show-page tab's collection under a parent media and caches the
 * item ids in ContentManager. The first call for a media and collection pair queues a network
 * request. The response, or an error as an empty list, is stored so that later calls answer
 * synchronously from the cache. Results arrive only through the listener, which is called before
 * requestAllContent returns when the cache answers.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import android.util.Pair;

import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.ShowPageTab;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class ShowContentCollectionRequestor {
    private ShowPageTab mTab;

    public ShowContentCollectionRequestor(ShowPageTab tab) {
        mTab = tab;
    }

    /**
     * Returns the queued Request on a cache miss, or null when the answer came from the cache.
     */
    public Request requestAllContent(Media parentMedia, int pageNumber, String sortId, final Response.Listener<List<Content>> onRequestComplete) {
        Request request = null;
        //request content
        if (ContentManager.getInstance().getContentCollectionUnderMedia(parentMedia.getId(), mTab.getCollection().getId()) == null) {
            // The error listener also caches a result, an empty id list, so a failed fetch is not
            // requested again by later calls.
            request = NetworkRequestBuilder.getContentCollectionRequest(mTab.getCollection().getId(), 1, sortId, onResponse(parentMedia, onRequestComplete), onErrorResponse(parentMedia, onRequestComplete));
            NetworkRequestManager.addRequests(request);
        } else {
            List<Long> ids  = null;
            Pair pair = ContentManager.getInstance().getContentCollectionUnderMedia(parentMedia.getId(), mTab.getCollection().getId());
            if (pair != null) {
                ids = (List<Long>) pair.second;
            }

            // A cached pair whose id list is null is reported as an empty list.
            if (ids == null) {
                if (onRequestComplete != null)
                    onRequestComplete.onResponse(new ArrayList<Content>());

            } else {
                List<Content> content = new ArrayList<>();
                for (Long id : ids) {
                    // Each entry is taken straight from getContent by id, in cached order, with no
                    // null check.
                    content.add(ContentManager.getInstance().getContent(id));
                }

                if (onRequestComplete != null)
                    onRequestComplete.onResponse(content);
            }
        }

        return request;
    }

    private Response.Listener<List<Content>>  onResponse(final Media parentMedia, final Response.Listener<List<Content>> onRequestComplete) {
        return new Response.Listener<List<Content>>(){
            @Override
            public void onResponse(List<Content> response) {
                List<Long> ids = new ArrayList<>();
                for (Content content : response) {
                    ids.add(content.getId());
                }

                // Pairs the tab's collection with the ids in response order, stored under the
                // parent media's id, so the next call is served from the cache.
                ContentManager.getInstance().addContentCollectionUnderMedia(parentMedia.getId(), new Pair<>(mTab.getCollection(), ids));
                if (onRequestComplete != null)
                    onRequestComplete.onResponse(response);
            }
        };
    }

    private Response.ErrorListener onErrorResponse(final Media parentMedia, final Response.Listener<List<Content>> onRequestComplete) {
        return new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Caching an empty list marks the pair as done, so the next call returns an empty
                // list without a request.
                ContentManager.getInstance().addContentCollectionUnderMedia(parentMedia.getId(), new Pair<>(mTab.getCollection(), new ArrayList<Long>()));

                if (onRequestComplete != null)
                    onRequestComplete.onResponse(new ArrayList<Content>());
            }
        };
    }
}
