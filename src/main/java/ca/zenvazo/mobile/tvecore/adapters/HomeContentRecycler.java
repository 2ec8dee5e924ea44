package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.WebTileItem;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.UnBindable;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Abstract HomeContentRecycler for the creation of a {@link RecyclerView.Adapter}
 * based on RecyclerView. It provides residual tile inclusions.
 *
 */
public abstract class HomeContentRecycler<T> extends AxisViewRecyclerAdapter<RecyclerView.ViewHolder, Content> {

    /**
     * Maintain the lists of tile entities mapped to their positions
     */
    private Vector<T> mEntityMapping;

    /**
     * Maintain a set of non-axis tiles
     */
    private List<WebTileItem> mWebTiles;

    /**
     * Whether the loading item has been added
     */
    protected boolean isLoadingAdded = false;

    /**
     * Maintain the list of cached ad views
     */
    private final SparseArray<PublisherAdView> mCachedAdViews = new SparseArray<>();

    /**
     * Maintain the list of ad view impressions
     */
    private final SparseArray<Boolean> mAdViewImpressions = new SparseArray<>();

    /**
     * Maintain the state of cached ad views
     */
    private final SparseArray<AdViewStates> mAdViewStates = new SparseArray<>();

    /** @see AxisViewRecyclerAdapter#AxisViewRecyclerAdapter(Context, DisplayItemClickListener, String, String, boolean) */
    public HomeContentRecycler(Context context,
                               DisplayItemClickListener displayItemClickListener,
                               String localAdUnit,
                               String nativePerformanceTrackingProvider,
                               boolean isNestedScrollingEnabled) {

        super(context,
                displayItemClickListener,
                localAdUnit,
                nativePerformanceTrackingProvider,
                isNestedScrollingEnabled);
    }

    /**
     * Entry point for obtaining {@link RecyclerView.Adapter} data needed to render the view.
     * The {@link HomeContentRecycler<T>} will parse through populatedContent, mapping those items to
     * their respective view representations. The resulting adapter's Vector<T> will be built and
     * stored for it to be used during binding/rendering lifecycle callbacks. If webTiles is supplied,
     * tiles will be positioned and rendered accordingly.
     *
     * @param populatedContent Axis content intended for mapping
     *
     * @param webTiles Non-axis content intended for mapping
     */
    public HomeContentRecycler<T> setItems(final List<Content> populatedContent, List<WebTileItem> webTiles) {
        super.setItems(populatedContent);
        mWebTiles = webTiles == null ? new ArrayList<>() : webTiles;
        // The mapping is rebuilt after the base items and web tiles are both set, because
        // buildEntityMapping reads them. A null webTiles becomes an empty list, so getWebTiles
        // never returns null after this call.
        resetMapping();
        return this;
    }

    @Override
    public void addMoreItems(List<Content> items) {
        super.addMoreItems(items);

        // Any change to the item list needs a rebuilt mapping, since getItemCount and binding read
        // positions from it.
        resetMapping();
    }

    protected void resetMapping() {
        mEntityMapping = buildEntityMapping();
    }

    @Override
    public int getItemCount() {
        // Before the first setItems call the count is 0. The mapping is not built lazily here the
        // way it is in getEntityMapping.
        return mEntityMapping != null ? mEntityMapping.size() : 0;
    }

    /**
     * Use buildEntityMapping for your implementation to the {@link RecyclerView.Adapter}
     *
     * @return A usable {@link Vector<T>} of where the entity holds the data to populate it
     */
    protected abstract Vector<T> buildEntityMapping();

    @Override
    public boolean hasFixedSize() {
        // Item sizes can vary, for example with ads or web tiles, so the RecyclerView must not
        // assume a fixed size.
        return false;
    }

    /**
     * @return A {@link Vector<T>} of the entity holds the data to populate it
     */
    protected Vector<T> getEntityMapping() {
        // The mapping is built lazily on first access in case it is read before setItems or
        // addMoreItems.
        if (mEntityMapping == null) {
            mEntityMapping = buildEntityMapping();
        }
        return mEntityMapping;
    }

