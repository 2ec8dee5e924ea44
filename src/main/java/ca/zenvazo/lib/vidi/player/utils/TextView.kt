/*
 * Sets TextView text from a string resource resolved in the given locale rather than the device's.
 */
package ca.zenvazo.lib.vidi.player.utils

import android.widget.TextView
import java.util.Locale

fun TextView.setText(resId: Int, locale: Locale) =
    setText(context.getText(resId, locale))

fun TextView.setText(resId: Int, language: Language) =
    setText(resId, language.toLocale())
