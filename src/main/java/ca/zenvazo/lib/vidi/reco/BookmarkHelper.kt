/*
 * Builds a Bookmark from a Bundle of playback extras. Integer ids and episode/season numbers are
 * stored as strings, and long durations and offsets as ints.
 */
package ca.zenvazo.lib.vidi.reco

import android.os.Bundle

import ca.zenvazo.lib.vidi.reco.model.Bookmark

fun Bundle.toBookmark(): Bookmark {
    return Bookmark().apply {
        contentId = getString("video_id")
        mediaId = getInt("media_id").toString()
        mediaType = getString("media_type")
        contentPackageId = getInt("package_Id").toString()
        duration = getLong("duration").toInt()
        // Missing episode or season numbers become "-1", while missing media or package ids become
        // "0" through getInt's default.
        episode = getInt("episode_no", -1).toString()
        season = getInt("season_no", -1).toString()
        offset = getLong("elapsed_time").toInt()
        title = getString("title")
        destination = getString("destination")
        playbackLanguage = getString("playback_language")
    }
}
