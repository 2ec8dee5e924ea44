/*
 * Holds media-type names; AdobeContentTracking reports lowercase SHOWTYPE_CLIP entries as clips,
 * code "2".
 */
package ca.zenvazo.lib.vidi.analytics.videoheartbeat

object Constants {
    val SHOWTYPE_CLIP = listOf(
        "extra",
        "story",
        "highlight",
        "segment",
        "song",
        "news",
        "commercial"
    )
    private val SHOWTYPE_OTHER = listOf<String>("event", "game", "feature", "stream", "screener")
}
