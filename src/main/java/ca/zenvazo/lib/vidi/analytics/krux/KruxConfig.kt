/*
 * Wraps construction of KruxAnalyticsComponent. The data must be a KruxData, or the cast throws
 * ClassCastException.
 */
package ca.zenvazo.lib.vidi.analytics.krux

import android.content.Context

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent
import ca.zenvazo.lib.vidi.analytics.krux.model.KruxData

internal class KruxConfig {
    fun getPlugin(context: Context, data: AnalyticsData): AnalyticsComponent =
        KruxAnalyticsComponent(context, data as KruxData)
}
