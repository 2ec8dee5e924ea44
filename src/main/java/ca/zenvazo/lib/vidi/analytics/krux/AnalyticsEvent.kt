/*
 * Turns an AnalyticsEvent into the event name and parameter Bundle sent to Krux. It returns null
 * when the event has no bundle, and names not mapped below pass through unchanged.
 */
package ca.zenvazo.lib.vidi.analytics.krux

import android.os.Bundle

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent
import ca.zenvazo.lib.vidi.analytics.krux.model.KruxData

internal fun AnalyticsEvent.getEventAndKruxBundle(
    configData: KruxData
): Pair<String?, Bundle>? = bundle?.run {
    // Ad events are reported under their Krux event ids
    val eventName = when (name) {
        "activity_on_start" -> "open_app"
        "ad_start" -> "I-QyPg30"
        "ad_complete" -> "I-QyYoSX"
        else -> name
    }

    // The parameters come from a cleaned copy of the bundle, so site_name gets the cleaned brand:
    // "Big Brand!" becomes "big_brand". site_name is added only when brand_name is non-empty.
    eventName to updateAttributes().apply {
        putString("event_uid", eventName)
        putString("site", configData.key)
        getString("brand_name", "")
            .takeIf { !it.isNullOrEmpty() }
            ?.let { putString("site_name", it) }
    }
}
