/*
 * Draws the tab row's selection indicator and dividers from state that the layout feeds in.
 * onViewPagerPageChanged stores the page position and drag offset and invalidates the view. onDraw
 * then draws the indicator under the selected tab, sliding its edges and blending its color toward
 * the next tab in proportion to the offset. Dividers are drawn between tabs in the TabColorizer's
 * colors. Nothing is drawn until a colorizer is set.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside a SlidingTabLayout. It draws the selected tab's indicator along its
 * bottom edge, sliding and blending it towards the next tab while the pager is dragged, and a
 * divider between tabs, in the colors of the layout's TabColorizer.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DIVIDER_THICKNESS_DIPS = 1;
    /**
     * Fraction of the strip's height that each divider spans, centered vertically.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    private int mSelectedPosition;
    private float mSelectionOffset;

    private SlidingTabLayout.TabColorizer mTabColorizer;

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; this call makes the indicator and dividers draw.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        // Also guards against a stale position after tabs were removed.
        if (mTabColorizer == null || mSelectedPosition >= childCount) {
            return;
        }

        final View selectedTitle = getChildAt(mSelectedPosition);
        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();
        int color = mTabColorizer.getIndicatorColor(mSelectedPosition);

        // Interpolates only while moving toward a tab that exists; on the last tab the indicator
        // stays put.
        if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
            final int nextColor = mTabColorizer.getIndicatorColor(mSelectedPosition + 1);
            if (color != nextColor) {
                // nextColor is passed first, so the offset weights the next tab. Example: an
                // offset of 0.25 gives 25% of the next color and 75% of the current one.
                color = blendColors(nextColor, color, mSelectionOffset);
            }

            final View nextTitle = getChildAt(mSelectedPosition + 1);
            // Example: left edges at 0 and 200 with an offset of 0.25 give 50.
            left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
        }

        mSelectedIndicatorPaint.setColor(color);
        canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);

        // Example: a 48 px strip gives 24 px dividers starting at 12.
        final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);
        final int separatorTop = (height - dividerHeightPx) / 2;
        // Stops at childCount - 1, so no divider follows the last tab.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = getChildAt(i);
            mDividerPaint.setColor(mTabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, mDividerPaint);
        }
    }

    /**
     * Mixes two colors; a ratio of 1 gives color1, 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        final float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        final float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        // Channels are truncated, and Color.rgb gives a fully opaque result, so alpha is dropped.
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
