/*
 * Builds the map of string tags that describes one video playback for analytics. getTags reads
 * playback details from the video Bundle and uses an empty string for any missing key. It adds
 * fixed DRM and carrier values, the current network label from a ConnectionMonitor, this app's
 * version name and a localized access-type label. Each call builds a new map, so every call sees
 * the current connection.
 */
package ca.zenvazo.lib.vidi.analytics.conviva.metadata

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import ca.zenvazo.lib.shared.util.ConnectionMonitor
import ca.zenvazo.lib.vidi.analytics.conviva.R

class CustomMetadata(private val context: Context) {

    companion object {
        const val DRM_STREAMING_PROTOCOL = "DASH"
        const val DRM_TYPE = "Widevine"
        const val CARRIER = "bell"
    }

    /**
     * Made once per instance from the same context and queried again on every getTags call.
     */
    private val connectionMonitor: ConnectionMonitor = ConnectionMonitor(context)

    /**
     * Every value is a String. The sign-in flag picks the access label: application_auth_sign_in =
     * true gives the analytics_authenticated string, and a missing flag counts as false, which
     * gives the unauthenticated one.
     */
    fun getTags(videoBundle: Bundle, exoPlayerVersion: String) = hashMapOf(
        "contentID" to videoBundle.getString("video_id", ""),
        "contentType" to videoBundle.getString("show_type", ""),
        "show" to videoBundle.getString("title", ""),
        "affiliate" to "",
        "streamingProtocol" to DRM_STREAMING_PROTOCOL,
        "connectionType" to getConnectionType(),
        "playerVersion" to exoPlayerVersion,
        "accessType" to context.getString(if (videoBundle.getBoolean("application_auth_sign_in", false)) {
            R.string.analytics_authenticated
        } else {
            R.string.analytics_unauthenticated
        }),
        "videoSubDomain" to videoBundle.getString("manifest_host", ""),
        "brand" to videoBundle.getString("brand_name", ""),
        "isDRM" to true.toString(),
        "drmType" to DRM_TYPE,
        "appVersion" to getAppVersion(),
        "playerConfig" to "",
        "resourceAccess" to videoBundle.getString("capi_auth_resources", ""),
        "defaultLanguage" to getLanguageValue(
            videoBundle.getString("playback_language", "")
        ),
        "category" to videoBundle.getString("media_type", ""),
        "genre" to videoBundle.getString("genre", ""),
        "channel" to videoBundle.getString("channel", ""),
        "carrier" to CARRIER
    )

    /**
     * WIFI gives "WiFi" and ETHERNET gives "Ethernet". A null type means there is no connection
     * and gives "Offline", and any other type is reported as "LTE".
     */
    private fun getConnectionType() = when (connectionMonitor.getConnectionType()) {
        ConnectionMonitor.ConnectionType.WIFI -> "WiFi"
        ConnectionMonitor.ConnectionType.ETHERNET -> "Ethernet"
        null -> "Offline"
        else -> "LTE"
    }

    /**
     * Reads the versionName of this app's own package. If the package manager can't find the
     * package, it returns an empty string instead of throwing.
     */
    private  fun getAppVersion(): String{
        val packageManager = context.packageManager
        val packageName = context.packageName
        try {
            val packageInfo = packageManager.getPackageInfo(packageName,0)
            return packageInfo.versionName
        }
        catch (exception : PackageManager.NameNotFoundException) {
            return ""
        }
    }

    /**
     * Only "en" and "fr" are recognized, so "fr" gives "french". Any other code, including an
     * empty one, gives an empty string.
     */
    private fun getLanguageValue(language: String) = when (language) {
        "en" -> "english"
        "fr" -> "french"
        else -> ""
    }
}
