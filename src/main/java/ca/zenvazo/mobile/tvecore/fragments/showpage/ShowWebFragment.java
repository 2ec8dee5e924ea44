/*
 * Show-page tab that displays a web page. After the base onCreate unpacks the shared arguments,
 * this class reads the URL the factory stored under "ShowWebFragment.mUrl". onCreateView inflates
 * the web tile layout and configures the WebView with common settings. It installs an exception
 * client listing that URL and a progress client driving a bar tinted with the network colour, then
 * loads the page.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ca.zenvazo.mobile.tvecore.data.ProgressWebChromeClient;
import ca.zenvazo.mobile.tvecore.data.WebViewExceptionClient;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

public class ShowWebFragment extends ShowPageFragment {

    /**
     * Null when the argument is missing; both uses below then fall back to the same fixed default
     * address.
     */
    private String mUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey("ShowWebFragment.mUrl")) {
            mUrl = getArguments().getString("ShowWebFragment.mUrl");
        } else {
            LogUtils.LOGE(TAG, "You must set ShowWebFragment.mUrlin the fragment arguments!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_show_web_tile, container, false);

        WebView webView = ((WebView) viewGroup.findViewById(R.id.webview));
        HelperMethods.setCommonWebViewParams(webView);

        // The URL given as the exception is the same one loaded below, with the same fallback.
        webView.setWebViewClient(new WebViewExceptionClient() {
            @Override
            public String[] includedUrlExceptions() {
                return new String[] { (mUrl == null) ? "http://examples.com" : mUrl };
            }
        });

        ColorableProgressBar progressIndicator = (ColorableProgressBar) viewGroup.findViewById(R.id.progress);
        // Depends on mMedia, set by the base onCreate. The same bar is passed for both
        // progress-view arguments, in horizontal mode.
        progressIndicator.setColor(mMedia.getNetworkColor());
        webView.setWebChromeClient(new ProgressWebChromeClient(progressIndicator, progressIndicator, ProgressWebChromeClient.ProgressMode.MODE_HORIZONTAL));
        webView.loadUrl((mUrl == null) ? "http://examples.com" : mUrl);

        return viewGroup;
    }
}
