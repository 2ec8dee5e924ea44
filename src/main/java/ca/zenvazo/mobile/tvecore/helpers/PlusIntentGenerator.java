/*
 * Builds intents into the Plus app. When its package is not installed, every method returns the
 * store intent from AppStore; otherwise it returns a launch intent or a deep link to one media
 * item.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ca.zenvazo.spacego.R;

/**
 * Intents into the Plus companion app; its store page while it is not installed.
 */
public class PlusIntentGenerator {

    // placeholders, like the code's other partner keys
    private static final String PLUS_DESTINATION = "YOUR_PLUS_DESTINATION_CODE";
    private static final String PLUS_PACKAGE = "YOUR_PLUS_APP_PACKAGE";

    /**
     * The Plus app's destination code in the content API.
     */
    public static String getCraveTVDestination() {
        return PLUS_DESTINATION;
    }

    public static Intent getDeepLink(Activity activity) {
        // Checked on every call, so installing the app between calls is picked up.
        if (!HelperMethods.isPackageInstalled(activity, PLUS_PACKAGE)) {
            return AppStore.getAppStoreIntent(activity, PLUS_PACKAGE);
        }
        // getLaunchIntentForPackage returns null for a package without a launcher activity.
        return activity.getPackageManager().getLaunchIntentForPackage(PLUS_PACKAGE);
    }

    /**
     * The media's page in the Plus app, in the deep link form IntentActivity reads.
     */
    public static Intent getMediaDeepLink(Activity activity, long mediaId) {
        if (!HelperMethods.isPackageInstalled(activity, PLUS_PACKAGE)) {
            return AppStore.getAppStoreIntent(activity, PLUS_PACKAGE);
        }
        // For mediaId 42 this gives the scheme resource, then "://", the package, the media prefix
        // resource and "?id=42".
        return new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.intent_scheme_common) + "://"
                + PLUS_PACKAGE + activity.getString(R.string.intent_prefix_media) + "?id=" + mediaId));
    }
}
