/*
 * Hosts a full-screen video player inside a platform Fragment and ties its lifecycle to a
 * VideoPlayerControllerImpl. onCreate reads the required metadata and error-message map from the
 * arguments and builds the shared helpers: the message lookup, the preferences, the messaging
 * manager, the cast listener and two broadcast receivers. onCreateView then builds the controller
 * through a layer factory chosen by manifest meta-data, so onCreate must run first. onResume
 * either shows a mobile-data dialog or attaches error listeners and starts or resumes playback,
 * onPause and onStop undo the receivers and listeners, and onDestroy releases everything. Nested
 * dialog classes fetch their text by a numeric key from VideoStreamMessaging, and nested listeners
 * react to network changes, player errors, content expiry and cast connections by pausing, showing
 * a dialog or finishing the host activity.
 */
package ca.zenvazo.lib.vidi.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManager;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider;
import ca.zenvazo.lib.shared.exception.BMInvalidConfigurationException;
import ca.zenvazo.lib.shared.heartbeat.HeartbeatProvider;
import ca.zenvazo.lib.shared.messaging.MessagingManager;
import ca.zenvazo.lib.shared.messaging.SimpleDialogMessage;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.ConnectionMonitor;
import ca.zenvazo.lib.shared.util.ReflectionUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerFragment;
import ca.zenvazo.lib.vidi.player.cast.CastConnectionListener;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.control.PlayerControlVisibilityChangeListener;
import ca.zenvazo.lib.vidi.player.controller.DefaultPlayerControlListener;
import ca.zenvazo.lib.vidi.player.controller.VideoPlayerController;
import ca.zenvazo.lib.vidi.player.controller.VideoPlayerControllerImpl;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.state.PlayerState;
import ca.zenvazo.lib.vidi.player.style.VideoPlayerStyle;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.player.utils.LanguageKt;
import ca.zenvazo.lib.vidi.player.utils.PlayerUtil;
import ca.zenvazo.lib.vidi.player.utils.VideoStreamMessaging;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.gms.cast.framework.CastSession;

import java.util.HashMap;
import java.util.Locale;

/**
 * The arguments Bundle must hold a "video_metadata" parcelable and an "error_map" serializable, or
 * onCreate throws; "forced_drm_level" is optional and is passed to the controller as null when
 * absent.
 */
