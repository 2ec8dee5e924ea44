// Stand-in for the Amazon Publisher Services bid request (com.amazon.device.ads): every request answers "no ad".
package com.amazon.device.ads;

public class DTBAdRequest {

    /**
     * The sizes are dropped here; Amazon's request bids for them.
     */
    public void setSizes(DTBAdSize... sizes) {
    }

    /**
     * Calls onFailure at once, on the caller's thread.
     */
    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No ad"));
    }
}