    /**
     * @return A {@link List<WebTileItem>} the holds the data to populate it
     */
    protected List<WebTileItem> getWebTiles() {
        return mWebTiles;
    }

    @Override
    protected List<Content> sortAxisItems(List<Content> axisItems) {
        return axisItems;
    }

    /**
     * List of native ad view objects
     *
     * @return A {@link SparseArray<PublisherAdView>}
     */
    protected SparseArray<PublisherAdView> getCachedAdViews() {
        return mCachedAdViews;
    }

    protected SparseArray<Boolean> getAdViewImpressionStates() {
        return mAdViewImpressions;
    }

    protected SparseArray<AdViewStates> getAdViewStates() {
        return mAdViewStates;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        final int adViewCount = mCachedAdViews.size();
        // Only cached ad views are resumed or paused, and each cached entry is a non-null view put
        // during bind.
        for (int i = 0; i < adViewCount; i++) {
            mCachedAdViews.valueAt(i).resume();
        }
    }

    @Override
    public void onAuthenticationUpdated() {
        super.onAuthenticationUpdated();

        // Post event to the UI thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The adapter may be notified from a background thread, and notifyDataSetChanged must
            // run on the main thread. Calls made off the main thread are therefore posted to it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPauseView() {
        super.onPauseView();

        final int adViewCount = mCachedAdViews.size();
        for (int i = 0; i < adViewCount; i++) {
            mCachedAdViews.valueAt(i).pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Every cached ad view is destroyed before the caches are cleared. Clearing the impression
        // and state maps lets the same positions load and count impressions again after the view
        // is rebuilt.
        final int adViewCount = mCachedAdViews.size();
        for (int i = 0; i < adViewCount; i++) {
            mCachedAdViews.valueAt(i).destroy();
        }
        mCachedAdViews.clear();

        mAdViewImpressions.clear();

        mAdViewStates.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both collections are emptied in place. The webTiles list passed to setItems is cleared
        // too, because it is stored without copying.
        if (mWebTiles != null) {
            mWebTiles.clear();
        }

        if (mEntityMapping != null) {
            mEntityMapping.clear();
        }
    }

    /**
     * State of loaded content
     */
    enum AdViewStates {
        NOT_LOADED, LOADED, FAILED_TO_LOAD
    }

    /**
     * An internal ViewHolder for the most end side(that creates last scroll which reveals the footer if any) loading layout
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An internal ViewHolder for the ad view
     */
    public class AdViewHolder extends RecyclerView.ViewHolder implements UnBindable {

        /**
         * View group responsible for holding ad
         */
        private final ViewGroup mAdViewHolder;

        /**
         * @param itemView The ad view item that has R.id.layout_ad layout
         * @throws RuntimeException When R.id.layout_ad is not found on passed view
         */
        public AdViewHolder(View itemView) {
            super(itemView);

            // Every ad item layout must contain R.id.layout_ad. Without it the constructor throws
            // at view creation, not at bind time.
            mAdViewHolder = itemView.findViewById(R.id.layout_ad);
            if (mAdViewHolder == null) {
                throw new RuntimeException("There must be an \"layout_ad\" view group within the passed ItemView!");
            }
        }

        /**
         * Binds UI view for the ad
         *
         * @param adPosition The position of the ad for which this method is binding
         *
         */
        public synchronized void bind(final int adPosition, final AdSize adSize, final AdFailedCommand adFailedCommand) {

            // Clean previous views
            mAdViewHolder.removeAllViews();
            // The container starts transparent and is faded in on load or reuse. On FAILED_TO_LOAD
            // it stays at alpha 0 unless adFailedCommand changes it.
            mAdViewHolder.setAlpha(0);
            mAdViewHolder.setVisibility(View.VISIBLE);

            // Check state of ad
            final AdViewStates loadState = getAdViewStates().get(adPosition, AdViewStates.NOT_LOADED);
            // A position with no recorded state is treated as NOT_LOADED. Only FAILED_TO_LOAD
            // skips creating or reusing an ad view.
            if (loadState == AdViewStates.FAILED_TO_LOAD) {
                if (adFailedCommand != null) {
                    adFailedCommand.onAdFailed(mAdViewHolder);
                }
            } else {
                // Add PublisherAdView
                if (getCachedAdViews().get(adPosition, null) == null) {
                    // One PublisherAdView is built and cached per ad position, and holders reuse
                    // it on later binds. The listener captures this holder's container, so load
                    // callbacks fire against whichever holder first created the view, even after
                    // it has been recycled.
                    final PublisherAdView publisherAdView = AdManager.getPublisherAdView(getContext(),
                            Constants.brand.getAdTag(getLocalAdUnit()),
                            adSize,
                            new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);

                                    // Set state of ad being loaded
                                    getAdViewStates().put(adPosition, AdViewStates.FAILED_TO_LOAD);

                                    // Invoke callback
                                    if (adFailedCommand != null) {
                                        adFailedCommand.onAdFailed(mAdViewHolder);
                                    }
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();

                                    // Set state of ad being loaded
                                    getAdViewStates().put(adPosition, AdViewStates.LOADED);

                                    // Animate in ad
                                    mAdViewHolder.animate().alpha(1f).setDuration(250).start();

                                    // Record the impression only once per ad position
                                    final boolean hasImpressionBeenSent = getAdViewImpressionStates().get(adPosition, false);
                                    if (!hasImpressionBeenSent) {
                                        try {
                                            // The impression is recorded by hand, once per
                                            // position. The flag is set only after the call
                                            // succeeds, so a throwing attempt leaves the position
                                            // unmarked and a later onAdLoaded retries it.
                                            getCachedAdViews().get(adPosition).recordManualImpression();
                                            getAdViewImpressionStates().put(adPosition, true);
                                            LogUtils.LOGD(TAG, "Ad impression sent");
                                        } catch (Exception e) {
                                            LogUtils.LOGE(TAG, "Failed to record ad impression: " + e.getMessage());
                                        }
                                    }
                                }
                            });

                    // Cache AdView
                    getCachedAdViews().put(adPosition, publisherAdView);

                    // Position/render AdView
                    AdManager.loadAd(getCachedAdViews().get(adPosition), mAdViewHolder, null, true);
                }

                // Reuse the cached AdView
                else {
                    // Try to remove parent reference
                    try {
                        // The cached view may still be attached to the container of another holder
                        // that showed this position earlier. A child can have only one parent, so
                        // it must be detached before it is re-added. A cast or null failure here
                        // is swallowed, because a view with no parent needs no detaching.
                        final ViewGroup parentViewGroup = (ViewGroup) getCachedAdViews().get(adPosition).getParent();
                        parentViewGroup.removeView(getCachedAdViews().get(adPosition));
                    } catch (Exception e) {
                        // Ignore
                    }

                    // Re-add view
                    try {
                        // If the detach above failed and the view still has a parent, addView
                        // throws. The error is logged and the container stays empty at alpha 0
                        // rather than crashing the bind.
                        mAdViewHolder.addView(getCachedAdViews().get(adPosition));
                        mAdViewHolder.animate().alpha(1f).setDuration(200).start();
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to re-add cached PublisherAdView: " + e.getMessage());
                    }
                }
            }
        }

        /**
         * Resets view holder by remove all View objects in it
         * @param position The position of the ad for which this method is binding
         */
        @Override
        public synchronized void unBind(int position) {
            // The container becomes INVISIBLE rather than GONE, so the item keeps its space. bind
            // makes it VISIBLE again.
            mAdViewHolder.removeAllViews();
            mAdViewHolder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Command object to react to failed ad loads
     */
    public interface AdFailedCommand {

        /**
         * Called with the ad container when the ad failed to load
         */
        void onAdFailed(ViewGroup viewGroup);
    }
}
