// Stand-in for the Amazon Publisher Services slot size (com.amazon.device.ads).
package com.amazon.device.ads;

public class DTBAdSize {

    /**
     * The arguments are dropped here; Amazon's size keeps them.
     */
    public DTBAdSize(int width, int height, String slotUuid) {
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {

        public DTBInterstitialAdSize(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}
