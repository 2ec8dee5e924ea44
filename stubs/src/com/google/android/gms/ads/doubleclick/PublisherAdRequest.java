// Stand-in for the Google Mobile Ads SDK (DFP) ad request: keeps the extras it is built with.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
    private final List<AdMobExtras> mNetworkExtras;

    private PublisherAdRequest(List<AdMobExtras> networkExtras) {
        mNetworkExtras = networkExtras;
    }

    public List<AdMobExtras> getNetworkExtras() {
        return mNetworkExtras;
    }

    public static final class Builder {
        private final List<AdMobExtras> mNetworkExtras = new ArrayList<>();

        public Builder addNetworkExtras(AdMobExtras extras) {
            mNetworkExtras.add(extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new ArrayList<>(mNetworkExtras));
        }
    }
}
