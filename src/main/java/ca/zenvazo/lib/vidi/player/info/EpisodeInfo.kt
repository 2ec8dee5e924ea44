/*
 * Describes one episode, including whether it is now playing or locked.
 */
package ca.zenvazo.lib.vidi.player.info

import java.io.Serializable

data class EpisodeInfo(
    val id: Int,
    val number: Int,
    val name: String,
    val nowPlaying: Boolean,
    val isLocked: Boolean
) : Serializable
