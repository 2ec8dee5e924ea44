/*
 * Holds a season title and its episode list, and is Serializable.
 */
package ca.zenvazo.lib.vidi.player.info

import java.io.Serializable

data class SeasonInfo(val season: String, val episodes: List<EpisodeInfo>) : Serializable
