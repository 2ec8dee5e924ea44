/*
 * A frame layout that, on Lollipop and later, uses a ripple drawable as its foreground and drives
 * its pressed state from the touches it dispatches. The ripple is loaded from a drawable resource
 * and can be recolored by the first RippleFrameLayout styleable attribute. Subclasses can exclude
 * areas from rippling by overriding getInvalidRects. On older versions no foreground is set and
 * touches pass through unchanged.
 */
package ca.zenvazo.mobile.tvecore.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import ca.zenvazo.spacego.R;

public class RippleFrameLayout extends FrameLayout {

    private final boolean mIsLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Set only on Lollipop and later; the touch handling and stopAnimations check mIsLollipop
     * before using it.
     */
    private RippleDrawable mForeground;

    public RippleFrameLayout(Context context) {
        super(context);
        init(null);
    }

    public RippleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * By default no rectangle is excluded, so every touch down starts a ripple.
     */
    protected Rect[] getInvalidRects() {
        return new Rect[0];
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init(AttributeSet attrs) {
        if (mIsLollipop) {
            mForeground = (RippleDrawable) getResources().getDrawable(R.drawable.ripple, getContext().getTheme());

            if (attrs != null) {
                TypedArray a = getContext().obtainStyledAttributes(attrs,
                        ca.zenvazo.mobile.tvecore.R.styleable.RippleFrameLayout, 0, 0);

                if (a != null) {
                    // First styleable attribute: the ripple color
                    if (a.hasValue(0)) {
                        // A new instance is built from the drawable's constant state before it is
                        // recolored.
                        mForeground = (RippleDrawable) mForeground.getConstantState().newDrawable();
                        int rippleColor = a.getInt(0, 0);
                        // One empty state set matches every state, so the ripple has this single
                        // color whether or not it is pressed.
                        ColorStateList rippleColorList = new ColorStateList(
                                new int[][]{new int[]{}}, new int[]{rippleColor});

                        mForeground.setColor(rippleColorList);

                    }
                }

                if (a != null) {
                    a.recycle();
                }
            }
            setForeground(mForeground);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handled before super so the ripple starts even if a child consumes the touch.
        handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleTouchEvent(MotionEvent ev) {
        if (mIsLollipop) {
            // A touch down moves the hotspot to the touch point and sets pressed and enabled to
            // start the ripple. Up or cancel clears the state, and move events are ignored.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (shouldRipple((int) ev.getX(), (int) ev.getY())) {
                    mForeground.setHotspot(ev.getX(), ev.getY());
                    mForeground.setVisible(true, true);
                    mForeground.setState(new int[]{
                            android.R.attr.state_pressed,
                            android.R.attr.state_enabled
                    });
                }
            } else {
                if (ev.getAction() == MotionEvent.ACTION_CANCEL
                        || ev.getAction() == MotionEvent.ACTION_UP) {
                    mForeground.setState(new int[]{});
                }
            }
        }
    }

    /**
     * x and y are in this view's coordinates. For an excluded rectangle (0, 0, 100, 50), a touch
     * at (40, 20) gives false.
     */
    private boolean shouldRipple(int x, int y) {
        Rect[] invalids = getInvalidRects();
        if (invalids == null || invalids.length == 0) {
            return true;
        }
        for (Rect rect : invalids) {
            if (rect.contains(x, y))
                return false;
        }
        return true;
    }

    /**
     * Clears the pressed state so any ripple in progress releases.
     */
    public void stopAnimations() {
        if (mIsLollipop) {
            mForeground.setState(new int[]{});
        }
    }
}
