/*
 * Feeds a RecyclerView with show-page rows: an optional top spacer, one row per Content, and a
 * final slot drawn as a loading spinner, a supplied PlusItem view or a closing item. A non-zero
 * divider size adds the spacer and shifts every content index by one. Footer slots are placeholder
 * Content objects appended to the list, so getItemCount counts them, and getItemViewType picks
 * their type from the last position plus the loading flag and PlusItem. On tablets a tapped row is
 * remembered by id and position and highlighted when rebound, and revertSelectedState clears it.
 * Recycled holders that implement UnBindable reset their views.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.controls.PlusItem;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.UnBindable;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.utils.DiscoveryCastUtils;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import java.util.ArrayList;
import java.util.List;

public class ShowPageContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = LogUtils.makeLogTag(getClass());
    /**
     * Zero means no spacer; any other value adds a leading SPACER row with this minimum height and
     * offsets content indexes by one.
     */
    private int mInitialDividerSizePx = 0;
    private List<Content> mContentList;
    /**
     * True while the trailing placeholder stands for the loading spinner; it makes the last
     * position LOADING instead of PLUS or EXTRA.
     */
    private boolean mIsLoadingAdded = false;
    private final DisplayItemClickListener mClickListener;
    private final Context mContext;
    private final DeviceForm mDeviceForm;
    private final String mHostTabName;
    /**
     * Set only by addLastItem with a non-null argument and never cleared here, so a later
     * addLastItem(null) still shows the earlier item.
     */
    private PlusItem mPlusItem;
    private final int mMaxDescriptionLines;

    /**
     * -1 means no selection; bind matches rows by this id, and the position names which row to
     * refresh when the selection is cleared.
     */
    private Long mSelectedContentId;
    private int mSelectedContentPosition;

    /**
     * Ordinals serve as the view type ints; getItemViewType, onCreateViewHolder and
     * onBindViewHolder all compare against the same ordinals.
     */
    private enum ViewTypes {
        CONTENT,
        PLUS,
        SPACER,
        LOADING,
        EXTRA
    }

    public ShowPageContentListAdapter(final List<Content> contentList, final Context context, final String hostTabName, final DisplayItemClickListener clickListener) {
        mContext = context;
        mHostTabName = hostTabName;
        mClickListener = clickListener;
        mSelectedContentId = -1L;
        mSelectedContentPosition = -1;
        mContentList = contentList != null ? contentList : new ArrayList<Content>();
        mDeviceForm = HelperMethods.getDeviceForm(mContext);
        // Takes the resource value, minus one on 4:3 tablets; for example a value of 3 gives 2
        // lines there and 3 lines elsewhere.
        mMaxDescriptionLines = mContext.getResources().getInteger(R.integer.show_content_row_desc_max_lines) - (mDeviceForm == DeviceForm.Tablet && HelperMethods.is4x3Device(mContext) ? 1 : 0);
    }

    /**
     * Replaces the list reference and redraws every row; the loading flag and PlusItem keep their
     * current values.
     */
    public void setContentList(final List<Content> contentList) {
        mContentList = contentList;
        notifyDataSetChanged();
    }

    public void setInitialDivider(int size) {
        mInitialDividerSizePx = size;
    }

    private Content getItem(int position) {
        // With a spacer, adapter position 1 maps to list index 0, because position 0 is the
        // spacer.
        return mContentList.get(mInitialDividerSizePx != 0 ? position - 1 : position);
    }

    /**
     * Episodic content joins season/episode, airdate and, on tablets, runtime, adding " | " only
     * before a part when text already precedes it, so missing parts leave no stray separators.
     * Other content gives "genres | runtime", or the runtime alone when the genre string is empty.
     */
    private String getMetadata(final Content content) {
        final StringBuilder metadata = new StringBuilder();
        if (content.isEpisodic()) {
            if (content.getSeasonEpisodeString() != null && !content.getSeasonEpisodeString().isEmpty()) {
                metadata.append(content.getSeasonEpisodeString());
            }

            final String airdate = content.getAirdate();
            if (airdate != null && !airdate.isEmpty()) {
                if (!metadata.toString().isEmpty()) {
                    metadata.append(" | ");
                }
                metadata.append(airdate);
            }

            if (HelperMethods.getDeviceForm(mContext) == DeviceForm.Tablet) {
                if (!metadata.toString().isEmpty()) {
                    metadata.append(" | ");
                }
                metadata.append(Converters.getSecondsToDurationString(mContext, content.getRuntimeInSeconds(), false));
            }
            return metadata.toString();

        } else {
            final String genre = content.getGenresAsString();
            if (genre.isEmpty()) {
                return Converters.getSecondsToDurationString(mContext, content.getRuntimeInSeconds(), false);
            } else {
                return genre + " | " + Converters.getSecondsToDurationString(mContext, content.getRuntimeInSeconds(), false);
            }
        }
    }

    /**
     * The fields are cleared before the refresh so the rebound row sees no selection and is
     * painted transparent.
     */
    public void revertSelectedState() {
        final int currentlySelectedPosition = mSelectedContentPosition;
        mSelectedContentId = -1L;
        mSelectedContentPosition = -1;

        if (currentlySelectedPosition != -1) {
            notifyItemChanged(currentlySelectedPosition);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: the spacer test runs first so position 0 stays a spacer, and the loading
        // test precedes the PlusItem test so the spinner wins while loading.
        if (position == 0 && mInitialDividerSizePx != 0) {
            return ViewTypes.SPACER.ordinal();
        } else if (position == getItemCount() - 1 && mIsLoadingAdded) {
            return ViewTypes.LOADING.ordinal();
        } else if (position == getItemCount() - 1 && mPlusItem != null && !mIsLoadingAdded) {
            return ViewTypes.PLUS.ordinal();
        } else if (position == getItemCount() - 1 && !mIsLoadingAdded) {
            return ViewTypes.EXTRA.ordinal();
        } else {
            return ViewTypes.CONTENT.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ViewTypes.CONTENT.ordinal()) {
            final View v = inflater.inflate(R.layout.show_content_row, parent, false);
            viewHolder = new ContentViewHolder(v);
        } else if (viewType == ViewTypes.PLUS.ordinal()) {
            final View v = inflater.inflate(R.layout.show_fill_width_container, parent, false);
            viewHolder = new PlusItemViewHolder(v);
        } else if (viewType == ViewTypes.SPACER.ordinal()) {
            final View v = inflater.inflate(R.layout.show_fill_width_container, parent, false);
            viewHolder = new SpacerViewHolder(v);
        } else if (viewType == ViewTypes.LOADING.ordinal()) {
            final View v = inflater.inflate(R.layout.progress_item, parent, false);
            viewHolder = new LoadingViewHolder(v);
        } else if (viewType == ViewTypes.EXTRA.ordinal()) {
            final View v = inflater.inflate(R.layout.last_item, parent, false);
            // EXTRA reuses LoadingViewHolder with the last_item layout, so recycling resets its
            // minimum height too.
            viewHolder = new LoadingViewHolder(v);
        } else {
            throw new RuntimeException("Unknown ViewType!");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // LOADING and EXTRA rows need no binding.
        final int viewType = getItemViewType(position);

        if (viewType == ViewTypes.CONTENT.ordinal()) {
            final ContentViewHolder contentHolder = (ContentViewHolder) holder;
            // The adapter position is passed so the row tag records it, while getItem applies the
            // spacer offset to find the content.
            contentHolder.bind(position, getItem(position));
        } else if (viewType == ViewTypes.PLUS.ordinal()) {
            final PlusItemViewHolder plusItemHolders = (PlusItemViewHolder) holder;
            plusItemHolders.bind(mPlusItem);
        } else if (viewType ==  ViewTypes.SPACER.ordinal()) {
            final SpacerViewHolder spacerHolder = (SpacerViewHolder) holder;
            spacerHolder.bind(mInitialDividerSizePx);
        }
    }

    @Override
    public int getItemCount() {
        // Placeholder footers sit in the list, so they are included in this count.
        int contentSize = 0;
        if (mContentList != null) {
            contentSize = mContentList.size();
            contentSize = mInitialDividerSizePx != 0 ?
                    contentSize + 1 :
                    contentSize;
        }

        return contentSize;
    }

    /**
     * New items go after the current last entry, including any placeholder still there;
     * removeLoadingFooter removes only the final entry.
     */
    public void addMoreItems(final List<Content> contentList) {
        mContentList.addAll(contentList);

        notifyDataSetChanged();
    }

    /**
     * Appends a placeholder as the final row and clears the loading flag, so that row renders as
     * PLUS when a PlusItem is held and as EXTRA otherwise.
     */
    public void addLastItem(final PlusItem plusItem) {
        if (plusItem != null) {
            mPlusItem = plusItem;
        }

        mIsLoadingAdded = false;

        mContentList.add(new Content());

        notifyDataSetChanged();
    }

    /**
     * Sets the flag and appends the placeholder without notifying, so the spinner row appears only
     * at the next notify call.
     */
    public void addLoadingFooter() {
        mIsLoadingAdded = true;
        if (mContentList != null) {
            mContentList.add(new Content());
        }
    }

    /**
     * Removes whatever non-null entry is last, not checking that it is a placeholder; an empty
     * list makes get(-1) throw IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        mIsLoadingAdded = false;

        int position = mContentList.size() - 1;
        Content result = mContentList.get(position);

        if (result != null) {
            mContentList.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof UnBindable){
            ((UnBindable) holder).unBind(holder.getAdapterPosition());
        }
    }

    /**
     * The thumbnail tap plays the bound content and a tap elsewhere on the row opens its details;
     * both do nothing until bind has run.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder{
        private TextView mTitle;
        private TextView mDescription;
        private TextView mSeasonDate;
        private ImageView mThumbImage;
        private ImageView mLockIcon;
        private Content mBoundContent;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mThumbImage = (ImageView) itemView.findViewById(R.id.episode_thumbnail);
            mTitle = (TextView) itemView.findViewById(R.id.episode_title);
            mSeasonDate = (TextView) itemView.findViewById(R.id.episode_season);
            mDescription = (TextView) itemView.findViewById(R.id.episode_description);
            mLockIcon = (ImageView) itemView.findViewById(R.id.lock_icon_overlay);

            // The thumbnail is 35% of screen width, divided by 2.25 on tablets. For example, a
            // 1080px phone gives 378px wide and 212px high; a 1600px tablet gives 248px wide and
            // 139px high.
            final int imageItemWidth = (int) (HelperMethods.getScreenWidth(mContext) * 0.35 / (HelperMethods.getDeviceForm(mContext) == DeviceForm.Tablet ? 2.25 : 1));
            mThumbImage.getLayoutParams().width = imageItemWidth;

            // 16:9 thumbnail
            mThumbImage.getLayoutParams().height = (int) (imageItemWidth * 0.5625);

            mThumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBoundContent != null) {
                        if ("spacego".equals("discoverygo")) {
                            DiscoveryCastUtils.setDiscoveryChromecastNameSpace(mContext, mBoundContent.getBroadcastNetworkName());
                        }

                        mClickListener.onPlayContentClick(mBoundContent.getId(), mHostTabName);
                    }
                }
            });

            mDescription.setMaxLines(mMaxDescriptionLines);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBoundContent == null) {
                        return;
                    }
                    mClickListener.handleActivityIntent(IntentGenerator.getContentDetailsActivity(mContext, mBoundContent.getId(), mHostTabName, false));

                    // On tablets the old highlight is cleared first, then the (position, id) tag
                    // written by bind marks the new selection and that row is refreshed to draw
                    // it.
                    if (mDeviceForm == DeviceForm.Tablet) {
                        revertSelectedState();

                        try {
                            @SuppressWarnings("unchecked")
                            final Pair<Integer, Long> idAndPositionPair = (Pair<Integer, Long>) view.getTag();

                            mSelectedContentId = idAndPositionPair.second;
                            mSelectedContentPosition = idAndPositionPair.first;

                            notifyItemChanged(mSelectedContentPosition);
                        } catch (ClassCastException classCastException) {
                            LogUtils.LOGE(TAG, "Failed to determine selected content based on ViewHolder tag: " + classCastException.getMessage());
                        }
                    }
                }
            });
        }

        public void bind(final int position, final Content content){
            // Position goes first and id second, matching how the click listener reads the pair.
            itemView.setTag(new Pair(position, content.getId()));
            mBoundContent = content;

            mTitle.setText(mBoundContent.getName());
            mSeasonDate.setText(getMetadata(mBoundContent));
            mDescription.setText(mBoundContent.getShortDesc());

            if (AuthenticationManager.getInstance().isUserAllowedToWatch(mBoundContent)) {
                mLockIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_button));
            } else {
                mLockIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_button_locked));
            }

            // The image URL is requested for the thumbnail height computed in the constructor.
            MyGlide.loadWithPlaceholder(mContext, mBoundContent.getImageUrl("thumbnail", mThumbImage.getLayoutParams().height), mThumbImage);

            if (mDeviceForm == DeviceForm.Tablet) {
                // Matching by id lets the highlight follow the content, and the stored position is
                // updated to wherever that content is now bound.
                if (mSelectedContentId.equals(content.getId())) {
                    mSelectedContentPosition = position;
                    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.show_list_selected_color));
                } else {
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Serves both the LOADING and EXTRA rows; its minimum height is reset to zero when recycled.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder implements UnBindable {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void unBind(int position) {
            itemView.setMinimumHeight(0);
        }
    }

    /**
     * The minimum height comes from the divider size and is reset to zero on recycle so a reused
     * spacer starts clean.
     */
    private class SpacerViewHolder extends RecyclerView.ViewHolder implements UnBindable {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(final int size) {
            itemView.setMinimumHeight(size);
        }

        @Override
        public void unBind(int position) {
            itemView.setMinimumHeight(0);
        }
    }

    private class PlusItemViewHolder extends RecyclerView.ViewHolder implements UnBindable {

        public PlusItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * A view can have only one parent, so the container is emptied and the PlusItem is
         * detached from its current parent first; if it has no parent yet, the resulting exception
         * is swallowed and the add still runs.
         */
        public void bind(final PlusItem plusItem) {
            try {
                ((ViewGroup) itemView).removeAllViews();
                ((ViewGroup) plusItem.getParent()).removeView(plusItem);
            } catch (Exception e) {
            }
            ((ViewGroup) itemView).addView(plusItem);
        }

        /**
         * Emptying the container releases the PlusItem so another holder can take it.
         */
        @Override
        public void unBind(int position) {
            ((ViewGroup) itemView).removeAllViews();
        }
    }

}
