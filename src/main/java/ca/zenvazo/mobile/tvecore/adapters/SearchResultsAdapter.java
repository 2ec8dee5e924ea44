/*
 * Lists media results followed by content results in one RecyclerView, with an optional loading
 * row at the end. Positions below the media count map to media, and the rest map to content,
 * offset by that count. The loading row is a blank Content appended to the content list and
 * flagged so the last position reports LOADING. View types travel as ViewType ordinals and are
 * mapped back when holders are created. Item holders remember the bound item's id and open a show
 * page for media or a content details page for content.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.AxisItem;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import java.util.List;

/**
 * Adapter that displays various search results
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(SearchResultsAdapter.class);
    /**
     * Both lists are held as given and grown in place by the addMore methods and the loading
     * footer.
     */
    private List<Media> mMediaList;
    private List<Content> mContentList;
    /**
     * While true, the last position is the loading row rather than real content.
     */
    private boolean mIsLoadingAdded = false;

    public enum ViewType {
        MEDIA,
        CONTENT,
        LOADING,
        UNKNOWN}

    public SearchResultsAdapter(List<Media> mediaList, List<Content> contentList) {

        mMediaList = mediaList;
        mContentList = contentList;
    }

    public boolean haveResults() {
        // Also counts a loading footer, since the footer sits in the content list.
        return (mMediaList.size() + mContentList.size()) > 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // RecyclerView passes back the int returned by getItemViewType, which is a ViewType
        // ordinal.
        ViewType t = getTypedViewTypeFromOrdinal(viewType);

        switch (t) {
            case MEDIA:
                return new AxisItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_element, parent, false), Media.class);

            case CONTENT:
                return new AxisItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_element, parent, false), Content.class);

            case LOADING:
                return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false));

            default: LogUtils.LOGE(TAG, "Failed to determine view type!");
                break;
        }

        return null;
    }

    /**
     * Linear search over the enum values; an int that matches no ordinal gives UNKNOWN.
     */
    private ViewType getTypedViewTypeFromOrdinal(int viewType) {

        ViewType result = ViewType.UNKNOWN;
        for (ViewType t : ViewType.values()) {
            if (t.ordinal() == viewType) {
                result = t;
                break;
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Example with 3 media and 2 contents: positions 0 to 2 bind media 0 to 2, and positions 3
        // and 4 bind contents 0 and 1. LOADING rows need no binding.
        switch (getTypedItemViewType(position)) {
            case MEDIA:
                ((AxisItemViewHolder) holder).bind(mMediaList.get(position));
                break;
            case CONTENT:
                ((AxisItemViewHolder) holder).bind(mContentList.get(position - mMediaList.size()));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mMediaList.size() + mContentList.size();
    }

    @Override
    public int getItemViewType(int position) {

        return getTypedItemViewType(position).ordinal();
    }

    public void addMoreMedias(List<Media> list) {
        mMediaList.addAll(list);
        // notifyDataSetChanged rebinds every row, since adding media shifts the positions of all
        // content rows.
        notifyDataSetChanged();
    }

    public void addMoreContents(List<Content> list) {
        mContentList.addAll(list);
        notifyDataSetChanged();
    }

    public void addLoadingFooter() {
        mIsLoadingAdded = true;

        // The placeholder counts in getItemCount, so the footer takes the last position.
        mContentList.add(new Content()); // add a No content Object as a loading view
    }

    public void removeLoadingFooter() {
        mIsLoadingAdded = false;

        // The footer is taken to be the last content element. On an empty content list, get(-1)
        // throws IndexOutOfBoundsException.
        int position = mContentList.size() - 1;
        Content result = mContentList.get(position);

        if (result != null) {
            mContentList.remove(position);
            notifyDataSetChanged();
        }
    }

    public ViewType getTypedItemViewType(final int position) {
        // Checked first so the footer wins over content. Example: 3 media, 2 contents including
        // the footer, flag set: position 4 is LOADING, 3 is CONTENT, 0 is MEDIA and 5 is UNKNOWN.
        if (position == getItemCount() - 1 && mIsLoadingAdded)
            return ViewType.LOADING;
        else if (position < mMediaList.size()) {
            return ViewType.MEDIA;
        } else if (position < getItemCount()) {
            return ViewType.CONTENT;
        }
        return ViewType.UNKNOWN;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AxisItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mMainText;
        TextView mSubText;
        /**
         * Either Media.class or Content.class. It decides whether the sub text shows and which
         * screen a click opens.
         */
        Class mType;

        /**
         * Updated by every bind. The click listener, created once per holder, therefore opens the
         * item most recently bound to this reused row.
         */
        private long mBoundId = 0;

        public AxisItemViewHolder(View itemView, Class type) {
            super(itemView);
            mType = type;

            mImageView = (ImageView)itemView.findViewById(R.id.image_view);
            mMainText = (TextView)itemView.findViewById(R.id.tv_main_text);
            mSubText = (TextView)itemView.findViewById(R.id.tv_sub_text);

            if (mType == Media.class) {
                // Media rows show only the main text.
                mSubText.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mType == Media.class) {
                        view.getContext().startActivity(IntentGenerator.getShowPage(view.getContext(), Long.valueOf(mBoundId)));
                    }
                    else if (mType == Content.class) {
                        view.getContext().startActivity(IntentGenerator.getContentDetailsActivity(view.getContext(), Long.valueOf(mBoundId)));
                    }
                    else {
                        LogUtils.LOGE(TAG, "Unknown class inflated in AxisItemViewHolder!");
                    }

                }});
        }

        public void bind(AxisItem item) {
            // Set the default drawable and then load the image asynchronously with glide
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mImageView.setImageDrawable(mImageView.getResources().getDrawable(R.drawable.display_item_loading, mImageView.getContext().getTheme()));
            }
            else {
                mImageView.setImageDrawable(mImageView.getResources().getDrawable(R.drawable.display_item_loading));
            }
            // The thumbnail is requested at the search result row height in pixels, and it
            // replaces the loading drawable once loaded.
            MyGlide.loadWithPlaceholder(mImageView.getContext(),
                    item.getImageUrl("thumbnail", mImageView.getResources().getDimensionPixelSize(R.dimen.search_result_item_height)),
                    mImageView);

            mMainText.setText(item.getName());

            // Content rows show the name of their media as sub text.
            if (item instanceof Content)
                mSubText.setText(((Content)item).getMediaFromContent().getName());

            mBoundId = item.getId();
        }
    }
}
