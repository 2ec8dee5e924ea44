/*
 * A debug overlay that shows live content playback and IMA ad state over the video. The listeners
 * returned by getPlayerEventListener and getAdEventListener turn callbacks into Messages through
 * sendMessage. UpdateHandler receives them on the main looper and writes the matching TextView.
 * podIndex is shared state: onContentPause increments it, onAllAdsCompleted resets it, and
 * onComplete and the pod-info branch read it. Call release once the view is no longer used, to
 * drop queued updates.
 */
package ca.zenvazo.lib.vidi.player.developer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import ca.zenvazo.lib.vidi.player.R
import ca.zenvazo.lib.vidi.player.exoplayer.ExoPlayerLayer

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.android.exoplayer2.ExoPlaybackException

class DeveloperLayerView : ConstraintLayout {

  /**
   * Message codes; each value selects one branch in UpdateHandler.handleMessage, so they must stay
   * distinct.
   */
  val MSG_UPDATE_CONTENT_PLAYING = 1
  val MSG_UPDATE_AD_INFO = 2
  val MSG_UPDATE_AD_EVENT = 3
  val MSG_UPDATE_AD_POD_INFO = 4
  val MSG_UPDATE_CONTENT_EVENT = 5
  val MSG_UPDATE_BITRATE_EVENT = 6
  val MSG_UPDATE_LOADING_AD_ID = 7

  // The layout has to be inflated before the view lookups below run.
  init {
    View.inflate(context, R.layout.bmlib_player_developer_layer, this)
  }

  private val layoutMain: LinearLayout = findViewById(R.id.bml_player_developer_layout)
  private val textPlayerUpdate: TextView = findViewById(R.id.bml_player_developer_playing)
  private val textBitrate: TextView = findViewById(R.id.bml_player_developer_bitrate)
  private val textAdId: TextView = findViewById(R.id.bml_player_ad_id)
  private val textCreativeId: TextView = findViewById(R.id.bml_player_creative_id)
  private val textLoadingAdId: TextView = findViewById(R.id.bml_player_loading_ad_id)
  private val textAdTitle: TextView = findViewById(R.id.bml_player_ad_title)
  private val textAdDuration: TextView = findViewById(R.id.bml_player_ad_duration)
  private val textAdPodIndex: TextView = findViewById(R.id.bml_player_ad_pod_index)
  private val textAdRoll: TextView = findViewById(R.id.bml_player_developer_ad_roll)
  private val textAdEvent: TextView = findViewById(R.id.bml_player_developer_ad_event)
  private val textContentEvent: TextView = findViewById(R.id.bml_player_developer_content_event)
  /**
   * Counts ad breaks started since the last onAllAdsCompleted; it is this view's own counter, not
   * the IMA pod index.
   */
  private var podIndex: Int = 0
  /**
   * Bound to the main looper, so handleMessage runs on the UI thread whichever thread the listener
   * callbacks arrive on.
   */
  private var nerdHandler: Handler? = UpdateHandler(Looper.getMainLooper())

  constructor(context: Context) : super(context) {
    displayContainer()
  }

  /**
   * Sizes the info panel to half the screen width, for example 540 px on a 1080 px wide display,
   * and makes it half transparent so the video stays visible beneath it.
   */
  private fun displayContainer() {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    val display = wm.defaultDisplay
    display?.getMetrics(displayMetrics)

    val params = layoutMain.layoutParams as ConstraintLayout.LayoutParams
    params.width = displayMetrics.widthPixels / 2
    layoutMain.alpha = 0.5f
    // Assigning layoutParams back is what makes the changed width take effect.
    layoutMain.layoutParams = params
  }

  /**
   * Each call creates a new listener instance, but all of them post to this view's single handler.
   */
  fun getPlayerEventListener() : ExoPlayerLayer.OnPlayerEventListener {
    return CustomPlayerEventListener()
  }

  fun getAdEventListener() : ExoPlayerLayer.OnAdEventListener {
    return CustomAdEventListener()
  }

  /**
   * Only queued messages are removed; the handler stays set, so later listener callbacks still
   * queue updates.
   */
  fun release() {
    nerdHandler?.removeCallbacksAndMessages(null)
  }

  /**
   * Messages are handled later, one at a time in send order, so a view change never happens inside
   * the listener callback itself.
   */
  private fun sendMessage(messageId: Int, data: Any) {
    val message: Message = Message()
    message.what = messageId
    message.obj = data
    nerdHandler?.sendMessage(message)
  }

  inner class CustomPlayerEventListener : ExoPlayerLayer.OnPlayerEventListener {
    override fun onPlayerPlay() {
      sendMessage(MSG_UPDATE_CONTENT_EVENT, "Playing")
    }

    override fun onPlayerPause() {
      sendMessage(MSG_UPDATE_CONTENT_EVENT, "Pause")
    }

    override fun onPlayerBuffering() {
      sendMessage(MSG_UPDATE_CONTENT_EVENT, "Buffering")
    }

    override fun onPlayerError(exoPlaybackException: ExoPlaybackException?) {
      sendMessage(MSG_UPDATE_CONTENT_EVENT, "Error")
    }

    override fun onPlayerFinish() {

    }

    override fun onPlayerIdle() {

    }
  }

