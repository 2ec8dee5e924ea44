/*
 * Reads video quality from preferences, falling back to the default when it is zero or negative.
 */
package ca.zenvazo.lib.vidi.player

class VideoQuality(private val preferences: VideoPlayerPreferences) {
    private var defaultQuality: Int = 0x13


    fun getQuality(): Int {
        val quality = preferences.getVideoQuality()

        return if (quality <= 0) {
            defaultQuality
        } else {
            quality
        }
    }

    fun qualityAsString(): String {
        // Two-digit uppercase hex, e.g. 5 gives 0x05.
        return String.format("0x%02X", getQuality())
    }

    companion object

}