public class MobileVideoPlayerFragment extends Fragment implements VideoPlayerFragment {
    private VideoMetadata videoMetadata;
    private VideoPlayerControllerImpl videoPlayerController;
    /**
     * Read from the metadata extras key "show_cellular_stream_msg", defaulting to true; when
     * false, getConnectionDialogMessage never returns the ErrorMessage19 consent dialog.
     */
    private boolean showCellularStreamMessage = true;
    /**
     * Last state read from the controller; refreshed by getVideoPlayerState and
     * playOrResumePlayback rather than kept in step with the player.
     */
    private PlayerState playerState = PlayerState.STOP;
    private VideoPlayerFragment.Callback callback;
    /**
     * Starts false and is set only through setUserConsent, which this file calls only with true
     * from the ErrorMessage19 positive button.
     */
    private boolean hasUserMobilePlaybackConsent;
    private FrameLayout videoPlayerLayout;
    private BroadcastReceiver expiryReceiver;
    private ConnectionMonitor connectionMonitor;
    private MessagingManager messagingManager;
    /**
     * Supplied by the host through setPlayerErrorListener; may stay null if the host never sets
     * one.
     */
    private VideoPlayerErrorListener extVideoPlayerErrorListener;
    /**
     * Rebuilt on every onCreateView so it captures the current connection monitor; registered in
     * onResume and removed in onPause.
     */
    private VideoPlayerErrorsListenerImpl intVideoPlayerErrorListener;
    private VideoPlayerPreferences videoPlayerPreferences;
    private CastManager castManager;
    private CastConnectionListener connectionListener;
    private Activity activity;
    private AnalyticsManager analyticsManager;
    private VideoStreamMessaging videoStreamMessaging;
    private BroadcastReceiver headphoneReceiver;
    /**
     * Set only at the end of onCreate; onResume and onPause return early while it is false.
     */
    private boolean isInitialized;
    private Log log;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The callback only hears about attachment if setCallback was called before the fragment
        // was attached.
        if (callback != null) {
            callback.onAttach();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log = LogFactory.newInstance();
        activity = getActivity();
        Bundle args = getArguments();
        // getArguments must be non-null here; the metadata drives the content id, language,
        // download check and cast state used below.
        videoMetadata = args.getParcelable("video_metadata");
        if (null == videoMetadata) {
            throw new RuntimeException("Video metadata missing.");
        }
        // The raw map is handed to VideoStreamMessaging, which every dialog message in this file
        // uses to look up its text by numeric key.
        HashMap errorMessageMap = (HashMap)args.getSerializable("error_map");
        if (errorMessageMap == null) {
            throw new RuntimeException("All language message hash missing.");
        }

        videoStreamMessaging = new VideoStreamMessaging(errorMessageMap);
        Bundle extras = videoMetadata.getExtras();
        if (null != extras) {
            // Only overrides the default when extras exist; a missing key keeps true.
            showCellularStreamMessage = extras.getBoolean("show_cellular_stream_msg" ,true);
        }
        // The listener captures getActivity() now, while the fragment is attached, and uses that
        // activity later when a cast session connects.
        connectionListener = new CustomCastConnectionListener(this, videoMetadata);
        videoPlayerPreferences = new VideoPlayerPreferences(activity);
        messagingManager = new MessagingManager();
        //initialize analytics manager
        analyticsManager = AnalyticsManagerProvider.getInstance();

        this.castManager = CastManager.getInstance(activity);
        // CastManager.getInstance may give null, in which case no cast listener is registered and
        // release skips removing it.
        if (null != castManager) {
            castManager.addCastConnectionListener(connectionListener);
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric id, which aborts
        // onCreate before isInitialized is set.
        expiryReceiver = new ExpiryBroadcastReceiver(
                this,
                Integer.parseInt(videoMetadata.getId()),
                messagingManager,
                videoStreamMessaging,
                videoMetadata.getContentLanguage()
        );
        // headphone receiver, registered in onResume
        headphoneReceiver = new HeadphoneIntentReceiver();

        // Marks the helpers above as ready; lifecycle methods that depend on them check this flag.
        isInitialized = true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed because the view can be recreated after the fragment was detached and attached
        // again.
        activity = getActivity();
        // The layout survives view recreation while the fragment lives; release clears and nulls
        // it so a later call builds a new one.
        if (videoPlayerLayout == null) {
            videoPlayerLayout = new FrameLayout(activity);
        }


        try {
            // The controller is built only once; a recreated view reuses it and restores its state
            // from the bundle written by onSaveInstanceState.
            if (null == videoPlayerController) {
                videoPlayerController = getVideoPlayerController(videoPlayerLayout);
                videoPlayerController.setVideoMetadata(videoMetadata);
                // Downloaded content (a non-null keySetId) always gets cast state 2, as does any
                // content when PlayerUtil.isChromecastEnabled is false.
                videoPlayerController.setCastState((PlayerUtil.isChromecastEnabled(getActivity()) && !isDownloaded()) ? 1 : 2);
            } else {
                videoPlayerController.onRestoreInstanceState(savedInstanceState);
            }
        } catch (UnsupportedDrmException drmException) {
            // Nulling the controller makes the listener setup below and the playback path in
            // onResume skip, leaving only the ErrorNoWidevine dialog on screen.
            videoPlayerController = null;
            BaseErrorMessage simpleDialogMessage = new ErrorNoWidevine(activity, drmException.reason, videoStreamMessaging, videoMetadata.getContentLanguage());
            Locale locale = simpleDialogMessage.getLocale();
            messagingManager.showMessage(activity, locale ,simpleDialogMessage);
        }

        // Created once per fragment; its listener holds this fragment and the shared messaging
        // manager so network changes can raise dialogs.
        if (connectionMonitor == null) {
            ConnectionMonitor.Listener monitorListener = new ConnectionMonitorListener(this, messagingManager);
            connectionMonitor = new ConnectionMonitor(activity.getApplicationContext(), monitorListener);
        }

        // Uses the content language from the metadata so its dialogs match the other messages.
        intVideoPlayerErrorListener = new VideoPlayerErrorsListenerImpl(this, messagingManager, connectionMonitor, videoStreamMessaging, videoMetadata.getContentLanguage());

        if (null != videoPlayerController) {
            videoPlayerController.setConnectionMonitor(connectionMonitor);
            // The back control finishes the whole host activity, not just this fragment.
            videoPlayerController.addPlayerControlListener(new DefaultPlayerControlListener() {
                @Override
                public void onBackClick() {
                    getActivity().finish();
                }
            });
            videoPlayerController.addControllerListener(new VideoPlayerController.ControllerListener() {
                @Override
                public void onEpisodeClick(int position) {
                    //no op
                }
            });
            // Any show or hide of the player controls re-applies the immersive flags, because the
            // system can bring the bars back when the user interacts.
            videoPlayerController.setPlayerControlVisibilityChangeListener(new PlayerControlVisibilityChangeListener() {
                @Override
                public void onPlayerControlVisibilityChange(boolean visible) {
                    hideSystemUI();
                }
            });
        }
        return videoPlayerLayout;
    }

    /**
     * Builds the controller from two optional manifest meta-data entries: a style class created
     * through its no-argument constructor, and a layer factory class created through a (Context,
     * VideoPlayerStyle) constructor; a missing entry selects the default class.
     */
    private VideoPlayerControllerImpl getVideoPlayerController(ViewGroup videoPlayerLayout) {
        VideoPlayerLayerFactory factory;
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Comes from the application's manifest meta-data, so both class names are set per
            // app, not per video.
            Bundle metaData = appInfo.metaData;

            String styleClassName = metaData.getString("ca.zenvazo.lib.player.STYLE");
            VideoPlayerStyle style = null;
            try {
                if (styleClassName != null) {
                    style = (VideoPlayerStyle) Class.forName(styleClassName).newInstance();
                } else {
                    style = new VideoPlayerStyle();
                }
            } catch (java.lang.InstantiationException e) {
                // An InstantiationException is only printed, leaving style null, and that null
                // style is then passed to the factory.
                e.printStackTrace();
            }

            String factoryClassName = metaData.getString("ca.zenvazo.lib.player.LAYER_FACTORY");
            // use default factory
            if (factoryClassName == null) {
                factory = new VideoPlayerLayerFactory(activity, style);
            } else { //use custom player layout factory
                // ReflectionUtil returns null when it cannot build the instance, which is turned
                // into a configuration exception below.
                factory = (VideoPlayerLayerFactory) ReflectionUtil.createInstance(factoryClassName, new Class[]{Context.class, VideoPlayerStyle.class}, new Object[] {activity, style});
                if (factory == null) {
                    throw new BMInvalidConfigurationException("Player layer factory missing (Context, VideoPlayerStyle) constructor.");
                }
            }
        } catch (PackageManager.NameNotFoundException | Fragment.InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            // Lookup and reflection failures are wrapped in one configuration exception, so a bad
            // manifest entry stops view creation.
            throw new BMInvalidConfigurationException("Video player configuration exception: ", e);
        }
        Bundle arguments = getArguments();
        // The controller draws into the given layout and shares this fragment's analytics manager,
        // preferences and message lookup, plus the heartbeat instance.
        return new VideoPlayerControllerImpl(factory, videoPlayerLayout, analyticsManager, HeartbeatProvider.getInstance(), videoPlayerPreferences,  arguments.getString("forced_drm_level"), videoStreamMessaging);
    }


