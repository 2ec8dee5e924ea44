/*
 * Builds the episode list for the season being played and hands it to the plugin callback. It also
 * starts the chosen episode when the player controller reports a click. The first playing event of
 * a session registers this plugin as a controller listener and requests the season's episodes.
 * sessionStarted blocks repeat requests until a replay or an episode click clears it. The episodes
 * arrive asynchronously, so setCallback must run before a response succeeds.
 */
package ca.zenvazo.lib.vidi.plugin

import android.os.Bundle

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent
import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener
import ca.zenvazo.lib.vidi.Vidi
import ca.zenvazo.lib.vidi.capi.contents.CapiContent
import ca.zenvazo.lib.vidi.capi.contents.CapiContents
import ca.zenvazo.lib.vidi.config.PlayRequest
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerFragment
import ca.zenvazo.lib.vidi.player.controller.VideoPlayerController
import ca.zenvazo.lib.vidi.player.info.EpisodeInfo
import ca.zenvazo.lib.vidi.player.info.Info
import ca.zenvazo.lib.vidi.player.info.SeasonInfo
import ca.zenvazo.lib.vidi.player.utils.Language
import ca.zenvazo.lib.vidi.player.utils.toBrandConfigLanguage
import ca.zenvazo.lib.vidi.video.VideoMetadataProvider

import retrofit2.Call
import retrofit2.Response

class EpisodesVidiPlugin(
    private val videoMetadataProvider: VideoMetadataProvider,
    private val player: VideoPlayerFragment,
    private val vidiRef: Vidi,
    private val playRequest: PlayRequest,
    private val userLoggedIn: Boolean,
    private val uiLanguage: Language
) : AnalyticsComponent, VideoPlayerController.ControllerListener, VidiPlugin {

    /**
     * Lateinit, so reading it before setCallback throws. That happens if an episode response
     * succeeds first.
     */
    private lateinit var pluginCallback: VidiPlugin.Callback
    /**
     * True once episodes have been requested for the current playback. Replay and episode clicks
     * clear it, so the next playing event fetches again.
     */
    private var sessionStarted = false

    override fun initialize() {
        AnalyticsManagerProvider.getInstance().addAnalyticsComponent(this)
    }

    override fun release() {
        AnalyticsManagerProvider.getInstance().removeAnalyticsComponent(this)
        player.controller?.removeControllerListener(this)
    }

    override fun setCallback(callback: VidiPlugin.Callback) {
        pluginCallback = callback
    }

    override fun onEventPosted(event: AnalyticsEvent) {
        when (event.name) {
            "video_player_state_playing" -> {
                if (!sessionStarted) {
                    player.controller.addControllerListener(this)
                    fetchEpisodes(event.bundle)
                    sessionStarted = true
                }
            }
            "video_player_replay" -> sessionStarted = false
        }
    }

    @Suppress("DEPRECATION")
    private fun fetchEpisodes(bundle: Bundle) {
        val videoId = bundle.getInt("media_id")
        val seasonId = bundle.getInt("season_id")
        // Asks the metadata request for episodes in the UI language. The dollar signs are escaped
        // so they stay literal in the keys.
        val parameters: MutableMap<String, String> =
            mutableMapOf("\$type" to "episode", "\$lang" to uiLanguage.toBrandConfigLanguage())
        videoMetadataProvider.getEpisodes(
            videoId,
            seasonId,
            parameters,
            object : AbstractNetworkRequestListener<CapiContents?>() {
                override fun onSuccess(
                    call: Call<CapiContents?>?,
                    response: Response<CapiContents?>?) {
                    response?.let {
                        it.body()?.items?.let { capiContents ->
                            val episodeInfoList: List<EpisodeInfo> =
                                capiContents.map { item ->
                                    item.toEpisodeInfo(requireNotNull(bundle.getString("video_id")).toInt())
                                }
                            val seasonInfo = SeasonInfo(
                                season = bundle.getString("season", ""),
                                episodes = episodeInfoList
                            )
                            Bundle().apply {
                                putSerializable(
                                    "season_info", Info.Season(seasonInfo)
                                )
                                // The result bundle carries a single season_info entry and names
                                // this plugin as its source.
                                pluginCallback.onResult(this, this@EpisodesVidiPlugin)
                            }
                        }
                    }
                }

                // Failures are ignored, so no episode list is delivered for that session until
                // sessionStarted is cleared.
                override fun onFailure(
                    call: Call<CapiContents?>?,
                    response: Response<CapiContents?>?,
                    throwable: Throwable?) {
                }
            })
    }

    /**
     * Maps one content item to an episode row. nowPlaying is true only for the id passed in.
     * isLocked is true only when the item requires authentication and the user is not logged in:
     * required and logged out gives locked, required and logged in does not.
     */
    fun CapiContent.toEpisodeInfo(nowPlayingId: Int): EpisodeInfo {
        return EpisodeInfo(
            id = this.id,
            number = this.episode,
            name = this.name,
            nowPlaying = nowPlayingId == this.id,
            isLocked = this.authentication.is_required && !userLoggedIn
        )
    }

    override fun getSupportedEvents(): List<String> =
        listOf("video_player_state_playing", "video_player_replay")

    override fun onEpisodeClick(episodeId: Int) {
        // Cleared first so the new episode's playing event fetches the list again with its own
        // now-playing id.
        sessionStarted = false
        // Copies the current request with the clicked id and position 0, so the episode starts
        // from its beginning.
        vidiRef.playVideo(
            playRequest.buildUpon().setContentId(episodeId).setLastPlaybackPosition(0).build()
        )
    }

    override fun refresh(extras: Bundle?) = Unit
}
