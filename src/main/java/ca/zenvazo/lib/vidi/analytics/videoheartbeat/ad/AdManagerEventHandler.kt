/*
 * Translates IMA ad events into AdListener calls. Between events it keeps a running pod counter
 * and the last pod's ad count and ad id, so pod completion can report them. Pod-start events bump
 * the counter and classify the break. STARTED reports each ad, and break-end events close the
 * current ad and then the pod.
 */
package ca.zenvazo.lib.vidi.analytics.videoheartbeat.ad

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.*

internal class AdManagerEventHandler(private val listener: AdListener): AdEvent.AdEventListener {

    // Counts pods since the last ALL_ADS_COMPLETED, so the first pod is reported as position 1.
    private var podIndex = 0
    private var totalAds = 0
    private var adId = "id"

    override fun onAdEvent(adEvent: AdEvent?) {
        when (adEvent?.type) {
            CONTENT_PAUSE_REQUESTED, AD_BREAK_STARTED -> {
                val ad = adEvent?.ad
                val adPodInfo = ad?.adPodInfo
                totalAds = adPodInfo?.totalAds ?: 0
                adId = ad?.adId ?: "id"

                podIndex++
                val adBreak = when (adPodInfo?.podIndex) {
                    0 -> "Pre-roll"
                    -1 -> "Post-roll"
                    else -> "Mid-roll"
                }
                listener.onAdPodStart(adBreak, podIndex.toLong(), adPodInfo?.timeOffset ?: 0.0)
            }

            STARTED -> {
                val ad = adEvent?.ad
                val adPodInfo = ad?.adPodInfo
                // From the second ad in a pod on, the previous ad is closed first; e.g. adPosition
                // 2 sends onAdComplete and then onAdPlaying.
                if ((adPodInfo?.adPosition ?: 1) > 1) {
                    listener.onAdComplete()
                }
                listener.onAdPlaying(ad?.title ?: "title", ad?.adId ?: "id", (adPodInfo?.adPosition ?: 1).toLong(), ad?.duration ?: 0.0)
            }

            SKIPPED -> listener.onAdSkipped()

            ALL_ADS_COMPLETED -> podIndex = 0

            CONTENT_RESUME_REQUESTED, AD_BREAK_ENDED -> {
                listener.onAdComplete()
                listener.onAdPodComplete(adId, totalAds)
            }

            else -> {}
        }
    }
}
