/*
 * Shows the page named by the BUNDLE_URL extra in a WebView under the shared toolbar, with a
 * horizontal progress bar, and uses the page title as the toolbar title. A URL whose scheme
 * contains the app's intent scheme text is passed to IntentActivity.fromWebView and the activity
 * is finished; a missing extra also finishes it. Both onReceivedTitle and onPageFinished store the
 * title in mPageTitle and call resetToolbarTitleArea, which reads it back through getToolbarTitle.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import ca.zenvazo.mobile.tvecore.data.ProgressWebChromeClient;
import ca.zenvazo.mobile.tvecore.data.WebViewExceptionClient;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Basic class for WebViews (typically called externally). The URL to load is passed in the
 * "BUNDLE_URL" extra.
 */
public class WebViewActivity extends ToolbarActivity {
    private static final String TAG = LogUtils.makeLogTag(WebViewActivity.class);

    /**
     * The toolbar title; empty until the page provides one.
     */
    private String mPageTitle = "";

    /**
     * The WebViewClient (used in {@link WebViewActivity#onCreate(Bundle)}).
     */
    private class MyClient extends WebViewExceptionClient {
        /**
         * Catches the title again when loading ends, in case onReceivedTitle did not deliver it.
         */
        @Override
        public void onPageFinished(WebView view, String s) {
            super.onPageFinished(view, s);

            // A null or empty title leaves the toolbar text as it was, because
            // resetToolbarTitleArea skips such titles.
            mPageTitle = view.getTitle();
            resetToolbarTitleArea();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();

        // Without the extra, the else branch logs and finishes.
        if (bundle != null && bundle.containsKey("BUNDLE_URL")) {
            // Obtain the necessary params
            final String originalUrl = bundle.getString("BUNDLE_URL");

            try {
                final URI uri = new URI(originalUrl);

                // contains is a substring test, so any scheme that includes the resource text
                // matches, not only an equal one.
                if (uri.getScheme() != null
                        && uri.getScheme().contains(getResources().getString(R.string.intent_scheme_common))) {
                    IntentActivity.fromWebView(this, originalUrl);
                    finish();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            final ColorableProgressBar progress = (ColorableProgressBar) findViewById(R.id.progress);
            progress.setColor(getResources().getColor(R.color.default_brand_color));

            // Initialize the webview
            final WebView mWebView = (WebView) findViewById(R.id.webview);
            // Shared WebView settings are applied before the clients are attached and the URL is
            // loaded.
            HelperMethods.setCommonWebViewParams(mWebView);
            // To update the title
            mWebView.setWebViewClient(new MyClient());
            mWebView.setWebChromeClient(new ProgressWebChromeClient(progress, progress, ProgressWebChromeClient.ProgressMode.MODE_HORIZONTAL) {
                @Override
                public void onReceivedTitle(WebView view, String s) {
                    super.onReceivedTitle(view, s);

                    // Empty titles are ignored; the stored value is read back from the view rather
                    // than taken from the callback argument.
                    if (!TextUtils.isEmpty(s)) {
                        mPageTitle = view.getTitle();

                        resetToolbarTitleArea();
                    }
                }
            });

            mWebView.loadUrl(originalUrl);

            sendPageView();
        } else {
            LogUtils.LOGE(TAG, "No supplied URL. Please check to ensure the intent has a 'URL' set.");
            finish();
        }
    }

    @Override
    protected String getToolbarTitle() {
        return mPageTitle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        //Do not inflate garbage menu item
        return true;
    }

    /**
     * Closes the activity when the home button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Home simply finishes instead of using ToolbarActivity's navigateUp.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so no other handler runs.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean analyticsEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public String getPageName() {
        return "WEB_VIEW";
    }

    @Override
    public String getSection() {
        return "WEB_VIEW";
    }

    @Override
    public String getSubSection() {
        return "WEB_VIEW";
    }

    @Override
    public boolean shouldRestartOnCrash() {
        return false;
    }
}
