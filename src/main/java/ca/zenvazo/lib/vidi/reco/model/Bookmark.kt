/*
 * Plain mutable body for a reco bookmark post; the text fields start null, and the numeric
 * duration and offset start at 0.
 */
package ca.zenvazo.lib.vidi.reco.model

/**
 * Body of a reco api bookmark post, filled from a player event bundle by toBookmark().
 */
class Bookmark {
    var contentId: String? = null
    var mediaId: String? = null
    var mediaType: String? = null
    var contentPackageId: String? = null
    var duration: Int = 0
    var episode: String? = null
    var season: String? = null
    var offset: Int = 0
    var title: String? = null
    var destination: String? = null
    var playbackLanguage: String? = null
}
