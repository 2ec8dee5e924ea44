/*
 * Builds a one-line content-rating label. The label starts with a prefix chosen from the rating
 * type and the UI language. It is followed by the code, then the warning letters spelled out as
 * words in the rating language.
 */
package ca.zenvazo.lib.vidi.player.metadata

import ca.zenvazo.lib.vidi.player.utils.Language

interface Rating {
    enum class Type { AGVOT, QFR }

    fun getCode(): String
    fun getRatingsWarnings(): List<String>

    /**
     * For example, AGVOT with EN and EN, code "14+" and warnings ["L","V"] gives "EN: 14+
     * Language, Violence". An empty warning list leaves a trailing space.
     */
    fun formattedContentRating(uiLanguage: Language, ratingLanguage: Language, ratingType: Type): String =
        "${getRatingsLocale(this, ratingType, uiLanguage)} ${getCode()} ${
        getRatingsWarnings().joinToString(", ") { getRatingWarningMeaning(this, it, ratingLanguage) }}"

    private fun getRatingsLocale(rating: Rating, ratingType: Type, uiLanguage: Language) =
        when (ratingType) {
            Type.AGVOT -> if (uiLanguage == Language.EN) "EN:" else "AN:"
            else -> "FR:"
        }

    /**
     * Any letter other than L, M, N, S or V throws, so one unmapped warning fails the whole label.
     */
    private fun getRatingWarningMeaning(rating: Rating, ratingWarning: String, uiLanguage: Language) =
        when (ratingWarning) {
            "L" -> if (uiLanguage == Language.EN) "Language" else "Langage Vulgaire"
            "M" -> if (uiLanguage == Language.EN) "Mature Themes" else "Thèmes pour adultes"
            "N" -> if (uiLanguage == Language.EN) "Nudity" else "Nudité"
            "S" -> if (uiLanguage == Language.EN) "Sex" else "Sexualité"
            "V" -> "Violence"
            else -> throw RuntimeException("Rating Warning does not have a mapping")
        }
}
