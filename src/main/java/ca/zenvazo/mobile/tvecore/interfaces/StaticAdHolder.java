package ca.zenvazo.mobile.tvecore.interfaces;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * implemented by fragments for holding singular instances of PublisherAdView
 */
public interface StaticAdHolder {
    /**
     * Returns the one ad view this holder keeps rather than a new one.
     */
    PublisherAdView getStaticAdView();
}
