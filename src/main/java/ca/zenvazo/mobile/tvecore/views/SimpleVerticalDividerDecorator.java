package ca.zenvazo.mobile.tvecore.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Simple vertical divider decoration for any {@link RecyclerView}.
 * This decorator will add a specified solid color divider decoration under each item in this
 * {@link RecyclerView} using the provided height value.
 * <p>
 * Parameters:
 * <ul>
 * <li>height the height of the divider in pixels
 * <li>skipFirst whether or not to skip the first divider (under the first item)
 * <li>color the color of the divider
 * </ul>
 */
public class SimpleVerticalDividerDecorator extends RecyclerView.ItemDecoration {

    private final ColorDrawable mDivider;
    private final int mHeight;
    private final boolean mSkipFirst;

    /**
     * Constructor
     * @param color the divider color
     * @param height the height of the divider
     * @param skipFirst whether or not to skip the divider below the first item
     */
    public SimpleVerticalDividerDecorator(int color, int height, boolean skipFirst) {
        mDivider = new ColorDrawable(color);
        mHeight = height;
        mSkipFirst = skipFirst;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // -- All offsets are zero except bottom
        rect.top = 0;
        // Every item reserves mHeight pixels below itself, and onDrawOver paints the divider into
        // that gap.
        rect.bottom = mHeight;
        rect.left = 0;
        rect.right = 0;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        // -- Obtain layout settings and values
        final int left = parent.getPaddingLeft();
        // Dividers span the parent's inner width, from its left padding to its right padding.
        final int right = parent.getWidth() - parent.getPaddingRight();

        // -- Iterate all items
        final int childCount = parent.getChildCount();
        // The loop stops one short of childCount, so the last attached child never gets a divider
        // drawn under it; with skipFirst the first adapter item is also left bare.
        for (int i = 0; i < childCount - 1; i++) {
            // -- Divider is drawn directly below the child
            final View child = parent.getChildAt(i);
            if (mSkipFirst && parent.getChildAdapterPosition(child) == 0) {
                continue;
            }
            // getBottom() is relative to the parent, so the divider fills exactly the bottom
            // offset reserved under this child.
            final int top = child.getBottom();
            final int bottom = top + mHeight;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
