/*
 * Colors a button's own background according to a state setting. The background set from XML is
 * captured once. Each color or state change then wraps it in a new ColorFilterStateListDrawable
 * whose entries carry a SRC_ATOP filter of the color.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.StateSet;

import ca.zenvazo.mobile.tvecore.views.ColorFilterStateListDrawable;
import ca.zenvazo.spacego.R;

/**
 * Button whose background takes a color according to its state: 0 never, 1 (the default) while
 * pressed, 2 always.
 */
public class ColorableStateButton extends AppCompatButton {

    /**
     * Kept from construction, so each rebuild wraps the original drawable and never a previous
     * wrapper.
     */
    private final Drawable mBackground;
    private int mColor;
    /**
     * Any value other than 1 or 2 behaves like 0: only the unfiltered wildcard entry is added.
     */
    private int mState = 1;

    public ColorableStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBackground = getBackground();
        mColor = context.getResources().getColor(R.color.default_brand_color);
        updateBackground();
    }

    public void setColor(int color) {
        mColor = color;
        updateBackground();
    }

    public void setState(int state) {
        mState = state;
        updateBackground();
    }

    private void updateBackground() {
        final ColorFilterStateListDrawable background = new ColorFilterStateListDrawable(getContext());
        // SRC_ATOP paints the color only where the background is opaque, so the button keeps its
        // shape.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);

        if (mState == 1) {
            // Added before the wildcard because a state list takes the first entry that matches; a
            // wildcard placed first would hide it.
            background.addState(new int[]{android.R.attr.state_pressed}, mBackground, colorFilter);
        }
        background.addState(StateSet.WILD_CARD, mBackground, mState == 2 ? colorFilter : null);

        setBackground(background);
    }
}
