/*
 * Serializable chapter record: its number, position and duration.
 */
package ca.zenvazo.lib.vidi.model

import java.io.Serializable

data class Chapter(val chapterNumber: Int, val position: Int, val duration: Int) : Serializable
