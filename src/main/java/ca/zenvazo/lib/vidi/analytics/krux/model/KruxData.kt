/*
 * Carries a key and optional URL, passing both unchanged to AnalyticsData.
 */
package ca.zenvazo.lib.vidi.analytics.krux.model

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData

class KruxData(
    key: String,
    url: String?
) : AnalyticsData(key, url)