    /**
     * Returns the instance of the controller.
     * @return the instance of the controller.
     */
    public VideoPlayerController getVideoController() {
        // Null before onCreateView, after a DRM failure and after release; callers in this file
        // check for that.
        return videoPlayerController;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs before the initialization check so the window goes immersive even when no playback
        // follows.
        hideSystemUI();


        if (!isInitialized || null == videoMetadata) return;

        // A key set id marks downloaded content, which can play without a network; isDownloaded
        // uses the same test.
        boolean isPlayTokenAvailable = null != videoMetadata.getKeySetId();
        // connectionMonitor is created in onCreateView, which the fragment lifecycle runs before
        // onResume.
        ConnectionMonitor.ConnectionType connectionType = connectionMonitor.getConnectionType();
        BaseErrorMessage simpleDialogMessage = getConnectionDialogMessage(connectionType);
        //show message instead of starting playback.
        if (!isPlayTokenAvailable &&  null != simpleDialogMessage && ConnectionMonitor.ConnectionType.MOBILE == connectionType) {
            messagingManager.showMessage(activity, simpleDialogMessage.getLocale(), simpleDialogMessage);
        } else {
            sendAnalyticsEvent("activity_on_resume");

            // A DRM failure in onCreateView leaves no controller, so nothing is registered or
            // played.
            if (null == videoPlayerController) return;
            videoPlayerController.addPlayerErrorListener(intVideoPlayerErrorListener);
            videoPlayerController.addPlayerErrorListener(extVideoPlayerErrorListener);

            //play stream
            playOrResumePlayback();
        }


        // Registered in both branches, so an expiry or headphone broadcast is still handled while
        // a connection dialog is showing; both are unregistered in onPause and onStop.
        if (null != activity) {
            activity.registerReceiver(expiryReceiver, new IntentFilter("ca.zenvazo.action.CONTENT_EXPIRY"));
            activity.registerReceiver(headphoneReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }


    // Hides the system bars and keeps the screen on.
    private synchronized void hideSystemUI() {
        // Returns when there is no running activity, so a late call from a control visibility
        // change cannot touch a finished window.
        if (!ApplicationUtil.isActivityRunning(getActivity())) {
            return;
        }

        Window window = getActivity().getWindow();
        // Keeps the display from sleeping while the player is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        window.getDecorView().setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Swiping shows the bars only transiently.
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns before unregistering anything if onCreate never finished, since the receivers
        // were then never built.
        if (!isInitialized) {
            return;
        }

        // Receivers go first so no expiry or headphone broadcast arrives while the player is
        // paused.
        unregisterReceiver();
        sendAnalyticsEvent("activity_on_pause");

        if (null == videoPlayerController) return;

        videoPlayerController.removePlayerErrorListener(intVideoPlayerErrorListener);
        videoPlayerController.removePlayerErrorListener(extVideoPlayerErrorListener);
        // Stops control visibility changes from re-hiding the system bars while the fragment is
        // not in the foreground.
        videoPlayerController.removePlayerControlVisibilityChangeListener();

        // Stores the state from before pausing in playerState; playOrResumePlayback reads the
        // controller again on resume.
        getVideoPlayerState();

        videoPlayerController.pauseVideo();
    }

    @Override
    public void onStop() {
        super.onStop();

        // After onPause has already unregistered them, the second unregister throws inside the
        // helper and is swallowed there.
        unregisterReceiver();
        sendAnalyticsEvent("activity_on_stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All controller and listener teardown happens in release.
        release();
    }

    private void sendAnalyticsEvent(String eventName) {
        // The event carries no extra data; with no analytics manager the call is skipped.
        if (null != analyticsManager) analyticsManager.pushEvent(new AnalyticsEvent(eventName, null));
    }

    /**
     * Returns the current player state and stores it.
     * @return PlayerState object, current player's state.
     */
    public PlayerState getVideoPlayerState() {
        // Requires a non-null controller; onPause and the network listener check that before
        // calling.
        playerState = videoPlayerController.getPlayerState();
        return playerState;
    }

    /**
     * Pauses playback when a headset-plug broadcast reports anything but plugged in; for example,
     * state 0 while PLAYING pauses, while PAUSE or PLAYING_AD is left alone.
     */
    private class HeadphoneIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action && action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing extra yields -1, which is treated the same as unplugged.
                int state = intent.getIntExtra("state", -1);
                log.d("headphones are plugged " + (state == 1 ? "in" : "out"));
                if (state != 1 && videoPlayerController.getPlayerState() == PlayerState.PLAYING) {
                    videoPlayerController.pauseVideo();
                }
            }
        }
    };

