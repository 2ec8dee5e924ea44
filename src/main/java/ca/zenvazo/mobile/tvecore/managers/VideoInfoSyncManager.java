/*
 * Starts video playback on a shared Vidi player from a content id, a content object or a media id.
 * Each public entry fills a VideoData through VideoDataBuilder with the content, the seek time in
 * milliseconds and an optional cancel listener. It hands that to the private prepareContent, which
 * wraps it in a ContextAwarePlayVideoCallback and asks the player to play that callback's
 * PlayRequest. The media path first resolves a Content on a background thread by chaining blocking
 * network requests, then continues on the main thread. The callback then drives a progress dialog,
 * error messages and a web sign-in dialog as the player reports load, start, error and
 * authentication events.
 */
package ca.zenvazo.mobile.tvecore.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;

import ca.zenvazo.lib.shared.messaging.DialogMessage;
import ca.zenvazo.lib.shared.messaging.MessagingManager;
import ca.zenvazo.lib.vidi.Vidi;
import ca.zenvazo.lib.vidi.capi.CapiAuthInfo;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.video.PlayVideoCallback;
import ca.zenvazo.mobile.tvecore.data.Authentication;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.TVEWebAuthDialog;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

public class VideoInfoSyncManager {

    private static final String TAG = LogUtils.makeLogTag(VideoInfoSyncManager.class);

    private VideoInfoSyncManager() {
        // Private constructor to avoid instantiation
    }

    // region Observable Actions
    private static CancelledListener getBaseCanceledListener() {
        // Returns a new listener that does nothing; VideoData uses it as the default, so
        // mCancelledListener is non-null unless a caller sets null explicitly.
        return new CancelledListener() {
            @Override
            public void cancelled() {
                // Dummy implementation intentionally left blank.
            }
        };
    }
    // endregion

    // region Video Data Prep

    public static void prepareContent(Activity activity, Long contentId, String pageNameOrNull) {
        // Looks the content up twice in ContentManager, once for the builder and once for the
        // resume point. The saved seconds watched become milliseconds, e.g. 12.5 s gives 12500 ms,
        // and the cast drops any fraction below one millisecond. The id must resolve to a content,
        // since setContent reads its primary network.
        prepareContent(new VideoDataBuilder(activity)
                .setContent(ContentManager.getInstance().getContent(contentId))
                .setPageName(pageNameOrNull)
                .setSeekTime((long) (UserDALClient.getInstance().getSecondsWatched(ContentManager.getInstance().getContent(contentId)) * 1000))
                .build());
    }

    /**
     * Same as the id overload but with a content already in hand; content must be non-null for the
     * same reason.
     */
    public static void prepareContent(Activity activity, Content content, String pageNameOrNull) {
        prepareContent(new VideoDataBuilder(activity)
                .setContent(content)
                .setPageName(pageNameOrNull)
                .setSeekTime((long) (UserDALClient.getInstance().getSecondsWatched(content) * 1000))
                .build());
    }

    /**
     * Uses the caller's seek position instead of the saved one; the Long is unboxed for
     * setSeekTime, so it must be non-null. A null cancelListener replaces the no-op default, and
     * the authentication cancel path checks for that.
     */
    public static void prepareContent(Activity activity, Long contentId, String pageNameOrNull, Long seekPositionMillis, CancelledListener cancelListener, Intent... backstackIntents) {
        prepareContent(new VideoDataBuilder(activity)
                .setContent(ContentManager.getInstance().getContent(contentId))
                .setPageName(pageNameOrNull)
                .setSeekTime(seekPositionMillis)
                .setCancelledListener(cancelListener)
                .setBackstackIntents(backstackIntents)
                .build());
    }

    public static void prepareMedia(final Activity activity, long mediaId, final String pageNameOrNull) {
        // Not cancelable, so the user can't dismiss it while the background lookup is still
        // blocking; it is closed on both success and error.
        final AlertDialog loadingMediaDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage("Loading...")
                .create();

        // The lookup runs on a new thread because parseContentInfo waits on latches, and results
        // come back on the main thread, where the dialog is dismissed and playback starts. On
        // error only a log entry is written and no playback is attempted.
        parseContentInfo(mediaId, activity)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Content>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Called when subscribe is made, before the background work begins, so the
                        // dialog appears straight away.
                        loadingMediaDialog.show();
                    }

