/*
 * Shows a tablet home page as a RecyclerView whose rows each hold several content or web tile
 * slots. buildEntityMapping merges content items and web tiles into one slot sequence, then deals
 * it out to rows in a fixed pattern of layout types, with an optional large billboard ad row.
 * getItemViewType and onCreateViewHolder turn each row's type ordinal into a layout and holder.
 * Each layout holder fills its slots with ContentView or WebTileView children taken from two
 * shared pools, and its unBind returns them to those pools. A failed billboard ad sets a flag that
 * leaves the billboard row out the next time the mapping is built.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.data.WebTileItem;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.UnBindable;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.AxisView;
import ca.zenvazo.mobile.tvecore.views.ContentView;
import ca.zenvazo.mobile.tvecore.views.WebTileView;
import ca.zenvazo.spacego.R;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Rows are ContentTabletRecyclerEntity instances, each holding at most its type's sub entity count
 * of slots; the raw content items, web tiles, context and entity mapping used here come from the
 * superclass.
 */
public class HomeContentTabletRecycler extends HomeContentRecycler<ContentTabletRecyclerEntity> {

    /**
     * Pool of ContentViews detached from their slots; unBind puts views here and bind takes them
     * out, so scrolling reuses views instead of creating one per slot each time. A concurrent
     * queue lets poll and offer run without an outside lock.
     */
    private final ConcurrentLinkedQueue<ContentView> mContentViewBucket;
    /**
     * Separate pool for WebTileView children, so unBind can return each view to the pool matching
     * its recorded sub entity type.
     */
    private final ConcurrentLinkedQueue<WebTileView> mWebTileViewBucket;

    /**
     * Private and set only by the billboard failure callback in onBindViewHolder; nothing in this
     * class sets it back to false, and only buildEntityMapping reads it.
     */
    private boolean mLargeBillboardFailed = false;

    public HomeContentTabletRecycler(final Context context, final DisplayItemClickListener listener, final String tabletPageName, final String txnPageName, final boolean areNetworkLogosEnabled) {
        super(context, listener, tabletPageName, txnPageName, areNetworkLogosEnabled);
        mContentViewBucket = new ConcurrentLinkedQueue<>();
        mWebTileViewBucket = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties both pools after the superclass teardown so this adapter no longer references
        // pooled views.
        mContentViewBucket.clear();
        mWebTileViewBucket.clear();
    }

    private ContentView getFreeContentView() {
        // poll returns null on an empty pool, so a new view is made then; the pool itself grows
        // only through views handed back by recycleContentView.
        ContentView contentView = mContentViewBucket.poll();
        if(null == contentView) {
            contentView = new ContentView(getContext());
        }
        return contentView;
    }

    private WebTileView getFreeWebTileView() {
        WebTileView webTileView = mWebTileViewBucket.poll();
        if(null == webTileView) {
            webTileView = new WebTileView(getContext());
        }
        return webTileView;
    }

    private void recycleContentView(ContentView view) {
        // Callers must also detach the view from its slot, which unBind does right after recycling
        // by clearing the group.
        mContentViewBucket.offer(view);
    }

    private void recycleWebTileView(WebTileView view) {
        mWebTileViewBucket.offer(view);
    }

