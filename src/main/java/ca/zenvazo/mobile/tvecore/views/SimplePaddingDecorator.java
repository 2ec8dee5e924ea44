/*
 * An item decoration that gives every RecyclerView item the same fixed offsets on each side, set
 * once in the constructor.
 */
package ca.zenvazo.mobile.tvecore.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimplePaddingDecorator extends RecyclerView.ItemDecoration {
    private int leftPadding;
    private int rightPadding;
    private int topPadding;
    private int bottomPadding;

    /**
     * The arguments come in left, top, right, bottom order, as in Rect, and are stored in the
     * matching fields.
     */
    public SimplePaddingDecorator(int left, int top, int right, int bottom) {
        this.leftPadding   = left;
        this.rightPadding  = right;
        this.topPadding    = top;
        this.bottomPadding = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets apply to every item, so adjacent items are separated by bottom plus top: 8 and 8
        // give a 16 px gap.
        outRect.top    = topPadding;
        outRect.bottom = bottomPadding;
        outRect.left   = leftPadding;
        outRect.right  = rightPadding;
    }
}
