/*
 * Turns player analytics events into chapter_start and chapter_end events and pushes them back
 * through the shared analytics manager. With no chapters, the whole video counts as one chapter:
 * its start is posted on the first play, and its end when a heartbeat lands one unit before the
 * duration. With chapters, each heartbeat position is checked against every chapter's range.
 * chapterInProgress stops a chapter's start from being posted twice until playback ends. Events
 * arrive only between initialize and release.
 */
package ca.zenvazo.lib.vidi.plugin

import android.os.Bundle

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent
import ca.zenvazo.lib.vidi.model.Chapter

class ChaptersVidiPlugin(private val chapters: List<Chapter> = emptyList()) : AnalyticsComponent, VidiPlugin {
    /**
     * Number of the chapter whose start was posted last. -1 means none, and it is set back to -1
     * when playback ends so a new run can post starts again.
     */
    private var chapterInProgress = -1

    override fun onEventPosted(event: AnalyticsEvent) {
        when (event.name) {
            "video_player_state_playing" -> {
                if (event.bundle.getBoolean("is_first_play", false)) {
                    if (chapters.isEmpty()) {
                        postChapterEvent("chapter_start", event.bundle)
                    }
                }
            }
            "video_player_heartbeat" -> {
                if (chapters.isEmpty()) {
                    checkVideoEnd(event.bundle)
                } else {
                    checkChapterSegment(event.bundle)
                }
            }
            "video_player_state_ended" -> chapterInProgress = -1
        }
    }

    private fun checkVideoEnd(bundle: Bundle) {
        val currentPosition = bundle.getLong("elapsed_time")
        val videoDuration = bundle.getLong("duration")
        // Posts only on an exact match. For example, a duration of 600 needs elapsed_time 599.
        if (currentPosition == videoDuration - 1) {
            postChapterEvent("chapter_end", bundle)
        }
    }

    private fun checkChapterSegment(bundle: Bundle) {
        val currentPosition = bundle.getLong("elapsed_time")
        for (chapter in chapters) {
            val chapterMin = chapter.position.toLong()
            // Example: position 10 and duration 5 give the range 10..14. The start is posted on
            // the first heartbeat in 10..13, and the end when elapsed time is exactly 14 while
            // this chapter is in progress.
            val chapterMax = (chapter.position + chapter.duration - 1).toLong()
            if (chapterMin <= currentPosition && chapterMax > currentPosition && chapterInProgress != chapter.chapterNumber) {
                // These values are written into the heartbeat's own bundle, which is then handed
                // to the new event.
                bundle.putInt("chapter_number", chapter.chapterNumber)
                bundle.putInt("chapter_duration", chapter.duration)
                postChapterEvent("chapter_start", bundle)
                chapterInProgress = chapter.chapterNumber
            } else if (currentPosition == chapterMax && chapterInProgress == chapter.chapterNumber) {
                postChapterEvent("chapter_end", bundle)
            }
        }
    }

    private fun postChapterEvent(chapterEvent: String, bundle: Bundle) {
        AnalyticsManagerProvider.getInstance().pushEvent(AnalyticsEvent(chapterEvent, bundle))
    }

    override fun getSupportedEvents(): List<String> = listOf(
        "video_player_state_playing",
        "video_player_heartbeat",
        "video_player_state_ended"
    )

    override fun initialize() {
        AnalyticsManagerProvider.getInstance().addAnalyticsComponent(this)
    }

    override fun release() {
        AnalyticsManagerProvider.getInstance().removeAnalyticsComponent(this)
    }

    override fun setCallback(callback: VidiPlugin.Callback?) = Unit

    override fun refresh(extras: Bundle?) = Unit
}
