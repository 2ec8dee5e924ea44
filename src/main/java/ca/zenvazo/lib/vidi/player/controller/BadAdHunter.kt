/*
 * Watches ad breaks and discards any break that runs past its pod's time limit or reports error
 * code 403 or 500. onConnect hooks an ad listener and a player listener into the ExoPlayerLayer
 * and keeps the AdsManager. When content pauses for a break, the counter is reset, the limit is
 * set, and a heartbeat is registered. Each tick adds to the counter unless the ad is buffering
 * with no error recorded, and killAd runs once the limit is exceeded. The listeners share
 * isBuffering, errorCode, counter and maxDuration, and onConnect must run before any ad event
 * because killAd uses adManager.
 */
package ca.zenvazo.lib.vidi.player.controller

import ca.zenvazo.lib.shared.heartbeat.Heartbeat
import ca.zenvazo.lib.shared.heartbeat.HeartbeatProvider
import ca.zenvazo.lib.shared.util.ApplicationUtil
import ca.zenvazo.lib.shared.util.log.Log
import ca.zenvazo.lib.shared.util.log.LogFactory
import ca.zenvazo.lib.vidi.player.exoplayer.ExoPlayerLayer

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.android.exoplayer2.ExoPlaybackException

import java.util.concurrent.atomic.AtomicInteger

/**
 * Processes the bad ad hunting logic.
 */
class BadAdHunter {
    private val log: Log = LogFactory.newInstance(BadAdHunter::class.java.simpleName)
    private lateinit var exoPlayerLayer: ExoPlayerLayer
    private lateinit var adManager: AdsManager
    /**
     * True while an ad is paused or the player buffers during an ad; it stops the tick count
     * unless an error is recorded.
     */
    private var isBuffering: Boolean = false

    private var contentListener: HunterContentEventListener = HunterContentEventListener()
    private var adListener: HunterAdEventListener = HunterAdEventListener()
    private var heartbeat: HunterHeartbeatListener = HunterHeartbeatListener()

    /**
     * Heartbeat ticks since the current break began; it is reset only in onContentPause.
     */
    private val counter = AtomicInteger(0)
    /**
     * Tick limit for a break. With the starting value of 2, the check in onHeartBeat never kills
     * by count until a pod sets a larger limit.
     */
    private var maxDuration = 2
    /**
     * A value of -1 means no error since the last play or resume; any other value keeps ticks
     * counting even while buffering.
     */
    private var errorCode = -1

    fun onConnect(exoPlayerLayer: ExoPlayerLayer, adsManager: AdsManager) {
        with(exoPlayerLayer) {
            adManager = adsManager
            addOnAdEventListener(adListener)
            addOnPlayerEventListener(contentListener)
            this@BadAdHunter.exoPlayerLayer = exoPlayerLayer
        }
    }

    fun onRelease() {
        // This guard lets onRelease run before onConnect; in that case it only unregisters the
        // heartbeat.
        if (this::exoPlayerLayer.isInitialized) {
            exoPlayerLayer.removeOnAdEventListener(adListener)
            exoPlayerLayer.removeOnPlayerEventListener(contentListener)
        }

        unRegisterHeartbeat()
    }

    /**
     * Returns false when the hunter is not connected or the player is null.
     */
    private fun isAdPlaying() =
        if (this::exoPlayerLayer.isInitialized) exoPlayerLayer.player?.isPlayingAd ?: false else false

    private fun registerHeartbeat() {
        log.d("AdEvent.Log: Heartbeat Registered")
        HeartbeatProvider.getInstance().register(heartbeat, 1)
    }

    private fun unRegisterHeartbeat() {
        log.d("AdEvent.Log: Heartbeat Un registered")
        HeartbeatProvider.getInstance().unregister(heartbeat)
    }

    private fun killAd() {
        // Unregistering first stops later ticks from calling killAd again for the same break.
        unRegisterHeartbeat()

        log.e("AdEvent.Log: Ad Killed")

        // Discard the current ad break on the UI thread.
        ApplicationUtil.runOnUiThread(Runnable {
            adManager.discardAdBreak()
        })

    }

    /** Class that handles the sub-type ad event responsibilities. */
    private inner class HunterAdEventListener : ExoPlayerLayer.OnAdEventListener {
        override fun onLoaded(ad: Ad?) {
            // No-op stub. Fulfills the [ExoPlayerLayer.OnAdEventListener] contract.
        }

        override fun onContentPause(ad: Ad?) {
            counter.set(0)
            ad?.adPodInfo?.let {
                // toInt truncates before the +1, so a pod maxDuration of 30.7 gives 31, and the
                // break is killed on the tick that brings counter to 32.
                maxDuration = it.maxDuration.toInt() + 1
            }

            registerHeartbeat()
        }

        override fun onContentResume() {
            unRegisterHeartbeat()
        }

        override fun onAllAdsCompleted() {
            unRegisterHeartbeat()
        }

        override fun onLog(code: Int, type: String?, message: String?) {
            // Logged codes go through the same path as errors, so they also set errorCode and can
            // kill the ad.
            onError(code, type, message)
        }

        override fun onError(code: Int, type: String?, message: String?) {
            errorCode = code

            // Codes 403 and 500 discard the break at once; other codes only keep the counter
            // running during buffering.
            if (code == 403 || code == 500) {
                killAd()
            }
        }

        override fun onPlay(ad: Ad?) {
            errorCode = -1
            isBuffering = false
        }

        override fun onProgress(ad: Ad?) {
            log.d("AdEvent.Progress: with counter ${counter.get()} of $maxDuration")
        }

        override fun onPause(ad: Ad?) {
            isBuffering = true
        }

        override fun onResume(ad: Ad?) {
            errorCode = -1
            isBuffering = false
        }

        override fun onComplete(ad: Ad?) {
            ad?.let {
                // Stops the heartbeat only after the last ad of the pod, for example position 3 of
                // 3. A null adPodInfo makes both sides null, so they are equal and it also
                // unregisters.
                if (it.adPodInfo?.adPosition == it.adPodInfo?.totalAds) {
                    unRegisterHeartbeat()
                }
            }
        }
    }

    /** Class that handles the sub-type heartbeat responsibilities. */
    private inner class HunterHeartbeatListener : Heartbeat.Listener {
        override fun onHeartBeat() {
            log.d("onHeartBeat")

            // A tick is skipped only when buffering with no recorded error.
            if (!isBuffering || errorCode != -1) {
                counter.andIncrement
            }

            // Uses a strict greater-than, so the limit itself is still allowed.
            if (maxDuration > 2 && counter.get() > maxDuration) {
                killAd()
            }
        }
    }

    /** Class that handles the sub-type player event responsibilities. */
    private inner class HunterContentEventListener : ExoPlayerLayer.OnPlayerEventListener {

        override fun onPlayerPause() {
            // No-op stub. Fulfills the [ExoPlayerLayer.OnPlayerEventListener] contract.
        }

        override fun onPlayerIdle() {
            // No-op stub. Fulfills the [ExoPlayerLayer.OnPlayerEventListener] contract.
        }

        override fun onPlayerBuffering() {
            // Content buffering leaves the flag false, so only ad buffering pauses the count.
            isBuffering = isAdPlaying()
        }

        override fun onPlayerPlay() {
            isBuffering = false
        }

        override fun onPlayerFinish() {
            isBuffering = false
        }

        override fun onPlayerError(error: ExoPlaybackException?) {
            // No-op stub. Fulfills the [ExoPlayerLayer.OnPlayerEventListener] contract.
        }
    }

    companion object
}
