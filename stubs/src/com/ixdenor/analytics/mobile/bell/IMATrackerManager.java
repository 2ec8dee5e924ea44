// Stand-in for the viewability SDK's IMA tracker (com.ixdenor.analytics.mobile.bell): keeps the ads manager it gets.
package com.ixdenor.analytics.mobile.bell;

import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdsManager;

public class IMATrackerManager {

    private final String partnerCode;
    private AdsManager adsManager;

    IMATrackerManager(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void onNewAdsManager(AdsManager adsManager, View adView) {
        this.adsManager = adsManager;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
