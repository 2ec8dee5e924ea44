/*
 * Control overlay variant that picks a layout by orientation and live status. On top of the base
 * controls it adds forward and episodes buttons and elapsed and remaining time labels. inflateUi
 * looks these views up after the base inflation, and applyStyle recolors them. Position updates
 * refresh both time labels, and clicks on forward and episodes go to the player control listener.
 */
package ca.zenvazo.lib.vidi.player.control

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ca.zenvazo.lib.vidi.player.R
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata
import ca.zenvazo.lib.vidi.player.style.VideoPlayerStyle

@SuppressLint("ViewConstructor")
class NewPlayerControlLayerView(context: Context) : PlayerControlLayerView(context) {
    private var episodes: ImageView? = null
    private var remainingTime: TextView? = null
    private var elapsedTime: TextView? = null
    private var forward: ImageView? = null

    override fun getLayoutId(isLive: Boolean, isPortrait: Boolean): Int {
        val layoutId: Int

        // Portrait wins over live: live and on-demand content share the portrait layout.
        if (isPortrait) {
            layoutId = R.layout.bmlib_player_control_portrait
        } else {
            layoutId = if (isLive) {
                R.layout.bmlib_player_control_live
            } else {
                R.layout.bmlib_player_control_vod_new
            }
        }
        return layoutId
    }

    override fun inflateUi(videoMetadata: VideoMetadata?) {
        // The base class inflates the layout first; views missing from it come back null and are
        // skipped by the safe calls.
        super.inflateUi(videoMetadata)
        this.videoTitle = findViewById(R.id.bml_player_header_video_title)
        this.forward = findViewById(R.id.bml_player_control_forward)
        this.elapsedTime = findViewById(R.id.bml_player_control_elapsed_time)
        this.remainingTime = findViewById(R.id.bml_player_control_remaining_time)
        this.episodes = findViewById(R.id.bml_player_control_episodes)
        this.episodes?.visibility = if (isContentEpisodic()) View.VISIBLE else View.GONE

        val listener =  PlayControlClickListener()
        this.forward?.setOnClickListener(listener)
        this.episodes?.setOnClickListener(listener)
    }

    private fun isContentEpisodic(): Boolean {
        val metadata = this.videoMetadata

        // Episodic only when the extras say series and the media type says episode, both ignoring
        // case; a missing value means false.
        val contentType = metadata.getExtras()?.getString("capi_media_type")
        if (contentType != null) {
            if (contentType.equals("series", true)) {
                val mediaType = metadata.getMediaType()
                if (mediaType != null) {
                    return mediaType.equals("episode", true)
                }
            }
        }
        return false
    }

    override fun applyStyle(style: VideoPlayerStyle) {
        super.applyStyle(style)
        this.forward?.setImageResource(style.forwardDrawable)
        // Text color is applied only for a positive resource id; the drawables are set regardless.
        if (style.textColorResId > 0) {
            val textColor = ContextCompat.getColor(context, style.textColorResId)
            this.elapsedTime?.setTextColor(textColor)
            this.remainingTime?.setTextColor(textColor)
        }
        this.episodes?.setImageResource(style.episodesDrawable)
    }

    override fun onVideoPositionChange(position: Int) {
        super.onVideoPositionChange(position)
        // Remaining is duration minus position, e.g. duration 600 and position 150 show 450
        // remaining and 150 elapsed.
        remainingTime?.text = formatSeconds((videoMetadata.duration - position).toInt())
        elapsedTime?.text = formatSeconds(position)
    }

    private inner class PlayControlClickListener: ControlClickListener() {
        override fun onClick(view: View) {
            when(view.id) {
                R.id.bml_player_control_forward -> {
                    playerControlListener.onFastForwardClick()
                }

                R.id.bml_player_control_episodes -> {
                    playerControlListener.onEpisodesClick()
                }
                else -> super.onClick(view)
            }
        }
    }
}
