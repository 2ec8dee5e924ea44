/*
 * Adds no behavior to CustomSlidingTabLayout; it only gives the schedule's day tabs their own
 * type.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The day tabs of the schedule screen.
 */
public class ScheduleSlidingTabLayout extends CustomSlidingTabLayout {

    public ScheduleSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
