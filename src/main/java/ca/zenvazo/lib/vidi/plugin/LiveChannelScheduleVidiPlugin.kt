/*
 * Fetches a live channel's schedule for the next twelve hours and reports, through the plugin
 * callback, the name of the show on air now, or null between shows. The first play with no stored
 * schedule triggers the request. whatsPlayingNow then scans the result and arms the shared
 * heartbeat to fire when the current show ends or the next one starts. Each heartbeat disarms
 * itself and rescans, and when the scan finds nothing current the schedule may be fetched again.
 * Failures and parse errors report null.
 */
package ca.zenvazo.lib.vidi.plugin

import android.os.Bundle

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent
import ca.zenvazo.lib.shared.heartbeat.Heartbeat
import ca.zenvazo.lib.shared.heartbeat.HeartbeatProvider
import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener
import ca.zenvazo.lib.shared.util.log.LogFactory
import ca.zenvazo.lib.vidi.capi.affiliates.CapiChannelAffiliateSchedules
import ca.zenvazo.lib.vidi.player.utils.PlayerUtil
import ca.zenvazo.lib.vidi.video.VideoMetadataProvider

import java.text.ParseException
import java.util.Calendar
import java.util.TimeZone

import kotlin.math.ceil

import retrofit2.Call
import retrofit2.Response

