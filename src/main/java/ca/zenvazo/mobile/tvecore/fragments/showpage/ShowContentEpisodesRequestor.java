/*
 * Builds the network requests for one media's content, either across the whole media or for one
 * season, queues them with the shared request manager and returns them so the caller can cancel
 * them. On success the returned list is narrowed to the items whose type is in the filter set and
 * cut off at a maximum count before the caller's listener gets it; on error the listener gets
 * null. The two public arrays are the preset filter sets for the episodes and clips tabs.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import ca.zenvazo.mobile.tvecore.constants.AxisItemConstants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.Season;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class ShowContentEpisodesRequestor {

    /**
     * Type strings accepted on the episodes tab, matched by Content.isOfType in processContent.
     */
    public static final String[] EPISODES_TAB_FILTER = {
            AxisItemConstants.Series.EPISODE.toString(),
            AxisItemConstants.Special.EVENT.toString(),
    };

    /**
     * Type strings accepted on the clips tab.
     */
    public static final String[] CLIPS_TAB_FILTER = {
            AxisItemConstants.Series.EXTRA.toString(),
            AxisItemConstants.Series.PROMO.toString(),
            AxisItemConstants.Series.SEGMENT.toString(),
            AxisItemConstants.Special.FEATURE.toString(),
            AxisItemConstants.Special.STORY.toString(),
    };

    private String[] mFilterSet;
    /**
     * The constructor always overwrites this starting value, so the cap always comes from the
     * caller.
     */
    private int mMaximumEntries = Integer.MAX_VALUE;

    public ShowContentEpisodesRequestor(String[] filterSet, int maximumEntries) {
        mFilterSet = filterSet;
        mMaximumEntries = maximumEntries;
    }

    /**
     * Asks for one page of all content of the media, whatever its season. The listener may be
     * null, in which case results and errors are dropped.
     */
    public Request requestAllContent(Media media, int pageNumber, String contentType, final Response.Listener<List<Content>> onRequestComplete) {
        Request request = NetworkRequestBuilder.getContentFromMediaRequest(
                media.getId(),
                pageNumber,
                contentType,
                new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> response) {
                        processContent(response, onRequestComplete);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is reported through the same listener as a null list, so
                        // listeners must read null as a failed request.
                        if (onRequestComplete != null) {
                            onRequestComplete.onResponse(null);
                        }
                    }
                }
        );

        // The request is queued here, before it is returned, so the caller only gets it back to
        // cancel it or keep a handle on it.
        NetworkRequestManager.addRequests(new Request[]{request});

        return request;
    }


    /**
     * Same flow as requestAllContent, but the request is limited to the given season's id.
     */
    public Request requestContentBySeason(Media media, Season season, int pageNumber, String contentType, final Response.Listener<List<Content>> onRequestComplete) {
        Request request = NetworkRequestBuilder.getContentFromSeasonRequest(
                media.getId(),
                season.getId(),
                pageNumber,
                contentType,
                new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> response) {
                        processContent(response, onRequestComplete);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onRequestComplete != null) {
                            onRequestComplete.onResponse(null);
                        }
                    }
                }
        );

        NetworkRequestManager.addRequests(new Request[]{request});

        return request;
    }

    /**
     * Keeps matching items in their original order, building a new list rather than changing the
     * one received.
     */
    private void processContent(List<Content> contentList, Response.Listener<List<Content>> onRequestComplete) {
        List<Content> filteredItems = new ArrayList<>();

        for (Content c : contentList) {
            if (c.isOfType(mFilterSet)) {
                filteredItems.add(c);
            }
            // The cap is checked after each element, whether or not it matched, so the loop stops
            // as soon as enough are kept; with a cap of 2 and items [episode, promo, episode,
            // episode] on the episodes filter, the result is the first two episodes and the last
            // item is never looked at.
            if (filteredItems.size() >= mMaximumEntries) {
                break;
            }
        }

        if (onRequestComplete != null) {
            onRequestComplete.onResponse(filteredItems);
        }
    }
}
