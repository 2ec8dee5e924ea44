/*
 * These helpers look up resources in a chosen locale. Each call copies the current configuration,
 * sets the locale on the copy, builds a configuration context from it and reads the string there.
 * The receiver's own configuration is left untouched.
 */
package ca.zenvazo.lib.vidi.player.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

fun Context.getConfiguration(locale: Locale): Configuration =
    Configuration(resources.configuration).also { it.setLocale(locale) }

fun Context.getContext(locale: Locale): Context =
    createConfigurationContext(getConfiguration(locale))

fun Context.getText(resId: Int, locale: Locale): String =
    getContext(locale).resources.getString(resId)

fun Context.getText(resId: Int, locale: Locale, vararg formatArgs: Any): String =
    getContext(locale).resources.getString(resId, *formatArgs)

/**
 * The Language overloads convert through toLocale, so only English and French are reachable.
 */
fun Context.getText(resId: Int, language: Language): String =
    getText(resId, language.toLocale())

fun Context.getText(resId: Int, language: Language, vararg formatArgs: Any): String =
    getText(resId, language.toLocale(), *formatArgs)
