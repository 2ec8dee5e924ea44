/*
 * Maps each Language to a Locale and to the key that selects its brand-configuration message
 * table.
 */
package ca.zenvazo.lib.vidi.player.utils

import java.util.Locale

fun Language.toLocale(): Locale =
    when (this) {
        Language.EN -> Locale.ENGLISH
        Language.FR -> Locale.FRENCH
    }

fun Language.toBrandConfigLanguage(): String =
    when (this) {
        Language.EN -> "en"
        Language.FR -> "fr"
    }
