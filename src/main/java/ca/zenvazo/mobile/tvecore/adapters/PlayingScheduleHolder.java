/*
 * Styles the schedule row for the programme currently playing, giving AbstractScheduleHolder the
 * current-timeslot colours and ripple background. It shows the watch-live control only when the
 * brand has authentication enabled.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.spacego.R;

class PlayingScheduleHolder extends AbstractScheduleHolder {
    public PlayingScheduleHolder(ViewGroup parent, Activity activity, final int timeSlot, final View.OnClickListener watchLiveListener) {
        super(parent, activity, timeSlot, watchLiveListener);
    }

    @Override
    protected int getTimeSlotBackgroundColor(Resources r) {
        return r.getColor(R.color.schedule_timeslot_current_bg);
    }

    @Override
    protected int getTimeSlotTextColor(Resources r) {
        return r.getColor(R.color.schedule_timeslot_current_text);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Drawable getShowNameBackground(Activity activity) {
        final int sdk = Build.VERSION.SDK_INT;
        Drawable bg;
        // Lollipop and later read the drawable through the context; older versions use the
        // deprecated Resources call, which the annotation above silences.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            bg = activity.getDrawable(R.drawable.ripple_schedule_current);
        } else {
            bg = activity.getResources().getDrawable(R.drawable.ripple_schedule_current);
        }
        return bg;
    }

    @Override
    protected int getShowNameTextColor(Resources resources) {
        return resources.getColor(R.color.schedule_showname_text);
    }

    @Override
    protected boolean showWatchLive() {
        // Ties watch-live visibility to the brand's authentication flag.
        return Constants.brand.getAuthenticationEnabled();
    }
}
