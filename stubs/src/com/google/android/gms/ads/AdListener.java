// Stand-in for the Google Mobile Ads SDK (DFP) listener: the ad service is not here.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The SDK's "no fill" error code, the only answer of this stand-in. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
