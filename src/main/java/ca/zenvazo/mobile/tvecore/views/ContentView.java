/*
 * Shows one Content item as a 16:9 tile with a thumbnail, a title and subtitle, a play button that
 * shows a locked icon when the user may not watch it, an optional network logo and a more-info
 * button. initInternal sets up the layout and click handlers once. drawInternal repaints from
 * mBoundEntity whenever AxisView binds new data or gets layout params, and ends by refreshing the
 * play icon through onAuthenticationUpdated. Clicks are forwarded only when both a listener and a
 * bound entity are present.
 */
package ca.zenvazo.mobile.tvecore.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.constants.AxisItemConstants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.utils.DiscoveryCastUtils;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ContentView extends AxisView<Content> {

    private static final String TAG = LogUtils.makeLogTag(ContentView.class);

    private View mNetworkImageContainer;
    private ImageView mNetworkLogo;
    private ImageView mThumbnail;
    private ImageButton mPlayButton;
    private View mMoreInfo;
    private TextView mTitleField;
    private TextView mSubtitleField;

    public ContentView(Context context) {
        super(context);
    }

    /**
     * Called from the AxisView constructor, before this class's field initializers run, so fields
     * set here must have no initializers or they would be reset afterwards.
     */
    @Override
    protected void initInternal() {
        super.initInternal();

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.display_item_content, this, true);

        mNetworkImageContainer = view.findViewById(R.id.network_image_container);
        mNetworkLogo = (ImageView)view.findViewById(R.id.network_image);
        mThumbnail = (ImageView)view.findViewById(R.id.iv_thumbnail);
        mPlayButton = (ImageButton)view.findViewById(R.id.ib_play);
        mMoreInfo = view.findViewById(R.id.ib_more_info);
        mTitleField = (TextView) view.findViewById(R.id.tv_media_name);
        mSubtitleField = (TextView) view.findViewById(R.id.tv_season_episode);

        // Thumbnail, play button and metadata area share this handler, so all three start playback
        // by content id along with the page name used for tracking.
        View.OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisplayItemClickListener == null) {
                    LogUtils.LOGE(TAG, "No click listener has been provided to this " +
                            getClass().getName() + "; Cannot handle click event.");

                } else if (mBoundEntity == null) {
                    LogUtils.LOGE(TAG, "No content has been bound to this " +
                            getClass().getName() + "; Cannot handle click event.");

                } else {
                    if ("spacego".equals("discoverygo")) {
                        DiscoveryCastUtils.setDiscoveryChromecastNameSpace(getContext(),
                                mBoundEntity.getBroadcastNetworkName());
                    }

                    mDisplayItemClickListener.onPlayContentClick(mBoundEntity.getId(), mLocalPageName);
                }
            }
        };

        mThumbnail.setOnClickListener(onClick);
        mPlayButton.setOnClickListener(onClick);
        view.findViewById(R.id.tv_metadata).setOnClickListener(onClick);

        mMoreInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDisplayItemClickListener == null) {
                    LogUtils.LOGE(TAG, "No click listener has been provided to this " +
                            getClass().getName() + "; Cannot handle click event.");

                } else if (mBoundEntity == null) {
                    LogUtils.LOGE(TAG, "No content has been bound to this " +
                            getClass().getName() + "; Cannot handle click event.");

                } else {
                    // Passes the whole entity rather than its id, unlike the play handler.
                    mDisplayItemClickListener.onContentInfoClick(mBoundEntity);
                }

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to 9/16 of the width, dividing first in integers: width 1000 gives 1000
        // / 16 = 62, then 62 * 9 = 558. The incoming height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width / 16 * 9,
                View.MeasureSpec.EXACTLY));
    }

    @Override
    protected synchronized void drawInternal() {
        // bind can run before the view has layout params; nothing is drawn then, and
        // setLayoutParams calls drawInternal again once they arrive.
        if (getLayoutParams() == null) {
            LogUtils.LOGE(TAG, "Cannot draw until we have layout params!");
            return;
        }

        // Resetting to the plain background first keeps a reused tile from showing the previous
        // item's image while the new one loads.
        mThumbnail.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.homepage_tile_background)));

        if (mBoundEntity == null) {
            mTitleField.setText("");
            mSubtitleField.setText("");
            mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_button_locked));
            mNetworkImageContainer.setVisibility(View.GONE);

            // INVISIBLE rather than GONE, so an empty tile still takes up its place in the layout.
            setVisibility(View.INVISIBLE);
            return;

        } else {
            setVisibility(View.VISIBLE);
        }

        mNetworkImageContainer.setVisibility(mEnableNetworkLogo ? View.VISIBLE : View.GONE);

        if (mEnableNetworkLogo) {
            // The old logo is cleared because loadCroppedLogo sets the image only on a cache hit
            // or after its download completes.
            mNetworkLogo.setImageDrawable(null);

            // A missing media, or a missing network image on it, surfaces as a
            // NullPointerException in this chain. That, like a download error, hides the logo
            // container instead of failing the draw.
            try {
                loadCroppedLogo(ContentManager.getInstance().getMedia(mBoundEntity.getMediaFromContent().getId())
                                .getBroadcastNetworkImage("logo-na"),
                        mNetworkLogo,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mNetworkImageContainer.setVisibility(View.GONE);
                            }
                        });

            } catch (NullPointerException e) {
                LogUtils.LOGE(TAG, "Failed to bind channel logo: " + e.getMessage());
                mNetworkImageContainer.setVisibility(View.GONE);
            }
        }

        // The size argument is two thirds of the measured height, e.g. 558 / 1.5 = 372; before the
        // first measure pass it is 0.
        MyGlide.loadWithPlaceholder(getContext(),
                mBoundEntity.getImageUrl("thumbnail", (int) (getMeasuredHeight() / 1.5)),
                mThumbnail);

        // The special check comes first, so a special item shows only its own name even if it is
        // also a clip. Clips show the media name, then the clip name; the rest show the media
        // name, then season and episode.
        if (mBoundEntity.getMediaFromContent().getType().equals(AxisItemConstants.Special.SPECIAL.toString())) {
            mTitleField.setText(mBoundEntity.getName());
            mSubtitleField.setText("");

        } else if (mBoundEntity.isClip()) {
            mTitleField.setText(mBoundEntity.getMediaFromContent().getName());
            mSubtitleField.setText(mBoundEntity.getName());

        } else {
            mTitleField.setText(mBoundEntity.getMediaFromContent().getName());
            mSubtitleField.setText(mBoundEntity.getSeasonEpisodeString());
        }

        mMoreInfo.setBackgroundColor(getResources().getColor(R.color.btn_more_info_color));
        // Re-evaluates the play icon for the newly bound entity.
        onAuthenticationUpdated();
    }

    @Override
    public void onAuthenticationUpdated() {
        super.onAuthenticationUpdated();

        // Posted so the icon changes on the UI thread. The entity is read again when the runnable
        // runs, since it may have been unbound by then.
        post(new Runnable() {

            @Override
            public void run() {
                if (mBoundEntity == null) {
                    return;
                }

                if (AuthenticationManager.getInstance().isUserAllowedToWatch(mBoundEntity)) {
                    mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_button));

                } else {
                    mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_button_locked));
                }
            }
        });
    }

    @Override
    protected Rect[] getInvalidRects() {
        // Returns one rectangle spanning the more-info button's position and measured size.
        return getInvalidRectsForView(mMoreInfo);
    }
}
