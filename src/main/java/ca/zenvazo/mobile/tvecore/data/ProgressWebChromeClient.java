package ca.zenvazo.mobile.tvecore.data;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

/**
* Chrome Client that hides the WebView behind a loading container with a progress bar
* until the initial page has loaded
*/
public class ProgressWebChromeClient extends WebChromeClient {

    /**
     * Covers the WebView with a loading container until the first page reaches 100%. After that,
     * progress is only logged.
     */
    private static final String TAG = LogUtils.makeLogTag(ProgressWebChromeClient.class);

    private final View mLoadingContainer;
    private final ProgressBar mProgressBar;
    private final ProgressMode mProgressMode;
    private boolean initialLoadFinished = false;

    public ProgressWebChromeClient(View loadingContainer, ProgressBar progressBar, ProgressMode mode)
    {
        this.mLoadingContainer = loadingContainer;
        this.mProgressBar = progressBar;
        this.mProgressMode = mode;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);

        // Once the initial load finishes, later loads never show the loading container again.
        if(newProgress < 100 && !initialLoadFinished){

            webView.setVisibility(View.INVISIBLE);
            mLoadingContainer.setVisibility(View.VISIBLE);

            // Set progress on the progress bar
            mProgressBar.setProgress(newProgress);

            // A horizontal progress bar stays indeterminate until the first progress is reported
            mProgressBar.setIndeterminate(!(newProgress > 0 || mProgressMode != ProgressMode.MODE_HORIZONTAL));
        } else {
            webView.setVisibility(View.VISIBLE);
            mLoadingContainer.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            // We make sure we don't keep showing progressBar after the launch of the initial page
            initialLoadFinished = true;
        }
        LogUtils.LOGD(TAG, "Loading " + webView.getUrl() + " :: (" + newProgress + "%)");
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // Reuses the same WebView for pop-up windows, so new-window links load in place.
        WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
        webViewTransport.setWebView(webView);

        // Must be sent, or the new-window request is never completed.
        resultMsg.sendToTarget();
        return true;
    }

    public enum ProgressMode {
        MODE_HORIZONTAL, MODE_INTERMEDIATE
    }
}
