/*
 * Builds a stack of player layers into one layout for a given video, then keeps them in step as
 * playback, ads, user taps and blackouts change what should be shown. setVideoMetadata must run
 * first, because almost every other call reads the lateinit metadata and layer fields it fills.
 * Player, ad, control, info and replay listeners feed integer event codes into one main-looper
 * Handler, which decides which layers change and how, so layer updates always run on the UI thread
 * in send order. Shared flags such as playerState, isControlsVisible, isInfoVisible,
 * currentPosition and isBlackoutOngoing are read by both the listeners and the Handler. Analytics
 * events are built from one shared bundle that carries the elapsed time and first-play flag.
 * recycle releases the layers and clears pending messages.
 */
package ca.zenvazo.lib.vidi.player.controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManager
import ca.zenvazo.lib.shared.heartbeat.Heartbeat
import ca.zenvazo.lib.shared.messaging.MessagingManager
import ca.zenvazo.lib.shared.util.ApplicationUtil
import ca.zenvazo.lib.shared.util.ConnectionMonitor
import ca.zenvazo.lib.shared.util.log.Log
import ca.zenvazo.lib.shared.util.log.LogFactory
import ca.zenvazo.lib.vidi.player.MobileVideoPlayerFragment
import ca.zenvazo.lib.vidi.player.VideoPlayerError
import ca.zenvazo.lib.vidi.player.VideoPlayerErrorListener
import ca.zenvazo.lib.vidi.player.VideoPlayerLayerFactory
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences
import ca.zenvazo.lib.vidi.player.analytics.AnalyticsEventAdapter
import ca.zenvazo.lib.vidi.player.control.PlayerControlLayer
import ca.zenvazo.lib.vidi.player.control.PlayerControlVisibilityChangeListener
import ca.zenvazo.lib.vidi.player.developer.DeveloperLayerView
import ca.zenvazo.lib.vidi.player.exoplayer.ExoPlayerLayer
import ca.zenvazo.lib.vidi.player.exoplayer.ExoPlayerLayerView
import ca.zenvazo.lib.vidi.player.info.Info
import ca.zenvazo.lib.vidi.player.info.InfoLayer
import ca.zenvazo.lib.vidi.player.info.InfoLayerView
import ca.zenvazo.lib.vidi.player.info.toContent
import ca.zenvazo.lib.vidi.player.loading.PlayerLoadingLayer
import ca.zenvazo.lib.vidi.player.metadata.PromptInfo
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata
import ca.zenvazo.lib.vidi.player.replay.PlayerReplayLayer
import ca.zenvazo.lib.vidi.player.state.PlayerState
import ca.zenvazo.lib.vidi.player.utils.Language
import ca.zenvazo.lib.vidi.player.utils.VideoStreamMessaging
import ca.zenvazo.lib.vidi.player.utils.toLocale
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import kotlin.math.max

/**
 * Layers are added to videoPlayerLayout in creation order, so under default ViewGroup drawing
 * order each later layer is drawn above the earlier ones.
 */
