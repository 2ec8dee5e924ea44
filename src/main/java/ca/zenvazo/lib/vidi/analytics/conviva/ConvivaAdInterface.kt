package ca.zenvazo.lib.vidi.analytics.conviva

import ca.zenvazo.lib.shared.util.log.Log
import ca.zenvazo.lib.shared.util.log.LogFactory
import com.conviva.api.Client
import com.conviva.api.ContentMetadata
import com.conviva.api.ConvivaException
import com.conviva.api.player.PlayerStateManager
import com.conviva.api.player.PlayerStateManager.PlayerState
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsManager

/**
 * A Class responsible for sending Ad analytics events into the respective session
 */
class ConvivaAdInterface @Throws(ConvivaException::class) constructor(val client: Client, val contentSessionKey:Int) {

    // A reference to the current AdsManager
    private var  adManager: AdsManager? = null
    private var log: Log = LogFactory.newInstance(ConvivaAnalyticsComponent::class.simpleName)
    // Conviva client sessionId for the Ad
    private var adSessionKey: Int = -2
    /**
     * This manager is obtained again for every ad session, since cleanupAdSession releases it.
     */
    private var adPlayerStateManager: PlayerStateManager = client.playerStateManager
    // The Current Pod position of the Ad 'Pre-roll' | 'Mid-roll' | 'Post-roll'
    private var podPosition : String? = null
    private var mPodBreakPosition: String? = null
    private var mPodIndex = 0
    // An AdEventListener used for reporting the AdEvents to Conviva.java
    private var adEventListener: AdEvent.AdEventListener = CustomAdEventListener()
    // An AdEventListener used for reporting the AdError to Conviva.java
    private var adErrorListener : AdErrorEvent.AdErrorListener = CustomAdErrorListener()

    fun currentAdManager(manager: AdsManager){
        // Listeners are added to each manager passed in; cleanUp removes them only from the most
        // recent one.
        adManager = manager;
        adManager?.addAdErrorListener(adErrorListener)
        adManager?.addAdEventListener(adEventListener)
    }

    /**
     * This is where we report the Ad errors to Conviva.java
     *
     * @param err Any ad error in string format
     * @param fatal boolean value call setFatalError when this value is true
     */
    private fun reportAdError(err: String, fatal: Boolean) {
        val severity = if(fatal) Client.ErrorSeverity.FATAL else Client.ErrorSeverity.WARNING
        try {
            client.reportError(adSessionKey, err, severity)
        }
        catch(e:Exception){
            log.e("Failed to report error")
        }
    }

    private fun createAdSession(metadata: ContentMetadata) : Int {

        try {
            // adSessionKey starts at -2 and cleanupAdSession resets it to -2, so this check is
            // always true and any existing session is cleaned up first.
            if(adSessionKey != -1) {
                cleanupAdSession()
            }
            adPlayerStateManager = client.playerStateManager
            // The ad session is created under the content session, so contentSessionKey must still
            // be live when an ad starts.
            adSessionKey = client.createAdSession(contentSessionKey, metadata)
            client.attachPlayer(adSessionKey, adPlayerStateManager)
            log.d("conviva ad create session: ${adSessionKey}")
            return adSessionKey
        }catch (e:Exception){
            log.e("Failed to create session")
            // On failure adSessionKey may still hold -2 from the cleanup, so later errors are
            // reported against -2.
            return -2
        }
    }
    private fun cleanupAdSession(){
        log.d("conviva ad cleanup session: ${adSessionKey}")
        try{
            // This ad session's player state manager is released before the session is cleaned up, on
            // every call, even when no ad session exists.
            adPlayerStateManager.release()
            if(adSessionKey != -2) {
                client.cleanupSession(adSessionKey)
            }
        }catch (e:java.lang.Exception){
            log.e(e.message)
        }
        // Resetting to -2 marks that no ad session is open; the error listener uses this to decide
        // whether to create one.
        adSessionKey = -2
    }
    /**
     * Removes the listeners from the current AdsManager
     */
    fun cleanUp(){
        adManager?.removeAdErrorListener(adErrorListener)
        adManager?.removeAdEventListener(adEventListener)
    }
    /**
     * This is where we set the associated player states to Conviva.java
     *
     * @param state The Player State value e.g. [PlayerState.PLAYING], [PlayerState.PAUSED]
     */
    fun setAdPlayerState(state: PlayerState) {
        try {
            adPlayerStateManager.setPlayerState(state)
        }catch (e:ConvivaException){
            log.e(e.message)
        }
    }