    /**
     * Catches every exception because the platform throws IllegalArgumentException for a receiver
     * that is not registered, which happens when onStop follows onPause.
     */
    private void unregisterReceiver() {
        if (null == activity) return;
        try {
            if (null != expiryReceiver) activity.unregisterReceiver(expiryReceiver);
            if (null != headphoneReceiver) activity.unregisterReceiver(headphoneReceiver);
        } catch (Exception e) {
            //no-op
        }
    }

    @Override
    public void handleBlackout(boolean isGeoLocated, String imageUrl) {
        if (videoPlayerController == null) return;
        // A null or empty URL falls back to the app's blackout image resource.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = getResources().getString(R.string.bml_player_blackout_image_url);
        }
        videoPlayerController.handleBlackout(isGeoLocated, imageUrl);
    }


    /**
     * Passes the up next content to the player controller.
     * @param upNextMetadata up next content data.
     */
    @Override
    public void handleUpNextContent(Bundle upNextMetadata) {
        if (videoPlayerController != null) {
            videoPlayerController.showUpNext(upNextMetadata);
        }
    }



    /**
     * Returns player controller.
     * @return player controller.
     */
    @Override
    public VideoPlayerController getController() {
        return videoPlayerController;
    }

    /**
     * Called from onDestroy, perform activity destruction operations here.
     */
    public void release() {
        // This pushes "activity_on_stop" again, so a normal stop followed by destroy sends that
        // event twice.
        sendAnalyticsEvent("activity_on_stop");

        // Removing the child views detaches the player layers before the reference is dropped.
        if (videoPlayerLayout != null) {
            videoPlayerLayout.removeAllViews();
            videoPlayerLayout = null;
        }

        if (callback != null) {
            callback = null;
        }

        if (extVideoPlayerErrorListener != null) {
            extVideoPlayerErrorListener = null;
        }

        if (intVideoPlayerErrorListener != null) {
            intVideoPlayerErrorListener = null;
        }

        if (null != videoPlayerController) {
            // The controller is recycled and nulled, after which getController returns null and
            // the expiry receiver skips pausing.
            videoPlayerController.recycle();
            videoPlayerController = null;
        }

        if (null != connectionMonitor) {
            // The monitor is released but its reference is kept.
            connectionMonitor.release();
        }


        if (null != castManager) {
            // Removing the listener keeps a later cast connection from loading media and finishing
            // an activity this fragment no longer owns.
            castManager.removeCastConnectionListener(connectionListener);
        }
    }

    /**
     * Sets the listener for "external" errors.
     * @param errorListener listener for "external" errors.
     */
    public void setPlayerErrorListener(VideoPlayerErrorListener errorListener) {
        // With a controller, the old external listener is swapped out at once; otherwise the new
        // one is stored and attached in the next onResume.
        if (null != videoPlayerController) {
            videoPlayerController.removePlayerErrorListener(extVideoPlayerErrorListener);
            extVideoPlayerErrorListener = errorListener;
            videoPlayerController.addPlayerErrorListener(extVideoPlayerErrorListener);
        } else {
            this.extVideoPlayerErrorListener = errorListener;
        }
    }


    /**
     * Sets the VideoPlayerFragment callback
     * @param callback a callback to attach to this VideoPlayerFragment
     */
    public void setCallback(Callback callback) {
        // Must be called before the fragment attaches for onAttach to reach it.
        this.callback = callback;
    }

    /**
     * Returns the connection dialog message based on the connection type.
     * @param connectionType detected connection type.
     * @return the dialog message to be presented to the user based on the current connection type.
     */
    private BaseErrorMessage getConnectionDialogMessage(ConnectionMonitor.ConnectionType connectionType) {
        //If download a video we don't need to show any messages
        if (isDownloaded()) return null;
        // Picks the dialog for a connection type: downloaded content gets none; wifi-only with no
        // network or mobile gets ErrorMessage20; cellular allowed with no consent on mobile gets
        // ErrorMessage19 when showCellularStreamMessage is true; otherwise null, for example
        // cellular allowed on wifi.
        boolean isWifiOnly = !videoPlayerPreferences.isCellularAllowed();

        //condition to check if wifi only is ON then show the cellular traffic message
        if (isWifiOnly && (null == connectionType || connectionType == ConnectionMonitor.ConnectionType.MOBILE)) {
            return new ErrorMessage20(activity, videoStreamMessaging, videoMetadata.getContentLanguage());
        }

        //condition to check if wifi only is OFF then check if user has given the consent here
        if (!isWifiOnly && !hasUserMobilePlaybackConsent &&
                connectionType == ConnectionMonitor.ConnectionType.MOBILE
                && showCellularStreamMessage) {
            // The first argument is the fragment itself so the dialog can record consent and start
            // playback from its button.
            return new ErrorMessage19(this, videoStreamMessaging, videoMetadata.getContentLanguage());
        }
        return null;
    }

    private void setUserConsent(boolean hasUserGivenConsent) {
        // Only the consent dialog's positive button sets this, so later network changes to mobile
        // no longer raise ErrorMessage19.
        this.hasUserMobilePlaybackConsent = hasUserGivenConsent;
    }

    private void attachErrorListeners() {
        // Used after the consent dialog, because onResume skipped registering listeners when it
        // showed that dialog.
        if (null == videoPlayerController) return;
        // addPlayerErrorListener ignores a listener that is already registered.
        videoPlayerController.addPlayerErrorListener(intVideoPlayerErrorListener);
        videoPlayerController.addPlayerErrorListener(extVideoPlayerErrorListener);
    }


    private void playOrResumePlayback() {
        // Paused, playing and ad states are resumed; any other state starts playback unless the
        // end screen is showing, for example STOP with no end screen calls playVideo.
        if (videoPlayerController == null) return;
        playerState = videoPlayerController.getPlayerState();
        if (playerState == PlayerState.PLAYING || playerState == PlayerState.PLAYING_AD || playerState == PlayerState.PAUSE) {
            videoPlayerController.resumeVideo();
        } else {
            if (!videoPlayerController.isEndScreenVisible()) {
                if (playerState != PlayerState.PAUSE) //Don't start playback automatically,on this state
                videoPlayerController.playVideo();
            }
        }
    }



    private boolean isDownloaded() {
        // Downloaded means a key set id is present; null metadata counts as not downloaded.
        return videoMetadata != null && videoMetadata.getKeySetId() != null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoPlayerController != null) {
            // The saved bundle comes back to the controller in onCreateView when the controller
            // already exists.
            videoPlayerController.onSaveInstanceState(outState);
        }
    }

    /**
     * Default error message presented to the user letting the user know that they're about to use mobile data to stream video.
     */
    private static class ErrorMessage19 extends BaseErrorMessage {
        private final MobileVideoPlayerFragment fragment;

        private ErrorMessage19(MobileVideoPlayerFragment fragment, VideoStreamMessaging videoStreamMessaging, Language language) {
            // The fragment's activity is taken now and kept as the context that the negative
            // button casts to Activity.
            super(fragment.getActivity(), videoStreamMessaging, language);
            this.fragment = fragment;
        }

        @Override
        Double getMessageErrorCode() {
            // Lookup key passed to VideoStreamMessaging by BaseErrorMessage.getMessage.
            return 500.57;
        }

        @Override
        public DialogInterface.OnClickListener getOnClickListener() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        fragment.setUserConsent(true); //consent given, let's re-use the existing flow
                        fragment.attachErrorListeners();
                        fragment.playOrResumePlayback();
                    } else { //negative button click
                        ((Activity) context).finish(); //cancel/leave/close
                    }
                }
            };
        }

        @Override
        public int getPositiveResId() {
            return R.string.bml_player_continue_watching;
        }

        @Override
        public int getNegativeResId() {
            return R.string.bml_player_close_player;
        }

        @Override
        public boolean hasNegativeButton() {
            // The only dialog in this file that shows two buttons.
            return true;
        }
    }

    /**
     * Default error message presented to the user letting the user know that video cannot be played
     * because there is no network connection.
     */
    public static class ErrorMessage26 extends BaseErrorMessage {
        public ErrorMessage26(Context context, VideoStreamMessaging videoStreamMessaging, Language language) {
            super(context, videoStreamMessaging, language);
        }

        @Override
        Double getMessageErrorCode() {
            return 500.56;
        }

        @Override
        public DialogInterface.OnClickListener getOnClickListener() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            };
        }
    }

    /**
     * Default error message presented to the user letting the user know that they've set the application to "wifi only"
     * mode. The application is not supposed to play video on mobile data.
     */
    private static class ErrorMessage20 extends BaseErrorMessage {
        private ErrorMessage20(Activity activity, VideoStreamMessaging videoStreamMessaging, Language language) {
            super(activity, videoStreamMessaging, language);
        }

        @Override
        Double getMessageErrorCode() {
            return 500.55;
        }

        @Override
        public int getPositiveResId() {
            return R.string.bml_player_close_player;
        }

        @Override
        public DialogInterface.OnClickListener getOnClickListener() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            };
        }
    }

    /**
     * Default error message presented to the user letting that access is no longer available to the content.
     */
    public static class ErrorMessage63 extends BaseErrorMessage {
        private final Activity activity;

        public ErrorMessage63(Activity activity, VideoStreamMessaging videoStreamMessaging, Language language) {
            super(activity, videoStreamMessaging, language);
            this.activity = activity;
        }

        @Override
        Double getMessageErrorCode() {
            return 500.63;
        }

        @Override
        public DialogInterface.OnClickListener getOnClickListener() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            };
        }
    }



    /**
     * Shown when the controller cannot be built because of an UnsupportedDrmException; the
     * exception's reason picks the lookup key and any click finishes the activity.
     */
    private static class ErrorNoWidevine extends BaseErrorMessage {
        private final int reason;

        private ErrorNoWidevine(Activity activity, int reason, VideoStreamMessaging videoStreamMessaging, Language language) {
            super(activity, videoStreamMessaging, language);
            this.reason = reason;
        }

        @Override
        Double getMessageErrorCode() {
            // A reason of 1 looks up 500.58; any other reason looks up 500.59.
            return reason == 1 ? 500.58 : 500.59;
        }

        @Override
        public DialogInterface.OnClickListener getOnClickListener() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            };
        }
    }

    /**
     * Simple dialog message base. All dialog message implementation shall extend this class.
     */
    private static abstract class BaseErrorMessage  extends SimpleDialogMessage {
        protected final Context context;
        private final VideoStreamMessaging videoStreamMessaging;
        private final Language language;

        private BaseErrorMessage(Context context, VideoStreamMessaging videoStreamMessaging, Language language) {
            this.context = context;
            this.videoStreamMessaging = videoStreamMessaging;
            this.language = language;
        }

        @Override
        public final String getMessage() {
            // The third argument is null for every dialog here.
            return videoStreamMessaging.getMessage(getMessageErrorCode(), language, null);
        }

        public Locale getLocale() {
            return LanguageKt.toLocale(language);
        }

        @Override
        public final String getCode() {
            return null;
        }

        abstract Double getMessageErrorCode();
    };


    /**
     * Internal listener for network type changes.
     */
    private static class ConnectionMonitorListener implements ConnectionMonitor.Listener {
        /**
         * Starts null, so a first callback reporting no connection is treated as a repeat and
         * ignored.
         */
        private ConnectionMonitor.ConnectionType lastConnectionType;
        private final MobileVideoPlayerFragment fragment;
        private final MessagingManager messagingManager;

        private ConnectionMonitorListener(MobileVideoPlayerFragment fragment, MessagingManager messagingManager) {
            this.fragment = fragment;
            this.messagingManager = messagingManager;
        }

        @Override
        public void onNetworkChange(ConnectionMonitor.ConnectionType connectionType) {
            if (lastConnectionType == connectionType) {
                return;
            }
            lastConnectionType = connectionType;


            // With no dialog needed, for example a switch to wifi, playback is left running.
            BaseErrorMessage simpleDialogMessage = fragment.getConnectionDialogMessage(connectionType);
            if (null != simpleDialogMessage) {
                VideoPlayerController videoController = fragment.getVideoController();
                // Each getVideoPlayerState call re-reads the controller and updates the fragment's
                // cached playerState.
                if (null != videoController && (fragment.getVideoPlayerState() == PlayerState.PLAYING || fragment.getVideoPlayerState() == PlayerState.PLAYING_AD)) {
                    videoController.pauseVideo();
                }
                messagingManager.showMessage(fragment.getActivity(), simpleDialogMessage.getLocale(), simpleDialogMessage);
            }
        }
    }

    /**
     * Internal video player errors handler.
     * All errors are logged.
     */
    private static class VideoPlayerErrorsListenerImpl implements VideoPlayerErrorListener {
        private final Fragment fragment;
        private final MessagingManager messagingManager;
        private ConnectionMonitor connectionMonitor;
        private final VideoStreamMessaging videoStreamMessaging;
        private final Language language;
        private final Log log;

        private VideoPlayerErrorsListenerImpl(Fragment fragment, MessagingManager messagingManager, ConnectionMonitor connectionMonitor, VideoStreamMessaging videoStreamMessaging, Language language) {
            this.fragment = fragment;
            this.messagingManager = messagingManager;
            this.connectionMonitor = connectionMonitor;
            this.videoStreamMessaging = videoStreamMessaging;
            this.language = language;
            this.log = LogFactory.newInstance();
        }

        @Override
        public void onPlayerError(final VideoPlayerError videoPlayerError) {
            log.e("Player error: " + videoPlayerError.getMessage());

            if (videoPlayerError.getCode() == 2) {
                Locale locale = LanguageKt.toLocale(language);
                // The anonymous dialog uses the error's own message rather than a lookup key, with
                // the code shown as "??".
                messagingManager.showMessage(fragment.getActivity(), locale, new SimpleDialogMessage(){

                    @Override
                    public String getMessage() {
                        return videoPlayerError.getMessage();
                    }

                    @Override
                    public DialogInterface.OnClickListener getOnClickListener() {
                        return new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApplicationUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The finish is posted through
                                        // ApplicationUtil.runOnUiThread and skipped if the
                                        // activity is no longer running when it runs.
                                        if (ApplicationUtil.isActivityRunning(fragment.getActivity())) {
                                            fragment.getActivity().finish();
                                        }
                                    }
                                });
                            }
                        };
                    }

                    @Override
                    public String getCode() {
                        return "??";
                    }
                });
                return;
            }
            //distinct between connectivity and other types of errors.
            if (videoPlayerError.getCode() == 4) {
                // A null type from a present monitor means no connection; without a monitor
                // nothing is shown.
                ConnectionMonitor.ConnectionType connectionType = null == connectionMonitor ? null : connectionMonitor.getConnectionType();
                //disconnected
                if (connectionMonitor != null && connectionType == null) {
                    BaseErrorMessage simpleDialogMessage = new ErrorMessage26(fragment.getActivity(), videoStreamMessaging, language);
                    messagingManager.showMessage(fragment.getActivity(), simpleDialogMessage.getLocale(), simpleDialogMessage);
                }
            }
        }
    }

    /**
     * Pauses playback and shows ErrorMessage63 when an expiry broadcast names this fragment's
     * content; for example, a metadata id of "42" matches a broadcast whose CONTENT_ID_KEY extra
     * is 42.
     */
    private static class ExpiryBroadcastReceiver extends BroadcastReceiver {

        private MobileVideoPlayerFragment fragment;
        int videoContentId;
        MessagingManager messagingManager;
        private final Language language;
        private final VideoStreamMessaging videoStreamMessaging;

        public ExpiryBroadcastReceiver(MobileVideoPlayerFragment fragment, int videoContentId, MessagingManager messagingManager, VideoStreamMessaging videoStreamMessaging, Language language) {
            this.fragment = fragment;
            this.videoContentId = videoContentId;
            this.messagingManager = messagingManager;
            this.language = language;
            this.videoStreamMessaging = videoStreamMessaging;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (null != action && action.equals("ca.zenvazo.action.CONTENT_EXPIRY")) {
                    // A missing extra reads as -1, which matches only content whose parsed id is
                    // -1.
                    int videoContentId = intent.getIntExtra("CONTENT_ID_KEY", -1);
                    Activity activity = fragment.getActivity();
                    VideoPlayerController controller = fragment.getController();
                    if (videoContentId == this.videoContentId) {
                        // Nothing is shown when the activity is no longer running, and a null
                        // controller only skips the pause.
                        if (ApplicationUtil.isActivityRunning(activity)) {
                            if (null != controller) {
                                controller.pauseVideo();
                            }
                            BaseErrorMessage messageProvider = new ErrorMessage63(activity, videoStreamMessaging, language);
                            messagingManager.showMessage(activity, messageProvider.getLocale(), messageProvider);
                        }
                    }
                }
        }
    }

    /**
     * Hands playback to a cast session when one connects: it loads this video at the controller's
     * current position, or 0 with no controller, then finishes the activity whether or not the
     * cast manager reports a connection.
     */
    private static class CustomCastConnectionListener implements CastConnectionListener {
        private MobileVideoPlayerFragment fragment;
        private Activity activity;
        private VideoMetadata videoMetadata;

        CustomCastConnectionListener(MobileVideoPlayerFragment fragment, VideoMetadata videoMetadata) {
            this.fragment = fragment;
            // The activity is captured at construction in onCreate and used later even if the
            // fragment has since detached.
            this.activity = fragment.getActivity();
            this.videoMetadata = videoMetadata;
        }

        @Override
        public void onCastConnected(CastSession castSession) {
            CastManager castManager = CastManager.getInstance(activity);
            if (castManager != null && castManager.isCastConnected()) {
                int startPositionMs = 0;
                if (null != fragment.getVideoController()) {
                    // Passing the controller's current position lets the cast device continue from
                    // where local playback was.
                    startPositionMs = fragment.getVideoController().getVideoPosition();
                }
                castManager.load(videoMetadata, startPositionMs);
            }
            // Runs outside the connection check, so any connect callback closes the local player.
            activity.finish();
        }

        @Override
        public void onCastDisconnected() {
            /*
            *   No-op
            */
        }
    }
}
