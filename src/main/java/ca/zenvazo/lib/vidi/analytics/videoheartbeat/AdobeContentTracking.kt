/*
 * Forwards player content events to an Adobe MediaHeartbeat and builds the media and chapter
 * objects the SDK needs from a Bundle of player extras. The heartbeat is injected through
 * setMediaHeartbeat; while it is null, every tracking call does nothing because each one uses a
 * safe call. A session starts with onTrackSessionStarted, which attaches standard metadata to the
 * media object, and play, pause, chapter and complete calls follow it; onTrackComplete also closes
 * the session.
 */
package ca.zenvazo.lib.vidi.analytics.videoheartbeat

import android.os.Bundle

import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider

import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdobeContentTracking {
    private var mediaHeartbeat: MediaHeartbeat? = null

    fun setMediaHeartbeat(mediaHeartbeat: MediaHeartbeat?) {
        this.mediaHeartbeat = mediaHeartbeat
    }

    fun onTrackSessionStarted(extras: Bundle, customData: Map<String, String>) {
        mediaHeartbeat?.apply {
            trackSessionStart(
                getMediaObject(extras),
                customData
            )
        }
    }

    fun onTrackPlay() {
        mediaHeartbeat?.trackPlay()
    }

    fun onTrackPause() {
        mediaHeartbeat?.trackPause()
    }

    /**
     * Reports completion and then closes the session, so the caller does not need to end it
     * separately.
     */
    fun onTrackComplete() {
        mediaHeartbeat?.apply {
            trackComplete()
            trackSessionEnd()
        }
    }

    fun onTrackSessionEnded() {
        mediaHeartbeat?.trackSessionEnd()
    }

    /**
     * Sends the chapter object built from the bundle and no extra context data.
     */
    fun onChapterStarted(extras: Bundle) =
        mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.ChapterStart, getChapterInfo(extras), null)

    fun onChapterEnded() = mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.ChapterComplete, null, null)

    /**
     * Type is derived from two keys: media_type "Stream" with capi_media_type "Linear" gives
     * "linear", "stream" with any other capi type gives "live", and any other or missing
     * media_type gives "vod".
     */
    fun getMediaObject(bundle: Bundle): MediaObject {
        // A missing duration is read as 0, which a vod item then reports unchanged.
        val duration = bundle.getLong("duration", 0)
        val media_type = bundle.getString("media_type", "")
        val capiMedia_type = bundle.getString("capi_media_type", "")

        val type = if (media_type.equals("stream", true)) {
            if (capiMedia_type.equals("linear", true)) "linear" else "live"
        } else {
            "vod"
        }

        // Streams get a fixed one-day duration
        val streamDuration: Double = if (type == "vod") {
            duration.toDouble()

        } else {
            86400.0
        }

        val mediaObject = MediaHeartbeat.createMediaObject(
            bundle.getString("omniture"),
            bundle.getString("video_id"),
            streamDuration,
            type
        )

        // The standard metadata map travels inside the media object, so it is sent with the
        // session start.
        mediaObject.setValue("media_standard_content_metadata", getStandardData(bundle))
        return mediaObject
    }

    /**
     * asset and episode are added only when their ints are positive; every other key is always
     * present, and missing strings become "".
     */
    private fun getStandardData(bundle: Bundle): HashMap<String, String> =
        hashMapOf<String, String>().apply {
            val assetId = bundle.getInt("media_id")
            if (assetId > 0)
                this["a.media.asset"] = assetId.toString()

            val simpleDateFormat =
                SimpleDateFormat("EEEE h:mm aa", Locale.getDefault())
            // Uses the current device time and locale, so an English device might give "tuesday
            // 3:05 pm".
            this["a.media.dayPart"] = simpleDateFormat.format(Date()).lowercase(Locale.getDefault())

            val episodeNo = bundle.getInt("episode_no")
            if(episodeNo > 0) {
                this["a.media.episode"] = episodeNo.toString()
            }

            this["a.media.airDate"] = bundle.getString("broadcast_date", "")

            this["a.media.genre"] = bundle.getString("genre", "")

            this["a.media.originator"] = bundle.getString("originator", "")

            // Unlike the episode, a missing season is still sent, as "0".
            this["a.media.season"] = bundle.getInt("season_no", 0).toString()

            this["a.media.show"] = bundle.getString("show_name", "")

            val mediaType = bundle.getString("media_type", "")
            // Both matches ignore case: "episode" gives "0", "promo" gives "1", a lowercased value
            // such as "Highlight" found in SHOWTYPE_CLIP gives "2", and anything else, including
            // "", gives "3".
            this["a.media.type"] =
                if (mediaType.equals("episode", true)) {
                    "0"
                } else if (mediaType.equals("promo", true)) {
                    "1"
                } else {
                    if (Constants.SHOWTYPE_CLIP.contains(mediaType.lowercase(Locale.getDefault()))) "2" else "3"
                }

            this["a.media.network"] = bundle.getString("brand_name", "")

            // Comes from the shared manager's extras rather than the event bundle, with "" as the
            // fallback.
            val authentication_bdu = AnalyticsManagerProvider.getInstance().extras?.getString("authentication_bdu") ?: ""
            this["a.media.pass.mvpd"] = authentication_bdu
        }

    /**
     * The playhead comes from elapsed_time and the chapter number defaults to 1; the length uses
     * chapter_duration when that key exists and otherwise the whole duration, so an omniture of
     * "Show" gives the name "Show - Chapter 1".
     */
    private fun getChapterInfo(bundle: Bundle): MediaObject {
        val playhead = bundle.getLong("elapsed_time", 0).toDouble()
        val chapterNumber = bundle.getInt("chapter_number", 1).toLong()
        val chapterDuration = if (bundle.containsKey("chapter_duration")) {
            bundle.getInt("chapter_duration").toDouble()
        } else {
            bundle.getLong("duration").toDouble()
        }
        return MediaHeartbeat.createChapterObject(
            "${bundle.getString("omniture", "")} - Chapter $chapterNumber",
            chapterNumber,
            chapterDuration,
            playhead
        )
    }
}
