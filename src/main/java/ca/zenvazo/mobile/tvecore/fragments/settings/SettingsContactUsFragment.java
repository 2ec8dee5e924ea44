/*
 * Loads the brand's contact page into a WebView. Navigation to that one URL stays inside the view,
 * and a horizontal progress bar tinted with the brand colour tracks the page load.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.ProgressWebChromeClient;
import ca.zenvazo.mobile.tvecore.data.WebViewExceptionClient;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

/**
 * Shows the destination's contact page (ContactUsUrl, filled with the app version and device
 * model) in a WebView.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class SettingsContactUsFragment extends SettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_web_tile, container, false);
        // Final so the anonymous client below can return it as its only in-view exception.
        final String url = Constants.brand.getContactUsURL();

        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Turns on JavaScript and DOM storage before anything is loaded.
        HelperMethods.setCommonWebViewParams(webView);
        webView.setWebViewClient(new WebViewExceptionClient() {
            @Override
            public String[] includedUrlExceptions() {
                // The contact page itself stays in the view; other links open externally.
                return new String[] { url };
            }
        });

        ColorableProgressBar progress = (ColorableProgressBar) view.findViewById(R.id.progress);
        progress.setColor(getResources().getColor(R.color.default_brand_color));
        webView.setWebChromeClient(new ProgressWebChromeClient(progress, progress, ProgressWebChromeClient.ProgressMode.MODE_HORIZONTAL));
        // Loaded only after both clients are set, so the very first page load already reports
        // progress and follows the URL exceptions.
        webView.loadUrl(url);

        return view;
    }

    @Override
    protected String getSettingsPageName(Context context) {
        // The page name comes from the CONTACT_US subsection.
        return SettingsSubsection.CONTACT_US.formattedName(context);
    }
}
