/*
 * Shows one Media item as a poster tile: a 16:9 thumbnail above a title strip, an optional network
 * logo and a favourite toggle. initInternal inflates the layout and wires the clicks. drawInternal
 * repaints from mBoundEntity on each bind or layout-params change, and onFavouritesUpdated sets
 * the toggle's icon and background from SessionManager. Poster clicks and favourite clicks both
 * need a listener and a bound entity; otherwise they are only logged.
 */
package ca.zenvazo.mobile.tvecore.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MediaView extends AxisView<Media> {

    private static final String TAG = LogUtils.makeLogTag(MediaView.class);

    /**
     * Optional second receiver for poster clicks, notified after mDisplayItemClickListener and set
     * through setOnActionViewClickListener.
     */
    private OnClickListener mOnActionViewClickListener;

    private ImageView mThumbnail;
    private View mNetworkLogoContainer;
    private ImageView mNetworkLogo;
    private View mFavouritesContainer;
    private ImageView mFavourites;
    private TextView mTitle;

    /**
     * The only constructor takes an AttributeSet, the form AxisView documents for inflation from
     * XML.
     */
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initInternal() {
        super.initInternal();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.display_item_media, this, true);

        mThumbnail = (ImageView)view.findViewById(R.id.show_thumbnail);
        mNetworkLogoContainer = view.findViewById(R.id.show_network_logo_container);
        mNetworkLogo = (ImageView)view.findViewById(R.id.show_network_logo);
        mFavouritesContainer = view.findViewById(R.id.favourites_container);
        mFavourites = (ImageView)view.findViewById(R.id.iv_favourite);
        mTitle = (TextView)view.findViewById(R.id.show_name);

        OnClickListener onClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDisplayItemClickListener == null) {
                    LogUtils.LOGE(TAG, "No click listener has been provided to this " +
                            getClass().getName() + "; Cannot handle click event.");

                } else if (mBoundEntity == null) {
                    LogUtils.LOGE(TAG, "No media has been bound to this " +
                            getClass().getName() + "; Cannot handle click event.");

                } else {
                    // The display-item listener is told first; the extra listener then gets this
                    // whole view, not the clicked child.
                    mDisplayItemClickListener.onMediaPosterClick(mBoundEntity.getId());

                    if (mOnActionViewClickListener != null) {
                        mOnActionViewClickListener.onClick(MediaView.this);
                    }
                }
            }
        };

        mThumbnail.setOnClickListener(onClick);
        mTitle.setOnClickListener(onClick);

        mFavouritesContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDisplayItemClickListener == null) {
                    LogUtils.LOGE(TAG, "No click listener has been provided to this " +
                            getClass().getName() + "; Cannot handle click event.");

                } else if (mBoundEntity == null) {
                    LogUtils.LOGE(TAG, "No media has been bound to this " +
                            getClass().getName() + "; Cannot handle click event.");

                } else {
                    // Favourite state is read again from SessionManager right after the listener
                    // call, so the toggle shows whatever state that call has recorded by then.
                    mDisplayItemClickListener.onFavoriteClick(getContext(), mBoundEntity.getId());
                    onFavouritesUpdated();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is 9/16 of the width plus the title area height, dividing first in integers:
        // width 1000 gives 62 * 9 = 558, plus show_card_title_area_height.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(width / 16 * 9 +
                        getResources().getDimensionPixelSize(R.dimen.show_card_title_area_height),
                View.MeasureSpec.EXACTLY));
    }

    @Override
    protected synchronized void drawInternal() {
        // If bind runs before layout params exist, nothing is drawn; setLayoutParams triggers
        // another draw later.
        if (getLayoutParams() == null) {
            LogUtils.LOGE(TAG, "Cannot draw until we have layout params!");
            return;
        }

        // Shows the plain background until the thumbnail load replaces it, so a reused tile drops
        // the previous image.
        mThumbnail.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.homepage_tile_background)));

        // With no entity, the favourite and logo containers are hidden and the tile is made
        // INVISIBLE, so it keeps its space in the layout.
        if (mBoundEntity == null) {
            mTitle.setText("");
            mFavouritesContainer.setVisibility(View.GONE);
            mNetworkLogoContainer.setVisibility(View.GONE);

            setVisibility(View.INVISIBLE);
            return;

        } else {
            setVisibility(View.VISIBLE);
        }

        mTitle.setText(mBoundEntity.getName());

        mNetworkLogoContainer.setVisibility(mEnableNetworkLogo ? View.VISIBLE : View.GONE);

        if (mEnableNetworkLogo) {
            // Cleared first because loadCroppedLogo sets an image only on a cache hit or after a
            // successful download. A null-pointer failure or a download error hides the logo
            // container.
            mNetworkLogo.setImageDrawable(null);

            try {
                loadCroppedLogo(mBoundEntity.getBroadcastNetworkImage("logo-na"),
                        mNetworkLogo,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mNetworkLogoContainer.setVisibility(View.GONE);
                            }
                        });

            } catch (NullPointerException e) {
                LogUtils.LOGE(TAG, "Failed to bind channel logo: " + e.getMessage());
                mNetworkLogoContainer.setVisibility(View.GONE);
            }
        }

        // Requests the thumbnail with two thirds of the measured height, which is 0 before the
        // first measure pass.
        MyGlide.loadWithPlaceholder(getContext(),
                mBoundEntity.getImageUrl("thumbnail", (int)(getMeasuredHeight() / 1.5)),
                mThumbnail);

        // Makes the favourite container visible and styles it for the bound entity.
        onFavouritesUpdated();
    }

    @Override
    public void onFavouritesUpdated() {
        super.onFavouritesUpdated();

        // Unlike ContentView's authentication refresh, this runs right away on the calling thread.
        // With no entity it leaves the container as drawInternal left it, hidden.
        if (mBoundEntity == null) {
            return;
        }

        mFavouritesContainer.setVisibility(View.VISIBLE);

        // Favourited items use the item's network color as background with the on icon; others get
        // the unfavourite background and the off icon.
        if (SessionManager.getInstance().isFavourited(mBoundEntity.getId())) {
            mFavouritesContainer.setBackgroundColor(mBoundEntity.getNetworkColor());
            mFavourites.setImageDrawable(getResources().getDrawable(R.drawable.btn_favourite_on));

        } else {
            mFavouritesContainer.setBackgroundColor(getResources().getColor(R.color.homepage_unfavourite_background));
            mFavourites.setImageDrawable(getResources().getDrawable(R.drawable.btn_favourite_off));
        }
    }

    public void setOnActionViewClickListener(OnClickListener actionViewOnClickListener) {
        this.mOnActionViewClickListener = actionViewOnClickListener;
    }

    @Override
    protected Rect[] getInvalidRects() {
        // One rectangle covering the favourites container's position and measured size.
        return getInvalidRectsForView(mFavouritesContainer);
    }
}
