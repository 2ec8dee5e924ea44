/*
 * Creates the Krux analytics component for the given data. The default KruxConfig can be replaced,
 * and Java callers also get an overload without it.
 */
package ca.zenvazo.lib.vidi.analytics.krux

import android.content.Context

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent

internal object KruxComponentProvider {
    @JvmStatic
    @JvmOverloads
    fun buildComponent(context: Context,
                       data: AnalyticsData,
                       kruxConfig: KruxConfig = KruxConfig()): AnalyticsComponent =
        kruxConfig.getPlugin(context, data)
}
