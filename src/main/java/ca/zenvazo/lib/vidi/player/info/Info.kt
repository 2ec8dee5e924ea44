/*
 * Wraps either content details or season details as one info kind.
 */
package ca.zenvazo.lib.vidi.player.info

import java.io.Serializable

sealed class Info {
    data class Content(val contentInfo: ContentInfo) : Info()
    data class Season(val seasonInfo: SeasonInfo) : Info(), Serializable
}