    inner class CustomAdEventListener : AdEvent.AdEventListener {
        override fun onAdEvent(adEvent: AdEvent?) {
            when (adEvent?.type) {

                AdEvent.AdEventType.LOADED -> {

                    setAdPlayerState(PlayerState.BUFFERING)
                }

                /**
                 * STARTED and RESUMED values essentially means the same i.e. Playing state.
                 */
                AdEvent.AdEventType.STARTED -> {

                    //Need to set appropriate Ad metadata here and start ad session

                    // Get the current Ad from the event
                    val ad: Ad = adEvent!!.ad
                    val adPodInfo: AdPodInfo = ad.adPodInfo

                    // podIndex 0 is a pre-roll and -1 a post-roll; every other index is treated as
                    // a mid-roll.
                    if(adPodInfo.podIndex == 0 ){
                        podPosition =  "Pre-roll"
                    }else if(adPodInfo.podIndex == -1 ){
                        podPosition = "Post-roll"
                    }else{
                        podPosition = "Mid-roll"
                    }

                    /**
                     * This is where we set the adSessionId
                     */
                    val metadata =  ContentMetadata()
                    val adInfo: MutableMap<String, String> = HashMap()
                    adInfo["c3.ad.technology"] = "Client Side"
                    adInfo["c3.ad.id"] = ad.adId
                    adInfo["c3.ad.system"] = ad.adSystem
                    adInfo["c3.ad.advertiser"] =  ad.advertiserName
                    adInfo["c3.ad.creativeId"] =  ad.creativeAdId
                    adInfo["c3.ad.description"] =  ad.description
                    adInfo["c3.ad.sequence"] =  ad.adPodInfo.adPosition.toString()
                    adInfo["c3.ad.position"] = podPosition.toString()
                    adInfo["c3.ad.adManagerName"] = "Google IMA SDK"
                    adInfo["c3.ad.adManagerVersion"] = "3.8.7"

                    metadata.assetName = ad.title
                    metadata.streamUrl = "adtag_url"
                    metadata.streamType = ContentMetadata.StreamType.VOD
                    metadata.defaultResource = "CDN"
                    metadata.viewerId = "viewer_id"
                    metadata.applicationName = "Test application name"
                    metadata.encodedFrameRate = 30
                    metadata.custom = adInfo
                    // The ad duration in seconds is truncated to whole seconds, so 15.9 becomes
                    // 15.
                    metadata.duration = ad.duration.toInt()

                    // A new ad session is opened per ad, not per pod, and is closed again on
                    // COMPLETED, SKIPPED or an error.
                    createAdSession(metadata)

                    setAdPlayerState(PlayerState.PLAYING)
                }

                AdEvent.AdEventType.RESUMED -> {

                    setAdPlayerState(PlayerState.PLAYING)
                }

                AdEvent.AdEventType.PAUSED -> {

                    setAdPlayerState(PlayerState.PAUSED)
                }

                /**
                 * COMPLETED will fire for Pre-roll/Mid-roll/Post-roll Ad's
                 * i.e. At the end of this event/state we will close the session
                 */
                AdEvent.AdEventType.COMPLETED -> {
                    // End the current session for the Ad
                    cleanupAdSession()
                }

                /**
                 * This will fire at the end of All of the AD's in series.
                 * i.e. in case of Ad pod consisting of 'abc' Ad's the completed event will fire
                 * for 'a' | 'b' | 'c' respectively and then finally the ALL_ADS_COMPLETED event will
                 * fire.
                 */
                AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                    // Resetting here makes the next pod start count from 1 again.
                    mPodIndex = 0;

                }

                /**
                 * SKIPPED event means the Ad was skipped.
                 * i.e. At this state We will end the current session
                 */
                AdEvent.AdEventType.SKIPPED -> {

                    cleanupAdSession()
                }

                /**
                 * Any ad data carried by a LOG event is reported to Conviva.java
                 * as a fatal error and the ad session is ended.
                 */
                AdEvent.AdEventType.LOG -> {
                    val map: Map<String, String>? = adEvent!!.adData
                    // Only a LOG event that carries data is reported; an empty or null map is
                    // ignored.
                    if (map != null && map.isNotEmpty()) {
                        var message = ""
                        for ((key, value) in map.entries) {
                            // Entries are joined as "key : value  ", so two entries read "a : 1  b
                            // : 2  ".
                            message += "$key : $value  "
                        }
                        reportAdError(message, true)
                        cleanupAdSession()
                    }
                }

                // Both events may fire for the same break, and each one increments mPodIndex and
                // sends a PodStart.
                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED ,
                AdEvent.AdEventType.AD_BREAK_STARTED -> {
                    val ad: Ad = adEvent!!.ad;
                    val adPodInfo: AdPodInfo = ad.adPodInfo

                    if(adPodInfo.podIndex == 0 ){
                        mPodBreakPosition =  "Pre-roll"
                    }else if(adPodInfo.podIndex == -1 ){
                        mPodBreakPosition = "Post-roll"
                    }else{
                        mPodBreakPosition = "Mid-roll"
                    }

                    // The counter is incremented before it is sent, so the first pod reported is
                    // 1.
                    mPodIndex += 1;
                    val podInfo = HashMap<String, Any>()

                    val podDuration = adPodInfo.maxDuration
                    podInfo["podDuration"] = podDuration.toString()
                    podInfo["podPosition"] = mPodBreakPosition.toString()
                    podInfo["podIndex"] = mPodIndex.toString()
                    try {
                        client.sendCustomEvent(contentSessionKey, "Conviva.PodStart", podInfo)
                    } catch (e: ConvivaException) {
                        log.e(e.message)
                    }

                }

                // PodEnd reuses the position and index stored at PodStart, so it depends on a
                // start event having come first.
                AdEvent.AdEventType.AD_BREAK_ENDED ,
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                    try {
                        val podInfo = HashMap<String, Any>()
                        podInfo["podPosition"] = mPodBreakPosition.toString()
                        podInfo["podIndex"] = mPodIndex.toString()
                        client.sendCustomEvent(contentSessionKey, "Conviva.PodEnd", podInfo)
                    } catch (e: ConvivaException) {
                        log.e(e.message)
                    }

                }

                else -> {
                }
            }
        }
    }

    inner class CustomAdErrorListener : AdErrorEvent.AdErrorListener {
        override fun onAdError(adError: AdErrorEvent?){

            //If the AdErrorEvent is encountered during Ad play back
            //either end the adSession, or create a fresh one to report the error

            val metadata = ContentMetadata()
            metadata.assetName = "Ad Request Failed"
            // With no ad session open, a placeholder session is created so the error has a session
            // to be reported under.
            if(adSessionKey == -2) {
                createAdSession(metadata)
            }

            val type = adError?.error?.errorType
            val code = adError?.error?.errorCode
            val message = adError?.error?.message
            val msg = "Type: $type Code: $code Message: $message"

            log.i("AdError reported : ${msg}")

            reportAdError(msg, true)
            // The session is always ended after an ad error, including one created just above.
            cleanupAdSession()
        }
    }

}
