/*
 * Sends selected app and ad events to the Krux SDK. It also keeps the segments and advertising id
 * it collects for building a query string. On construction it initializes the SDK with the
 * configured key and reads the advertising id on a background thread. Both results land in
 * companion fields shared by all instances. Posted events are converted to a Krux name and bundle
 * before they are fired.
 */
package ca.zenvazo.lib.vidi.analytics.krux

import android.content.Context

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent
import ca.zenvazo.lib.shared.util.log.LogFactory
import ca.zenvazo.lib.vidi.analytics.krux.model.KruxData

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.krux.androidsdk.aggregator.KruxEventAggregator
import com.krux.androidsdk.aggregator.KruxSegments

import kotlin.concurrent.thread

internal class KruxAnalyticsComponent(
    context: Context,
    private val configData: KruxData,
    initialize: Boolean = true
) : AnalyticsComponent {

    /**
     * Until the SDK callback and the id lookup finish, getSegment returns "ksgmnt=&u=". Afterwards
     * it looks like "ksgmnt=abc&u=123".
     */
    companion object {
        private var segments = ""
        private var deviceAdvertisementId = ""

        @JvmStatic
        fun getSegment() = "ksgmnt=${segments}&u=$deviceAdvertisementId"
    }

    init {
        // Passing false skips SDK setup and the id lookup, and the shared values keep whatever
        // they held.
        if (initialize) {
            initialize(context)
        }
    }

    private fun initialize(context: Context) {
        val callback = KruxSegments { formattedSegments ->
            formattedSegments?.let {
                LogFactory.newInstance().d("Krux formatted segments: $it")
                segments = it
            }
        }

        KruxEventAggregator.initialize(context, configData.key, callback, true)

        // The advertising id lookup blocks, and the Play services client refuses calls on the main
        // thread.
        thread {
            loadAdvertisementId(context)
        }
    }

    private fun loadAdvertisementId(
        context: Context
    ) {
        try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val advertisementId = advertisingIdInfo.id
            deviceAdvertisementId = advertisementId

        } catch (e: Exception) {
            // On failure, deviceAdvertisementId keeps its previous value.
            LogFactory.newInstance().e("AdvertisingIdClient exception: ${e.message}")
        }
    }

    override fun onEventPosted(event: AnalyticsEvent) {
        // Events without a bundle produce null and are dropped here.
        event.getEventAndKruxBundle(configData)?.let {
            val name = it.first
            val parameters = it.second

            KruxEventAggregator.fireEvent(name, parameters)
        }
    }

    override fun getSupportedEvents(): List<String> = listOf(
        "ad_start",
        "ad_complete",
        "activity_on_start",
        "activity_on_stop"
    )
}
