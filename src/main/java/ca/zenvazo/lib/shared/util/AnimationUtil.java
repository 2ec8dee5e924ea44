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
        NONE(R.anim.bmlib_common_fade_in, R.anim.bmlib_common_fade_out),
        RIGHT(R.anim.bmlib_common_fade_in_right, R.anim.bmlib_common_fade_out_right);

        private final int inAnimation;
        private final int outAnimation;

        Side(int inAnimation, int outAnimation) {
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
        int animation = visibility == View.VISIBLE ? side.inAnimation : side.outAnimation;
        view.startAnimation(AnimationUtils.loadAnimation(context, animation));
        view.setVisibility(visibility);
    }
}
