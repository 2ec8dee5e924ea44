package ca.zenvazo.lib.vidi.player.controller

import ca.zenvazo.lib.vidi.player.control.PlayerControlLayer

/**
 * Simple default implementation for [PlayerControlLayer.OnEventListener]
 */
abstract class DefaultPlayerControlListener : PlayerControlLayer.OnEventListener {

    override fun onFastForwardClick() {
        // Stub no-op
    }

    override fun onRewindClick() {
        // Stub no-op
    }

    override fun onPlayClick() {
        // Stub no-op
    }

    override fun onScrubStart() {
        // Stub no-op
    }

    override fun onPositionChange(position: Int) {
        // Stub no-op
    }

    override fun onScrubStop() {
        // Stub no-op
    }

    override fun onInfoClick() {
        // Stub no-op
    }

    override fun onCaptionStateChange() {
        // Stub no-op
    }

    override fun onZoomStateChange() {
        // Stub no-op
    }

    override fun onBackClick() {
        // Stub no-op
    }

    override fun onEpisodesClick() {
        // Stub no-op
    }

    override fun onUpnextClick() {
        // Stub no-op
    }

    override fun onLayerClick() {
        // Stub no-op
    }
}
