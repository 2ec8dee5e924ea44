// Stand-in for the Google Mobile Ads SDK (DFP) banner view: an empty view whose requests answer "no ad".
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private AdSize[] mAdSizes;
    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public AdSize getAdSize() {
        return mAdSizes == null || mAdSizes.length == 0 ? null : mAdSizes[0];
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setManualImpressionsEnabled(boolean enabled) {
    }

    /**
     * Records nothing here; in the real SDK this reports an impression for the loaded ad.
     */
    public void recordManualImpression() {
    }

    public void loadAd(PublisherAdRequest request) {
        NoAdServer.request(mAdListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