    @Override
    protected synchronized Vector<ContentTabletRecyclerEntity> buildEntityMapping() {
        // A flat sequence of slots is built first, and the rows below then take slots from its
        // front.
        LinkedList<ContentTabletRecyclerSubEntity> subEntities = new LinkedList<>();

        // Build list of SubEntities for content
        for(int i = 0; i < getRawCount(); ++i) {
            // The relative position is the raw item index that bind later passes to getRawItem.
            subEntities.add(new ContentTabletRecyclerSubEntity(ContentTabletRecyclerSubEntity.Type.CONTENT, i));
        }

        // Iterate over the WebTiles list and insert the SubEntities into the exact spots specified by location.
        List<WebTileItem> webTileItems = getWebTiles();
        for(int i = 0; i < webTileItems.size(); ++i) {
            // 'i' is the index into the WebTiles list; getLocation() is only used as the insertion index.
            subEntities.add(webTileItems.get(i).getLocation(), new ContentTabletRecyclerSubEntity(ContentTabletRecyclerSubEntity.Type.WEBTILE, i));
        }

        // Generate the logical mapping (User-Specified Entities)
        Vector<ContentTabletRecyclerEntity> tabletRecyclerEntities = new Vector<>();

        // Row index in the mapping; it grows only when a row is actually added, so positions stay
        // consecutive even when the billboard row is left out.
        int adjustedPosition = 0;

        // Each row is added only while slots remain, so a short sequence ends after whichever
        // fixed row uses it up, and no content and no web tiles give an empty mapping.
        if(null != subEntities.peekFirst()) {
            tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_A, adjustedPosition++)));
        }

        if(null != subEntities.peekFirst()) {
            tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_B, adjustedPosition++)));
        }

        if(null != subEntities.peekFirst()) {
            tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_A, adjustedPosition++)));
        }

        if(null != subEntities.peekFirst()) {
            tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_C, adjustedPosition++)));
        }

        // The billboard row takes its type's sub entity count of slots like any other row; once
        // the ad has failed this row is skipped, the slots it would take go to the next row, and
        // every later row moves up one position.
        if(null != subEntities.peekFirst() && !mLargeBillboardFailed) {
            tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_AD_LARGE_BILLBOARD, adjustedPosition++)));
        }

        if(null != subEntities.peekFirst()) {
            tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_D, adjustedPosition++)));
        }

        if(null != subEntities.peekFirst()) {
            tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_E, adjustedPosition++)));
        }

        // After the fixed opening of A, B, A, C, billboard, D and E, rows alternate D, B, D, B
        // until the slots run out; if they run out right after a D, no B follows.
        while(null != subEntities.peekFirst()) {

            // Queue up the next Layout D if item(s) are remaining
            if(null != subEntities.peekFirst()) {
                tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_D, adjustedPosition++)));
            }

            // Queue up the next Layout B if item(s) are remaining
            if(null != subEntities.peekFirst()) {
                tabletRecyclerEntities.add(populateEntity(subEntities, new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LAYOUT_B, adjustedPosition++)));
            }
        }

        return tabletRecyclerEntities;
    }

    @Override
    public void addLoadingFooter() {
        // Setting the flag first makes getItemViewType report the new last row as LOADING.
        isLoadingAdded = true;
        // The footer's stored position is its own index after the last existing row, and
        // notifyItemInserted uses that same value.
        int lastPosition = getEntityMapping().size();
        // For example, with 9 rows the footer is stored at index 9 and notifyItemInserted(9)
        // follows.
        getEntityMapping().add(new ContentTabletRecyclerEntity(ContentTabletRecyclerEntity.Type.LOADING, lastPosition));
        notifyItemInserted(lastPosition);
    }

    @Override
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Removes whatever row is last, which is the footer when called after addLoadingFooter; on
        // an empty mapping the index is -1 and Vector.get throws ArrayIndexOutOfBoundsException.
        int lastPosition = getEntityMapping().size() - 1;
        ContentTabletRecyclerEntity item = getEntityMapping().get(lastPosition);
        if (item != null) {
            getEntityMapping().remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }

    /**
     * Takes as many slots as the row type holds. When fewer remain, pollFirst gives null, which
     * addSubEntity drops, so the row takes only those left.
     */
    private ContentTabletRecyclerEntity populateEntity(LinkedList<ContentTabletRecyclerSubEntity> subEntities, ContentTabletRecyclerEntity entity) {
        // pollFirst also removes each slot from the shared list, so the next row starts exactly
        // where this one stopped.
        for(int i = 0; i < entity.getType().getSubEntityCount(); ++i) {
            entity.addSubEntity(subEntities.pollFirst());
        }
        return entity;
    }

    @Override
    public int getItemViewType(int position) {
        ContentTabletRecyclerEntity.Type viewType;
        // While the footer flag is set, the last row reports LOADING regardless of the entity
        // stored there.
        if((position == getEntityMapping().size() - 1 && isLoadingAdded)) {
            viewType = ContentTabletRecyclerEntity.Type.LOADING;
        } else {
            viewType = getEntityMapping().get(position).getType();
        }
        // The ordinal ties view types to the declaration order of
        // ContentTabletRecyclerEntity.Type; onCreateViewHolder and onBindViewHolder compare
        // against the same ordinals, so they stay in step if the enum is reordered.
        return viewType.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Each row type has its own layout and holder, and RecyclerView reuses a holder only for
        // rows of the same view type, so a holder's slot set matches the row types it is given.
        if(viewType == ContentTabletRecyclerEntity.Type.LAYOUT_A.ordinal()) {
            viewHolder = new LayoutAHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_content_layout_a, parent, false));
        } else if(viewType == ContentTabletRecyclerEntity.Type.LAYOUT_B.ordinal()) {
            viewHolder = new LayoutBHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_content_layout_b, parent, false));
        } else if(viewType == ContentTabletRecyclerEntity.Type.LAYOUT_C.ordinal()) {
            viewHolder = new LayoutCHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_content_layout_c, parent, false));
        } else if(viewType == ContentTabletRecyclerEntity.Type.LAYOUT_D.ordinal()) {
            viewHolder = new LayoutDHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_content_layout_d, parent, false));
        } else if(viewType == ContentTabletRecyclerEntity.Type.LAYOUT_E.ordinal()) {
            viewHolder = new LayoutEHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_content_layout_e, parent, false));
        } else if(viewType == ContentTabletRecyclerEntity.Type.LAYOUT_AD_LARGE_BILLBOARD.ordinal()) {
            viewHolder = new AdViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_content_layout_ad_large_billboard, parent, false));
        } else if(viewType == ContentTabletRecyclerEntity.Type.LOADING.ordinal()) {
            viewHolder = new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false));
        } else {
            // Reached for any ordinal without a branch here, such as a Type constant that has no
            // layout.
            throw new RuntimeException("Unknown ViewType for this adapter");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Going through getItemViewType rather than the entity type lets the footer row take the
        // LOADING branch.
        int layoutViewType = getItemViewType(position);
        if(layoutViewType == ContentTabletRecyclerEntity.Type.LAYOUT_AD_LARGE_BILLBOARD.ordinal()) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // The billboard row has no content slots, only an ad sized with the custom large
            // billboard size.
            adViewHolder.bind(position, AdManager.getCustomAdSize(AdManager.CustomAdSize.LARGE_BILLBOARD), new AdFailedCommand() {
                @Override
                public void onAdFailed(final ViewGroup viewGroup) {
                    // The flag changes nothing on screen by itself; it takes effect only when
                    // buildEntityMapping runs again.
                    mLargeBillboardFailed = true;
                    // The mapping reset and full refresh are posted to the view's message queue
                    // instead of running inside the failure callback, so they happen on a later
                    // pass of the UI thread.
                    viewGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.LOGE(TAG, "Failed to load the Large Billboard ad, removing it from the adapter and refreshing");
                            resetMapping();
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        } else if(layoutViewType == ContentTabletRecyclerEntity.Type.LOADING.ordinal()) {
            // Do nothing here, the loading animation simply needs to be displayed, no data to bind.
        } else {
            // Every other row type uses a layout holder, which places the sub entities of the
            // entity at this same position into its slots.
            AbstractLayoutHolder abstractLayoutHolder = (AbstractLayoutHolder) holder;
            abstractLayoutHolder.bind(position, getEntityMapping().get(position).getSubEntities(), areNetworkLogosEnabled());
        }
    }

    @Override
    public boolean hasFixedSize() {
        return false;
    }

    /**
     * Three content slots and no ad; the order in which groups are registered, layout_one first,
     * is the order in which bind fills them.
     */
    public class LayoutAHolder extends AbstractLayoutHolder {
        public LayoutAHolder(View itemView) {
            super(itemView);
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_one));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_two));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_three));
        }

        @Override
        protected boolean hasAd() {
            return false;
        }
    }

    /**
     * Four content slots plus a medium rectangle ad placed in layout_ad.
     */
    public class LayoutBHolder extends AbstractLayoutHolder {
        private final ViewGroup mAdViewGroup;
        public LayoutBHolder(View itemView) {
            super(itemView);
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_one));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_two));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_three));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_four));
            mAdViewGroup = (ViewGroup) itemView.findViewById(R.id.layout_ad);
        }

        @Override
        protected boolean hasAd() {
            return true;
        }

        @Override
        protected AdSize getAdSize() {
            return AdSize.MEDIUM_RECTANGLE;
        }

        @Override
        public ViewGroup getAdViewGroup() {
            return mAdViewGroup;
        }
    }

    /**
     * Six content slots plus an ad using the custom half page size.
     */
    public class LayoutCHolder extends AbstractLayoutHolder {
        private final ViewGroup mAdViewGroup;
        public LayoutCHolder(View itemView) {
            super(itemView);
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_one));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_two));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_three));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_four));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_five));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_six));
            mAdViewGroup = (ViewGroup) itemView.findViewById(R.id.layout_ad);
        }

        @Override
        protected boolean hasAd() {
            return true;
        }

        @Override
        protected AdSize getAdSize() {
            return AdManager.getCustomAdSize(AdManager.CustomAdSize.HALF_PAGE);
        }

        @Override
        public ViewGroup getAdViewGroup() {
            return mAdViewGroup;
        }
    }

    /**
     * Three content slots and no ad, the same slot set as layout A but inflated from its own
     * layout resource.
     */
    public class LayoutDHolder extends AbstractLayoutHolder {
        public LayoutDHolder(View itemView) {
            super(itemView);
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_one));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_two));
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_three));

        }

        @Override
        protected boolean hasAd() {
            return false;
        }
    }

    /**
     * A single content slot next to a medium rectangle ad.
     */
    public class LayoutEHolder extends AbstractLayoutHolder {
        private final ViewGroup mAdViewGroup;

        public LayoutEHolder(View itemView) {
            super(itemView);
            addViewGroup((ViewGroup) itemView.findViewById(R.id.layout_one));
            mAdViewGroup = (ViewGroup) itemView.findViewById(R.id.layout_ad);
        }

        @Override
        protected boolean hasAd() {
            return true;
        }

        @Override
        protected AdSize getAdSize() {
            return AdSize.MEDIUM_RECTANGLE;
        }

        @Override
        public ViewGroup getAdViewGroup() {
            return mAdViewGroup;
        }
    }

    /**
     * Subclasses register their slot groups in the constructor and say whether the row carries an
     * ad; UnBindable lets the views placed by bind be handed back to the adapter's pools.
     */
    private abstract class AbstractLayoutHolder extends RecyclerView.ViewHolder implements UnBindable {
        private final List<ViewGroup> mViewGroups;
        /**
         * Sub entities of the current bind, kept so unBind knows which pool each slot's view
         * belongs to; null before the first bind and after each unBind.
         */
        private List<ContentTabletRecyclerSubEntity> mCurrentlyBoundEntities;

        /**
         * Created on the first bind of an ad row and reused for every later bind of this holder.
         */
        private AdViewHolder mAdViewHolder = null;

        public AbstractLayoutHolder(View itemView) {
            super(itemView);
            mViewGroups = new ArrayList<>();
        }

        protected void addViewGroup(final ViewGroup viewGroup) {
            mViewGroups.add(viewGroup);
        }

        protected abstract boolean hasAd();
        /**
         * Defaults for rows without an ad; bind reads these only when hasAd() is true, so ad rows
         * override both.
         */
        protected AdSize getAdSize() {
            return null;
        }

        protected ViewGroup getAdViewGroup() {
            return null;
        }

        /**
         * Expects empty slot groups, as after construction or unBind, because views are added
         * without removing old ones; a row may not hold more sub entities than there are slots, or
         * mViewGroups.get throws IndexOutOfBoundsException.
         */
        public synchronized void bind(final int position, final List<ContentTabletRecyclerSubEntity> subEntities, final boolean areNetworkLogosEnabled) {
            // Remember
            mCurrentlyBoundEntities = subEntities;

            // Add the ContentViews to each ViewGroup
            int currentIndex = 0;

            for(final ContentTabletRecyclerSubEntity subEntity : mCurrentlyBoundEntities) {
                final AxisView contentTabletItem;

                if(subEntity.getType() == ContentTabletRecyclerSubEntity.Type.CONTENT) {
                    // Content slots look up the raw item by relative position and web tiles look
                    // up the web tile list; web tiles always bind with network logos off, and the
                    // view returned by bind is placed in the slot.
                    contentTabletItem = getFreeContentView().bind(getRawItem(subEntity.getRelativePosition()), getDisplayItemClickListener(), getLocalPageName(), areNetworkLogosEnabled);
                } else if(subEntity.getType() == ContentTabletRecyclerSubEntity.Type.WEBTILE) {
                    contentTabletItem = getFreeWebTileView().bind(getWebTiles().get(subEntity.getRelativePosition()), getDisplayItemClickListener(), getLocalPageName(), false);
                } else {
                    throw new RuntimeException("Unknown SubEntity type when attempting to bind!");
                }

                mViewGroups.get(currentIndex++).addView(contentTabletItem);
            }

            // Add blank ContentViews if there were not enough ContentTabletRecyclerSubEntity to populate the layout
            for(int i = currentIndex; i < mViewGroups.size(); ++i) {
                // This should always be a ContentView since WebTiles in blank spaces shouldn't exist.
                final AxisView contentView = getFreeContentView().bind(null, getDisplayItemClickListener(), getLocalPageName(), false);
                mViewGroups.get(i).addView(contentView);
            }

            // Only want to process ad's if the layout has one.
            if(hasAd()) {
                // The ad holder wraps the same ad group on every bind, so it only needs creating
                // once.
                if(null == mAdViewHolder) {
                    mAdViewHolder = new AdViewHolder(getAdViewGroup());
                }
                // A failure on an earlier bind of this reused holder may have hidden the ad's
                // container, so it is shown again before each new ad bind.
                if(getAdViewGroup().getParent() instanceof View) {
                    ((View) getAdViewGroup().getParent()).setVisibility(View.VISIBLE);
                }
                mAdViewHolder.bind(position, getAdSize(), new AdFailedCommand() {
                    @Override
                    public void onAdFailed(final ViewGroup viewGroup) {
                        try {
                            // Relies on the convention that the advertisement viewgroup is always a child of its container.
                            ViewGroup adContainer = (ViewGroup) viewGroup.getParent();
                            // If the ad group has no parent, or its parent is not a ViewGroup, the
                            // cast or call throws and the catch only logs, leaving the container
                            // visible.
                            adContainer.setVisibility(View.GONE);
                        } catch (Exception e) {
                            LogUtils.LOGE(TAG, "Failed to hide ad view after failing to load ad: " + e.getMessage());
                        }
                    }
                });
            }
        }

        @Override
        public synchronized void unBind(int position) {
            // Remove all the currently bound entities, optionally recycling into each view bucket.
            if(null == mCurrentlyBoundEntities) {
                // Without the remembered list the kind of each child is unknown, so views are
                // removed without going back to either pool, and later binds create new ones.
                LogUtils.LOGW(TAG, "Failed to remember the bound sub entities; cannot recycle views!");
                for(ViewGroup viewGroup : mViewGroups) {
                    viewGroup.removeAllViews();
                }
            } else {
                int index = 0;
                for(final ViewGroup viewGroup : mViewGroups) {
                    try {
                        // Slots past the bound sub entities held the blanks added by bind, which
                        // are ContentViews.
                        if (index < mCurrentlyBoundEntities.size()) {
                            if (mCurrentlyBoundEntities.get(index).getType() == ContentTabletRecyclerSubEntity.Type.CONTENT) {
                                recycleContentView((ContentView) viewGroup.getChildAt(0));
                            } else if (mCurrentlyBoundEntities.get(index).getType() == ContentTabletRecyclerSubEntity.Type.WEBTILE) {
                                recycleWebTileView((WebTileView) viewGroup.getChildAt(0));
                            } else {
                                throw new RuntimeException("Unknown SubEntity type when attempting to bind!");
                            }
                        } else {
                            // Blank ContentViews should always be recycled similar to ContentViews
                            recycleContentView((ContentView) viewGroup.getChildAt(0));
                        }
                    } catch (ClassCastException cce) {
                        // A child of an unexpected kind is logged and not pooled, but its slot is
                        // still cleared below.
                        LogUtils.LOGE(TAG, "Failed to recycle sub entity: " + cce.getMessage());
                    }
                    // Clearing every slot leaves the groups empty for the next bind, which adds
                    // views without removing any.
                    viewGroup.removeAllViews();
                    ++index;
                }
            }

            // Wipe away memory as needed
            mCurrentlyBoundEntities = null;

            // Ensure we unbind ad views if applicable
            if(hasAd() && null != mAdViewHolder) {
                // Ad rows also release their ad; rows never bound since construction have no ad
                // holder yet and skip this.
                mAdViewHolder.unBind(position);
            }
        }
    }
}
