/*
 * Turns video metadata into content info, then into the ordered list of typed text entries that
 * the content info adapter shows. toContent runs first, and toListItems then builds the entries,
 * using toStringFormat for the duration and toDateFormatString for the broadcast date.
 */
@file:JvmName("InfoKt")

package ca.zenvazo.lib.vidi.player.info

import android.content.Context

import ca.zenvazo.lib.vidi.player.R
import ca.zenvazo.lib.vidi.player.metadata.Rating
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata
import ca.zenvazo.lib.vidi.player.utils.Language
import ca.zenvazo.lib.vidi.player.utils.PlayerUtil
import ca.zenvazo.lib.vidi.player.utils.getText

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A missing title or description becomes an empty string, so the content always has both.
 */
internal fun VideoMetadata.toContent(context: Context): Info.Content =
    Info.Content(
        ContentInfo(
            title = PlayerUtil.formatVideoTitle(context, this).orEmpty(),
            description = description.orEmpty(),
            duration = duration,
            ratings = ratings,
            broadcastDate = broadcastDate
        )
    )

/**
 * Entries come out in a fixed order: header, broadcast date, description, duration, AGVOT rating,
 * then QFR rating, each at most once. The date and ratings appear only when present.
 */
internal fun ContentInfo.toListItems(
    context: Context,
    language: Language
): MutableList<Pair<ContentInfoType, String>> =
    mutableListOf<Pair<ContentInfoType, String>>().apply {
        // Add Title
        add(ContentInfoType.HEADER to title)

        // Add BroadcastDate
        broadcastDate?.let {
            // Any failure to parse or format the date drops only that entry and leaves the rest of
            // the list intact.
            try {
                add(ContentInfoType.BROADCAST_DATE to it.toDateFormatString(context, language))
            } catch (exception: Exception) {
                // An unparsable broadcast date is left out of the list
            }
        }

        // Add Description
        add(ContentInfoType.DESCRIPTION to description)

        // Add Duration
        add(ContentInfoType.DURATION to toStringFormat(duration))

        // AGVOT ratings are formatted with English as the second language and QFR ratings with
        // French, alongside the given language.
        ratings?.let {

            // Add AGVOT Rating
            it[Rating.Type.AGVOT]?.let { agvotRating ->
                add(
                    ContentInfoType.AGVOT_RATING to agvotRating.formattedContentRating(
                        language,
                        Language.EN,
                        Rating.Type.AGVOT
                    )
                )
            }

            // Add QFR Rating
            val qfrRating = it[Rating.Type.QFR]
            if (qfrRating != null) {
                add(
                    ContentInfoType.QFR_RATING to qfrRating.formattedContentRating(
                        language,
                        Language.FR,
                        Rating.Type.QFR
                    )
                )
            }
        }
    }

/**
 * Duration is read as seconds. With an hour or more, the seconds are dropped: 3725 gives 62
 * minutes and 1 hour, leaving 2 minutes, so "1h 02m". Below an hour, 125 gives 2 minutes and 5
 * seconds, so "2m 05s".
 */
internal fun toStringFormat(duration: Long): String {
    val minutes = TimeUnit.SECONDS.toMinutes(duration)
    val hours = TimeUnit.SECONDS.toHours(duration)
    val modMinute = minutes - TimeUnit.HOURS.toMinutes(hours)

    return if (hours > 0) {
        String.format(
            Locale.getDefault(), "%dh %02dm",
            hours,
            modMinute
        )
    } else {
        val modSecond = TimeUnit.SECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(minutes)

        String.format(
            Locale.getDefault(), "%dm %02ds",
            modMinute,
            modSecond
        )
    }

}

/**
 * Parses a yyyy-MM-dd string and builds the text from a month string resource, with the day of
 * month and the year as format arguments in the given language. An unparsable string throws, which
 * toListItems catches.
 */
internal fun String.toDateFormatString(context: Context, language: Language): String {

    val cal = Calendar.getInstance()

    val date = SimpleDateFormat(
        "yyyy-MM-dd",
        Locale.getDefault()
    ).parse(this)
        ?: throw IllegalArgumentException("Required value was null.")

    // Parsing and the calendar both use the default time zone, so the day read back equals the day
    // in the string.
    cal.time = date

    return context.getText(
        resId = when (cal[Calendar.MONTH]) {
            Calendar.JANUARY -> R.string.bml_player_month_jan
            Calendar.FEBRUARY -> R.string.bml_player_month_feb
            Calendar.MARCH -> R.string.bml_player_month_mar
            Calendar.APRIL -> R.string.bml_player_month_apr
            Calendar.MAY -> R.string.bml_player_month_may
            Calendar.JUNE -> R.string.bml_player_month_jun
            Calendar.JULY -> R.string.bml_player_month_jul
            Calendar.AUGUST -> R.string.bml_player_month_aug
            Calendar.SEPTEMBER -> R.string.bml_player_month_sep
            Calendar.OCTOBER -> R.string.bml_player_month_oct
            Calendar.NOVEMBER -> R.string.bml_player_month_nov
            Calendar.DECEMBER -> R.string.bml_player_month_dec
            else -> throw IllegalArgumentException("Invalid Month")
        },
        language = language,
        formatArgs = *arrayOf(
            cal[Calendar.DAY_OF_MONTH],
            cal[Calendar.YEAR]
        )
    )
}
