/*
 * Decides whether a video's stream URI carries authentication by inspecting its query parameters.
 * It also reads single parameters from that URI, such as the jwt token.
 */
package ca.zenvazo.lib.vidi.player.utils;

import android.net.Uri;
import android.text.TextUtils;

import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;

import java.util.HashSet;
import java.util.Set;

public class AuthValidator {
    public static boolean isAuthenticated(VideoMetadata videoMetadata) {
        if (videoMetadata == null) {
            return false;
        }

        Set<String> queryParams = getQueryParams(videoMetadata.getUri());
        // Only parameter names count, not their values. For example, "?ai=1&az=2" or "?jwt="
        // passes, while "?ai=1" alone fails. A null URI gives an empty set and therefore false.
        return (queryParams.contains("ai") && queryParams.contains("az")) || queryParams.contains("jwt");
    }

    public static String getJwtToken(VideoMetadata videoMetadata) {
        return getAuthParam(videoMetadata, "jwt");
    }

    public static String getAuthParam(VideoMetadata videoMetadata, String key) {
        String val = null;

        if (videoMetadata != null) {
            val = getAuthParam(videoMetadata.getUri(), key);
        }

        return val;
    }

    /**
     * Returns null for a null URI, an empty key, or a parameter that is absent.
     */
    public static String getAuthParam(Uri uri, String key) {
        String val = null;

        if (uri != null && !TextUtils.isEmpty(key)) {
            val = uri.getQueryParameter(key);
        }

        return val;
    }


    private static Set<String> getQueryParams(Uri uri) {
        Set<String> queryParams = new HashSet<>();
        if (uri != null) {
            queryParams.addAll(uri.getQueryParameterNames());
        }
        return queryParams;
    }
}
