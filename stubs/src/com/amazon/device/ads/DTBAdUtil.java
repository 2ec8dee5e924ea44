// Stand-in for the Amazon Publisher Services DFP helper (com.amazon.device.ads).
package com.amazon.device.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public enum DTBAdUtil {
    INSTANCE;

    public PublisherAdRequest.Builder createPublisherAdRequestBuilder(DTBAdResponse response) {
        // Gives a bare builder and ignores the response; Amazon's adds the bid's targeting to it.
        return new PublisherAdRequest.Builder();
    }
}
