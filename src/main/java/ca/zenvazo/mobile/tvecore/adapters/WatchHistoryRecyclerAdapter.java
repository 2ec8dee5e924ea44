/*
 * RecyclerView adapter that renders a list of Content objects as watch-history rows and forwards
 * row, remove and play taps to its owner through the internal interface. It reads the list it was
 * given directly and never changes it, so the owner fills that list and then calls a notify
 * method. Each view holder sizes its thumbnail from the screen width when created. On every bind
 * it fills in the title, season and airdate text, time remaining, progress, thumbnail and a play
 * or locked icon from UserDALClient and AuthenticationManager.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

import java.util.List;

/**
 * A RecyclerView adapter that accepts a list of {@link Content} objects and requires a custom binding for display.
 */
public class WatchHistoryRecyclerAdapter extends RecyclerView.Adapter<WatchHistoryRecyclerAdapter.WatchHistoryViewHolder>{
    private final String TAG = LogUtils.makeLogTag(getClass());
    /**
     * Shared with the caller by reference. If the owner changes it without notifying, getItemCount
     * and onBindViewHolder work from a different size than the RecyclerView expects.
     */
    private final List<Content> mVisibleWatchedItems;
    private final WatchHistoryAdapterInterfaceInternal mInterface;
    /**
     * Handed to each view holder, where it adds a leading space to titles on tablets.
     */
    private final boolean mIsTablet;

    /**
     * A helper interface used internally to send the bound watch history widget action up the chain.
     */
    interface WatchHistoryAdapterInterfaceInternal {
        /**
         * Called when the user clicks on the "remove" button.
         * @param content the content that is to be removed
         */
        void onShowRemoveDialog(Content content);

        /**
         * Called when the user clicks on the "play" icon.
         * If the play action was canceled for some reason, it is up to the view to give feedback to the user.
         *
         * @param content the content that is intended to be played
         */
        void onPlayContent(Content content);

        /**
         * Called when the row is pressed anywhere other than the remove button, thumbnail or lock
         * icon, since those child views have their own click listeners and handle their own taps.
         */
        void onShowContentDetails(Content content);
    }

    public WatchHistoryRecyclerAdapter(List<Content> list, WatchHistoryAdapterInterfaceInternal inter, boolean isTablet){
        mVisibleWatchedItems = list;
        mInterface = inter;
        mIsTablet = isTablet;
    }

