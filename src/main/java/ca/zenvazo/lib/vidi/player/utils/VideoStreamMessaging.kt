/*
 * Turns a numeric stream error code into a user message. The message comes from per-language
 * brand-configuration tables, with the caller's message or a generic text as fallback.
 */
package ca.zenvazo.lib.vidi.player.utils

class VideoStreamMessaging(private val allLanguageMessageHash: Map<String, HashMap<String, String>>?) {

    companion object {
        // Error codes mapped to the message keys of the brand configuration
        private val errorCodeErmMap = mapOf(
            403.73 to "ERM-41",
            403.71 to "ERM-32",
            403.74 to "ERM-58",
            403.75 to "ERM-42",
            403.76 to "ERM-57",
            500.53 to "ERM-49",
            500.54 to "ERM-nn",
            500.55 to "ERM-20",
            500.56 to "ERM-26",
            500.57 to "ERM-19",
            3.0 to "ERM-59",
            500.58 to "ERM-60",
            500.59 to "ERM-61",
            500.6 to "ERM-56",
            500.63 to "ERM-63"
        )
    }

    /**
     * A null table, or no table for the language, gives "Something went wrong!". A mapped code
     * must match an exact Double key, such as 3.0 to "ERM-59", and its key must exist in the table
     * or requireNotNull throws. Unmapped codes use a non-empty errorMessage, otherwise the
     * required "ERM-nn" entry.
     */
    fun getMessage(errorCode: Double, language: Language, errorMessage: String?): String =
        allLanguageMessageHash?.get(language.toBrandConfigLanguage())
            ?.let {
                errorCodeErmMap[errorCode]
                    ?.let { erm -> requireNotNull(it[erm]) }
                    ?: if (!errorMessage.isNullOrEmpty()) errorMessage else requireNotNull(it["ERM-nn"])
            } ?: "Something went wrong!"
}