                    @Override
                    public void onSuccess(Content content) {
                        loadingMediaDialog.dismiss();
                        prepareContent(activity, content, pageNameOrNull);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGE(TAG, "Error while loading media: " + e.getMessage(), e);
                        loadingMediaDialog.dismiss();
                    }
                });
    }

    /**
     * Builds a Single that, once subscribed, makes up to three network requests one after another.
     * It blocks its thread on a latch after each, so the next request only starts once the
     * previous listener has fired. The emitted Content is the one ContentManager holds for the
     * first channel affiliate returned by the live stream request.
     */
    private static Single<Content> parseContentInfo(final long mediaId, final Context ctx) {
        LOGD(TAG, "Launch Content: " + mediaId);
        return Single.create(new SingleOnSubscribe<Content>() {
            @Override
            public void subscribe(SingleEmitter<Content> e) throws Exception {
                // The media request only runs when ContentManager doesn't already hold this media
                // id.
                if (ContentManager.getInstance().getMedia(mediaId) == null) {
                    LOGD(TAG, "Media needs to be loaded...");
                    // Count of one: both the success and error listeners count down, so await
                    // returns once the request finishes either way.
                    final CountDownLatch mediaLoadedLatch = new CountDownLatch(1);
                    NetworkRequestManager.addRequests(NetworkRequestBuilder.getMediaRequest(mediaId,
                            new Response.Listener<Media>() {
                                @Override
                                public void onResponse(Media response) {
                                    LOGD(TAG, "Media successfully loaded.");
                                    // The response itself isn't used; success is judged afterwards
                                    // by reading ContentManager again.
                                    mediaLoadedLatch.countDown();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    LOGE(TAG, "Media could not be loaded", error);
                                    mediaLoadedLatch.countDown();
                                }
                            }));

                    try {
                        mediaLoadedLatch.await();
                    } catch (InterruptedException ex) {
                        LOGE(TAG, "Media could not be loaded - mediaLoadedLatch was interrupted!");
                    }

                    // Re-checks the cache after waiting. If the media is still absent because the
                    // request failed or the wait was interrupted, the Single ends with an error
                    // and no further requests are made.
                    if (ContentManager.getInstance().getMedia(mediaId) == null) {
                        e.onError(new IllegalStateException("Media could not be loaded!"));
                        return;
                    }
                }

                final CountDownLatch contentLoadedLatch = new CountDownLatch(1);
                // This step's outcome is not checked; on success or failure the flow goes on to
                // the live stream request.
                NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentFromMediaRequest(mediaId, 0, "",
                        new Response.Listener<List<Content>>() {
                            @Override
                            public void onResponse(List<Content> response) {
                                LOGD(TAG, "Content successfully loaded.");
                                contentLoadedLatch.countDown();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LOGE(TAG, "Content could not be loaded", error);
                                contentLoadedLatch.countDown();
                            }
                        }));

                try {
                    contentLoadedLatch.await();
                } catch (InterruptedException ex) {
                    LOGE(TAG, "Content could not be loaded - contentLoadedLatch was interrupted!", ex);
                }

                final CountDownLatch liveStreamLatch = new CountDownLatch(1);
                // Filled by the listener and read after await; the latch's countDown/await pairing
                // makes the listener's writes visible to this thread.
                final List<ChannelAffiliate> possibleChannels = new ArrayList<>();
                // Requests live streams for the postal code that AuthenticationManager holds for
                // this context.
                NetworkRequestManager.addRequests(NetworkRequestBuilder.getLiveStreamRequest(
                        AuthenticationManager.getInstance().getPostalCode(ctx),
                        new Response.Listener<Pair<List<ChannelAffiliate>, List<Content>>>() {
                            @Override
                            public void onResponse(Pair<List<ChannelAffiliate>, List<Content>> response) {
                                // Only the affiliate list, the pair's first element, is kept; the
                                // content list in second is not read.
                                possibleChannels.addAll(response.first);
                                liveStreamLatch.countDown();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LOGE(TAG, "Failure when parsing affiliate channels", error);
                                liveStreamLatch.countDown();
                            }
                        }));

                try {
                    liveStreamLatch.await();
                } catch (InterruptedException ex) {
                    LOGE(TAG, "Content could not be loaded - contentLoadedLatch was interrupted!");
                }

                // No affiliates, whether from a failed request or an empty reply, ends in an
                // error. Otherwise the first affiliate's content id is looked up, e.g. affiliates
                // [A, B] yield A's content.
                if (possibleChannels.size() == 0) {
                    e.onError(new IllegalStateException("Content could not be loaded!"));
                } else {
                    e.onSuccess(ContentManager.getInstance().getContent(possibleChannels.get(0).getContentId()));
                }
            }
        });
    }

    /**
     * Creates one callback per play call. The callback builds its PlayRequest with itself as the
     * callback, so the player reports this video's events back to that same object.
     */
    private static void prepareContent(VideoDataBuilder.VideoData videoData) {
        final Activity activity = videoData.mActivity;

        final Vidi vidiPlayer = VidiPlayerManager.getInstance().getVidiPlayer();
        vidiPlayer.playVideo(new ContextAwarePlayVideoCallback(activity, videoData, vidiPlayer).getPlayRequest());
    }

    /**
     * Ties one play request to the activity that started it. It owns the progress dialog shown
     * during loading, refreshes the player's auth info from the content's first resource, and
     * reissues the same PlayRequest after a successful sign-in. Most dialog work is guarded by
     * isFinishing checks and try/catch, so a closed activity doesn't throw out of these handlers.
     */
    static final class ContextAwarePlayVideoCallback implements PlayVideoCallback {

        private final Activity activity;

        private final Vidi vidiPlayer;

        private final ProgressDialog mProgressDialog;

        private final PlayRequest playRequest;

        private VideoDataBuilder.VideoData videoData;

        ContextAwarePlayVideoCallback(final Activity activity, VideoDataBuilder.VideoData videoData,
                                      final Vidi vidiPlayer) {

            this.activity = activity;
            this.vidiPlayer = vidiPlayer;
            this.videoData = videoData;

            mProgressDialog = new ProgressDialog(activity);

            // Narrowed to int for the PlayRequest; ids outside the int range wrap around.
            int contentId = (int) videoData.mContent.getId();

            // The last playback position goes in whole seconds, so 12500 ms becomes 12; the
            // language is fixed to English.
            playRequest = new PlayRequest.Builder()
                    .setActivity(activity)
                    .setContentId(contentId)
                    .setLastPlaybackPosition((int) (videoData.mSeekTime / 1000))
                    .setLanguage(Language.EN)
                    .setCallback(this).build();
        }

        final PlayRequest getPlayRequest() {
            return playRequest;
        }

        /**
         * Takes the first resource name from the content's authentication, asks
         * AuthenticationManager for its access JSON, and stores a new CapiAuthInfo built from the
         * current ai and that JSON as a string. Nothing changes when there is no current
         * CapiAuthInfo, no resource name or no JSON. The content's authentication must be
         * non-null.
         */
        private void setCorrectCapiAuthInfoResources() {
            Authentication authentication = videoData.mContent.getAuthentication();

            CapiAuthInfo tempCapiInfo = VidiPlayerManager.getInstance().getCapiAuthInfo();

            String resourceNameValue = null;

            if (authentication.getResources() != null && !authentication.getResources().isEmpty()) {
                resourceNameValue = authentication.getResources().get(0);
            }

            if (tempCapiInfo != null && !TextUtils.isEmpty(resourceNameValue)) {
                JSONObject resourceValue = AuthenticationManager.getInstance().getJSONAuthenticationResourceAccess(resourceNameValue);
                if (resourceValue != null) {
                    VidiPlayerManager.getInstance().setCapiInfo(new CapiAuthInfo(tempCapiInfo.ai, resourceValue.toString()));
                }
            }

        }

        @Override
        public void onVideoPlaybackLoad(int currentPlaybackIndex) {
            LogUtils.LOGI("Vidi Player", "Playback load");
            try {

                // The transparent background and custom progress layout are applied after show,
                // replacing the dialog's default look.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                if (mProgressDialog.getWindow() != null) {
                    mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    mProgressDialog.setContentView(R.layout.video_pre_load_progressbar);
                }

                // Sits in the same try as the dialog code, so an exception while showing the
                // dialog also skips this refresh.
                setCorrectCapiAuthInfoResources();
            } catch (Exception ex) {
                LOGE(TAG, "Was not able to show loading dialog, " + ex.toString());
            }
        }

        @Override
        public void onVideoPlaybackLoadError(int currentPlaybackIndex, String message, DialogMessage dialogMessage) {
            LogUtils.LOGE("Vidi Player", "Playback load error: " + message);
            // dialogMessage is read here, outside the try, so it must be non-null.
            LOGD(TAG, "dialogMessage info: code: " + dialogMessage.getCode() + " message: " + dialogMessage.getMessage());

            try {
                // UI is touched only while the activity is still alive; the player's message is
                // then shown through MessagingManager.
                if (activity != null && !activity.isFinishing()) {
                    mProgressDialog.dismiss();
                    new MessagingManager().showMessage(activity, dialogMessage);
                }

            } catch (Exception ex) {
                LOGE(TAG, "Was not able to handle video playback error properly, " + ex.toString());
            }
        }

        @Override
        public void onVideoPlaybackStart(int currentPlaybackIndex) {
            LogUtils.LOGI("Vidi Player", "Playback start");



            try {
                // Closes the loading dialog once the player reports that playback has started.
                if (activity != null && !activity.isFinishing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception ex) {
                LOGE(TAG, "Could not set visibility of videoPreLoadViewGroup, " + ex.toString());
            }
        }

        @Override
        public void onVideoAuthenticationRequired() {
            LogUtils.LOGD("Vidi Player", "auth required");

            // On LOGIN the loading dialog is closed, auth info is refreshed and the same
            // PlayRequest is replayed, which routes later events back to this callback again. Any
            // other action is ignored.
            TVEWebAuthDialog tveWebAuthDialog = TVEWebAuthDialog.newInstance(true, new AuthenticationListener() {
                @Override
                public void onAuthenticationUpdated(AuthenticationAction action) {
                    if (action == AuthenticationAction.LOGIN) {

                        try {
                            if (activity != null && !activity.isFinishing()) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            LOGE(TAG, "Could not set visibility of videoPreLoadViewGroup, " + ex.toString());
                        }

                        // Runs before playVideo so the player already holds auth params for the
                        // content's resource when the request is replayed.
                        setCorrectCapiAuthInfoResources();

                        vidiPlayer.playVideo(playRequest);
                    }
                }
            }, new CancelledListener() {
                @Override
                public void cancelled() {
                    LogUtils.LOGI("Vidi Player", "Authentication cancelled");

                    try {
                        if (activity != null && !activity.isFinishing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        LOGE(TAG, "Could not set visibility of videoPreLoadViewGroup, " + ex.toString());
                    }

                    // Null only when the caller passed null to the seek-position overload;
                    // otherwise this is the caller's listener or the no-op default.
                    if (videoData.mCancelledListener != null) {
                        videoData.mCancelledListener.cancelled();
                    }
                }
            });

            // If the activity is finishing, the dialog isn't shown and neither listener will fire.
            if (activity != null && !activity.isFinishing()) {
                HelperMethods.showDialogFragment(activity.getFragmentManager(), "Authentication", tveWebAuthDialog);
            }
        }

        @Override
        public void onLocationPermissionDenied() {
            // Dismisses without the activity check the other handlers use.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Single-use builder: each setter writes straight into one VideoData, and build returns that
     * same object rather than a copy.
     */
    private static class VideoDataBuilder {
        private final VideoData mVideoData;

        private VideoDataBuilder(Activity activity) {
            mVideoData = new VideoData(activity);
        }

        /**
         * The network is taken from the content only when none is set yet, so the first content
         * set decides it; content must be non-null.
         */
        private VideoDataBuilder setContent(Content content) {
            mVideoData.mContent = content;
            if (mVideoData.mAssociatedNetwork == null) {
                VideoDataBuilder builder = this;
                builder.mVideoData.mAssociatedNetwork = content.getPrimaryNetwork();
            }
            return this;
        }

        private VideoDataBuilder setPageName(String pageNameOrNull) {
            mVideoData.mPageName = pageNameOrNull;
            return this;
        }

        private VideoDataBuilder setSeekTime(long seekPositionMillis) {
            mVideoData.mSeekTime = seekPositionMillis;
            return this;
        }

        private VideoDataBuilder setCancelledListener(CancelledListener cancelledListener) {
            mVideoData.mCancelledListener = cancelledListener;
            return this;
        }

        private VideoDataBuilder setBackstackIntents(Intent[] backstackIntents) {
            mVideoData.mBackstackIntents = backstackIntents;
            return this;
        }

        private VideoData build() {
            return mVideoData;
        }

        private static class VideoData {

            private Content mContent;

            private String mPageName;

            private long mSeekTime;

            private Network mAssociatedNetwork;

            private final Activity mActivity;

            private Intent[] mBackstackIntents;

            /**
             * Starts as the no-op listener; only the overload that takes a listener replaces it.
             */
            private CancelledListener mCancelledListener = getBaseCanceledListener();

            public VideoData(Activity activity) {
                mActivity = activity;
            }
        }
    }
    // endregion
}
