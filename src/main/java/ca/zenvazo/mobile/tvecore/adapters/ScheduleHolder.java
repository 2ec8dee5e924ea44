/*
 * Styles an ordinary schedule row, one that is not currently playing, giving
 * AbstractScheduleHolder the regular timeslot colours and ripple background. It never offers the
 * watch-live control.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.spacego.R;

class ScheduleHolder extends AbstractScheduleHolder {
    public ScheduleHolder(ViewGroup parent, Activity activity, final int timeSlot, final View.OnClickListener watchLiveListener) {
        super(parent, activity, timeSlot, watchLiveListener);
    }

    @Override
    protected int getTimeSlotBackgroundColor(Resources r) {
        return r.getColor(R.color.schedule_timeslot_bg);
    }

    @Override
    protected int getTimeSlotTextColor(Resources r) {
        return r.getColor(R.color.schedule_timeslot_text);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Drawable getShowNameBackground(Activity activity) {
        Drawable bg;
        final int sdk = Build.VERSION.SDK_INT;
        // Picks the drawable API by SDK level: the context method from Lollipop on, and the
        // deprecated Resources method before it.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            bg = activity.getDrawable(R.drawable.ripple_schedule);
        } else {
            bg = activity.getResources().getDrawable(R.drawable.ripple_schedule);
        }
        return bg;
    }

    @Override
    protected int getShowNameTextColor(Resources resources) {
        // Uses the same show-name text colour as the currently playing row.
        return resources.getColor(R.color.schedule_showname_text);
    }

    @Override
    protected boolean showWatchLive() {
        return false;
    }
}
