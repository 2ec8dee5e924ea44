/*
 * Feeds ad playback into Adobe media heartbeat tracking. An IMA AdsManager's events reach
 * AdManagerEventHandler, which calls back into this class's AdListener methods, and each of those
 * becomes a heartbeat event. Pod completion also sends an Analytics action. With no heartbeat set,
 * the heartbeat calls are skipped.
 */
package ca.zenvazo.lib.vidi.analytics.videoheartbeat.ad

import com.adobe.mobile.Analytics
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager

class AdobeAdTracking : AdListener {
    private var mediaHeartbeat: MediaHeartbeat? = null
    private var adManager: AdsManager? = null
    /**
     * Context data attached only to ad break start and ad start events.
     */
    private var customData: Map<String, String>? = null

    private var adErrorListener: AdErrorEvent.AdErrorListener = CustomAdErrorListener()
    private var adEventListener: AdEvent.AdEventListener = AdManagerEventHandler(this)

    fun setCustomData(customData: Map<String, String>?) {
        this.customData = customData
    }

    fun setMediaHeartbeat(mediaHeartbeat: MediaHeartbeat?) {
        this.mediaHeartbeat = mediaHeartbeat
    }

    override fun onAdPodStart(name: String, position: Long, startTime: Double) {
        val adObject = MediaHeartbeat.createAdBreakObject(name, position, startTime)
        mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdBreakStart, adObject, customData)
    }

    override fun onAdPlaying(name: String, adId: String, position: Long, length: Double) {
        val adObject = MediaHeartbeat.createAdObject(name, adId, position, length)
        mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdStart, adObject, customData)

        // Position 1 is the first ad of a pod, so playback tracking starts there once per pod.
        if (position == 1L) {
            mediaHeartbeat?.trackPlay()
        }
    }


    override fun onAdComplete() {
        mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdComplete, null, null)
    }

    override fun onAdSkipped() {
        mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdSkip, null, null)
    }

    override fun onAdPodComplete(adId: String, totalAds: Int) {
        mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdBreakComplete, null, null)

        // The action's context carries the pod's ad id under adPod.name and the ad count as a
        // string.
        with(HashMap<String, Any>()) {
            this["adPod.name"] = adId
            this["adPod.totalAds"] = totalAds.toString()
            this["event.adPodComplete"] = "1"

            Analytics.trackAction("ad pod completed", this)
        }
    }

    /**
     * Detaches only from the manager last passed to currentAdManager; call it before passing a new
     * one, or the old manager keeps these listeners.
     */
    fun onRelease() {
        adManager?.removeAdErrorListener(adErrorListener)
        adManager?.removeAdEventListener(adEventListener)
    }

    fun currentAdManager(manager: AdsManager?) {
        this.adManager = manager

        adManager?.addAdEventListener(adEventListener)
        adManager?.addAdErrorListener(adErrorListener)
    }

    inner class CustomAdErrorListener : AdErrorEvent.AdErrorListener {
        override fun onAdError(adErrorEvent: AdErrorEvent?) {
            // Ad errors are ignored.
        }
    }
}
