/*
 * Row holder for a schedule list that inflates one schedule_row layout and lets subclasses choose
 * its colours, show-name background and whether a watch-live button appears. The public
 * constructor first delegates to the private one, which looks up the child views, and then calls
 * the abstract hooks to style them once. bind later swaps only the time-slot and show-name text,
 * so the styling stays fixed for the holder's life while the text changes with each listing.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.Listing;
import ca.zenvazo.spacego.R;

abstract class AbstractScheduleHolder extends RecyclerView.ViewHolder {

    private final View mTimeSlotLayout;
    private final TextView mTimeSlotText;
    private final View mShowNameLayout;
    private final TextView mShowNameText;
    private final View mWatchLive;

    /**
     * The hooks run from this constructor, before any subclass constructor body or field
     * initializer, so an override must not read subclass instance fields; it should return
     * constants or values taken from the resources or activity passed in.
     */
    public AbstractScheduleHolder(ViewGroup parent, Activity activity, int color, View.OnClickListener onWatchLiveClick) {
        this(LayoutInflater.from(activity).inflate(R.layout.schedule_row, parent, false));

        if (showWatchLive()) {
            // The colour is multiplied into the button's existing background drawable, tinting it
            // rather than replacing it, and clicks go straight to the caller's listener.
            mWatchLive.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            mWatchLive.setOnClickListener(onWatchLiveClick);
            mWatchLive.setVisibility(View.VISIBLE);
        } else {
            mWatchLive.setVisibility(View.GONE);
        }

        Resources resources = activity.getResources();
        mTimeSlotText.setTextColor(getTimeSlotTextColor(resources));
        mTimeSlotLayout.setBackgroundColor(getTimeSlotBackgroundColor(resources));
        mShowNameText.setTextColor(getShowNameTextColor(resources));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mShowNameLayout.setBackground(getShowNameBackground(activity));
        } else {
            mShowNameLayout.setBackgroundDrawable(getShowNameBackground(activity));
        }
    }

    private AbstractScheduleHolder(View itemView) {
        super(itemView);

        mTimeSlotLayout = itemView.findViewById(R.id.timeslot_layout);
        mTimeSlotText = (TextView) itemView.findViewById(R.id.timeslot);
        mShowNameLayout = itemView.findViewById(R.id.showname_layout);
        mShowNameText = (TextView) itemView.findViewById(R.id.showname);
        mWatchLive = itemView.findViewById(R.id.watch_live);
    }

    protected abstract int getTimeSlotTextColor(Resources resources);

    protected abstract int getTimeSlotBackgroundColor(Resources resources);

    protected abstract int getShowNameTextColor(Resources resources);

    protected abstract Drawable getShowNameBackground(Activity activity);

    protected abstract boolean showWatchLive();

    public void bind(Listing listing) {
        mTimeSlotText.setText(ScheduleRecyclerAdapter.getTimestamp(listing));
        mShowNameText.setText(listing.getName());
    }
}
