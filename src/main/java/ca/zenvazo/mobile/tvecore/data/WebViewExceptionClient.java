/*
 * Decides which links a WebView keeps loading itself and which it hands to another app. A URL
 * stays in the WebView when shouldAlwaysOverride is true, or when its lower-cased form contains
 * any brand web-tile exception or any subclass-supplied exception, each with its prefix stripped.
 * Every other URL is sent out as an ACTION_VIEW intent and the WebView load is stopped. Subclasses
 * change these rules by overriding includedUrlExceptions and shouldAlwaysOverride.
 */
package ca.zenvazo.mobile.tvecore.data;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

public class WebViewExceptionClient extends WebViewClient
{
    private static final String TAG = LogUtils.makeLogTag(WebViewExceptionClient.class);

    @Override
    public boolean shouldOverrideUrlLoading(WebView pView, String pUrl)
    {
        // Returning false lets the WebView load the URL itself, so a true shouldAlwaysOverride
        // keeps every link inside the WebView.
        if(shouldAlwaysOverride())
            return false;

        for(String excpetion : Constants.brand.getWebTileExceptions())
        {
            String formattedException = (HelperMethods.stripUrlPrefix(excpetion));

            // A substring test, so the exception may appear anywhere in the URL, including a path
            // or query string.
            if(pUrl.toLowerCase().contains(formattedException))
                return false;
        }
        // The default returns null, meaning no extra exceptions beyond the brand list.
        if(includedUrlExceptions() != null)
        {
            for (String excpetion : includedUrlExceptions())
            {
                String formattedException = (HelperMethods.stripUrlPrefix(excpetion));

                if (pUrl.toLowerCase().contains(formattedException))
                    return false;
            }
        }

        // Returning true tells the WebView this load was handled once an external viewer has been
        // requested.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pUrl));
        try
        {
            pView.getContext().startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            LogUtils.LOGD(TAG, "No activity found to view URL: " + pUrl);
        }
        // The load is stopped even when no activity could open the URL, so such a link is neither
        // opened externally nor loaded here.
        pView.stopLoading();

        return true;
    }

    public String[] includedUrlExceptions()
    {
        return null;
    }

    public boolean shouldAlwaysOverride()
    {
        return false;
    }

    @Override
    public void onReceivedSslError(WebView pView, SslErrorHandler pHandler, SslError pError)
    {
        // The default handling cancels the load on SSL errors.
        super.onReceivedSslError(pView, pHandler, pError);
    }

    @Override
    public void onPageStarted(WebView pView, String pUrl, Bitmap pFavicon) {
        super.onPageStarted(pView, pUrl, pFavicon);
        LogUtils.LOGD(TAG, "Page Started - URL: " + pUrl);
    }

    @Override
    public void onPageFinished(WebView pView, String pUrl) {
        super.onPageFinished(pView, pUrl);
        LogUtils.LOGD(TAG, "Page Finished - URL: " + pUrl );
    }
}
