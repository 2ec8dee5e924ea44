package ca.zenvazo.mobile.tvecore.tasks.network;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Pair;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Destination;
import ca.zenvazo.mobile.tvecore.data.FeaturedSpaceItem;
import ca.zenvazo.mobile.tvecore.data.IdName;
import ca.zenvazo.mobile.tvecore.data.Listing;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.ParentCollectionForNetwork;
import ca.zenvazo.mobile.tvecore.data.Season;
import ca.zenvazo.mobile.tvecore.data.SeasonContentCount;
import ca.zenvazo.mobile.tvecore.enums.CollectionsType;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains methods for building network requests.
 */
public class NetworkRequestBuilder {

    /**
     * The log tag is made from NetworkRequestManager, so these logs appear under that class's tag.
     */
    private static final String TAG = LogUtils.makeLogTag(NetworkRequestManager.class);

    /**
     * BASE selects the main config URL and WEBTILE selects the navigation web tile config URL.
     */
    public enum ConfigType {
        BASE, WEBTILE
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Content object.
     *
     * @param contentId    the Content object ID for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<Content>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<Content>} object containing the network request.
     */
    public static Request<Content> getContentRequest(long contentId, Response.Listener<Content>
            onSuccessRef, Response.ErrorListener onErrorRef) {
        // This defaults to production, because fromStageRef is false.
        return getContentRequest(contentId, false, onSuccessRef, onErrorRef);
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Content object.
     *
     * @param contentId    the Content object ID for which the info is being requested.
     * @param fromStageRef true if we should fetch the data from the Staging environment,
     *                     false to fetch it from Production.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<Content>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<Content>} object containing the network request.
     */
    public static Request<Content> getContentRequest(final long contentId, final boolean
            fromStageRef,
            final Response.Listener<Content> onSuccessRef,
            final Response.ErrorListener onErrorRef) {
        String targetURL;

        // The stage flag only changes the URL. Parsing and caching work the same for staging and
        // production.
        if (fromStageRef) {
            targetURL = Constants.brand.getContentStageUrl(contentId);
        } else {
            targetURL = Constants.brand.getContentUrl(contentId);
        }

        // The request body is null, so only GET is used. The onErrorRef passed here receives
        // network failures and parse failures alike.
        return new JsonRequest<Content>(Request.Method.GET, targetURL, null,
                new Response.Listener<Content>() {
                    @Override
                    public void onResponse(Content response) {
                        // A null parse result is turned into an error, so the success listener is
                        // only ever called with a non-null Content.
                        if (response != null) {
                            // The Content is cached before the caller's listener runs, so the
                            // listener can read it back from ContentManager.
                            ContentManager.getInstance().addContent(response);

                            LogUtils.LOGD(TAG, "Content " + response.getId() + " has been loaded" +
                                    ".");
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the actual Content object from the JSON response.
             */
            @Override
            protected Response<Content> parseNetworkResponse(NetworkResponse response) {
                // Any exception, including a charset or JSON syntax error, is turned into a
                // VolleyError that carries the raw response. The failure then reaches onErrorRef
                // and not the success path.
                try {
                    // The body is decoded with the charset from the response headers. When the
                    // headers name none, Volley's parseCharset default applies.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonResuJSONObject = new JSONObject(jsonString);

                    Content content = new Content(jsonResuJSONObject);
                    // The parent Media is fetched before success is returned. onResponse below
                    // therefore caches a Content whose Media was at least requested. This blocks
                    // the Volley parsing thread.
                    checkForMedias(content);

                    return Response.success(content,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content object from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request usually used for querying multiple Contents at once.
     *
     * @param contentIds   the Content objects ID for which the info is being requested.
     * @param onSuccessRef a reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   a reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request getContentListRequest(List<Long> contentIds, final Response.Listener<List<Content>> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Content>>(Request.Method.GET, Constants.brand.getContentListUrl(contentIds), null,
                new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> contentsList) {
                        if (contentsList != null) {
                            // The whole list is cached before the listener runs. An empty list
                            // still counts as a success and is passed on.
                            ContentManager.getInstance().addContent(contentsList);

                            LogUtils.LOGD(TAG, contentsList.size() + " Content objects have been " +
                                    "loaded.");
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(contentsList);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {

            /**
             * Constructs the actual Content objects from the JSON response.
             */
            @Override
            protected Response<List<Content>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonResponse = new JSONObject(jsonString);

                    List<Content> contentList = JSONCommonParser.parseContentList(jsonResponse);
                    // checkForMedias accepts a null list, so a null parse result passes through
                    // here. It then reaches onResponse, which turns it into an error.
                    checkForMedias(contentList);

                    return Response.success(contentList, HttpHeaderParser.parseCacheHeaders
                            (response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content objects from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Media object.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<Media>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<Media>} object containing the network request.
     */
    public static Request<Media> getMediaRequest(long mediaId, Response.Listener<Media> onSuccessRef, Response.ErrorListener onErrorRef) {
        // This defaults to production, because fromStageRef is false.
        return getMediaRequest(mediaId, false, onSuccessRef, onErrorRef);
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Media object.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param fromStageRef true if we should fetch the data from the Staging environment,
     *                     false to fetch it from Production.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<Media>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<Media>} object containing the network request.
     */
    public static Request<Media> getMediaRequest(final long mediaId, final boolean
            fromStageRef, final Response.Listener<Media>
                                             onSuccessRef, final Response.ErrorListener onErrorRef) {
        String targetURL;

        // The stage flag only changes which URL is fetched. Everything after that is the same.
        if (fromStageRef) {
            targetURL = Constants.brand.getMediaStageUrl(mediaId);
        } else {
            targetURL = Constants.brand.getMediaUrl(mediaId);
        }

        return new JsonRequest<Media>(Request.Method.GET, targetURL, null,
                new Response.Listener<Media>() {
                    @Override
                    public void onResponse(Media response) {
                        if (response != null) {
                            ContentManager.getInstance().addMedia(response);

                            LogUtils.LOGD(TAG, "Media " + response.getId() + " has been loaded.");
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the actual Media object from the JSON response.
             */
            @Override
            protected Response<Media> parseNetworkResponse(NetworkResponse response) {

                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonResuJSONObject = new JSONObject(jsonString);


                    // A single Media has no parent to wait for, so no blocking lookup happens on
                    // this path.
                    return Response.success(new Media(jsonResuJSONObject),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate media object from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Media object list.
     *
     * @param mediaIds      the list of Media object IDs for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request getMediaListRequest(List<Long> mediaIds, final
    Response.Listener<List<Media>> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Media>>(Request.Method.GET, Constants.brand.getMediaListUrl(mediaIds), null,
                new Response.Listener<List<Media>>() {
                    @Override
                    public void onResponse(List<Media> response) {
                        if (response != null) {
                            // The Medias are cached here. checkForMedias depends on this, because
                            // it looks the Medias up in ContentManager after its own media list
                            // request.
                            ContentManager.getInstance().addMedia(response);

                            LogUtils.LOGD(TAG, response.size() + " Media objects have been loaded.");
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the actual Media objects from the JSON response.
             */
            @Override
            protected Response<List<Media>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // The parsed list is returned as is. Parent lookups are not needed for Media,
                    // so this request never blocks.
                    return Response.success(JSONCommonParser.parseMediaList(jsonObject),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate media objects from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Content objects under the given Media ID.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param limit        the number of objects to fetch from the server.
     * @param sortOrder    sorting order to be used for fetching the objects.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Content>> getContentFromMediaRequest(final long mediaId,
            final int limit, String sortOrder, final Response.Listener<List<Content>>
            onSuccessRef, final Response.ErrorListener
                                                                            onErrorRef) {
        // The limit and sortOrder are passed only into the URL. The local sort below still
        // reorders the page by season and episode, whatever sortOrder asked for.
        return new JsonRequest<List<Content>>(Request.Method.GET, Constants.brand.getContentUnderMediaUrl(mediaId, limit, sortOrder), null,
                new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> response) {
                        if (response != null) {
                            ContentManager.getInstance().addContent(response);

                            LogUtils.LOGD(TAG, response.size() + " content objects under media " + mediaId + " have been loaded.");
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the actual Content objects from the JSON response and attaches them to
              the related Media when it is already loaded.
             */
            @Override
            protected Response<List<Content>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonResuJSONObject = new JSONObject(jsonString);

                    List<Content> contentList = JSONCommonParser.parseContentList(jsonResuJSONObject);

                    // The parser may return null, and null is turned into an exception so the
                    // request fails instead of returning null to onResponse. An empty list is
                    // still a success, but then nothing is sorted or attached.
                    if (contentList != null) {
                        checkForMedias(contentList);

                        // Make sure the elements are always in the right order
                        if (contentList.size() > 0) {
                            Collections.sort(contentList, new Content.Comparators.SortBySeasonEpisode());

                            // Contents are attached only when the parent Media is already cached.
                            // If it is not cached yet, the list is returned as is and no Media is
                            // updated.
                            Media relatedMedia = ContentManager.getInstance().getMedia
                                    (mediaId);
                            if (relatedMedia != null) {
                                relatedMedia.addContentUnderMedia(contentList, Content.class);

                                // After the sort, the last element is taken as the latest content.
                                // It is recorded only when the Media has no latest content id yet,
                                // so an earlier value is never replaced. For example, sorted
                                // episodes S1E1, S1E2, S2E1 give S2E1 as the latest.
                                Content latestContent = contentList.get(contentList.size() - 1);
                                if (latestContent != null && relatedMedia.getLatestContentId() ==
                                        null) {
                                    relatedMedia.setLatestContent(latestContent.getId());
                                }
                            }
                        }
                    } else {
                        throw new Exception("Content list is null!");
                    }

                    return Response.success(contentList, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content objects from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Content objects under the given Media ID and Season ID.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param seasonId     the Season object ID to filter on.
     * @param limit        the number of objects to fetch from the server.
     * @param sortOrder    sorting order to be used for fetching the objects.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Content>> getContentFromSeasonRequest(final long mediaId,
                                                                     final long seasonId,
                                                                     final int limit,
                                                                     String sortOrder,
                                                                     final Response.Listener<List<Content>> onSuccessRef,
                                                                     final Response.ErrorListener onErrorRef) {
        // Both mediaId and seasonId shape the URL. The cache update below uses mediaId only.
        return new JsonRequest<List<Content>>(Request.Method.GET,
                Constants.brand.getContentUnderMediaAndSeasonUrl(mediaId, seasonId, limit, sortOrder), null,
                new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> response) {
                        if (response != null) {
                            ContentManager.getInstance().addContent(response);
                            // The log line reports the media id only, not the season.
                            LogUtils.LOGD(TAG, response.size() + " content objects under media " +
                                    mediaId + " have been loaded.");
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the actual Content objects from the JSON response and attaches them to
              the related Media when it is already loaded.
             */
            @Override
            protected Response<List<Content>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonResuJSONObject = new JSONObject(jsonString);

                    List<Content> contentList = JSONCommonParser.parseContentList(jsonResuJSONObject);

                    // A null parse result is raised as an exception and reaches the error
                    // listener. An empty list succeeds but leaves the Media untouched.
                    if (contentList != null) {
                        checkForMedias(contentList);

                        // Make sure the elements are always in the right order
                        if (contentList.size() > 0) {
                            Collections.sort(contentList, new Content.Comparators.SortBySeasonEpisode());

                            Media relatedMedia = ContentManager.getInstance().getMedia
                                    (mediaId);
                            if (relatedMedia != null) {
                                relatedMedia.addContentUnderMedia(contentList, Content.class);

                                // The last element after the sort is treated as the latest
                                // content, and it is only recorded when the Media has none yet.
                                Content latestContent = contentList.get(contentList.size() - 1);
                                if (latestContent != null && relatedMedia.getLatestContentId() ==
                                        null) {
                                    relatedMedia.setLatestContent(latestContent.getId());
                                }
                            }
                        }
                    } else {
                        throw new Exception("Content list is null!");
                    }

                    return Response.success(contentList, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content objects from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for fetching the count of Content objects under a given Media ID using the provided filter.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param filter           the filter to apply when counting the Content objects.
     *                     Must be exact match of the Content API filter.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<Integer>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<Integer>} object containing the network request.
     */
    public static Request<Integer> getContentCountRequest(final long mediaId, final String filter,
                                                          final Response.Listener<Integer> onSuccessRef,
                                                          final Response.ErrorListener onErrorRef) {
        return new JsonRequest<Integer>(Request.Method.GET, Constants.brand.getContentCount(mediaId, filter), null,
                new Response.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        // onSuccessRef is called with no null check, so it must be non-null.
                        // Parsing never yields null here: it either returns an int or fails.
                        onSuccessRef.onResponse(response);
                    }
                }, onErrorRef) {
            /*
              Parses the response body as an integer count.
             */
            @Override
            protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // The body must be a bare integer, such as "42", and not a JSON object.
                    // Whitespace, a decimal point or a JSON wrapper makes parseInt throw, and the
                    // request fails.
                    return Response.success(Integer.parseInt(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content objects from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Season objects under the given Media ID.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Season>> getSeasonsFromMediaRequest(final long mediaId, final
    Response.Listener<List<Season>> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Season>>(Request.Method.GET, Constants.brand
                .getSeasonsUnderMediaUrl(mediaId), null, new Response.Listener<List<Season>>() {
            @Override
            public void onResponse(List<Season> response) {
                // Seasons are not cached. They go straight to the caller.
                if (response != null) {
                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual Season objects from the JSON response.
             */
            @Override
            protected Response<List<Season>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset
                            (response.headers));
                    JSONObject jsonResuJSONObject = new JSONObject(jsonString);

                    List<Season> seasonList = JSONCommonParser.parseSeasonList(jsonResuJSONObject);

                    // A null season list is reported as an error, not as an empty success.
                    if (seasonList == null) {
                        throw new Exception("Season list is null!");
                    }

                    return Response.success(seasonList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content objects from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible SeasonContentCount objects under the given Media ID.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param categoryId   the category object ID for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<SeasonContentCount>> getSeasonsContentCountRequest(final long
                                                                                          mediaId, final long categoryId,
                                                                                  final Response.Listener<List<SeasonContentCount>>
                                                                                          onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<SeasonContentCount>>(Request.Method.GET, Constants.brand
                .getSeasonsContentCountUrl(mediaId, categoryId), null, new Response.Listener
                <List<SeasonContentCount>>() {
            @Override
            public void onResponse(List<SeasonContentCount> response) {
                if (response != null) {
                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual SeasonContentCount objects from the JSON response.
             */
            @Override
            protected Response<List<SeasonContentCount>> parseNetworkResponse(NetworkResponse
                                                                                      response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset
                            (response.headers));
                    JSONObject jsonResuJSONObject = new JSONObject(jsonString);

                    List<SeasonContentCount> contentCountList = JSONCommonParser
                            .parseSeasonContentCountList(jsonResuJSONObject);

                    // A null count list is treated as a parse failure. The message text is shared
                    // with the season parser.
                    if (contentCountList == null) {
                        throw new Exception("Season list is null!");
                    }

                    return Response.success(contentCountList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content objects from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible SeasonContentCount objects under the given Media ID.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<SeasonContentCount>> getAllSeasonsContentCountRequest(final long
                                                                                             mediaId,
                                                                                     final Response.Listener<List<SeasonContentCount>>
                                                                                             onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<SeasonContentCount>>(Request.Method.GET, Constants.brand
                .getAllSeasonsContentCountUrl(mediaId), null, new Response.Listener<List<SeasonContentCount>>() {
            @Override
            public void onResponse(List<SeasonContentCount> response) {
                if (response != null) {
                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual SeasonContentCount objects from the JSON response.
             */
            @Override
            protected Response<List<SeasonContentCount>> parseNetworkResponse(NetworkResponse
                                                                                      response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset
                            (response.headers));
                    JSONObject jsonResuJSONObject = new JSONObject(jsonString);

                    List<SeasonContentCount> contentCountList = JSONCommonParser
                            .parseSeasonContentCountList(jsonResuJSONObject);

                    // A null result becomes an error, so onResponse only ever sees a list,
                    // possibly an empty one.
                    if (contentCountList == null) {
                        throw new Exception("Season list is null!");
                    }

                    return Response.success(contentCountList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content objects from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as the related collections under the given Media ID.
     *
     * @param mediaId      the Media object ID for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request getRelatedCollectionsFromMediaRequest(final long mediaId,
                                                                final Response.Listener<List<IdName>> onSuccessRef,
                                                                final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<IdName>>(Request.Method.GET,
                Constants.brand.getRelatedCollectionsUnderMediaUrl(mediaId), null,
                new Response.Listener<List<IdName>>() {
                    @Override
                    public void onResponse(List<IdName> response) {
                        if (response != null) {
                            LogUtils.LOGD(TAG, response.size() + " collections objects under media " +
                                    mediaId + " have been loaded.");
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the related collections from the JSON response and attaches them to
              the related Media when it is already loaded.
             */
            @Override
            protected Response<List<IdName>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // A null list fails the request. The list is only attached to the Media when
                    // it has entries and the Media is cached.
                    List<IdName> collectionList = JSONCommonParser.readIdNameList(jsonObject);

                    if (collectionList == null) {
                        throw new Exception("Collections list is null!");
                    }

                    // An empty collection list still succeeds, but it leaves the cached Media
                    // unchanged.
                    if (collectionList.size() > 0) {
                        Media relatedMedia = ContentManager.getInstance().getMedia(mediaId);
                        if (relatedMedia != null) {
                            relatedMedia.addRelatedCollectionsUnderMedia(collectionList);
                        }
                    }

                    return Response.success(collectionList, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate collections objects from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }


    /**
     * Generate a new Config network request for fetching the config object for the
     * brand as a JSONObject.
     *
     * @param type         the kind of config to fetch.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<JSONObject>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<JSONObject>} object containing the network request.
     */
    public static Request<JSONObject> getConfigRequest(ConfigType type,
                                                       final Response.Listener<JSONObject> onSuccessRef,
                                                       final Response.ErrorListener onErrorRef) {
        String configUrl;
        // Every type other than WEBTILE, which today is only BASE, uses the main config URL.
        switch (type) {
            case WEBTILE:
                configUrl = Constants.brand.getNavWebTileConfigURL();
                break;
            default:
                configUrl = Constants.brand.getConfigURL();
                break;
        }
        return new JsonRequest<JSONObject>(Request.Method.GET, configUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the actual Config object from the JSON response.
             */
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset
                            (response.headers));
                    // The config is returned as raw JSON. Interpreting it is left to the caller.
                    JSONObject config = new JSONObject(jsonString);

                    return Response.success(config, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Config JSONObject from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Content objects list for the given Collection.
     *
     * @param collectionId the Collection object ID for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Content>> getContentCollectionRequest(final long collectionId,
                                                                     final int limit,
                                                                     final String sortOrder,
                                                                     final Response.Listener<List<Content>> onSuccessRef,
                                                                     final Response.ErrorListener onErrorRef) {
        // The limit and sortOrder are used only to build the collection URL. The parsed order is
        // kept.
        return new JsonRequest<List<Content>>(Request.Method.GET, Constants.brand.getCollectionsURL(collectionId, CollectionsType.CONTENT, sortOrder, limit), null, new Response.Listener<List<Content>>() {
            @Override
            public void onResponse(List<Content> response) {
                if (response != null) {
                    ContentManager.getInstance().addContent(response);

                    LogUtils.LOGD(TAG, response.size() + " content objects have been loaded!");

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual Content objects from the JSON response.
             */
            @Override
            protected Response<List<Content>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset
                            (response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // checkForMedias accepts null, so a null list is passed on and turned into an
                    // error in onResponse.
                    List<Content> contentList = JSONCommonParser.parseContentList(jsonObject);

                    checkForMedias(contentList);

                    return Response.success(contentList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content list object from json request " +
                            "for collection " + collectionId + ": " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }


    /**
     * Generate a new Admin CA network request for JSON response as a compatible Content objects list for the given Content Type.
     *
     * @param contentType  the new Content Type necessary.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Content>> getContentTypeRequest(final String contentType, final
    Response.Listener<List<Content>> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Content>>(Request.Method.GET, Constants.brand.getContentTypeUrl(contentType), null, new Response.Listener<List<Content>>() {
            @Override
            public void onResponse(List<Content> response) {
                if (response != null) {
                    ContentManager.getInstance().addContent(response);

                    LogUtils.LOGD(TAG, response.size() + " content objects have been loaded!");

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual Content objects from the JSON response.
             */
            @Override
            protected Response<List<Content>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset
                            (response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // A null parse result is passed on and rejected in onResponse.
                    List<Content> contentList = JSONCommonParser.parseContentList(jsonObject);

                    checkForMedias(contentList);

                    return Response.success(contentList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate content list object from json request: "
                            + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Media objects list for the given Collection.
     *
     * @param collectionId the Collection object ID for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Media>> getMediaCollectionRequest(final long collectionId, final int limit, final Response.Listener<List<Media>> onSuccessRef, final Response.ErrorListener onErrorRef) {
        // Media collections are requested with an empty sort order. Sorting is left to the
        // server's default.
        return new JsonRequest<List<Media>>(Request.Method.GET, Constants.brand.getCollectionsURL(collectionId, CollectionsType.MEDIA, "", limit), null, new Response.Listener<List<Media>>() {
            @Override
            public void onResponse(List<Media> response) {
                if (response != null) {
                    ContentManager.getInstance().addMedia(response);

                    LogUtils.LOGD(TAG, response.size() + " media objects have been loaded!");

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual Media objects from the JSON response.
             */
            @Override
            protected Response<List<Media>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    return Response.success(JSONCommonParser.parseMediaList(jsonObject),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate media list object from json request " +
                            "for collection " + collectionId + ": " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Media objects list for the given MediaType.
     *
     * @param mediaType the new MediaType necessary.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Media>> getMediaTypeRequest(final String mediaType,
                                                           final Response.Listener<List<Media>> onSuccessRef,
                                                           final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Media>>(Request.Method.GET, Constants.brand.getMediaTypeUrl(mediaType), null, new Response.Listener<List<Media>>() {
            @Override
            public void onResponse(List<Media> response) {
                if (response != null) {
                    ContentManager.getInstance().addMedia(response);

                    LogUtils.LOGD(TAG, response.size() + " media objects have been loaded!");

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual Media objects from the JSON response.
             */
            @Override
            protected Response<List<Media>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    return Response.success(JSONCommonParser.parseMediaList(jsonObject),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate media list object from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible ChannelAffiliate objects list.
     *
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   a reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<ChannelAffiliate>> getLiveStreamsDataRequest(final Response
                                                                                    .Listener<List<ChannelAffiliate>> onSuccessRef, final Response
                                                                                    .ErrorListener
                                                                                    onErrorRef) {
        return new JsonRequest<List<ChannelAffiliate>>(Request.Method.GET, Constants.brand.getLiveStreamsDataURL(), null, new Response.Listener<List<ChannelAffiliate>>() {
            @Override
            public void onResponse(List<ChannelAffiliate> response) {
                if (response != null) {
                    // The channel affiliates are cached here. The live stream lookup depends on
                    // this cache being filled first.
                    ContentManager.getInstance().addChannelAffiliate(response);

                    LogUtils.LOGD(TAG, response.size() + " channels have been loaded!");

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual ChannelAffiliate objects from the JSON response.
             */
            @Override
            protected Response<List<ChannelAffiliate>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // The list is returned exactly as parsed.
                    return Response.success(JSONCommonParser.parseChannelAffiliateList(jsonObject), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate channel object from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible ParentCollectionForNetwork object linked to the given Network.
     *
     * @param network      the Nested collection network for which the info is being requested.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<ParentCollectionForNetwork>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<ParentCollectionForNetwork>} object containing the network request.
     */
    public static Request<ParentCollectionForNetwork> getParentCollectionTabsRequest(final
                                                                                    Network network,
                                                                                     final Response.Listener<ParentCollectionForNetwork>
                                                                                             onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<ParentCollectionForNetwork>(Request.Method.GET, Constants.brand
                .getNestedCollectionsTabsURLForNetwork(network), null, new Response.Listener<ParentCollectionForNetwork>() {
            @Override
            public void onResponse(ParentCollectionForNetwork response) {
                if (response != null) {
                    // This dereferences getNestedCollectionTabs() and network, so both must be
                    // non-null on a successful response.
                    LogUtils.LOGD(TAG, response.getNestedCollectionTabs().size() + " nested collections have been fetched for network " + network.toString());

                    // The parent collection is stored under this network, so a later request for
                    // the same network replaces it.
                    ContentManager.getInstance().addParentCollectionForNetwork(network, response);

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual ParentCollectionForNetwork objects from the JSON response.
             */
            @Override
            protected Response<ParentCollectionForNetwork> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    return Response.success(new ParentCollectionForNetwork(jsonObject), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate home screen tab object from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a compatible Destination object.
     *
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<Destination>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<Destination>} object containing the network request.
     */
    public static Request<Destination> getDestinationRequest(final Response.Listener<Destination> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<Destination>(Request.Method.GET, Constants.brand.getDestinationUrl(), null, new Response.Listener<Destination>() {
            @Override
            public void onResponse(Destination response) {
                if (response != null) {
                    // The Destination is stored in the session before the caller is notified.
                    SessionManager.getInstance().setDestination(response);

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual Destination object from the JSON response.
             */
            @Override
            protected Response<Destination> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    return Response.success(JSONCommonParser.readDestination(jsonObject), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Destination object from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request for JSON response as a new server time object.
     *
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<GregorianCalendar>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<GregorianCalendar>} object containing the network request.
     */
    public static Request<GregorianCalendar> getServerTimeRequest(final Response.Listener<GregorianCalendar> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<GregorianCalendar>(Request.Method.GET, Constants.brand.getServerInfoUrl(), null, new Response.Listener<GregorianCalendar>() {
            @Override
            public void onResponse(GregorianCalendar response) {
                if (response != null) {
                    ScheduleManager.getInstance().setServerTime(response);

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, "Failed to get server time, defaulting to current device time.");
                // The fallback is set before onErrorRef runs, so anything that error handler reads
                // from ScheduleManager already sees a time.
                ScheduleManager.getInstance().setServerTime(new GregorianCalendar());
                if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(error);
                }
            }
        }) {
            /*
              Constructs the actual GregorianCalendar object from the JSON response.
             */
            @Override
            protected Response<GregorianCalendar> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // The server time comes from the "DateTime" field, parsed as an ISO date-time.
                    // A missing or unparseable field fails the parse. That failure then reaches
                    // the fallback listener above, which stores device time.
                    return Response.success(Converters.parseISODateTime(JSONCommonParser.getString(jsonObject, "DateTime")), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to parse Date object from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new request to check whether Plus content is available for the given Media.
     * @param mediaId the ID of the media to fetch the Plus status.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<Boolean>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<Boolean>} object containing the network request.
     */
    public static Request<Boolean> getPlusContentAvailable(long mediaId,
                                                           Response.Listener<Boolean> onSuccessRef,
                                                           Response.ErrorListener onErrorRef) {
        // The caller's listeners are passed straight to Volley with no null-response check.
        // Nothing here writes to the ContentManager cache.
        return new JsonRequest<Boolean>(Request.Method.GET,
                Constants.brand.getPlusExternalContentsListUrl(mediaId), null, onSuccessRef, onErrorRef) {
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // The answer is true only when the "Items" array holds at least one entry. A
                    // response with no "Items" array throws and is delivered as an error, not as
                    // false.
                    return Response.success(jsonObject.getJSONArray("Items").length() > 0, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to parse Plus Content objects from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a request for the currently featured item to display.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<FeaturedSpaceItem>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<FeaturedSpaceItem>} object containing the network request.
     */
    public static Request<FeaturedSpaceItem> getFeaturedSpaceItem(final Response
                                                                          .Listener<FeaturedSpaceItem> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<FeaturedSpaceItem>(Request.Method.GET, Constants.brand.getFeaturedSpaceFeedUrl(), null, new Response.Listener<FeaturedSpaceItem>() {
            @Override
            public void onResponse(FeaturedSpaceItem response) {
                // Neither callback is checked for null here. Both onSuccessRef and onErrorRef must
                // be non-null, because an empty feed always calls onErrorRef.
                if (response != null) {
                    onSuccessRef.onResponse(response);
                } else {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null/empty"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the actual FeaturedSpaceItem object from the JSON response.
             */
            @Override
            protected Response<FeaturedSpaceItem> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // A featured space feed can be an empty JSON object. That is reported as a
                    // successful parse with a null result, and the listener then turns it into an
                    // error response.
                    if (jsonObject.length() == 0) {
                        /*
                        An empty object yields a successful null result.
                         */
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return Response.success(JSONCommonParser.parseFeaturedSpace(jsonObject), HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Listings object from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new TV Listing request for the daily schedule of the given ChannelAffiliate.
     *
     * @param channelAffiliate The ChannelAffiliate to fetch info for.
     * @param targetDate The start date of the ChannelAffiliate schedule to fetch.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Listing>> getDailyScheduleRequest(final ChannelAffiliate
                                                                         channelAffiliate, final GregorianCalendar targetDate,
                                                                 final Response.Listener<List<Listing>> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Listing>>(Request.Method.GET,
                Constants.brand.getScheduleDataURL(channelAffiliate, targetDate), null,
                new Response.Listener<List<Listing>>() {
                    @Override
                    public void onResponse(List<Listing> response) {
                        if (response != null) {
                            // The request is logged before its listings are stored. Both happen
                            // only on a non-null response.
                            ScheduleManager.getInstance().logDailyScheduleRequest(channelAffiliate, targetDate);
                            // Listings are added under the given affiliate.
                            ScheduleManager.getInstance().addTVListings(channelAffiliate, response);

                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the actual Listing objects from the JSON response.
             */
            @Override
            protected Response<List<Listing>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // The listing list is returned exactly as parsed. A null result is rejected in
                    // onResponse.
                    return Response.success(JSONCommonParser.parseListingList(jsonObject), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Listings object from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new TV Listing request for the upcoming schedule of the given ChannelAffiliate.
     *
     * @param channelAffiliate The ChannelAffiliate to fetch info for.
     * @param targetDate The start date of the ChannelAffiliate schedule to fetch.
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List>} object containing the network request.
     */
    public static Request<List<Listing>> getUpcomingScheduleRequest(final ChannelAffiliate
            channelAffiliate, GregorianCalendar targetDate, final Response.Listener<List<Listing>> onSuccessRef, final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Listing>>(Request.Method.GET,
                Constants.brand.getUpcomingScheduleDataURL(channelAffiliate, targetDate, 6), null,
                new Response.Listener<List<Listing>>() {
                    @Override
                    public void onResponse(List<Listing> response) {
                        if (response != null) {
                            // Unlike the daily request, upcoming listings are stored without
                            // logging the request.
                            ScheduleManager.getInstance().addTVListings(channelAffiliate, response);
                            if (onSuccessRef != null) {
                                onSuccessRef.onResponse(response);
                            }
                        } else if (onErrorRef != null) {
                            onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                        }
                    }
                }, onErrorRef) {
            /*
              Constructs the actual Listing objects from the JSON response.
             */
            @Override
            protected Response<List<Listing>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    return Response.success(JSONCommonParser.parseListingList(jsonObject), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Listings object from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a new Admin CA network request usually used for querying the Live Stream content list.
     *
     * @param postalCode     Postal Code, real or simulated, used to filter the live streams list.
     * @param onSuccessRef   a reference to the {@link com.android.volley.Response.Listener<Pair>}
     *                       callback to execute on successful response.
     * @param onErrorRef     a reference to the {@link com.android.volley.Response.ErrorListener}
     *                       callback to execute on error response.
     * @return the {@link Request<Pair>} object containing the network request.
     */
    public static Request<Pair<List<ChannelAffiliate>, List<Content>>> getLiveStreamRequest(String postalCode, final Response.Listener<Pair<List<ChannelAffiliate>, List<Content>>> onSuccessRef, final Response.ErrorListener onErrorRef) {
        // The postal code is sent only when the brand allows filtering live streams by postal
        // code. Otherwise an empty string is passed, and the postalCode argument is ignored.
        return new JsonRequest<Pair<List<ChannelAffiliate>, List<Content>>>(Request.Method.GET,
                Constants.brand.getLiveStreamsUrl(Constants.brand.allowLiveStreamFilteringByPostalCode() ? postalCode :
                        ""), null, new Response.Listener<Pair<List<ChannelAffiliate>, List<Content>>>() {
            @Override
            public void onResponse(Pair<List<ChannelAffiliate>, List<Content>> response) {
                if (response != null) {
                    // Both halves of the pair are stored together before the caller is notified,
                    // so the session never holds channels from one response and extra streams from
                    // another.
                    SessionManager.getInstance().setVisibleLiveStreams(response.first, response.second);

                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {
            /*
              Constructs the Content objects from the JSON response and splits them into the
              known ChannelAffiliates and the extra streams without a matching channel.
             */
            @Override
            protected Response<Pair<List<ChannelAffiliate>, List<Content>>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonResuJSONObject = new JSONObject(jsonString);

                    List<Content> contentList = JSONCommonParser.parseContentList(jsonResuJSONObject);

                    // Every live stream Content has its parent Media ensured before any affiliate
                    // lookup. This blocks the parsing thread as checkForMedias does.
                    if (contentList != null) {
                        checkForMedias(contentList);

                        /*
                        Looks up the ChannelAffiliate for each Content ID, keeping the content
                        list order.
                         */
                        List<ChannelAffiliate> channels = new ArrayList<>();
                        List<Content> extraStreamList = new ArrayList<>();

                        for (Content content : contentList) {
                            LogUtils.LOGD(TAG, "Looking for channel with content id: "
                                    + content.getId());

                            // The lookup uses the ChannelAffiliates already cached in
                            // ContentManager. If the affiliates have not been loaded yet, every
                            // stream falls into the extra list.
                            ChannelAffiliate affiliate = ContentManager.getInstance().getChannelAffiliateFromContentId(content.getId());

                            // Each Content goes into exactly one of the two lists. Both lists keep
                            // the response order, so the first element of the pair lines up with
                            // the order in which channels were matched.
                            if (affiliate != null) {
                                channels.add(affiliate);
                                LogUtils.LOGD(TAG, "Found channel: " + affiliate.getChannelCode
                                        ());
                            } else {
                                LogUtils.LOGW(TAG, "Failed to find any channel with content id: " +
                                        content.getId() + ". Adding to extra streams list...");
                                extraStreamList.add(content);
                            }
                        }

                        return Response.success(new Pair<>(channels, extraStreamList), HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        throw new Exception("Content list is null!");
                    }
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Channel Affiliate list objects from json request: " + error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a Media request using the search string provided.
     *
     * @param searchText   search criteria to be used to fetch Media list.
     * @param  limit       limit of items to retrieve from the search criteria
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List<Media>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List<Media>>} object containing the network request.
     */
    public static Request<List<Media>> getMediaSearchRequest(String searchText, int limit,
                                                             final Response.Listener<List<Media>> onSuccessRef,
                                                             final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Media>>(Request.Method.GET,
                Constants.brand.getSearchMediasUrl(searchText, limit),
                null, new Response.Listener<List<Media>>() {
            @Override
            public void onResponse(List<Media> response) {
                if (response != null) {
                    // Search results are cached, so later id lookups can find them.
                    ContentManager.getInstance().addMedia(response);
                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {

            /**
             * Parses each entry of the "Items" array of the response into a Media object using
             * the Media(JSONObject) constructor, skipping entries that fail to parse.
             */
            @Override
            protected Response<List<Media>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject responseObject = new JSONObject(jsonString);

                    List<Media> searchResuList = new ArrayList<>();

                    // A missing "Items" array fails the whole search. A single entry that throws
                    // JSONException is logged and skipped, so the result may be shorter than the
                    // number of entries returned.
                    JSONArray items = responseObject.getJSONArray("Items");

                    for (int i = 0; i < items.length(); i++) {
                        try {
                            // Only JSONException is skipped per entry. Any other exception from
                            // the Media constructor leaves the loop and fails the whole request
                            // through the outer catch.
                            Media curObject = new Media(items.getJSONObject(i));
                            searchResuList.add(curObject);
                        } catch (JSONException e) {
                            LogUtils.LOGE(TAG, "Failed to parse Media object from JSON Objects: " +
                                    items.getJSONObject(i));
                        }
                    }

                    LogUtils.LOGD(TAG, "Search Result Size: " + searchResuList.size());

                    return Response.success(searchResuList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Media list object from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a Content request using the search string provided.
     *
     * @param searchText   search criteria to be used to fetch Content list.
     * @param  limit       limit of items to retrieve from the search criteria
     * @param onSuccessRef reference to the {@link com.android.volley.Response.Listener<List<Content>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List<Content>>} object containing the network request.
     */
    public static Request<List<Content>> getContentSearchRequest(String searchText,
                                                                 int limit, final Response.Listener<List<Content>> onSuccessRef,
                                                                 final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Content>>(Request.Method.GET,
                Constants.brand.getSearchContentsUrl(searchText, limit),
                null, new Response.Listener<List<Content>>() {
            @Override
            public void onResponse(List<Content> response) {
                if (response != null) {
                    // Search results are cached here as well.
                    ContentManager.getInstance().addContent(response);
                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {

            @Override
            protected Response<List<Content>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject responseObject = new JSONObject(jsonString);

                    List<Content> searchResuList = new ArrayList<>();

                    // "Items" must be present, or the whole search fails. Entries whose Content
                    // constructor throws JSONException are dropped one by one and the rest are
                    // kept.
                    JSONArray items = responseObject.getJSONArray("Items");

                    for (int i = 0; i < items.length(); i++) {
                        try {
                            Content curObject = new Content(items.getJSONObject(i));
                            searchResuList.add(curObject);
                        } catch (JSONException e) {
                            LogUtils.LOGE(TAG, "Failed to parse Content object from JSON Objects: " +
                                    items.getJSONObject(i));
                        }
                    }

                    LogUtils.LOGD(TAG, "Search Result Size: " + searchResuList.size());

                    // Parent Medias are ensured only for the entries that parsed, and only after
                    // the loop. This blocks the parsing thread.
                    checkForMedias(searchResuList);

                    return Response.success(searchResuList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Content list object from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a Genres list request
     *
     * @param  onSuccessRef reference to the {@link com.android.volley.Response.Listener<List<IdName>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List<IdName>>} object containing the network request.
     */
    public static Request<List<IdName>> getGenresRequest(
                                                                final Response.Listener<List<IdName>> onSuccessRef,
                                                                 final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<IdName>>(Request.Method.GET,
                Constants.brand.getGenresUrl(),
                null, new Response.Listener<List<IdName>>() {
            @Override
            public void onResponse(List<IdName> response) {
                // Genres are not cached anywhere. A non-null list, even an empty one, goes
                // straight to the caller.
                if (response != null) {
                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {

            @Override
            protected Response<List<IdName>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject responseObject = new JSONObject(jsonString);

                    List<IdName> searchResuList = new ArrayList<>();

                    // Each genre entry needs both "Id" and "Name". An entry missing either one is
                    // logged and skipped, and the rest of the list is kept.
                    JSONArray items = responseObject.getJSONArray("Items");
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            IdName curObject = new IdName(Long.valueOf(items.getJSONObject(i).getLong("Id")),
                                      items.getJSONObject(i).getString("Name"));
                            searchResuList.add(curObject);
                        } catch (JSONException e) {
                            LogUtils.LOGE(TAG, "Failed to parse Content object from JSON Objects: " +
                                    items.getJSONObject(i));
                        }
                    }

                    LogUtils.LOGD(TAG, "Genres Result Size: " + searchResuList.size());

                    return Response.success(searchResuList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Content list object from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }

    /**
     * Generate a Movies list request from genre ID
     *
     * @param  genreId ID of genre
     *
     * @param  onSuccessRef reference to the {@link com.android.volley.Response.Listener<List<Content>}
     *                     callback to execute on successful response.
     * @param onErrorRef   reference to the {@link com.android.volley.Response.ErrorListener}
     *                     callback to execute on error response.
     * @return the {@link Request<List<Content>>} object containing the network request.
     */
    public static Request<List<Content>> getGenresMoviesRequest(
            Long genreId,
            final Response.Listener<List<Content>> onSuccessRef,
            final Response.ErrorListener onErrorRef) {
        return new JsonRequest<List<Content>>(Request.Method.GET,
                Constants.brand.getGenresMoviesUrl(genreId),
                null, new Response.Listener<List<Content>>() {
            @Override
            public void onResponse(List<Content> response) {
                // The movie list is handed to the caller without being stored in ContentManager.
                if (response != null) {
                    if (onSuccessRef != null) {
                        onSuccessRef.onResponse(response);
                    }
                } else if (onErrorRef != null) {
                    onErrorRef.onErrorResponse(new VolleyError("Response was null"));
                }
            }
        }, onErrorRef) {

            @Override
            protected Response<List<Content>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject responseObject = new JSONObject(jsonString);

                    List<Content> searchResuList = new ArrayList<>();

                    // The array length is read once, before the loop, because the loop never
                    // changes the array. Entries that fail with JSONException are skipped.
                    JSONArray items = responseObject.getJSONArray("Items");
                    int length = items.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            // Unlike the content search, this path does not call checkForMedias,
                            // and onResponse does not cache the results. Parent Medias for these
                            // Contents may not be loaded.
                            Content curObject = new Content(items.getJSONObject(i));
                            searchResuList.add(curObject);
                        } catch (JSONException e) {
                            LogUtils.LOGE(TAG, "Failed to parse Content object from JSON Objects: " +
                                    items.getJSONObject(i));
                        }
                    }

                    LogUtils.LOGD(TAG, "Posters Result Size: " + searchResuList.size());

                    return Response.success(searchResuList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception error) {
                    LogUtils.LOGE(TAG, "Failed to generate Content list object from json request: " +
                            error.getMessage());
                    return Response.error(new VolleyError(response));
                }
            }
        };
    }


    /*
                    UTILITY METHODS
     */

    /**
     * Utility method used to force the NetworkRequestBuilder to wait until all the given Contents parent Medias have been fetched from the server before continuing. If the attached media
     * object for any given Content is already loaded, this method does nothing.
     *
     * @param content Contents for which we want to load the attached Medias.
     */
    private static void checkForMedias(List<Content> content) {
        if (content != null) {
            // The array is sized to the list, so toArray fills it directly. The order of the
            // Contents is kept.
            checkForMedias(content.toArray(new Content[content.size()]));
        }
    }

    /**
     * Utility method used to force the NetworkRequestBuilder to wait until all the given Contents parent Medias have been fetched from the server before continuing. If the attached media
     * object for any given Content is already loaded, no request is made.
     *
     * @param content Contents for which we want to load the attached Medias.
     */
    private static void checkForMedias(final Content... content) {
        List<Long> mediaIds = new ArrayList<>();

        // Each Content must have a non-null getMediaFromContent(), because its id is read with no
        // check. A null Content or a missing media link throws here. That exception is caught by
        // the calling parseNetworkResponse and the whole response becomes an error.
        for (Content obj : content) {
            if (ContentManager.getInstance().getMedia(obj.getMediaFromContent().getId()) == null) {
                LogUtils.LOGW(TAG, "Content " + obj.getId() + " has been loaded but we do not" +
                        " have its media object: " + obj.getMediaFromContent().getId() + " ; " +
                        "blocking until it is loaded.");

                // Several Contents often share one parent Media, for example the episodes of one
                // series. Each id is kept only once so the list request does not repeat ids. For
                // example, contents with media ids 5, 5 and 9 produce the request list [5, 9].
                if (!mediaIds.contains(obj.getMediaFromContent().getId())) {
                    mediaIds.add(obj.getMediaFromContent().getId());
                }
            }
        }

        // Make sure that we don't block the UI thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("This method should never be called from the UI thread!");
        }

        // When every parent Media is already loaded, no request is sent and the method returns
        // without waiting.
        if (!mediaIds.isEmpty()) {
            // The latch is set to a count of one because exactly one list request is sent. The
            // success listener and the error listener each count it down once, so the wait ends
            // however the request finishes.
            final CountDownLatch waitForMedia = new CountDownLatch(1);

            LogUtils.LOGW(TAG, "Loading media list: " + HelperMethods.listToString(mediaIds));

            // Load all Medias
            Request mediaRequest = getMediaListRequest(mediaIds, new Response
                    .Listener<List<Media>>() {
                @Override
                public void onResponse(List<Media> mediaList) {
                    // A null list is logged as 0. It still releases the latch.
                    LogUtils.LOGW(TAG, (mediaList != null ? mediaList.size() : 0) + " Medias " +
                            "have been loaded for Content list; allowing processing to continue.");
                    waitForMedia.countDown();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.LOGE(TAG, "Failed to fetch Medias for Content list: " + error.getMessage());
                    // A failed fetch also releases the latch, so the waiting parse is never left
                    // blocked on an error.
                    waitForMedia.countDown();
                }
            });
            NetworkRequestManager.addRequests(mediaRequest);

            // The wait is bounded by the media request's own timeout. It ends when one of the two
            // listeners above runs, when that timeout passes, or when the thread is interrupted.
            try {
                if (!waitForMedia.await(mediaRequest.getTimeoutMs(), TimeUnit.MILLISECONDS)) {
                    LogUtils.LOGW(TAG, "Timed out waiting for Contents parent Medias; " +
                            "continuing without them.");
                }
            } catch (InterruptedException e) {
                // The logged figure compares the latch count, which is 0 or 1, with the number of
                // Contents. It is not a count of Medias loaded.
                LogUtils.LOGE(TAG, "Interrupted while waiting for Contents parent Medias to be " +
                        "loaded [" + waitForMedia.getCount() + " / " + content.length + "]!");
            }
        }
    }

    /**
     * Generate a new ImageRequest-type request for the given URL, with no maximum width or
     * height and the default decode config.
     *
     * @param url       URL of the image to fetch.
     * @param onSuccess reference to the SuccessListener to call when the image is returned.
     * @param onError   reference to the ErrorListener to call when the image fails to be fetched.
     * @return the new {@link ImageRequest} object.
     */
    public static ImageRequest getSimpleImageRequest(String url, Response.Listener<Bitmap>
            onSuccess, Response.ErrorListener onError) {
        // A width and height of 0 mean no scaling limit. A null decode config leaves the choice to
        // the decoder.
        return new ImageRequest(url, onSuccess, 0, 0, null, onError);
    }
}