class LiveChannelScheduleVidiPlugin(
    private val videoMetadataProvider: VideoMetadataProvider,
    private val isBond: Boolean,
    private val channelId: String,
    private val channelCode: String?
) : AnalyticsComponent, Heartbeat.Listener, VidiPlugin {
    /**
     * Null until a fetch succeeds with a body. While it is null, a first play triggers a fetch.
     */
    var liveSchedule: CapiChannelAffiliateSchedules? = null
    /**
     * Where the scan starts in items; shows before it are not checked again. Each new schedule
     * resets it to 0.
     */
    var currentShowIndex = 0
    /**
     * Must be set before any result is reported, since every path ends in updateCurrentShow.
     */
    lateinit var pluginCallback: VidiPlugin.Callback
    private val heartbeat: Heartbeat = HeartbeatProvider.getInstance()

    override fun onEventPosted(event: AnalyticsEvent) {
        if (event.name == "video_player_state_playing") {
            if (liveSchedule == null && event.bundle.getBoolean("is_first_play")) {
                getLiveChannelSchedule()
            }
        }
    }

    private fun getLiveChannelSchedule() {
        try {
            // A single UTC calendar gives both ends of the window. The end is the start plus 12
            // hours.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            val scheduleStartDate =
                PlayerUtil.getDateAsString(calendar.time, "yyyy-MM-dd'T'HH:mm:ssZ") + "Z"
            calendar.add(Calendar.HOUR_OF_DAY, 12)
            val scheduleEndDate =
                PlayerUtil.getDateAsString(calendar.time, "yyyy-MM-dd'T'HH:mm:ssZ") + "Z"
            videoMetadataProvider.getLiveChannelSchedule(
                if (isBond && channelCode != null) channelCode else channelId,
                scheduleStartDate,
                scheduleEndDate,
                isBond,
                object : AbstractNetworkRequestListener<CapiChannelAffiliateSchedules?>() {
                    override fun onSuccess(
                        call: Call<CapiChannelAffiliateSchedules?>?,
                        response: Response<CapiChannelAffiliateSchedules?>?
                    ) {
                        // A null body leaves the schedule null. The scan then reports no show, and
                        // the next first play fetches again.
                        liveSchedule = response?.body()
                        currentShowIndex = 0
                        whatsPlayingNow()
                    }

                    override fun onFailure(
                        call: Call<CapiChannelAffiliateSchedules?>?,
                        response: Response<CapiChannelAffiliateSchedules?>?,
                        throwable: Throwable?
                    ) {
                        LogFactory.newInstance().e("GetLiveChannelSchedule call failed")
                        updateCurrentShow(null)
                    }
                }
            )
        } catch (e: ParseException) {
            updateCurrentShow(null)
        }
    }

    @Suppress("DEPRECATION")
    private fun updateCurrentShow(currentShowName: String?) {
        val bundle = Bundle()
        // The key is always written, with null when no show is on air.
        bundle.putSerializable("live_content_show_name", currentShowName)
        pluginCallback.onResult(bundle, this)
    }

    private fun whatsPlayingNow() {
        if (liveSchedule?.items.isNullOrEmpty()) {
            updateCurrentShow(null)
        } else {
            var i = currentShowIndex
            // Example: A runs 10:00-11:00 and B 11:30-12:00, with the scan starting at A and now
            // at 11:10. A does not contain now, but the gap from A's end to B's start does. So the
            // beat is set for B's start, null is reported, and the index stays at A.
            while (i < liveSchedule!!.items.size) {
                val currentShow = liveSchedule!!.items[i]
                if (PlayerUtil.isTimeWithin(currentShow.startTime, currentShow.endTime, "yyyy-MM-dd'T'HH:mm:ssZ")) {
                    // The time left until the show ends is rounded up to a whole number for the
                    // heartbeat.
                    heartbeat.register(
                        this, ceil(
                            PlayerUtil.timeTillNextShow(
                                currentShow.endTime,
                                "yyyy-MM-dd'T'HH:mm:ssZ"
                            ).toDouble()
                        ).toInt()
                    )
                    // Saving this index lets the next scan start at the show that was on air.
                    currentShowIndex = i
                    updateCurrentShow(currentShow.name)
                    return
                } else if (liveSchedule!!.items.size > i + 1) {
                    val nextShow =
                        liveSchedule!!.items[i + 1]
                    if (PlayerUtil.isTimeWithin(currentShow.endTime, nextShow.startTime, "yyyy-MM-dd'T'HH:mm:ssZ")) {
                        heartbeat.register(
                            this, ceil(
                                PlayerUtil.timeTillNextShow(
                                    nextShow.startTime,
                                    "yyyy-MM-dd'T'HH:mm:ssZ"
                                ).toDouble()
                            ).toInt()
                        )
                        currentShowIndex = i
                        updateCurrentShow(null)
                        return
                    }
                }
                ++i
            }
            // Nothing matched, so the code checks the show at the saved index. If it has not
            // started yet, the code waits for it. Otherwise a fresh schedule is requested.
            val firstShow = liveSchedule!!.items[currentShowIndex]
            val timeTillFirstShow = PlayerUtil.timeTillNextShow(
                firstShow.startTime,
                "yyyy-MM-dd'T'HH:mm:ssZ"
            ).toDouble()
            if (timeTillFirstShow > 0) {
                // Now falls before the first remaining show, so the check waits for it to start.
                heartbeat.register(this, ceil(timeTillFirstShow).toInt())
                updateCurrentShow(null)
                return
            }
            getLiveChannelSchedule()
        }
    }

    override fun getSupportedEvents(): List<String> = listOf("video_player_state_playing")

    override fun initialize() {
        AnalyticsManagerProvider.getInstance().addAnalyticsComponent(this)
    }

    override fun release() {
        AnalyticsManagerProvider.getInstance().removeAnalyticsComponent(this)
        // Also cancels the pending beat, so no scan runs after release.
        heartbeat.unregister(this)
    }

    override fun setCallback(callback: VidiPlugin.Callback?) {
        // A null callback leaves the previous one in place.
        if (callback != null) {
            pluginCallback = callback
        }
    }

    override fun onHeartBeat() {
        // Unregistered first so each beat fires only once. whatsPlayingNow registers a new beat
        // for the next wait when it finds one.
        heartbeat.unregister(this)
        whatsPlayingNow()
    }

    override fun refresh(extras: Bundle?) = Unit
}
