package ca.zenvazo.mobile.tvecore.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * A base view class for the entities (Content, Media, etc.) that are presented in the OTT App by their
 * uniquely configured descendant classes; this guy just handles all the common stuff.
 */
public abstract class AxisView<T> extends RippleFrameLayout {

    /**
     * Process-wide cache of trimmed logos keyed by URL; entries are never removed, and every
     * access holds the map's own lock because inserts arrive from loader callbacks.
     */
    private static final HashMap<String, Bitmap> sCroppedLogoPool = new HashMap<>();

    protected T mBoundEntity;
    protected DisplayItemClickListener mDisplayItemClickListener;
    protected boolean mEnableNetworkLogo;
    protected String mLocalPageName;

    /**
     * Constructor that should always be used if you're constructing this class through Java code.
     *
     * @param context The application's context.
     */
    public AxisView(Context context) {
        super(context);
        // Runs from the base constructor, so subclass field initializers have not run yet;
        // subclasses must assign their views inside initInternal, not in field declarations.
        initInternal();
    }

    /**
     * Constructor that should be used only when the view is being instantiated by an inflater.
     *
     * @param context The application's context.
     * @param attrs Attribute information in a set, from the inflating layout's XML.
     */
    public AxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternal();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Redraws whenever layout params change, because drawInternal in subclasses refuses to
        // draw until params exist.
        drawInternal();
    }

    /**
     * Sets all the content that will populate this view once it is drawn.
     *
     * @param entity The object that will populate this view.
     * @param displayItemListener The listener for which to notify of click events from this view.
     * @param localPageName The page that contains this view, used for tracking.
     * @param showNetwork whether or not to show the view's logo.
     */
    public AxisView<T> bind(T entity,
                            DisplayItemClickListener displayItemListener,
                            String localPageName,
                            boolean showNetwork) {
        // All four fields are set before drawing so drawInternal sees one consistent binding;
        // passing a null entity makes subclasses blank and hide the view.
        mBoundEntity = entity;
        mDisplayItemClickListener = displayItemListener;
        mLocalPageName = localPageName;
        mEnableNetworkLogo = showNetwork;

        drawInternal();

        return this;
    }

    /**
     * Tells the view to synchronize itself with the most recent authentication state.  When this happens, the view
     * might change to indicate any login-gated content such as "watch now" which should display according
     * to whether or not the current user is authorized to watch that content.
     */
    public void onAuthenticationUpdated() {
        // Override me.
    }

    /**
     * Tells this view to synchronize itself with the most recent favourites state, indicating if it is
     * favourited or not.
     */
    public void onFavouritesUpdated() {
        // Override me.
    }

    /**
     * Performs any special initialization operations required by the view before it is drawn.
     */
    protected void initInternal() {
        // Logo stays off until bind turns it on with showNetwork.
        mEnableNetworkLogo = false;
    }

    /**
     * Draw the rest of the internal view controls (i.e. set the image sources and draw path overlays).
     */
    protected abstract void drawInternal();

    /**
     * Returns an array of rectangles describing the non-repaintable areas of a view.
     *
     * @param view The view to use for calculating the invalid rects.
     *
     * @return The computed rects, or a blank array if the view is null.
     */
    protected Rect[] getInvalidRectsForView(View view) {
        if (view == null) {
            return new Rect[0];
        }

        // Position is relative to the parent and truncated to whole pixels; size comes from the
        // last measure pass, so an unmeasured view yields an empty rect.
        int x = (int)view.getX();
        int y = (int)view.getY();
        return new Rect[]{new Rect(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight())};
    }

    /**
     * Convenience method for loading a bitmap from a url, cropping the transparent regions from it, and placing it
     * in an imageview.
     *
     * @param url The url of the bitmap to load.
     * @param dest The imageview in which to place the bitmap after loading it.
     * @param onError If an error occurs reported by downloading the bitmap, handle it here.
     */
    protected static void loadCroppedLogo(final String url, final ImageView dest, final Response.ErrorListener onError) {
        // Holding the lock across the check and the put keeps two loads of one URL from both
        // reading a stale miss within this call.
        synchronized (sCroppedLogoPool) {
            if (sCroppedLogoPool.containsKey(url)) {
                dest.setImageBitmap(sCroppedLogoPool.get(url));

            } else {
                MyGlide.loadAsBitmap(dest.getContext(),
                        url,
                        new MyGlide.BitmapReadyListener() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                // A null bitmap is reported to onError when one is given and is
                                // never trimmed or cached.
                                if (bitmap == null) {
                                    if (onError != null) {
                                        onError.onErrorResponse(new VolleyError("Empty bitmap returned."));
                                    }
                                    return;
                                }

                                synchronized (sCroppedLogoPool) {
                                    // Only transparent left and right edges are cropped, so the
                                    // logo's height is kept.
                                    sCroppedLogoPool.put(url, HelperMethods.trimBitmap(bitmap,
                                            0,
                                            HelperMethods.CropMode.MODE_LEFT_RIGHT));

                                    // Re-entering the method now hits the cache and sets the
                                    // bitmap; a null trim result is cached but not shown, so later
                                    // calls for that URL set a null bitmap.
                                    if (sCroppedLogoPool.get(url) != null) {
                                        loadCroppedLogo(url, dest, onError);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (onError != null) {
                                    onError.onErrorResponse(error);
                                }
                            }
                        });
            }
        }
    }
}
