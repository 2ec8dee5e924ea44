/*
 * Fades a view in or out while changing its visibility, looking up the fade animations by resource
 * name in the application's package. Side pairs an in and an out animation name, and animateView
 * picks one of the two from the requested visibility.
 */
package ca.zenvazo.lib.shared.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Common view animation Utility class.
 */
public class AnimationUtil {

    /**
     * The side a view fades in from and out to; NONE fades in place.
     */
    public enum Side {
        NONE("bmlib_common_fade_in", "bmlib_common_fade_out"),
        RIGHT("bmlib_common_fade_in_right", "bmlib_common_fade_out_right");

        // by name: aapt 1 keeps type 0x01 for attr, so the anim ids of this package's R can't be pinned
        private final String inAnimation;
        private final String outAnimation;

        Side(String inAnimation, String outAnimation) {
            this.inAnimation = inAnimation;
            this.outAnimation = outAnimation;
        }
    }

    /**
     * Sets the view's visibility, fading it in for VISIBLE and out otherwise. A view that already
     * has that visibility is left alone.
     */
    public static void animateView(Context context, View view, int visibility, Side side) {
        if (view.getVisibility() == visibility) {
            return;
        }
        // Only VISIBLE counts as showing: RIGHT with VISIBLE loads "bmlib_common_fade_in_right",
        // while NONE with either INVISIBLE or GONE loads "bmlib_common_fade_out".
        String animation = visibility == View.VISIBLE ? side.inAnimation : side.outAnimation;
        view.startAnimation(AnimationUtils.loadAnimation(context,
                context.getResources().getIdentifier(animation, "anim", context.getPackageName())));
        view.setVisibility(visibility);
    }
}
