package ca.zenvazo.mobile.tvecore.views;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.WebTileItem;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

/**
 * View for displaying a {@link WebTileItem}.
 */
public class WebTileView extends AxisView<WebTileItem> {

    private static final String TAG = LogUtils.makeLogTag(WebTileView.class);

    private ImageView mThumbnail;
    private TextView mTitleField;

    public WebTileView(Context context) {
        super(context);
    }

    @Override
    protected void initInternal() {

        super.initInternal();

        // -- Inflate XML layout for this view
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.display_item_webtile,
                this, true);

        // set up UI elements from XML layout
        mThumbnail = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
        mTitleField = (TextView) rootView.findViewById(R.id.tv_title);

        // set up listeners
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped and logged when no listener is set, so an unattached view
                // never throws here.
                if (mDisplayItemClickListener == null) {
                    LOGE(TAG, "No click listener has been provided to this " +
                            getClass().getName() + "; Cannot handle click event.");
                    return;
                }
                // A view with no entity bound has nothing to navigate to; drawInternal also makes
                // it invisible in that state.
                if (mBoundEntity == null) {
                    LOGE(TAG, "No web tile has been bound to this " +
                            getClass().getName() + "; Cannot handle click event.");
                    return;
                }

                mDisplayItemClickListener.onWebTileClick(mBoundEntity.getDestinationUrl());
            }
        });
    }

    /*
     * Height is forced to a 16:9 ratio of the measured width
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Dividing before multiplying truncates first: a width of 1000 gives 1000 / 16 = 62, then
        // 62 * 9 = 558 rather than 562. The height is forced EXACTLY, so the parent's height spec
        // is ignored.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) / 16) * 9, MeasureSpec.EXACTLY));
    }

    @Override
    protected synchronized void drawInternal() {

        // -- Internal drawing method must only be called once the developer has set the desired
        //      layout params on the view.
        if (getLayoutParams() == null) {
            // Drawing is deferred until layout params exist, so nothing is bound or shown before
            // then.
            LOGE(TAG, "Cannot draw until we have layout params!");
            return;
        }

        // The thumbnail is reset to the tile background colour first, so a recycled view never
        // shows the previous entity's image while the new one loads.
        mThumbnail.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.homepage_tile_background)));


        if (mBoundEntity == null) {
            mTitleField.setText("");
            // INVISIBLE rather than GONE keeps the tile's space in the layout.
            setVisibility(INVISIBLE);
            return;
        } else {
            // -- Place the view back into visible state in case it had become invisible
            setVisibility(VISIBLE);
        }

        MyGlide.loadWithPlaceholder(mThumbnail.getContext(), mBoundEntity.getImageUrl().toString(),
                mThumbnail);

        mTitleField.setText(mBoundEntity.getTitle());
    }
}
