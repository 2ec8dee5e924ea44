package ca.zenvazo.mobile.tvecore.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.util.StateSet;

/**
 * A state list drawable that replicates the functionality of a StateListDrawable (and it basically extends it)
 * but also allows for the override (and reset) of the ColorFilter constant state value for whatever the current
 * image is.
 */
public class ColorFilterStateListDrawable extends StateListDrawable {

    /**
     * Keyed by single state attribute, not by whole state set, so a filter added for a multi-state
     * set matches any one of its states.
     */
    private final SparseArray<PorterDuffColorFilter> mColorFilters;
    /**
     * Sentinel meaning "clear the filter" for states added without one; compared by identity in
     * onStateChange.
     */
    private final PorterDuffColorFilter mNoFilter;

    private PorterDuffColorFilter mWildCardColorFilter = null;

    public ColorFilterStateListDrawable(Context context) {
        super();
        mColorFilters = new SparseArray<>();

        //noinspection deprecation
        mNoFilter = new PorterDuffColorFilter(
                context.getResources().getColor(android.R.color.transparent),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        addState(stateSet, drawable, null);
    }

    /**
     * Almost identical behaviour as its base class except that it also allows for the specification of the exact
     * color filter to use on this state.
     *
     * @param stateSet The state to set.
     * @param drawable The drawable to use for the state.
     * @param colorFilter The color filter value to apply to the given state set.
     */
    public void addState(int[] stateSet, Drawable drawable, PorterDuffColorFilter colorFilter) {
        if (StateSet.isWildCard(stateSet)) {
            // The wildcard filter is kept as the fallback for any state set with no specific
            // match; adding another wildcard replaces it.
            mWildCardColorFilter = colorFilter;

        } else {
            for (int state : stateSet) {
                // A later state set sharing an attribute overwrites the earlier filter for that
                // attribute.
                mColorFilters.put(state, colorFilter != null ? colorFilter : mNoFilter);
            }
        }

        super.addState(stateSet, drawable);
    }

    /**
     * Updates the drawable's state to the given array of states, selecting the appropriate frame and color filter
     * override according to those states.
     *
     * @param stateSet The states to select a frame for; the first state that matches one set in this drawable
     *                 will be picked as the current image, and likewise for the color filter.
     *
     * @return True if this change in state has caused the current frame to change and False otherwise.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean state = super.onStateChange(stateSet);

        PorterDuffColorFilter colorFilter = findColorFilter(stateSet);

        // Both no match and the sentinel clear any filter left from the previous state.
        if (colorFilter == null || colorFilter == mNoFilter) {
            clearColorFilter();

        } else {
            setColorFilter(colorFilter);
        }

        invalidateSelf();

        return state;
    }

    private PorterDuffColorFilter findColorFilter(int[] stateSet) {
        if (StateSet.isWildCard(stateSet)) {
            return mWildCardColorFilter;
        }

        int[] states = stateSet;

        // Scans in the order of the incoming state array, so the first attribute that has a filter
        // wins, which may differ from the frame StateListDrawable picks.
        for (int i = 0; i < states.length; ++i) {
            if (mColorFilters.get(states[i]) != null) {
                return mColorFilters.get(states[i]);
            }
        }

        return mWildCardColorFilter;
    }
}
