/*
 * Rating backed by a fixed code and warning list, returned exactly as given.
 */
package ca.zenvazo.lib.vidi.player.metadata

data class ContentRating(private val ratingCode: String, private val warnings: List<String>) : Rating {
    override fun getCode() = ratingCode
    override fun getRatingsWarnings() = warnings
}
