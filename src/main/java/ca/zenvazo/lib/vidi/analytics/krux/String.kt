package ca.zenvazo.lib.vidi.analytics.krux

import java.util.Locale

// Drops special characters, lowercases and joins words with underscores
internal fun String.applyConstraints() = replace(Regex("[^a-zA-Z0-9\\s]"), "")
    .lowercase(Locale.getDefault())
    .replace(" ", "_")
    .replace("__", "_")
