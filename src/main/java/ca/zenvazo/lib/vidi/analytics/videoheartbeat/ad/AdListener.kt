/*
 * Callbacks for ad playback milestones: pod start and completion, and each ad's start, completion
 * and skip.
 */
package ca.zenvazo.lib.vidi.analytics.videoheartbeat.ad

interface AdListener {
    fun onAdPodStart(name: String, position: Long, startTime: Double)
    fun onAdPodComplete(adId: String, totalAds: Int)
    fun onAdPlaying(name: String, adId: String, position: Long, length: Double)
    fun onAdComplete()
    fun onAdSkipped()
}
