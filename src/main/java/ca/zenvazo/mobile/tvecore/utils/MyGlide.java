/*
 * Wraps Glide image loads in three kinds: straight into an ImageView, into an ImageView with a
 * loading placeholder, and into custom targets that hand the result to listeners. The target-based
 * loads report failure to a Volley ErrorListener, wrapping the error drawable's text in a
 * VolleyError. loadAsBitmap turns the decoded drawable into a Bitmap through drawableToBitmap
 * before passing it on.
 */
package ca.zenvazo.mobile.tvecore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class MyGlide
{

    public static void load(Context context, String imageURL, ImageView imageView)
    {
        // With an ImageView target, Glide sizes the request to the view's dimensions.
        Glide.with(context)
             .load(imageURL)
             .into(imageView);
    }

    /**
     * Passes null listeners, so the drawable goes on the view at its original size and failures go
     * unreported.
     */
    public static void loadNoScaling(Context context, String imageURL, ImageView imageView)
    {
        loadNoScaling(context, imageURL, imageView, null, null);
    }

    /**
     * Both listeners may be null. On success onReady receives the converted Bitmap; a failed load
     * or a null resource goes only to onError.
     */
    public static void loadAsBitmap(Context context, String imageURL, final BitmapReadyListener onReady, final Response.ErrorListener onError)
    {
        Glide.with(context)
                .load(imageURL)
                .into(new SimpleTarget<Drawable>()
                {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable)
                    {
                        super.onLoadFailed(errorDrawable);

                        // The error listener is always notified, with a null message when there is
                        // no error drawable.
                        if (onError != null)
                        {
                            onError.onErrorResponse(new VolleyError(errorDrawable != null ? errorDrawable.toString() : null));
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition)
                    {
                        if (drawable == null)
                        {
                            // A null resource is routed through the failure path, which notifies
                            // onError.
                            onLoadFailed(null);
                        }
                        else if (onReady != null)
                        {
                            onReady.onBitmapReady(drawableToBitmap(drawable));
                        }
                    }
                });
    }

    /**
     * Returns the bitmap already inside a BitmapDrawable when there is one. Any other drawable is
     * painted onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if (bitmapDrawable.getBitmap() != null)
            {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size, such as a color that reports -1, gets a 1x1 bitmap,
        // so createBitmap never receives a zero or negative dimension.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        else
        {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the canvas size so the drawable fills the whole bitmap instead of
        // drawing into whatever bounds it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The SimpleTarget loads the image at its original size, not fitted to the view. The drawable
     * is set on imageView directly and then passed to onReady; imageView, onReady and onError may
     * each be null.
     */
    public static void loadNoScaling(Context context, String imageURL, final ImageView imageView, final ResourceReadyListener onReady, final Response.ErrorListener onError)
    {
        Glide.with(context)
                .load(imageURL)
                .into(new SimpleTarget<Drawable>()
                {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition)
                    {
                        if (imageView != null)
                        {
                            imageView.setImageDrawable(drawable);
                        }

                        if (onReady != null)
                        {
                            onReady.onResourceReady(drawable);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable)
                    {
                        super.onLoadFailed(errorDrawable);
                        if (onError != null)
                        {
                            // Like loadAsBitmap, this always notifies onError, with a null
                            // message when there is no error drawable.
                            onError.onErrorResponse(new VolleyError(errorDrawable != null ? errorDrawable.toString() : null));
                        }
                    }
                });
    }

    /**
     * The loading drawable stays in the view until the image arrives; a failed load leaves the
     * placeholder in place.
     */
    public static void loadWithPlaceholder(Context context, String imageURL, ImageView imageView)
    {
        Glide.with(context)
                .load(imageURL)
                .apply(new RequestOptions()
                    .placeholder(R.drawable.display_item_loading))
                .into(imageView);
    }

    /**
     * Receives the Bitmap produced by drawableToBitmap on a successful loadAsBitmap.
     */
    public interface BitmapReadyListener
    {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Receives the loaded drawable, unscaled, from the five-argument loadNoScaling after it has
     * been set on the view.
     */
    public interface ResourceReadyListener
    {
        void onResourceReady(Drawable drawable);
    }
}
