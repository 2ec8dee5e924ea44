/*
 * Creates and loads Google publisher ads and puts them into layouts. A banner or interstitial
 * first sends a DTB bid request and then loads a Google request. That request carries the DTB
 * response when it succeeds and a KruxManager instance exists, and always carries the extras from
 * getNetworkExtras. loadAd hands its work to AdHelperTask. That task allows at most three loads at
 * once, times out after 30 seconds and, when no request is given, calls getDefaultAdRequest on the
 * main looper. The class holds no state of its own, and every method is static.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.constants.AdConfiguration;
import ca.zenvazo.mobile.tvecore.managers.KruxManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdManager {

	/**
	 * Keys for getCustomAdSize, each mapped to one fixed width and height.
	 */
	public enum CustomAdSize {
		PHONE_MEDIUM_BANNER,
		HALF_PAGE,
		LARGE_BILLBOARD
	}

	private static final String TAG = LogUtils.makeLogTag(AdManager.class);

	/**
	 * checkForInterstitial asks this after an interstitial has loaded; returning false keeps the
	 * loaded ad from being shown.
	 */
	public interface AdLoadingListener {

		boolean canShowAd();
	}

	/**
	 * Throws IllegalArgumentException when the context is null, so a returned view is never null.
	 */
	public static PublisherAdView getPublisherAdView(Context mContext, String adUnit, AdSize adSize, AdListener adListener) {

		PublisherAdView adView;

		if (mContext != null)
		{

			adView = new PublisherAdView(mContext);
			adView.setAdSizes(adSize);
			adView.setAdUnitId(adUnit);
			adView.setAdListener(adListener);
			// A software layer makes the view render without hardware acceleration.
			adView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
		}
		else
			throw new IllegalArgumentException("Missing context for generating adview");

		return adView;
	}

	/**
	 * Adds adView to viewGroup and loads it, so it must run on the main thread, as AdHelperTask
	 * does. The DTB bid is tried only when AdConfiguration maps adSize to a DTB size; otherwise a
	 * plain Google request is loaded at once.
	 */
	public static void getDefaultAdRequest(final boolean isManualImpressionResponsibility, final ViewGroup viewGroup, final PublisherAdView adView) {

		final DTBAdRequest loader = new DTBAdRequest();

		AdSize adSize = adView.getAdSize();

		LOGD(TAG, "ad size: " + adSize.toString());
		if (AdConfiguration.getDTBAdSize(viewGroup.getContext(), adSize) != null)
		{
			loader.setSizes(AdConfiguration.getDTBAdSize(viewGroup.getContext(), adSize));
			loader.loadAd(new DTBAdCallback() {

				@Override
				public void onFailure(final AdError adError) {

					LOGE(TAG, "Error loading banner ad - " + adError.getMessage());

					// A failed bid still loads a Google request, just without DTB targeting, so
					// the slot is filled either way.
					PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().addNetworkExtras(getNetworkExtras()).build();

					// The view is detached from any current parent first, because
					// ViewGroup.addView throws IllegalStateException for a view that already has
					// one.
					if (adView.getParent() != null)
						((ViewGroup) adView.getParent()).removeView(adView);

					viewGroup.addView(adView);
					adView.setManualImpressionsEnabled(isManualImpressionResponsibility);
					adView.loadAd(publisherAdRequest);
				}

				@Override
				public void onSuccess(final DTBAdResponse dtbAdResponse) {

					PublisherAdRequest publisherAdRequest;

					// The DTB response feeds the request builder only while a KruxManager instance
					// exists; otherwise a plain builder is used with the same extras.
					if (KruxManager.getInstance() != null)
					{
						publisherAdRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).addNetworkExtras(getNetworkExtras()).build();
					}
					else
					{
						publisherAdRequest = new PublisherAdRequest.Builder().addNetworkExtras(getNetworkExtras()).build();
					}

					if (adView.getParent() != null)
						((ViewGroup) adView.getParent()).removeView(adView);

					viewGroup.addView(adView);
					adView.setManualImpressionsEnabled(isManualImpressionResponsibility);
					adView.loadAd(publisherAdRequest);
				}
			});
		}
		else
		{
			PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().addNetworkExtras(getNetworkExtras()).build();

			viewGroup.addView(adView);
			adView.setManualImpressionsEnabled(isManualImpressionResponsibility);
			adView.loadAd(publisherAdRequest);
		}
	}

	/**
	 * Wraps the KruxManager segments and advertisement id in AdMob extras; every request built in
	 * this class attaches them.
	 */
	private static AdMobExtras getNetworkExtras() {

		KruxManager kruxManager = KruxManager.getInstance();
		Bundle extras = new Bundle();

		/*
		 * Krux targeting segments and user advertisement id.
		 */
		extras.putString("ksgmnt", kruxManager.getKruxSegments());
		extras.putString("u", kruxManager.getAdvertisementId());
		return new AdMobExtras(extras);
	}

	/**
	 * Builds an interstitial on the application context and bids for it through DTB. Either
	 * outcome posts the listener setup and loadAd to the main looper, because the Google Mobile
	 * Ads load call must run there. A null application throws IllegalArgumentException.
	 */
	public static void checkForInterstitial(final Application parentApplication, final String interstitialString, final Command onAdFinished, final AdLoadingListener adLoadingListener) {

		if (parentApplication != null) {

			final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(parentApplication);
			interstitial.setAdUnitId(interstitialString);

			DTBAdRequest dtbAdRequest = new DTBAdRequest();
			dtbAdRequest.setSizes(AdConfiguration.getDTBInterstitialSize(parentApplication));

			dtbAdRequest.loadAd(new DTBAdCallback() {

				@Override
				public void onFailure(AdError adError) {

					LOGE(TAG, adError.getMessage() + " " + adError.getCode());

					final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addNetworkExtras(getNetworkExtras()).build();

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							interstitial.setAdListener(new AdListener() {

								@Override
								public final void onAdClosed() {
									super.onAdClosed();
									// onAdFinished runs on close or on load failure. It does not
									// run when the ad loads but canShowAd returns false.
									if (onAdFinished != null)
										onAdFinished.execute();
								}

								@Override
								public final void onAdLoaded() {

									super.onAdLoaded();

									LOGD(TAG, "interstitial onAdLoaded");

									// The ad is shown only when it reports loaded and no listener
									// was given or the listener allows it.
									if (interstitial.isLoaded() && (adLoadingListener == null || adLoadingListener.canShowAd()))
										interstitial.show();
								}

								@Override
								public final void onAdFailedToLoad(int errorCode) {

									super.onAdFailedToLoad(errorCode);

									LOGD(TAG, "interstitial onAdFailedToLoad " + errorCode);

									if (onAdFinished != null)
										onAdFinished.execute();
								}
							});

							interstitial.loadAd(adRequest);
						}
					});
				}

				@Override
				public void onSuccess(DTBAdResponse dtbAdResponse) {

					PublisherAdRequest adRequest;

					if (KruxManager.getInstance() != null)
					{
						adRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).addNetworkExtras(getNetworkExtras()).build();
					}
					else
					{
						adRequest = new PublisherAdRequest.Builder().addNetworkExtras(getNetworkExtras()).build();
					}

					// The final copy exists because the Runnable can capture only an effectively
					// final local, and adRequest is assigned on two branches.
					final PublisherAdRequest finalAdRequest = adRequest;

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {

							interstitial.setAdListener(new AdListener() {

								@Override
								public final void onAdClosed() {
									super.onAdClosed();
									if (onAdFinished != null)
										onAdFinished.execute();
								}

								@Override
								public final void onAdLoaded() {

									super.onAdLoaded();

									LOGD(TAG, "interstitial onAdLoaded");

									if (interstitial.isLoaded() && (adLoadingListener == null || adLoadingListener.canShowAd()))
										interstitial.show();
								}

								@Override
								public final void onAdFailedToLoad(int errorCode) {

									super.onAdFailedToLoad(errorCode);

									LOGD(TAG, "interstitial onAdFailedToLoad " + errorCode);

									if (onAdFinished != null)
										onAdFinished.execute();
								}
							});

							interstitial.loadAd(finalAdRequest);
						}
					});
				}
			});
		}
		else
			throw new IllegalArgumentException("Missing context for generating adview");
	}

	/**
	 * Sizes are in density-independent pixels. The default 0x0 case cannot be reached by the three
	 * constants, and a null size throws NullPointerException at the switch.
	 */
	public static AdSize getCustomAdSize(CustomAdSize size) {

		switch (size) {
			case PHONE_MEDIUM_BANNER:
				return new AdSize(168, 28);
			case HALF_PAGE:
				return new AdSize(300, 600);
			case LARGE_BILLBOARD:
				return new AdSize(970, 550);
			default:
				return new AdSize(0, 0);
		}
	}

	/**
	 * Asynchronously loads a new publisher ad request to an ad view.
	 *
	 * @param adView Ad view object to load the Ad to.
	 * @param adHolderView Layout holder for the PublisherAdView.
	 * @param adRequest Ad request to load, or null to build a default request.
	 */
	public static void loadAd(final PublisherAdView adView, final ViewGroup adHolderView, final PublisherAdRequest adRequest, final boolean isManualImpressionResponsibility) {
		// Returns at once; the load happens later on a pooled thread and then the main looper, so
		// adView may not be attached when this call returns.
		AdHelperTask.createdAdHelperTask(adView, adHolderView, adRequest, isManualImpressionResponsibility);
	}
}
