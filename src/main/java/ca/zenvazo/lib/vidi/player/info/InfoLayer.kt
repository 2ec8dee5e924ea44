package ca.zenvazo.lib.vidi.player.info

import ca.zenvazo.lib.vidi.player.VideoPlayerLayer

/**
 * Video player layer to display information about the video playing on it
 */
interface InfoLayer : VideoPlayerLayer {

    /**
     * Callbacks from the info layer; onEpisodeSelect receives the chosen episode id.
     */
    interface OnEventListener {
        fun onClose()
        fun onEpisodeSelect(contentId: Int)
    }

}
