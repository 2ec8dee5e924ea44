/*
 * Tints a horizontal progress bar with a brand color. When inflated, init swaps in the
 * progress_horizontal drawable and takes the color from a network picked by a Colorable attribute,
 * falling back to default_brand_color. The color is kept in mCurrentColor. Every color change or
 * drawable swap posts a runnable that applies it to both the progress and indeterminate drawables,
 * so the tint is set on the UI thread with whatever color is stored when the runnable runs.
 */
package ca.zenvazo.mobile.tvecore.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.spacego.R;

import java.util.concurrent.atomic.AtomicInteger;

public class ColorableProgressBar extends ProgressBar {

    private final AtomicInteger mCurrentColor = new AtomicInteger(0);

    public ColorableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Avoid showing the view if it is in edit mode.
        if (isInEditMode()) {
            // In the layout editor no drawable or color is set, so the preview keeps the stock
            // bar.
            return;
        }

        // Append custom drawables to replace system drawable
        Drawable d;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d = getResources().getDrawable(R.drawable.progress_horizontal, getContext().getTheme());
        } else {
            //noinspection deprecation
            d = getResources().getDrawable(R.drawable.progress_horizontal);
        }

        setProgressDrawable(d);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    ca.zenvazo.mobile.tvecore.R.styleable.Colorable, 0, 0);
            Network network;

            // A value of 1 picks the session's current network. Any other value, or no value
            // (default 0), uses ContentManager's aggregate network.
            if (a != null && a.getInt(0, 0) == 1) {
                network = SessionManager.getInstance().getCurrentNetwork();

            } else {
                network = ContentManager.getInstance().getAggregateNetwork();
            }

            setColor(network != null ? network.getBrandColor() : getResources().getColor(R.color.default_brand_color));

            if (a != null) {
                // Recycling hands the TypedArray back for reuse, as Android requires after
                // obtainStyledAttributes.
                a.recycle();
            }
        }
    }

    /**
     * Change color of progress bar
     *
     * @param color new color
     */
    public void setColor(int color) {
        mCurrentColor.set(color);
        setColor();
    }

    private void setColor() {
        // If Drawables is not laid out. This call must be run in Ui thread.
        post(new Runnable() {
            @Override
            public void run() {
                // SRC_IN keeps each drawable's alpha shape and replaces its color with the stored
                // one.
                getProgressDrawable().setColorFilter(mCurrentColor.get(), PorterDuff.Mode.SRC_IN);
                getIndeterminateDrawable().setColorFilter(mCurrentColor.get(), PorterDuff.Mode.SRC_IN);
            }
        });
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        // Without this, a drawable set later would show untinted; this applies the stored color to
        // it again.
        super.setProgressDrawable(drawable);
        setColor();
    }

    @Override
    public void setIndeterminateDrawable(Drawable drawable) {
        super.setIndeterminateDrawable(drawable);
        setColor();
    }
}