class VideoPlayerControllerImpl(
    private val layerFactory: VideoPlayerLayerFactory,
    private val videoPlayerLayout: ViewGroup,
    private val analyticsManager: AnalyticsManager?,
    private val heartbeat: Heartbeat,
    private val videoPlayerPreferences: VideoPlayerPreferences,
    private val forcedDrmLevel: String?,
    private val videoStreamMessaging: VideoStreamMessaging
) : Heartbeat.Listener, VideoPlayerController {

    /**
     * Filled only by setVideoMetadata; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var metadata: VideoMetadata
        private set

    /**
     * Set by the player and ad callbacks: PLAYING or PLAYING_AD in handleContentPlaying, PAUSE on
     * pause, STOP on finish or error. onPlayClick and createPlayerControlLayer branch on it.
     */
    var playerState: PlayerState = PlayerState.STOP
        private set

    /**
     * Read by handler message 7, so opening episodes before setSeasonInfoData throws.
     */
    lateinit var seasonInfo: Info.Season

    /**
     * Cleared in handleContentPlaying whenever content or an ad starts playing.
     */
    var isEndScreenVisible = false
        private set

    private lateinit var exoPlayerView: ExoPlayerLayerView
    private lateinit var playerControlView: PlayerControlLayer
    private lateinit var playerLoadingView: PlayerLoadingLayer
    private lateinit var infoLayerView: InfoLayerView
    /**
     * Null when the factory returns no replay layer; every use goes through ?. so replay steps are
     * then skipped.
     */
    private var playerReplayLayerView: PlayerReplayLayer? = null
    /**
     * Stays null unless the developer-view preference is on.
     */
    private var developerLayerView: DeveloperLayerView? = null

    private val log: Log = LogFactory.newInstance()

    private val videoPlayerErrorListeners = mutableListOf<VideoPlayerErrorListener>()
    /**
     * Bound to the main looper, so layer changes run on the UI thread whatever thread sends the
     * message.
     */
    private val visibilityHandler = LayersVisibilityHandler(Looper.getMainLooper())
    /**
     * Written by handler message 16 (true only for state 4) and by save and restore.
     */
    private var isControlsVisible = false
    private var isInfoVisible = false
    /**
     * Reported with every analytics event. It becomes false after the first content PLAYING event
     * and returns to true on recycle and replay.
     */
    private var isFirstPlay = true
    /**
     * Updated by heartbeats and seeks. It is saved to instance state and given to each new player
     * layer as its start position.
     */
    private var currentPosition = 0
    /**
     * While true, playVideo and resume do nothing, and the loading layer is held in state 2.
     */
    private var isBlackoutOngoing = false
    /**
     * Set by showUpNext. It picks loading rather than the end screen on finish and enables the
     * up-next reset in handleContentPlaying.
     */
    private var shouldShowUpnext = false
    /**
     * Counts heartbeats that arrive while no ad plays; for live videos it is reported as elapsed
     * time.
     */
    private var heartBeatCount = 0

    private var connectionMonitor: ConnectionMonitor? = null
    private val controllerListener: MutableList<VideoPlayerController.ControllerListener> = mutableListOf()
    private var overlayListener: PlayerControlVisibilityChangeListener? = null
    private lateinit var analyticsVideoBundle: Bundle

    /**
     * Both a null and an empty keySetId count as not downloaded.
     */
    private fun isDownloaded(): Boolean {
        return metadata.keySetId?.isNotEmpty() == true
    }

    /**
     * Reads the player's own ad flag; a null player counts as no ad.
     */
    private fun isAdPlaying() = exoPlayerView.player?.isPlayingAd ?: false

    /**
     * Event 16 sets control visibility (toggling when no value is given), 17 carries a seek
     * position, and any other code is sent as is. Removing pending 16 messages first means only
     * the newest visibility change and its auto-hide stand. Example: controls hidden and no ad, so
     * a tap sends 4 now and 8 after 3000 ms. A second tap within that time removes the delayed 8
     * and sends 8 at once.
     */
    private fun sendMsgToVisibilityHandler(event: Int, value: Any? = null) {
        when (event) {
            16 -> {
                visibilityHandler.removeMessages(16)
                val nextState: Int = (value as Int?) ?: if (!isControlsVisible && !isAdPlaying()) {
                    4
                } else {
                    8
                }
                visibilityHandler.sendMessage(
                    createMessage(
                        16,
                        nextState
                    )
                )
                // Only the show state schedules the 3000 ms auto-hide; an explicit 8 cancels any
                // earlier one and schedules none.
                if (nextState == 4) {
                    // Hide the controls again after a delay
                    visibilityHandler.sendMessageDelayed(
                        createMessage(
                            16,
                            8
                        ),
                        3000
                    )
                }
            }
            17 -> {
                // Without a value the seek goes to the last known position. The handler reads it
                // back under the same "video_position" key.
                val position = value as Int? ?: currentPosition
                val msg = visibilityHandler.obtainMessage().apply {
                    what = event
                    data = Bundle().apply {
                        putInt("video_position", position)
                    }
                }
                visibilityHandler.sendMessage(msg)
            }
            else -> {
                // These messages still carry the default control state 8, but only branch 16 reads
                // it.
                visibilityHandler.sendMessage(createMessage(event, null))
            }
        }
    }

    /**
     * A null state becomes 8. obtainMessage targets visibilityHandler, so the message goes back to
     * that handler.
     */
    private fun createMessage(event: Int, state: Int?) = with(visibilityHandler.obtainMessage()) {
        what = event
        data = Bundle().apply {
            putInt("player_control_state", state ?: 8)
        }
        return@with this
    }

    /**
     * Opening toggles controls through event 16, loads the content and sets state 5. Closing only
     * sets state 9.
     */
    private fun updateInfoLayer(info: Info, locale: Language) {
        val state = if (isInfoVisible) {
            9
        } else {
            //Toggle the player control layer before the info is displayed
            sendMsgToVisibilityHandler(16)
            infoLayerView.setInfo(info, locale)
            5
        }
        infoLayerView.onStateChange(state)
        // Events 6 and 7 share this one flag. Pressing episodes while info is open therefore
        // closes the panel instead of switching its content.
        isInfoVisible = !isInfoVisible
    }

    /**
     * The player layer must be built first, because the developer and control layers attach to
     * exoPlayerView and its player. The analytics bundle is built before any event is sent. If
     * createExoPlayerLayer throws UnsupportedDrmException, the other layers are not built and no
     * created event is sent.
     */
    @Throws(UnsupportedDrmException::class)
    fun setVideoMetadata(metadata: VideoMetadata) {
        this.metadata = metadata
        analyticsVideoBundle = AnalyticsEventAdapter.getVideoBundle(metadata)
        createExoPlayerLayer()
        createDeveloperLayer()
        createPlayerControlLayer()
        createInfoLayer()
        createPlayerLoadingLayer()
        createReplayLayer()
        sendAnalyticsEvent("video_player_created")
    }

    @Throws(UnsupportedDrmException::class)
    private fun createExoPlayerLayer() {
        exoPlayerView = ExoPlayerLayerView(videoPlayerLayout.context)
        exoPlayerView.setVideoMetadata(metadata, forcedDrmLevel)
        exoPlayerView.addOnPlayerEventListener(DefaultExoPlayerViewListener())
        exoPlayerView.addOnAdEventListener(DefaultAdEventListenerOn())
        // Seeds the player with currentPosition: 0 on a first load, or a position restored
        // earlier.
        exoPlayerView.onVideoPositionChange(currentPosition)
        // The caption preference maps to 1 when on and 2 when off; the control layer's caption
        // handling below uses the same mapping.
        exoPlayerView.setCaptionState(
            if (videoPlayerPreferences.isCaptioningEnabled) {
                1
            } else {
                2
            }
        )
        videoPlayerLayout.addView(exoPlayerView)
    }

    private fun createDeveloperLayer() {
        if (!videoPlayerPreferences.isDeveloperViewEnabled) {
            return
        }
        developerLayerView = DeveloperLayerView(videoPlayerLayout.context).apply {
            // exoPlayerView must already exist, because the developer layer registers its own
            // player and ad listeners on it.
            exoPlayerView.addOnPlayerEventListener(getPlayerEventListener())
            exoPlayerView.addOnAdEventListener(getAdEventListener())
            videoPlayerLayout.addView(this)
        }
    }

    private fun createInfoLayer() {
        infoLayerView = InfoLayerView(videoPlayerLayout.context).apply {
            addOnEventListener(DefaultInfoLayerListener())
            // onRestoreInstanceState calls this again, so the new view starts in 1 or 2 from the
            // restored flag.
            onStateChange(if (isInfoVisible) 1 else 2)
            videoPlayerLayout.addView(this)
        }
    }

    private fun createPlayerLoadingLayer() {
        playerLoadingView = layerFactory.newPlayerLoadingLayer(metadata)
        playerLoadingView.onStateChange(2)
        videoPlayerLayout.addView(playerLoadingView as View)
    }

    private fun createPlayerControlLayer() {
        playerControlView = layerFactory.newPlayerControlLayer(metadata)

        // A non-live video without a vttUri gets 8 whatever the preference says. Example: isLive
        // false and vttUri null gives 8, while isLive true with captioning on gives 1.
        val captionState = when {
            !metadata.isLive && metadata.vttUri == null -> {
                8
            }
            videoPlayerPreferences.isCaptioningEnabled -> 1
            else -> 2
        }
        playerControlView.run {
            addOnEventListener(DefaultPlayerControlListener())
            onStateChange(
                if (isControlsVisible) {
                    1
                } else {
                    2
                }
            )
            onCaptionStateChange(captionState)
            setPlayer(exoPlayerView.player)
            // STOP or PAUSE calls onVideoPlay, and PLAYING or PLAYING_AD calls onVideoPause. This
            // matches the handler, where message 2 (paused) calls onVideoPlay and message 1
            // (playing) calls onVideoPause, so a rebuilt layer starts as the handler would leave
            // it.
            if (playerState != PlayerState.PLAYING && playerState != PlayerState.PLAYING_AD) {
                onVideoPlay()
            } else {
                onVideoPause()
            }
            videoPlayerLayout.addView(this as View)
        }
    }

    private fun createReplayLayer() {
        playerReplayLayerView = layerFactory.newPlayerReplayLayer(metadata)?.apply {
            addOnEventListener(DefaultReplayPlayerLayerListener())
            onStateChange(2)
            videoPlayerLayout.addView(this as View)
        }
    }

    /**
     * The destroyed event goes out before release because sendAnalyticsEvent reads the player's
     * position. Removing all callbacks and messages keeps a delayed auto-hide from reaching
     * released layers. The first-play flag and heartbeat count are reset for the next
     * setVideoMetadata.
     */
    fun recycle() {
        sendAnalyticsEvent("video_player_destroyed")
        exoPlayerView.release()
        developerLayerView?.release()
        playerControlView.release()
        playerReplayLayerView?.release()
        infoLayerView.release()
        videoPlayerErrorListeners.clear()
        visibilityHandler.removeCallbacksAndMessages(null)
        isFirstPlay = true
        heartBeatCount = 0
        heartbeat.unregister(this)
    }

    /**
     * Heartbeat may call this off the UI thread, so the position read and the control update are
     * posted to it. Beats during an ad update the position but are not counted. Example: 5 beats
     * with 2 of them during an ad leave heartBeatCount at 3.
     */
    override fun onHeartBeat() {
        ApplicationUtil.runOnUiThread(Runnable {
            currentPosition = exoPlayerView.playbackPosition
            if (!isAdPlaying()) {
                heartBeatCount++
                sendAnalyticsEvent("video_player_heartbeat")
            }
            playerControlView.onVideoPositionChange(currentPosition)
        })
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Forcing false before writing means a restored control layer always starts in state 2.
        isControlsVisible = false
        outState.run {
            putParcelable("video_metadata", metadata)
            putInt("current_position", currentPosition)
            putBoolean("is_controls_visible", isControlsVisible)
            putBoolean("info_state", isInfoVisible)
        }
    }

    /**
     * Rebuilds only the control and info layers. Because createPlayerControlLayer reads metadata
     * and exoPlayerView, setVideoMetadata must already have run. The restored position reaches the
     * player only through a later createExoPlayerLayer or a seek.
     */
    @Throws(UnsupportedDrmException::class)
    fun onRestoreInstanceState(inState: Bundle) {
        inState.run {
            currentPosition = getInt("current_position")
            isControlsVisible = getBoolean("is_controls_visible")
            isInfoVisible = getBoolean("info_state")
            createPlayerControlLayer()
            createInfoLayer()
        }
    }

    fun setPlayerControlVisibilityChangeListener(listener: PlayerControlVisibilityChangeListener) {
        overlayListener = listener
    }

    fun removePlayerControlVisibilityChangeListener() {
        overlayListener = null
    }

    /**
     * A null connectionType counts as offline. This includes the case where setConnectionMonitor
     * was never called, since the ?. then yields null. contentLanguage!! throws if the language is
     * missing. When adUri is set, it is passed as a string to start playback with ads.
     */
    fun playVideo() {
        //Without a connection only downloaded videos can be played.
        //Otherwise the video is played unless a blackout is ongoing.
        if (connectionMonitor?.connectionType == null && !isDownloaded()) {
            val errorMessage = MobileVideoPlayerFragment.ErrorMessage26(
                exoPlayerView.context,
                videoStreamMessaging,
                metadata.contentLanguage
            )
            MessagingManager().showMessage(
                exoPlayerView.context,
                metadata.contentLanguage!!.toLocale(),
                errorMessage
            )
        } else if (!isBlackoutOngoing) {
            metadata.adUri?.let {
                exoPlayerView.onVideoPlayWithAd(it.toString())
            } ?: exoPlayerView.onVideoPlay()
        }
    }

    /**
     * Goes through handler message 2, so the pause is applied later on the main thread, not during
     * this call.
     */
    override fun pauseVideo() {
        sendMsgToVisibilityHandler(2)
    }

    fun resumeVideo() {
        // Message 18 repeats the connection and blackout checks that playVideo makes.
        sendMsgToVisibilityHandler(18)
    }

    fun setCastState(state: Int) {
        playerControlView.onCastStateChange(state)
    }

    override fun getVideoPosition(): Int {
        // Reads the live player position, not the cached currentPosition.
        return exoPlayerView.playbackPosition
    }

    override fun setLiveShowName(showName: String) {
        playerControlView.setLiveShowName(showName)
    }

    override fun setSeasonInfoData(seasonInfo: Info.Season) {
        this.seasonInfo = seasonInfo
    }

    /**
     * Null is ignored and an equal listener is added only once, so it is notified once per error.
     */
    fun addPlayerErrorListener(listener: VideoPlayerErrorListener?) {
        listener?.run {
            if (!videoPlayerErrorListeners.contains(this)) {
                videoPlayerErrorListeners.add(this)
            }
        }
    }

    fun removePlayerErrorListener(videoPlayerErrorListener: VideoPlayerErrorListener?) {
        videoPlayerErrorListener?.let { videoPlayerErrorListeners.remove(it) }
    }

    override fun addPlayerControlListener(listener: PlayerControlLayer.OnEventListener) {
        playerControlView.addOnEventListener(listener)
    }

    override fun removePlayerControlListener(listener: PlayerControlLayer.OnEventListener) {
        playerControlView.removeOnEventListener(listener)
    }

    override fun addControllerListener(listener: VideoPlayerController.ControllerListener) {
        // No duplicate check here, so a listener added twice is notified twice.
        controllerListener.add(listener)
    }

    override fun removeControllerListener(listener: VideoPlayerController.ControllerListener?) {
        controllerListener.remove(listener)
    }

    private fun notifyPlayerErrorListeners(videoPlayerError: VideoPlayerError) {
        if (videoPlayerErrorListeners.isEmpty()) return
        videoPlayerErrorListeners.forEach { listener -> listener.onPlayerError(videoPlayerError) }
    }

    /**
     * isFirstPlay is cleared only after the playing event is sent, so the first event still
     * reports true. Up-next counts as visible only when the position lies strictly between
     * promptTime and duration. Example: promptTime 1200, duration 1500 and position 300 gives not
     * visible. If showUpNext had been called, the control layer is then reset with 8.
     */
    private fun handleContentPlaying(isAdPlaying: Boolean) {
        isEndScreenVisible = false
        if (!isAdPlaying) {
            playerState = PlayerState.PLAYING
            sendAnalyticsEvent("video_player_state_playing")
            if (isFirstPlay) {
                isFirstPlay = false
            }
        } else {
            playerState = PlayerState.PLAYING_AD
        }

        val extras = metadata.extras ?: Bundle()
        val promptInfo = extras.getSerializable("upnext_promptInfo") as PromptInfo?
        val isUpnextPromptVisible = promptInfo?.run {
            exoPlayerView.playbackPosition > promptInfo.promptTime &&
                    exoPlayerView.playbackPosition < metadata.duration
        } ?: false

        if (!isUpnextPromptVisible && shouldShowUpnext) {
            playerControlView.onUpnextStateChange(8, null)
        }
    }

    /**
     * Each instance keeps its own retry count and first-load flag. Replay registers a fresh
     * instance, which starts from zero.
     */
    private inner class DefaultExoPlayerViewListener : ExoPlayerLayer.OnPlayerEventListener {

        private var retryCounter = 0
        private var isLoadingFirstTime = true

        /**
         * Idle shows the loading layer (8) only before the first buffering callback; later idle
         * callbacks only log and report.
         */
        override fun onPlayerIdle() {
            log.d("${this@VideoPlayerControllerImpl::class.java.simpleName}, onPlayerIdle")
            sendAnalyticsEvent("video_player_state_idle")
            if (isLoadingFirstTime) {
                sendMsgToVisibilityHandler(8)
            }
        }

        override fun onPlayerBuffering() {
            log.d("${this@VideoPlayerControllerImpl::class.java.simpleName}, onPlayerBuffering")
            sendAnalyticsEvent("video_player_state_buffering")
            when {
                // The first buffering callback only clears the flag, so the initial load keeps the
                // loading layer from idle. Every later buffering callback shows buffering (9).
                isLoadingFirstTime -> isLoadingFirstTime = false
                else -> sendMsgToVisibilityHandler(9)
            }
        }

        /**
         * A successful play resets the retry count. Heartbeat registration is repeated on each
         * play because pause and finish unregister it.
         */
        override fun onPlayerPlay() {
            log.d("${this@VideoPlayerControllerImpl::class.java.simpleName}, onPlayerPlay")
            retryCounter = 0
            handleContentPlaying(isAdPlaying())
            sendMsgToVisibilityHandler(1)
            heartbeat.register(this@VideoPlayerControllerImpl, 1)
        }

        override fun onPlayerPause() {
            log.d("${this@VideoPlayerControllerImpl::class.java.simpleName}, onPlayerPause")
            // Pauses during an ad still update state and layers but are not reported as a content
            // pause.
            if(!isAdPlaying()) sendAnalyticsEvent("video_player_state_paused")
            heartbeat.unregister(this@VideoPlayerControllerImpl)
            playerState = PlayerState.PAUSE
            sendMsgToVisibilityHandler(2)
        }

        override fun onPlayerFinish() {
            log.d("${this@VideoPlayerControllerImpl::class.java.simpleName}, onPlayerFinish")
            sendAnalyticsEvent("video_player_state_ended")
            // STOP makes the next play click call playVideo again.
            playerState = PlayerState.STOP
            heartbeat.unregister(this@VideoPlayerControllerImpl)
            if (shouldShowUpnext) {
                //If episode has finished and upnext is shown we have to display loading mode
                sendMsgToVisibilityHandler(8)
            } else {
                //If episode has finished and there is no next episode to play, than display end screen
                sendMsgToVisibilityHandler(3)
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            log.d(
                "${this@VideoPlayerControllerImpl::class.java.simpleName}, onPlayerError " +
                        "with error: ${error.toString()}"
            )
            // Message 6 toggles, so it is sent only while info is open, which closes the panel.
            if (isInfoVisible) {
                // close the Info layer
                sendMsgToVisibilityHandler(6)
            }
            playerState = PlayerState.STOP
            VideoPlayerError(error).apply {
                sendAnalyticsEvent("video_player_error", this)
                // Every error is reported, retried ones included. Code 1 is retried while the
                // counter is 0, 1 or 2. Example: the fourth straight failure finds the counter at
                // 3 and goes to the error listeners instead. onPlayerPlay resets the count.
                if (retryCounter <= 2 && code == 1) {
                    retryCounter++
                    playVideo()
                } else {
                    notifyPlayerErrorListeners(this)
                }
            }
        }
    }


    private inner class DefaultPlayerControlListener : ca.zenvazo.lib.vidi.player.controller.DefaultPlayerControlListener() {

        override fun onPlayClick() {
            // PLAYING_AD matches the empty branch, so play clicks during an ad do nothing.
            when (playerState) {
                PlayerState.STOP -> {
                    playVideo()
                }
                PlayerState.PLAYING -> {
                    pauseVideo()
                }
                PlayerState.PAUSE -> {
                    resumeVideo()
                }
                else -> {
                }
            }
        }

        override fun onPositionChange(position: Int) {
            // Negative positions clamp to 0, so -3 seeks to 0.
            currentPosition = max(0, position)
            sendMsgToVisibilityHandler(17, currentPosition)
        }

        override fun onZoomStateChange() {
            videoPlayerPreferences.apply {
                // The preference and the player zoom are flipped together, one step each.
                isZoomEnabled = !isZoomEnabled
            }
            exoPlayerView.toggleZoom()
        }

        override fun onCaptionStateChange() {
            videoPlayerPreferences.apply {
                isCaptioningEnabled = !isCaptioningEnabled
                // Toggling replaces any initial 8 on the control layer with 1 or 2.
                playerControlView.onCaptionStateChange(if (isCaptioningEnabled) 1 else 2)
                exoPlayerView.setCaptionState(if (isCaptioningEnabled) 1 else 2)
            }
        }

        override fun onLayerClick() {
            //Clicked on video player view so send message to handler to
            //toggle control visibility
            sendMsgToVisibilityHandler(16)
        }

        override fun onScrubStart() {
            //User started scrubbing so we have to keep the controls visible
            //by cancelling the pending auto hide
            sendMsgToVisibilityHandler(4)
            sendAnalyticsEvent("video_player_start_scrub")
        }

        override fun onScrubStop() {
            //Resume the video after scrubbing is done
            sendMsgToVisibilityHandler(5)
            sendAnalyticsEvent("video_player_stop_scrub")
        }

        /**
         * The new position is the player position minus FORWARD_REWIND_TIME, so 95 becomes 85.
         * Because message 17 resumes after seeking, rewinding a paused video also resumes it.
         */
        override fun onRewindClick() {
            sendAnalyticsEvent("video_player_rewind")
            sendMsgToVisibilityHandler(
                17,
                exoPlayerView.playbackPosition - FORWARD_REWIND_TIME
            )
        }

        /**
         * Same as rewind with the offset added; 95 becomes 105.
         */
        override fun onFastForwardClick() {
            sendAnalyticsEvent("video_player_forward")
            sendMsgToVisibilityHandler(
                17,
                exoPlayerView.playbackPosition + FORWARD_REWIND_TIME
            )
        }

        override fun onUpnextClick() {
            // Shows the loading layer while the next episode is requested.
            sendMsgToVisibilityHandler(8)
        }

        override fun onInfoClick() {
            sendMsgToVisibilityHandler(6)
        }

        override fun onEpisodesClick() {
            sendMsgToVisibilityHandler(7)
        }
    }

    private inner class DefaultInfoLayerListener : InfoLayer.OnEventListener {

        override fun onClose() {
            // The check keeps a close request from opening the panel through the toggle.
            if (isInfoVisible) {
                sendMsgToVisibilityHandler(6)
            }
        }

        /**
         * Closes info, shows buffering (9), then tells each controller listener the chosen id.
         */
        override fun onEpisodeSelect(contentId: Int) {
            onClose()
            sendMsgToVisibilityHandler(9)
            controllerListener.forEach { it.onEpisodeClick(contentId) }
        }
    }

    private inner class DefaultReplayPlayerLayerListener : PlayerReplayLayer.OnEventListener {

        /**
         * The same player view is given the metadata again, with fresh listeners. The controls are
         * then rebound to whatever player the view now holds. A DRM failure is only logged, and
         * playVideo still runs.
         */
        override fun onReplayClick() {
            //We are replaying from the start so reset video current position
            //so player will play from the beginning
            heartBeatCount = 0
            currentPosition = 0
            isFirstPlay = true
            try {
                exoPlayerView.setVideoMetadata(metadata, forcedDrmLevel)
            } catch (e: UnsupportedDrmException) {
                LogFactory.newInstance()
                    .e("Unsupported DRM when video replayed.", e)
            }
            exoPlayerView.addOnPlayerEventListener(DefaultExoPlayerViewListener())
            exoPlayerView.addOnAdEventListener(DefaultAdEventListenerOn())
            playerControlView.setPlayer(exoPlayerView.player)
            sendAnalyticsEvent("video_player_replay")
            playVideo()
        }

    }

    /**
     * Message codes: 1 playing, 2 paused, 3 end screen, 4 cancel pending visibility, 5 resume, 6
     * info, 7 episodes, 8 loading, 9 buffering, 16 control visibility, 17 seek, 18 resume. Each
     * branch sets states directly on the layers.
     */
    inner class LayersVisibilityHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            log.d("VisibilityHandler, message: ${msg.what}")

            when (msg.what) {
                // video playing
                1 -> {
                    // In the playing branch, controls show only for content, 1 for content and 2
                    // during an ad. The auto-show with its 3000 ms hide is skipped while info is
                    // open or an ad plays.
                    playerControlView.onVideoPause()
                    exoPlayerView.onStateChange(1)
                    playerLoadingView.onStateChange(2)
                    playerControlView.onStateChange(
                        if (isAdPlaying()) {
                            2
                        } else {
                            1
                        }
                    )
                    playerReplayLayerView?.onStateChange(2)
                    sendMsgToVisibilityHandler(
                        16,
                        if (isInfoVisible || isAdPlaying()) {
                            8
                        } else {
                            4
                        }
                    )
                }
                // video paused
                2 -> {
                    // Only the player is paused here; playerState is set by the player's pause
                    // callback.
                    playerControlView.onVideoPlay()
                    playerLoadingView.onStateChange(2)
                    playerControlView.onStateChange(
                        if (isAdPlaying()) {
                            2
                        } else {
                            1
                        }
                    )
                    exoPlayerView.onVideoPause()
                }
                // end screen
                3 -> {
                    // Info is closed by setting its state and flag directly, not through
                    // updateInfoLayer, so the controls are not toggled. The replay layer alone
                    // gets state 1.
                    exoPlayerView.onStateChange(2)
                    playerLoadingView.onStateChange(2)
                    playerControlView.onStateChange(2)
                    infoLayerView.onStateChange(2)
                    isInfoVisible = false
                    playerReplayLayerView?.onStateChange(1)
                }
                // cancel the pending controls update
                4 -> {
                    // This also removes the delayed auto-hide, so controls stay as they are while
                    // scrubbing.
                    removeMessages(16)
                }
                5 -> {
                    // Sends message 18 in turn, so the resume checks still run.
                    resumeVideo()
                }
                // toggle info
                6 -> {
                    // The info content is rebuilt from metadata on each toggle; contentLanguage!!
                    // throws when it is null.
                    updateInfoLayer(metadata.toContent(infoLayerView.context), metadata.contentLanguage!!)
                }
                // toggle episodes
                7 -> {
                    updateInfoLayer(seasonInfo, metadata.contentLanguage!!)
                }
                // loading
                8 -> {
                    playerLoadingView.onVideoLoad()
                    // During a blackout the loading layer gets 2 instead of 1. The control and
                    // replay layers always get 2.
                    playerLoadingView.onStateChange(
                        if (isBlackoutOngoing) {
                            2
                        } else {
                            1
                        }
                    )
                    playerControlView.onStateChange(2)
                    playerReplayLayerView?.onStateChange(2)
                }
                // buffering
                9 -> {
                    playerLoadingView.onVideoBuffering()
                    playerLoadingView.onStateChange(
                        if (isBlackoutOngoing) {
                            2
                        } else {
                            1
                        }
                    )
                    playerControlView.onStateChange(2)
                    playerReplayLayerView?.onStateChange(2)
                }
                // controls visibility
                16 -> {
                    // Messages built by createMessage always carry this key; 8 is the fallback.
                    val state = msg.data?.run {
                        getInt("player_control_state")
                    } ?: 8
                    // Only state 4 counts as visible. The overlay listener is told on every
                    // message, even when the value is unchanged.
                    isControlsVisible = state == 4
                    playerControlView.onStateChange(state)
                    overlayListener?.onPlayerControlVisibilityChange(isControlsVisible)
                }
                // seek
                17 -> {
                    // Seeks, then resumes through message 18, so a seek always tries to continue
                    // playback.
                    val position = msg.data.getInt("video_position")
                    exoPlayerView.onVideoPositionChange(position)
                    resumeVideo()
                }
                // resume
                18 -> {
                    //Without a connection only downloaded videos can be resumed,
                    //otherwise resume unless a blackout is ongoing
                    if (connectionMonitor?.connectionType == null && !isDownloaded()) {
                        val context = exoPlayerView.context
                        val errorMessage = MobileVideoPlayerFragment.ErrorMessage26(
                            context,
                            videoStreamMessaging,
                            metadata.contentLanguage
                        )
                        MessagingManager().showMessage(
                            context,
                            metadata.contentLanguage!!.toLocale(),
                            errorMessage
                        )
                    } else if (!isBlackoutOngoing) {
                        // Resumes the current stream without reissuing an ad request, unlike
                        // playVideo.
                        exoPlayerView.onVideoResume()
                    }
                }
            }

        }

    }

    /**
     * This flag is separate from the controller's isAdPlaying(), which reads the player. It only
     * gates the ad_complete event.
     */
    private inner class DefaultAdEventListenerOn : ExoPlayerLayer.OnAdEventListener {
        /**
         * Ads lasting 1.0 or less are not reported; for example 1.0 is skipped and 15.0 is sent.
         */
        private val BLANK_AD_DURATION = 1.0

        private var isAdPlaying = false
        override fun onAllAdsCompleted() {
        }

        override fun onContentPause(ad: Ad) {
        }

        override fun onContentResume() {
        }

        override fun onError(code: Int, type: String?, message: String?) {
            // An ad error triggers an immediate heartbeat, which refreshes the position and
            // control layer and counts a beat if no ad is then playing.
            onHeartBeat()
        }

        override fun onLoaded(ad: Ad) {
        }

        override fun onLog(code: Int, type: String, message: String) {
        }

        override fun onPlay(ad: Ad) {
            isAdPlaying = true
            // Message 1 applies the ad variant of the playing layers, and the open info panel is
            // closed.
            sendMsgToVisibilityHandler(1)
            if (isInfoVisible) sendMsgToVisibilityHandler(6)
            pushEvent("ad_start", ad)
        }

        override fun onPause(ad: Ad) {
            pushEvent("ad_pause", ad)

        }

        override fun onProgress(ad: Ad?) {
        }

        override fun onComplete(ad: Ad) {
            val podInfo: AdPodInfo? = ad.adPodInfo
            // adPosition equals totalAds only on the final ad of the pod; content playing state is
            // restored there. The isAdPlaying flag is passed, and it is false once the ad has
            // completed.
            val lastAd = podInfo?.adPosition == podInfo?.totalAds
            // Resetting the flag first means ad_complete goes out at most once per started ad.
            if (isAdPlaying) {
                isAdPlaying = false
                pushEvent("ad_complete", ad)
            }

            if (lastAd) {
                handleContentPlaying(isAdPlaying)
                sendMsgToVisibilityHandler(1)
            }
        }

        override fun onResume(ad: Ad) {
            pushEvent("ad_resume", ad)
        }

        /**
         * Does nothing when no analytics manager was given.
         */
        private fun pushEvent(eventName: String, ad: Ad) {
            if (analyticsManager != null && ad.duration > BLANK_AD_DURATION) {
                analyticsManager.pushEvent(
                    AnalyticsEventAdapter.getImaAnalyticsEvent(
                        eventName,
                        metadata,
                        ad
                    )
                )
            }
        }

    }

    /**
     * Both overloads lock on the controller, so heartbeat and UI callers do not write the shared
     * bundle at the same time.
     */
    @Synchronized
    private fun sendAnalyticsEvent(event: String) = sendAnalyticsEvent(event, null)

    @Synchronized
    private fun sendAnalyticsEvent(event: String, error: VideoPlayerError?) {
        // Live videos report the heart beat count as elapsed time
        val elapsedTime = if (metadata.isLive) {
            heartBeatCount
        } else {
            exoPlayerView.playbackPosition
        }
        // These two keys persist on the shared bundle. The per-event keys go only into the copy,
        // so they do not carry over into later events.
        analyticsVideoBundle.putLong("elapsed_time", elapsedTime.toLong())
        analyticsVideoBundle.putBoolean("is_first_play", isFirstPlay)
        val bundle = Bundle(analyticsVideoBundle)
        when (event) {
            "video_player_state_playing" -> {
                bundle.putInt("totalSegments", playerControlView.totalSegments)
                bundle.putInt("segmentsNumber", playerControlView.segmentNumber)
            }

            "video_player_state_ended" ->
                bundle.putLong(
                    "elapsed_time",
                    analyticsVideoBundle.getLong("duration")
                )
            "video_player_forward" ->
                bundle.putInt("forward in seconds", FORWARD_REWIND_TIME)
            "video_player_rewind" ->
                bundle.putInt("rewind in seconds", FORWARD_REWIND_TIME)
        }
        error?.let {
            // The error message, or "Error" when it is null, is stored under this key.
            bundle.putString("heartbeat_number", it.message ?: "Error")
        }
        analyticsManager?.pushEvent(
            AnalyticsEvent(
                event,
                bundle
            )
        )
    }

    fun handleBlackout(isApplied: Boolean, blackoutImageUrl: String) {
        // When blackout is not applied, we set blackout variable equal to true.
        // When blackout is over, we set blackout variable equal to false
        isBlackoutOngoing = !isApplied

        // The flag is set before posting, so in the lifted case playVideo runs with
        // isBlackoutOngoing already false. In both cases the player ends in state 1 and the
        // loading and control layers in 2.
        ApplicationUtil.runOnUiThread(Runnable {
            exoPlayerView.apply {
                if (!isApplied) {
                    this@VideoPlayerControllerImpl.pauseVideo()
                    drawBlackoutView(blackoutImageUrl)
                } else {
                    this@VideoPlayerControllerImpl.playVideo()
                    clearBlackoutView()
                }
                onStateChange(1)
            }

            playerLoadingView.onStateChange(2)
            playerControlView.onStateChange(2)
        })
    }

    fun showUpNext(bundle: Bundle) {
        // Read on finish and in handleContentPlaying. Nothing in this class sets it back to false.
        shouldShowUpnext = true
        playerControlView.onUpnextStateChange(4, bundle)
    }

    fun setConnectionMonitor(monitor: ConnectionMonitor) {
        connectionMonitor = monitor
    }

    companion object {
        /**
         * Shared by all instances. It is used both as the seek offset and as the value in the
         * forward and rewind analytics events.
         */
        var FORWARD_REWIND_TIME = 10
            private set
    }
}
