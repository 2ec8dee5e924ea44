/*
 * Connects the Adobe heartbeat SDK to the shared analytics pipeline: it configures the Adobe SDK
 * at construction, then routes named player events to AdobeContentTracking and IMA ad-manager
 * changes to AdobeAdTracking. A single MediaHeartbeat is created lazily on the first
 * video_player_created event and shared with both trackers, so content calls made before that
 * event do nothing. Each event first copies elapsed_time into CustomHeartbeatDelegate, which the
 * SDK reads for the playhead. Starting a session builds one custom-data map from the event bundle,
 * screen metrics and shared extras, and hands it to both trackers.
 */
package ca.zenvazo.lib.vidi.analytics.videoheartbeat

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import ca.zenvazo.lib.brand.Brand
import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManager
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent
import ca.zenvazo.lib.vidi.analytics.videoheartbeat.ad.AdobeAdTracking

import com.adobe.mobile.Config
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaHeartbeatConfig
import com.adobe.primetime.va.simple.MediaObject
import com.google.ads.interactivemedia.v3.api.AdsManager

import java.io.ByteArrayInputStream
import java.util.Date
import java.util.Locale

class AdobeHeartbeatAnalyticsComponent(
    context: Context?,
    isAppDebug: Boolean,
    contentTracking: AdobeContentTracking,
    adTracking: AdobeAdTracking
) : AnalyticsManager.ImaMetricsListener, AnalyticsComponent {

    /**
     * Creates fresh trackers; the primary constructor lets callers inject their own.
     */
    constructor(context: Context?, isAppDebug: Boolean) :
        this(context, isAppDebug, AdobeContentTracking(), AdobeAdTracking())

    private val context: Context?

    private val isAppDebug: Boolean

    private val contentTracking: AdobeContentTracking

    private val adTracking: AdobeAdTracking

    /**
     * Reports the last playhead stored through updateCurrentTime, where a null resets it to 0; the
     * QoS object always carries fixed zero values.
     */
    class CustomHeartbeatDelegate : MediaHeartbeat.MediaHeartbeatDelegate {
        private var currentTime: Int = 0

        override fun getCurrentPlaybackTime(): Double {
            return currentTime.toDouble()
        }

        fun updateCurrentTime(time: Int?) {
            currentTime = time ?: 0
        }

        override fun getQoSObject(): MediaObject {
            return MediaHeartbeat.createQoSObject(
                0L,
                0.0,
                0.0,
                0L
            )
        }

    }

    private var heartbeatDelegate: CustomHeartbeatDelegate = CustomHeartbeatDelegate()
    private var mediaHeartbeat: MediaHeartbeat? = null

    /**
     * The fields must be assigned before initSDK, because it reads context and isAppDebug.
     */
    init {
        this.context = context
        this.isAppDebug = isAppDebug
        this.contentTracking = contentTracking
        this.adTracking = adTracking
        initSDK()
    }

    override fun onEventPosted(event: AnalyticsEvent) {
        val eventName = event.name
        val bundle = event.bundle ?: Bundle()
        // The Long is truncated with toInt and a missing value becomes 0; this runs for every
        // event, so video_player_heartbeat, which has no case below, only updates the playhead.
        bundle.getLong("elapsed_time", 0).also { heartbeatDelegate.updateCurrentTime(it.toInt()) }


        // Event names not listed here are ignored.
        when (eventName) {
            "video_player_created" -> {
                // The heartbeat must be attached to the trackers before the session starts, or the
                // session-start call does nothing.
                initHBInstance()
                startHeartbeatSession(bundle)
            }

            "video_player_state_playing" -> {
                contentTracking.onTrackPlay()
            }

            "chapter_start" -> {
                contentTracking.onChapterStarted(bundle)
            }

            "chapter_end" -> {
                contentTracking.onChapterEnded()
            }

            "video_player_destroyed" -> {
                // The MediaHeartbeat instance is kept, so a later video_player_created reuses it.
                contentTracking.onTrackSessionEnded()
                adTracking.onRelease()
            }

            "video_player_replay" -> {
                // A replay opens a new session on the existing heartbeat without creating a new
                // one.
                startHeartbeatSession(bundle)
            }

            "video_player_state_ended" -> {
                contentTracking.onTrackComplete()
            }

            "video_player_state_paused" -> {
                contentTracking.onTrackPause()
            }
        }
    }

    /**
     * Only the ads manager is forwarded; the view is ignored.
     */
    override fun onManagerChanged(manager: AdsManager?, view: View?) =
        adTracking.currentAdManager(manager)

    /**
     * The same map goes to both trackers, and the ad tracker receives it first.
     */
    private fun startHeartbeatSession(extras: Bundle) {
        val customData = getCustomData(extras)
        adTracking.setCustomData(customData)
        contentTracking.onTrackSessionStarted(extras, customData)
    }

    /**
     * If context is null the metrics stay at zero and the resolution becomes "0x0"; optional
     * strings add keys only when present, while package_Id and season_no default to 0 and are
     * always added.
     */
    private fun getCustomData(extras: Bundle): Map<String, String> {
        val metrics = DisplayMetrics()
        context?.let { context ->
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // getRealMetrics reports the full display size without subtracting system decorations.
            windowManager.defaultDisplay.getRealMetrics(metrics)
        }

        return hashMapOf<String, String>().apply {
            val showName = extras.getString("show_name") ?: ""
            extras.getString("media_type")?.let {
                this["contentType"] = it
            }
            extras.getString("capi_media_type")?.let {
                this["mediaType"] = it
            }
            extras.getString("episode_name")?.let {
                this["episodeName"] = it
            }
            extras.getString("revshare omniture")?.let {
                this["dova"] = it
            }
            extras.getInt("package_Id").let {
                this["contentPackageId"] = it.toString()
            }
            extras.getString("destination")?.let {
                this["destinationCode"] = it
            }
            extras.getInt("season_no").let {
                // A show of "My Show" in season 2 gives "my show:2".
                this["showPlusSeason"] = "${showName.lowercase(Locale.getDefault())}:$it"
            }
            this["currentDate"] = DateFormat.format("yyyy-MM-dd", Date()).toString()
            this["playbackMethod"] = "device"
            // Always "0" at session start.
            this["totalAdNumber"] = "0"
            this["playerResolution"] = "${metrics.widthPixels}x${metrics.heightPixels}"

            // A play location "Home" with show "My Show" gives "home:my show"; the key is left out
            // when there is no play location.
            AnalyticsManagerProvider.getInstance().getExtras().getString("play_location")
                ?.also { playLocation ->
                    this["playLocation"] =
                        "$playLocation:$showName".lowercase(Locale.getDefault())
                }
        }
    }

    /**
     * Without a context the Adobe SDK is never configured, and the brand falls back to Brand.OTHER
     * when the extras lack one.
     */
    private fun initSDK() {
        context ?: return

        val brandName = AnalyticsManagerProvider
            .getInstance()
            .getExtras()
            ?.getString("brand_name", Brand.OTHER.brandName) ?: Brand.OTHER.brandName
        val adobeConfig =
            Brand.getHbAnalyticsConfigJson(context, brandName, isAppDebug)

        Config.setContext(context)
        Config.overrideConfigStream(ByteArrayInputStream(adobeConfig.toByteArray()));
    }

    private fun initHBInstance() {
        // Reuses any existing instance, so at most one MediaHeartbeat exists per component.
        mediaHeartbeat = mediaHeartbeat ?: let {
            val mediaHeartbeatConfig = getMediaHeartbeatConfig(AnalyticsManagerProvider
                .getInstance()
                .getExtras())
            MediaHeartbeat(
                heartbeatDelegate,
                mediaHeartbeatConfig
            )
        }
        // Reassigned on each create so both trackers always hold the current instance.
        contentTracking.setMediaHeartbeat(mediaHeartbeat)
        adTracking.setMediaHeartbeat(mediaHeartbeat)
    }

    private fun getMediaHeartbeatConfig(extras: Bundle): MediaHeartbeatConfig =
        MediaHeartbeatConfig().apply {
            trackingServer = "tracking.example"
            channel = extras.getString("brand_name", "")
            playerName = "VidiAndroid"
            debugLogging = isAppDebug
            ssl = true
            appVersion = "5.0.4"
            extras.getString("vidi_base_url")
                ?.takeIf { it.isNotEmpty() }
                ?.let { ovp = Uri.parse(it).authority }
        }

    /**
     * Returns the event names the component accepts; only video_player_heartbeat lacks its own
     * case in onEventPosted.
     */
    override fun getSupportedEvents(): List<String> {
        return listOf(
            "video_player_created",
            "video_player_state_playing",
            "video_player_state_paused",
            "video_player_destroyed",
            "video_player_heartbeat",
            "video_player_state_ended",
            "video_player_replay",
            "chapter_start",
            "chapter_end"
        )
    }
}
