/*
 * Mutable, serializable holder of three prompt timing integers, all defaulting to zero.
 */
package ca.zenvazo.lib.vidi.player.metadata

import java.io.Serializable

data class PromptInfo(
        var promptTime: Int = 0,
        var promptLength: Int = 0,
        var newPromptTime: Int = 0
) : Serializable
