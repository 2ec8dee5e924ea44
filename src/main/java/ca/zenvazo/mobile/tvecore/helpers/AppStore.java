/*
 * Builds a view intent for a package's store listing. It prefers the market: scheme and falls back
 * to the https store page when nothing on the device handles market links.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the app store, or in the browser where no store app is installed.
 */
public class AppStore {

    public static void launchAppStore(Context context) {
        // Opens the listing of the running app itself.
        launchAppStoreWithPackage(context, context.getPackageName());
    }

    public static void launchAppStoreWithPackage(Context context, String packageName) {
        context.startActivity(getAppStoreIntent(context, packageName));
    }

    public static Intent getAppStoreIntent(Context context, String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity is null when no installed app handles market: URIs; the https form of
        // the same listing then opens in a browser.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        return intent;
    }
}
