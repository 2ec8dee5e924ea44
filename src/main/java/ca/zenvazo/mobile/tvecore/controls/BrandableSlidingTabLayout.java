/*
 * Paints a tab strip that can pin a network logo at its visible right edge. setViewPager records
 * the logo url, clears the old logo and spacer, and builds the tabs through the parent. It then
 * loads the bitmap asynchronously. When the bitmap arrives, it is trimmed and sized, the end
 * spacer is widened to match, and the view redraws. dispatchDraw recomputes the bounds on every
 * frame from the scroll position, so the logo stays put while the tabs scroll. mLogoUrl is the
 * state shared with the load callback and screens out stale loads.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;

/**
 * Tab strip in a network's colors that can show the network's logo pinned at its right end. The
 * strip then ends in a spacer as wide as the logo, so the last tab can scroll out from under it.
 */
public class BrandableSlidingTabLayout extends CustomSlidingTabLayout {

    /**
     * In dp; converted to pixels with the display density each time the bounds are computed.
     */
    private static final int LOGO_PADDING_DIPS = 8;

    /**
     * Reused on every draw rather than allocated per frame.
     */
    private final Rect mLogoBounds = new Rect();
    private String mLogoUrl;
    private Bitmap mLogo;

    public BrandableSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param color   the strip's background color
     * @param logoUrl the logo to show, or null for none
     */
    public void setViewPager(ViewPager viewPager, int color, final String logoUrl) {
        mLogoUrl = logoUrl;
        // Cleared before the parent rebuilds the tabs, so no old logo or spacer shows while a new
        // one loads, or at all when logoUrl is null.
        mLogo = null;
        setEndSpacerWidth(0);
        setViewPager(viewPager, color);

        if (logoUrl != null) {
            MyGlide.loadAsBitmap(getContext(), logoUrl, new MyGlide.BitmapReadyListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // A pager set again meanwhile may have asked for another logo.
                    if (logoUrl.equals(mLogoUrl)) {
                        // The bitmap goes through HelperMethods.trimBitmap in MODE_LEFT_RIGHT
                        // first, so the width used in updateLogoBounds is the trimmed width.
                        mLogo = HelperMethods.trimBitmap(bitmap, 0, HelperMethods.CropMode.MODE_LEFT_RIGHT);
                        setEndSpacerWidth(updateLogoBounds());
                        invalidate();
                    }
                }
            }, null);
        }
    }

    /**
     * Fits the logo to the strip's height less padding, at the right edge of what is on screen.
     *
     * @return the width the logo takes, padding included
     */
    private int updateLogoBounds() {
        if (mLogo == null) {
            return 0;
        }
        final int padding = (int) (LOGO_PADDING_DIPS * getResources().getDisplayMetrics().density);
        // Example: a 56 px strip at density 2 gives a padding of 16 and a logo height of 24; a
        // 300x100 logo is then 72 wide, and 104 is returned.
        final int height = Math.max(getHeight() - 2 * padding, 0);
        final int width = mLogo.getWidth() * height / mLogo.getHeight();
        // getScrollX is added because the canvas uses scrolled content coordinates, so the logo
        // lands at the right edge of what is on screen.
        final int right = getScrollX() + getWidth() - padding;
        mLogoBounds.set(right - width, padding, right, padding + height);
        return width + 2 * padding;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Zero only when there is no logo; otherwise the padding alone makes the result positive.
        if (updateLogoBounds() > 0) {
            canvas.drawBitmap(mLogo, null, mLogoBounds, null);
        }
    }
}