    @Override
    public WatchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.watchhistory_listview_item, parent, false);
        return new WatchHistoryViewHolder(view, mIsTablet);
    }

    @Override
    public void onBindViewHolder(WatchHistoryViewHolder holder, int position) {
        // The position must be below the list's current size, or List.get throws
        // IndexOutOfBoundsException.
        holder.bind(mVisibleWatchedItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mVisibleWatchedItems.size();
    }

    public class WatchHistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind. The click listeners read it at click time, so a recycled holder
         * reports the content it currently shows rather than the one it first displayed.
         */
        private Content mCurrentlyBoundContent;
        private ImageView mThumbnail;
        private ImageView mLockIcon;
        private TextView mContentTitle;
        private TextView mContentSeason;
        private TextView mDurationRemaining;
        private ColorableProgressBar mProgressBar;
        private TextView mMediaTitle;
        /**
         * Shadows the adapter's field of the same name; the constructor parameter is copied into
         * this one.
         */
        private final boolean mIsTablet;


        public WatchHistoryViewHolder(View view, boolean mIsTablet) {
            super(view);

            this.mIsTablet = mIsTablet;

            mThumbnail  = (ImageView) view.findViewById(R.id.episode_thumbnail);
            mLockIcon = (ImageView) view.findViewById(R.id.lock_icon_overlay);
            mContentTitle = (TextView) view.findViewById(R.id.episode_title);
            mContentSeason = (TextView) view.findViewById(R.id.episode_season);
            mDurationRemaining = (TextView) view.findViewById(R.id.episode_duration_remaining);
            mProgressBar = (ColorableProgressBar) view.findViewById(R.id.progress_bar);

            // Looked up only on tablets. On phones it stays null, which bind checks before setting
            // the media title.
            if(HelperMethods.getDeviceForm(view.getContext()) == DeviceForm.Tablet){
                mMediaTitle  = (TextView) view.findViewById(R.id.media_title);
            }

            // Phones use 35% of the screen width and tablets 35% divided by 2.5. For example, a
            // 1080 px phone gives 378 px, and a 2000 px tablet gives 280 px.
            mThumbnail.getLayoutParams().width = (int) (HelperMethods.getScreenWidth(view.getContext()) * 0.35 / ((HelperMethods.getDeviceForm(view.getContext()) == DeviceForm.Tablet) ? 2.5 : 1)); // tablets use a smaller share of the screen width
            // Keeps a 16:9 ratio. A 378 px width gives 378 * 9 / 16 = 212.625, truncated to 212
            // px.
            mThumbnail.getLayoutParams().height = (int) (mThumbnail.getLayoutParams().width * (9f/16f));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both checks guard against taps that arrive before the first bind or without
                    // an owner.
                    if(mCurrentlyBoundContent != null && mInterface != null)
                        mInterface.onShowContentDetails(mCurrentlyBoundContent);
                }
            });

            view.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCurrentlyBoundContent != null && mInterface != null)
                        mInterface.onShowRemoveDialog(mCurrentlyBoundContent);
                }
            });

            View.OnClickListener playListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCurrentlyBoundContent != null && mInterface != null)
                        mInterface.onPlayContent(mCurrentlyBoundContent);
                }
            };
            // The thumbnail and the lock overlay share one listener, so tapping either starts
            // playback.
            mThumbnail.setOnClickListener(playListener);
            view.findViewById(R.id.lock_icon_overlay).setOnClickListener(playListener);
        }

        @SuppressLint("SetTextI18n")
        public void bind(Content contentItem){
            mCurrentlyBoundContent = contentItem;

            // Resets the recycled row to the loading drawable and hides the lock. This stops the
            // previous content's image and icon from showing while the new image loads.
            mThumbnail.setImageDrawable(mThumbnail.getResources().getDrawable(R.drawable.display_item_loading));
            mLockIcon.setVisibility(View.INVISIBLE);

            if(mMediaTitle != null)
                mMediaTitle.setText(contentItem.getMediaFromContent().getName());

            // On tablets the title is prefixed with a single space.
            mContentTitle.setText(((mIsTablet) ? " " : "") + contentItem.getName());
            mContentSeason.setText(getMetadata(mContentSeason.getContext(), contentItem));
            // Seconds remaining and the runtime (0 when unknown) are formatted by Converters,
            // followed by the localized "remaining" string.
            mDurationRemaining.setText(Converters.getSecondsToTimeString(UserDALClient.getInstance().getSecondsRemaining(contentItem), (contentItem.getRuntimeInSeconds() != null ? contentItem.getRuntimeInSeconds().intValue() : 0)) + " " + mDurationRemaining.getResources().getString(R.string.watch_history_remaining));
            mProgressBar.setColor(mCurrentlyBoundContent.getNetworkColor());
            mProgressBar.setProgress(UserDALClient.getInstance().getPercentWatched(contentItem));

            try {
                // Requests the image at the computed thumbnail height. An IllegalArgumentException
                // is only logged, so the lock icon below is still set.
                MyGlide.loadWithPlaceholder(mThumbnail.getContext(), contentItem.getImageUrl("thumbnail", mThumbnail.getLayoutParams().height), mThumbnail);
            }
            catch (IllegalArgumentException e){
                LogUtils.LOGE(TAG, "Failed to bind image: " + e.getMessage());
            }

            // The icon is shown again after loading, as the play icon if the user may watch this
            // content and the locked icon otherwise.
            mLockIcon.setVisibility(View.VISIBLE);
            if (AuthenticationManager.getInstance().isUserAllowedToWatch(contentItem))
                mLockIcon.setImageDrawable(mThumbnail.getContext().getResources().getDrawable(R.drawable.ic_play_button));
            else
                mLockIcon.setImageDrawable(mThumbnail.getContext().getResources().getDrawable(R.drawable.ic_play_button_locked));
        }

        private String getMetadata(Context context, Content content){
            // If the season string is empty or null, returns the airdate, which may itself be
            // null. If only the airdate is empty, returns the season string. Otherwise it joins
            // the season string, " | " and the broadcast date formatted by dateToDayOfMonth,
            // passing true on non-tablets. Note that it checks getAirdate but formats
            // getBroadcastDateTime.
            if(content.getSeasonEpisodeString() == null || content.getSeasonEpisodeString().equals(""))
                return content.getAirdate();
            else if (content.getAirdate() == null || content.getAirdate().equals(""))
                return content.getSeasonEpisodeString();
            else
                return content.getSeasonEpisodeString() + " | " + HelperMethods.dateToDayOfMonth(content.getBroadcastDateTime(), HelperMethods.getDeviceForm(context) != DeviceForm.Tablet);
        }
    }
}