  inner class CustomAdEventListener : ExoPlayerLayer.OnAdEventListener {
    override fun onContentResume() {
      sendMessage(MSG_UPDATE_AD_EVENT, "Content Resume")
      sendMessage(MSG_UPDATE_CONTENT_PLAYING, "Content")
    }

    override fun onComplete(ad: Ad?) {
      val totalAds = ad?.adPodInfo?.totalAds
      val adPosition = ad?.adPodInfo?.adPosition
      // Only the last ad of a pod counts: with 3 ads, position 3 of 3 marks the pod complete and
      // switches the label back to content. A null ad makes both values null, which also compare
      // equal.
      if (adPosition == totalAds) {
        sendMessage(MSG_UPDATE_AD_EVENT, "Complete Pod at: " + podIndex)
        sendMessage(MSG_UPDATE_CONTENT_PLAYING, "Content")
      }
    }

    override fun onAllAdsCompleted() {
      podIndex = 0
    }

    override fun onPause(ad: Ad?) {
      sendMessage(MSG_UPDATE_AD_EVENT, "onPause")
    }

    override fun onPlay(ad: Ad?) {
      sendMessage(MSG_UPDATE_AD_EVENT, "Started")
      sendMessage(MSG_UPDATE_AD_INFO, ad as Any)
      // The bitrate is sent as a number and turned into text in the handler.
      sendMessage(MSG_UPDATE_BITRATE_EVENT, ad.vastMediaBitrate)
    }

    override fun onLog(code: Int, type: String?, message: String?) {
      sendMessage(MSG_UPDATE_AD_EVENT, "onLog with code: " + code)
    }

    override fun onLoaded(ad: Ad) {
      sendMessage(MSG_UPDATE_AD_EVENT, "Loaded ad with id: " + ad.adId)
      // The loading id gets its own field, separate from the ad id that onPlay shows once the ad
      // starts.
      sendMessage(MSG_UPDATE_LOADING_AD_ID, ad.adId)
    }

    override fun onProgress(ad: Ad?) {

    }

    override fun onError(code: Int, type: String?, message: String?) {

    }

    override fun onResume(ad: Ad?) {
      sendMessage(MSG_UPDATE_AD_EVENT, "onResume")
    }

    override fun onContentPause(ad: Ad) {
      // Incrementing before the post makes the first ad break show as 1.
      podIndex++
      sendMessage(MSG_UPDATE_CONTENT_PLAYING, "Ad")
      sendMessage(MSG_UPDATE_AD_POD_INFO, ad)
    }
  }

  inner class UpdateHandler(looper: Looper) : Handler(looper) {

    /**
     * Dispatches on the message code; a code matching no branch changes nothing.
     */
    override fun handleMessage(msg: Message?) {
      val data = msg?.obj
      val what = msg?.what

      when {
        what == MSG_UPDATE_CONTENT_PLAYING -> textPlayerUpdate.text = context.getString(R.string.bml_player_developer_player_update, data as String)
        what == MSG_UPDATE_AD_INFO -> {
          val ad = data as Ad
          val adPodInfo = ad.adPodInfo
          // With no pod info, the total shows as 0.
          val totalAds = adPodInfo?.totalAds ?: 0

          textAdId.text = context.getString(R.string.bml_player_developer_ad_id, ad.adId as String)
          textCreativeId.text = context.getString(R.string.bml_player_developer_creative_id, ad.creativeId as String)
          textAdTitle.text = context.getString(R.string.bml_player_developer_ad_title, ad.title as String)
          textAdDuration.text = context.getString(R.string.bml_player_developer_ad_duration, ad.duration.toString())
          textAdPodIndex.text = context.getString(R.string.bml_player_developer_ad_pod_index, adPodInfo?.adPosition, totalAds)
        }
        what == MSG_UPDATE_AD_EVENT -> textAdEvent.text = context.getString(R.string.bml_player_developer_ad_event, data as String)
        what == MSG_UPDATE_AD_POD_INFO -> {
          val adPodInfo = (data as Ad).adPodInfo
          val totalAds = adPodInfo?.totalAds ?: 0
          // The IMA pod index is 0 for a pre-roll and -1 for a post-roll, so any other value, such
          // as 2, is labelled Mid-roll.
          val roll = if (adPodInfo?.podIndex == 0) "Pre-roll" else if (adPodInfo?.podIndex == -1) "Post-roll" else "Mid-roll"
          // Shows the roll label, this view's break counter and the pod's ad count.
          textAdRoll.text = context.getString(R.string.bml_player_developer_ad_roll, roll, podIndex, totalAds)
        }
        what == MSG_UPDATE_CONTENT_EVENT -> textContentEvent.text = context.getString(R.string.bml_player_developer_content_event, data as String)
        what == MSG_UPDATE_BITRATE_EVENT -> textBitrate.text = context.getString(R.string.bml_player_developer_player_bitrate, data.toString())
        what == MSG_UPDATE_LOADING_AD_ID -> textLoadingAdId.text = context.getString(R.string.bml_player_developer_loading_ad_id, data as String)
      }
    }
  }
}
