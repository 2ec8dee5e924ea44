/*
 * Lays out media items in a home-page grid where each RecyclerView row holds two items on phones
 * or three on tablets. sortAxisItems moves favourited items to the front and records the coded
 * favourites string it saw. onResumeView compares that snapshot with the current preference, so a
 * change made elsewhere re-sorts through onFavoritesUpdated. Rows are counted and bound by cutting
 * the flat item list into runs of getNumColumns items, which the inner ViewHolder spreads across
 * its MediaView slots.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.MediaView;
import ca.zenvazo.spacego.R;

import java.util.ArrayList;
import java.util.List;

public class HomeMediaRecycler extends AxisViewRecyclerAdapter<HomeMediaRecycler.ViewHolder, Media> {
    /**
     * Starts from the device form, but any ViewHolder whose row layout has a third slot also sets
     * it to true, which changes column count, row count and binding.
     */
    private boolean mIsTablet = false;
    /**
     * Coded favourites string recorded at the last sort, compared on resume to detect changes.
     */
    private String mLastKnownFavourites = "";

    public HomeMediaRecycler(Context context, DisplayItemClickListener displayItemClickListener, String localPageName, final boolean showNetworkLogos) {
        super(context, displayItemClickListener, localPageName, null, showNetworkLogos);
        mIsTablet = HelperMethods.getDeviceForm(context) == DeviceForm.Tablet;
    }

    @Override
    public int getNumColumns() {
        return mIsTablet ? 3 : 2;
    }

    @Override
    protected List<Media> sortAxisItems(final List<Media> itemsToSort) {
        // The snapshot is taken here so onResumeView can tell whether favourites changed since
        // this order was built.
        mLastKnownFavourites = PrefManager.getCodedFavourites(getContext());
        final List<Media> normalList = new ArrayList<>(itemsToSort.size());
        final List<Media> favList = new ArrayList<>(itemsToSort.size());
        for (Media media : itemsToSort) {
            if (SessionManager.getInstance().isFavourited(media.getId())) {
                favList.add(media);
            } else {
                normalList.add(media);
            }
        }

        // Inserting favourites at index 0 from last to first keeps their relative order: for A, B,
        // C, D with B and D favourited, normalList goes A, C, then D, A, C, then B, D, A, C.
        for (int i = favList.size()-1; i >= 0; --i) {
            normalList.add(0, favList.get(i));
        }

        return normalList;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Re-sorts only when the stored favourites differ from the snapshot taken in
        // sortAxisItems.
        if (!mLastKnownFavourites.equals(PrefManager.getCodedFavourites(getContext()))) {
            onFavoritesUpdated();
        }
    }

    @Override
    public void onFavoritesUpdated() {
        super.onFavoritesUpdated();
        notifySortingUpdated();
    }

    @Override
    public AxisViewRecyclerAdapter<ViewHolder, Media> setItems(final List<Media> mediaItems) {
        return super.setItems(mediaItems);
    }

    /**
     * This grid has no loading footer row, so both footer hooks of the base adapter do nothing.
     */
    @Override
    public void addLoadingFooter() {
        return;
    }

    @Override
    public void removeLoadingFooter() {
        return;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_media_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A row position maps to a slice of the flat list: with three columns, row 2 asks
        // getRawItems for start 6 and count 3.
        viewHolder.bind(getRawItems(position*getNumColumns(), getNumColumns()), areNetworkLogosEnabled());
    }

    @Override
    public int getItemCount() {
        // Rounds up so a partial last row still counts: 7 items on a tablet give ceil(7/3) = 3
        // rows, and the last row binds one item.
        return (int)Math.ceil((float)getRawCount() / (mIsTablet ? 3 : 2));
    }

    @Override
    public boolean hasFixedSize() {
        return true;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ArrayList<MediaView> mMediaViews = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);
            mMediaViews.add((MediaView)itemView.findViewById(R.id.media_1));
            mMediaViews.add((MediaView)itemView.findViewById(R.id.media_2));

            if (itemView.findViewById(R.id.media_3) != null) {
                mIsTablet = true;
                mMediaViews.add((MediaView) itemView.findViewById(R.id.media_3));
            }
        }

        /**
         * Binds slots by the number of items passed and binds null to the slots beyond that count;
         * on a phone row a third item is not shown. A size of 0 or above 3 reaches the default
         * branch, which only logs and leaves the slots as they were.
         */
        public void bind(ArrayList<Media> bindMediaItems, final boolean showNetworkLogos) {
            switch (bindMediaItems.size()) {
                case 3:
                    if (mIsTablet) {
                        mMediaViews.get(2).bind(bindMediaItems.get(2), getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    }
                    mMediaViews.get(1).bind(bindMediaItems.get(1), getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    mMediaViews.get(0).bind(bindMediaItems.get(0), getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    break;

                case 2:
                    if (mIsTablet) {
                        mMediaViews.get(2).bind(null, getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    }
                    mMediaViews.get(1).bind(bindMediaItems.get(1), getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    mMediaViews.get(0).bind(bindMediaItems.get(0), getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    break;

                case 1:
                    if (mIsTablet) {
                        mMediaViews.get(2).bind(null, getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    }
                    mMediaViews.get(1).bind(null, getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    mMediaViews.get(0).bind(bindMediaItems.get(0), getDisplayItemClickListener(), getLocalPageName(), showNetworkLogos);
                    break;

                default:
                    LogUtils.LOGE(TAG, "Failed to bind MediaViews as none were passed!");
                    break;
            }
        }
    }
}
