package ca.zenvazo.lib.vidi.player.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.style.VideoPlayerStyle;

import com.google.android.exoplayer2.util.Util;

/**
 * Seek bar that draws its own track, progress, ad cue point markers and thumb from the drawables
 * loaded in setStyle; nothing custom is drawn until setStyle has run.
 */
class MarkableSeekBar extends AppCompatSeekBar {
    public MarkableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int                   padding             = 0;

    /** Paint for the background of the progress bar */
    private Drawable              offBackground;
    /** Paint for the progress scrubbed so far */
    private Drawable              onBackground;
    /** Paint for the thumb */
    private Drawable              thumbBackground;
    /** Paint for the marker icon */
    private Drawable              markerBackground;
    /** Half width of thumb */
    private float                 thumbHalfWidth;
    /** Half height of thumb */
    private float                 thumbHalfHeight;
    /** Padding of the progress bar, updated on each draw */
    private int                   progressPadding;

    /** Ad groups cue points. */
    private long[]                adGroupTimesMs;

    /** Number of valid ad groups. */
    private int                   adGroupCount;

    /**
     * Must be called before the first draw and before measuring, since onDraw bails out while
     * offBackground is null and onMeasure derives the height from the thumb size.
     */
    public void setStyle(VideoPlayerStyle style) {
        Resources resources = getResources();
        /** Get the brand color */
        int color = Color.parseColor(style.getBrandColorHex());
        /** Initialize the progress off background drawable */
        offBackground = resources.getDrawable(R.drawable.bml_player_seekbar_bg);
        /** Initialize the progress on background drawable */
        onBackground = resources.getDrawable(R.drawable.bml_player_seekbar_progressed_bg);
        /** Initialize the marker drawable used to mark ad points */
        markerBackground = resources.getDrawable(R.drawable.bml_player_cuepoint);
        /** Initialize the thumb drawable */
        thumbBackground = resources.getDrawable(R.drawable.bml_player_seekbar_thumb);
        /** Set properties on the drawables */
        thumbBackground.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        onBackground.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        thumbHalfWidth = (float) (0.5 * thumbBackground.getIntrinsicWidth());
        thumbHalfHeight = (float) (0.5 * thumbBackground.getIntrinsicHeight());
        // Adding 0.5f before the int cast rounds the dimension to the nearest pixel, e.g. 7.6
        // becomes 8 rather than 7.
        padding = (int) (0.5f + getResources().getDimension(R.dimen.bml_player_seekbar_padding));


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A null times array leaves the previous markers in place. adGroupCount must not exceed the
     * array length, since drawMarkers indexes up to it.
     */
    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] adGroupPlayed, int adGroupCount) {
        if (adGroupTimesMs == null) {
            return;
        }
        this.adGroupTimesMs = adGroupTimesMs;
        this.adGroupCount = adGroupCount;
    }

    /**
     * Transforms the normalized [0, 1] timestamp double into the screen (pixel) X coordinate.
     *
     * @param normalizedTime Timestamp in the range [0, 1] to be converted into screen coordinate
     * @return Screen coordinate of the input time
     */
    public float normalizedToScreen(float normalizedTime) {
        // Maps [0, 1] onto the width minus padding on both sides, offset by the left padding; e.g.
        // width 200, padding 10, time 0.5 gives 0.5 * 180 + 10.5 = 100.5.
        return normalizedTime * (getWidth() - 2 * padding) + 0.5f + padding;
    }

    /**
     * Draw the Thumb on the SeekBar
     *
     * @param normalizedTime Time in the range [0, 1] where the thumb should be located
     * @param canvas         The canvas to be drawn upon
     */
    private void drawThumb(float normalizedTime, Canvas canvas) {
        float x = normalizedToScreen(normalizedTime);
        float left = x - thumbHalfWidth;
        // The thumb may overhang the track ends by half its width so its centre can sit exactly on
        // the first or last pixel of the track.
        float minLeft = padding - thumbHalfWidth;
        float maxLeft = getWidth() - padding + thumbHalfWidth;
        if (left < minLeft) {
            left = minLeft;
        } else if (left > maxLeft) {
            left = maxLeft;
        }
        // Calculate the vertical center of the progress bar
        float yCenter = getHeight() / 2f;
        float top = yCenter - thumbHalfHeight;
        thumbBackground.setBounds((int) left, (int) top,
                (int) (left + 2 * thumbHalfWidth), (int) (yCenter + thumbHalfHeight));
        thumbBackground.draw(canvas);
    }


    /**
     * Get the custom drawable's height.
     *
     * @param drawable custom {@link Drawable} object
     * @return drawable's height
     */
    private int getDrawableHeight(Drawable drawable) {
        // Drawables without an intrinsic size report -1; a third of the view height is then used
        // as the bar thickness.
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicHeight == -1) {
            return getHeight() / 3;
        }

        return intrinsicHeight;
    }

    /**
     * Get vertically centralized position of the custom drawable to be drawn on canvas.
     *
     * @param drawable custom {@link Drawable} object
     * @return centralized position of drawable for top (left)
     */
    private int getTop(Drawable drawable) {
        int drawableHeight = getDrawableHeight(drawable);
        // A drawable taller than the view is clipped to the full view height rather than given a
        // negative top.
        if (drawableHeight >= getHeight()) {
            return 0;
        }

        return (getHeight() - drawableHeight) / 2;
    }

    private int getBottom(Drawable drawable) {
        int drawableHeight = getDrawableHeight(drawable);
        if (drawableHeight >= getHeight()) {
            return getHeight();
        }

        // Pairs with getTop so the drawable spans drawableHeight pixels centred vertically, e.g.
        // height 30, drawable 6 gives top 12 and bottom 18.
        return drawableHeight + ((getHeight() - drawableHeight) / 2);
    }

    public void setProgressBarPadding(int paddingLeft) {
        progressPadding = paddingLeft;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // No style has been set
        if (offBackground == null) {
            LogFactory.newInstance().w(this + ": Trying to draw without a style.");
            return;
        }
        // In indeterminate progress mode draw the native progress bar
        if (isIndeterminate()) {
            super.onDraw(canvas);
            return;
        }
        // Calculate the normalized progress time
        float normalizedTime = getProgress() / (float) getMax();
        // Screen progress position
        int startX = padding;

        int endX = getWidth() - padding;
        int top = getTop(offBackground);
        int bottom = getBottom(offBackground);

        // Records the padding used for this frame, so progressPadding is only current after a
        // draw.
        setProgressBarPadding(padding);

        // Draw the unseeked portion of the progress bar
        if (offBackground != null) {
            offBackground.setBounds(startX, top, endX, bottom);
            offBackground.draw(canvas);
        }

        // Draw the seeked portion of the progress bar
        if (onBackground != null) {
            // The seeked portion reuses startX but ends at the current progress position, so it
            // overlays the start of the off track.
            endX = (int) normalizedToScreen(normalizedTime);
            top = getTop(onBackground);
            bottom = getBottom(onBackground);
            onBackground.setBounds(startX, top, endX, bottom);
            onBackground.draw(canvas);
        }
        // Markers are drawn after the track and before the thumb so the thumb always stays on top
        // of them.
        drawMarkers(canvas);
        // Draw the thumb
        drawThumb(normalizedTime, canvas);
    }

    /**
     * Draws the ads cue points
     *
     * @param canvas Canvas to be drawn upon
     */
    private void drawMarkers(Canvas canvas) {
        if (markerBackground == null) {
            return;
        }

        float centerY = getHeight() / 2f;
        float markerYSpan = markerBackground.getIntrinsicHeight() / 2f;
        float markerXSpan = markerBackground.getIntrinsicWidth() / 2f;
        for (int i = 0; i < adGroupCount; i++) {
            // Progress and max are compared in seconds here: cue times are clamped to [0, max *
            // 1000] ms, then divided by 1000 below, so a cue at 45500 ms with max 90 lands at 45 /
            // 90 = 0.5. Integer division drops the sub-second part.
            long timeMs = Util.constrainValue(adGroupTimesMs[i], 0, getMax() * 1000);
            float normalizedTime = (float) (timeMs / 1000) / getMax();
            // Truncated to a whole pixel so markers land on the same pixels from frame to frame.
            float screenX = (int) normalizedToScreen(normalizedTime);
            markerBackground.setBounds((int) (screenX - markerXSpan),
                                       (int) (centerY - markerYSpan),
                                       (int) (screenX + markerXSpan),
                                       (int) (centerY + markerYSpan));
            markerBackground.draw(canvas);
        }
    }



    @Override
    public synchronized void setProgress(int currentTimeMs) {
        super.setProgress(currentTimeMs);
    }

    /**
     * Sets the measured height of the view from the thumb height.
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec vertical space requirements as imposed by the parent
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent pass sets the width; only the height is replaced with the thumb height, which
        // is 0 until setStyle has run.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Calculate the height of the native view
        int desiredHeight = (int) (2 * thumbHalfHeight);
        setMeasuredDimension(getMeasuredWidthAndState(),
                resolveSizeAndState(desiredHeight, heightMeasureSpec, 0));
    }
}
