/*
 * Phone home-screen adapter that flattens raw content, web tiles, ads and an optional loading
 * footer into one list of row entries and serves each row from it. buildEntityMapping produces the
 * list: every raw item first, then web tiles inserted at their own locations, then ads spliced in.
 * Row positions are indices into this mapping, and each entry's relative position leads back to
 * the raw item, web tile or ad slot it shows. View types are the Type ordinals, so
 * onCreateViewHolder and onBindViewHolder choose a holder and its data by the same number.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.WebTileItem;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ContentView;
import ca.zenvazo.mobile.tvecore.views.WebTileView;
import ca.zenvazo.spacego.R;

import com.google.android.gms.ads.AdSize;

import java.util.List;
import java.util.Vector;

// Renders each item in it's own row (full width), interspersed with options webtiles and
// ad units at increasing intervals
public class HomeContentPhoneRecycler extends HomeContentRecycler<ContentPhoneRecyclerEntity> {
    public HomeContentPhoneRecycler(
            final Context context,
            final DisplayItemClickListener displayItemClickListener,
            final String localPageName,
            final String localAdUnit,
            final boolean enableNetworkLogos) {
        super(context, displayItemClickListener, localPageName, localAdUnit, enableNetworkLogos);
    }

    @Override
    protected synchronized Vector<ContentPhoneRecyclerEntity> buildEntityMapping() {
        Vector<ContentPhoneRecyclerEntity> contentEntityMapping = new Vector<>();
        for (int i = 0; i < getRawCount(); ++i) {
            contentEntityMapping.add(new ContentPhoneRecyclerEntity(ContentPhoneRecyclerEntity.Type.CONTENT, i));
        }

        // Inject WebTiles at the specified positions
        List<WebTileItem> webTiles = getWebTiles();
        for (int i = 0; i < webTiles.size(); ++i) {
            // Each tile is inserted in list order at its location within the list as it stands, so
            // earlier tiles shift the targets of later ones, and a location past the current size
            // makes Vector.add throw; the entry keeps the tile's index into getWebTiles for
            // binding.
            contentEntityMapping.add(webTiles.get(i).getLocation(), new ContentPhoneRecyclerEntity(ContentPhoneRecyclerEntity.Type.WEBTILE, i));
        }

        // Inject Ad Units, the gap between them growing by 2 rows after each ad
        for (int adCount = 0, numContentToSkip = 2; numContentToSkip < contentEntityMapping.size(); ++adCount, ++numContentToSkip) {
            contentEntityMapping.add(numContentToSkip, new ContentPhoneRecyclerEntity(ContentPhoneRecyclerEntity.Type.AD, adCount));
            numContentToSkip += (adCount + 2) * 2;
        }

        return contentEntityMapping;
    }

    @Override
    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The footer's relative position is the old last index, and it is announced at the old
        // size, which is its new index.
        int finalEntity = getEntityMapping().size() - 1;
        getEntityMapping().add(new ContentPhoneRecyclerEntity(ContentPhoneRecyclerEntity.Type.LOADING, finalEntity));
        notifyItemInserted(finalEntity + 1);
    }

    @Override
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Removes whatever entry is last, relying on the footer having been appended last; an
        // empty mapping makes get(-1) throw.
        int finalEntity = getEntityMapping().size() - 1;
        ContentPhoneRecyclerEntity item = getEntityMapping().get(finalEntity);
        if (item != null) {
            getEntityMapping().remove(finalEntity);
            notifyItemRemoved(finalEntity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While the footer flag is set the last row reports LOADING whatever its entry holds;
        // otherwise the entry's own type is used, and its ordinal becomes the view type.
        return (position == getEntityMapping().size() - 1 && isLoadingAdded ? ContentPhoneRecyclerEntity.Type.LOADING : getEntityMapping().get(position).getType()).ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret;

        // Branches compare against Type ordinals, so reordering the enum changes the view type
        // numbers but keeps this method and onBindViewHolder in step.
        if (viewType == ContentPhoneRecyclerEntity.Type.CONTENT.ordinal()) {
            ret = new ContentViewHolder(new ContentView(parent.getContext()));
        } else if (viewType == ContentPhoneRecyclerEntity.Type.AD.ordinal()) {
            ret = new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.display_item_ad, parent, false));
        } else if (viewType == ContentPhoneRecyclerEntity.Type.WEBTILE.ordinal()) {
            ret = new WebTileViewHolder(new WebTileView(parent.getContext()));
        } else if (viewType == ContentPhoneRecyclerEntity.Type.LOADING.ordinal()) {
            ret = new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false));
        } else {
            throw new RuntimeException("Unknown ViewType for this adapter");
        }

        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == ContentPhoneRecyclerEntity.Type.CONTENT.ordinal()) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            ContentPhoneRecyclerEntity contentEntity = getEntityMapping().get(position);
            // The content entry's relative position indexes the sorted raw items, so this row
            // shows that item.
            contentViewHolder.bind(getRawItem(contentEntity.getRelativePosition()), areNetworkLogosEnabled());
        } else if (viewType == ContentPhoneRecyclerEntity.Type.AD.ordinal()) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            ContentPhoneRecyclerEntity adItem = getEntityMapping().get(position);
            // The ad's relative position is its order among ads and is handed to the holder; every
            // ad slot uses the medium rectangle size.
            int relativePosition = adItem.getRelativePosition();
            final AdSize adSize = AdSize.MEDIUM_RECTANGLE;

            AdFailedCommand adFailedCommand = new AdFailedCommand(){
                @Override
                public void onAdFailed(ViewGroup adViewWrapper) {
                    // On failure the ad's parent view is hidden; a missing or non-ViewGroup parent
                    // throws inside the try and is only logged.
                    try {
                        ((ViewGroup) adViewWrapper.getParent()).setVisibility(View.GONE);
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to hide ad view after failing to load ad: " + e.getMessage());
                    }
                }
            };

            // A reused holder may have been hidden by an earlier failed ad.
            adViewHolder.itemView.setVisibility(View.VISIBLE);
            adViewHolder.bind(relativePosition, adSize, adFailedCommand);
        } else if (viewType == ContentPhoneRecyclerEntity.Type.WEBTILE.ordinal()) {
            WebTileViewHolder webTileViewHolder = (WebTileViewHolder) holder;
            ContentPhoneRecyclerEntity webTile = getEntityMapping().get(position);
            // The web tile entry's relative position is its index in getWebTiles, set when the
            // mapping was built.
            webTileViewHolder.bind(getWebTiles().get(webTile.getRelativePosition()));
        } else if (viewType == ContentPhoneRecyclerEntity.Type.LOADING.ordinal()) {
            // no-op
        } else {
            throw new RuntimeException("Unknown ViewType for this adapter");
        }
    }

    // Represents the display item rows for a single content item
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private final ContentView mContentView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mContentView = (ContentView) itemView;
        }

        public synchronized void bind(Content content, boolean enableNetworkLogos) {
            // Click handling and page name come from the outer adapter at bind time.
            mContentView.bind(content, getDisplayItemClickListener(), getLocalPageName(), enableNetworkLogos);
        }
    }

    // Represents individual WebTiles injected throughout content display items
    public class WebTileViewHolder extends RecyclerView.ViewHolder {
        private final WebTileView mWebTileView;

        public WebTileViewHolder(View itemView) {
            super(itemView);
            mWebTileView = (WebTileView) itemView;
        }

        public synchronized void bind(WebTileItem webTileItem) {
            mWebTileView.bind(webTileItem, getDisplayItemClickListener(), getLocalPageName(), false /* false = phone, single row */);
        }
    }
}
