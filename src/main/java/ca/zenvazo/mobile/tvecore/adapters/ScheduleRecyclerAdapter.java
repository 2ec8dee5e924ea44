/*
 * Shows schedule listings in a RecyclerView and picks one of two holder classes per row, based on
 * whether the listing is playing now and whether it is in blackout. getItemViewType computes a
 * code from 0 to 3. onCreateViewHolder maps that code to a holder, and onBindViewHolder hands the
 * listing at that position to the holder. Static helpers format start times as "hh:mm a" strings
 * and find the row to scroll to for a given time string by comparing those strings.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Listing;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.spacego.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * A ScheduleRecyclerAdapter implements the Adapter interface for displaying
 * Listing information anywhere within the app.
 */
public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<AbstractScheduleHolder> {

    /**
     * Passed to every holder created here, together with the activity and the watch-live color.
     */
    private View.OnClickListener mWatchLiveListener;
    private final Activity mActivity;
    private final int mWatchLiveColor, mBrandColor;
    private List<Listing> mListings;

    public ScheduleRecyclerAdapter(final Activity activity,
                                   List<Listing> listings,
                                   final ChannelAffiliate channelAffiliate,
                                   View.OnClickListener watchLiveListener) {

        super();
        mActivity = activity;
        mListings = listings;
        // Resolved once at construction from the network that matches the affiliate's channel
        // name, so channelAffiliate is dereferenced before the list check below.
        mBrandColor = ContentManager.getInstance().getNetworkByChannelAffiliateChannelName(channelAffiliate.getChannelName()).getBrandColor();
        mWatchLiveColor = mActivity.getResources().getColor(R.color.watch_live_color);
        mWatchLiveListener = watchLiveListener;

        // A null list is rejected here, after the other fields are set, so getItemCount and
        // getItem can use mListings without checks.
        if(mListings == null)
            throw new NullPointerException("ScheduleListViewAdapter: listings should not be null");
    }

    @Override
    public AbstractScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: schedule, 1: playing, 2: blackout, 3: playing in blackout
        switch(viewType)
        {
            // Blackout does not change the holder class: codes 0 and 2 both build a
            // ScheduleHolder. They stay distinct view types, so RecyclerView pools them
            // separately.
            case 0:
            case 2:
                return new ScheduleHolder(parent, mActivity, mWatchLiveColor, mWatchLiveListener);

            case 1:
            case 3:
                return new PlayingScheduleHolder(parent, mActivity, mWatchLiveColor, mWatchLiveListener);

            // Only the four codes produced by getItemViewType are accepted.
            default: throw new RuntimeException("Unknown View Type!");
        }
    }

    @Override
    public int getItemViewType(int position) {

        Listing listing = getItem(position);
        // The schedule manager is asked on every call, so a row's type can change between layouts
        // as time passes.
        boolean isPlaying = ScheduleManager.getInstance().isCurrentlyPlaying(listing);

        // Blackout adds 2 and playing adds 1. A playing listing in blackout gives 3, and a listing
        // that is neither gives 0.
        if(listing.isInBlackout())
        {
            if(isPlaying)
                return 3;
            else
                return 2;
        }
        else
        {
            if (isPlaying)
                return 1;
            else
                return 0;
        }
    }

    public int getItemCount() {
        return mListings.size();
    }

    public Listing getItem(int position) {
        return mListings.get(position);
    }

    @Override
    public void onBindViewHolder(AbstractScheduleHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public static String getTimestamp(Listing listing)
    {
        return getTimestamp(listing.getStartDateTime());
    }

    public static String getTimestamp(GregorianCalendar date)
    {
        // Twelve-hour clock with an AM/PM marker; for example, 14:05 formats as "02:05 PM".
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");

        // Formatting in the calendar's own time zone makes the text match the calendar's fields
        // rather than the device's zone.
        dateFormat.setTimeZone(date.getTimeZone());
        return dateFormat.format(date.getTime());

    }

    public int getScrollToPosition(String hour) {

        return  getScrollToPosition(mListings, hour);
    }

    /**
     * Returns the index of the first listing whose start string equals hour, or whose start and
     * end strings enclose it. Returns 0 when either input is null or nothing matches, so the list
     * falls back to its top.
     */
    public static int getScrollToPosition(List<Listing> listings, String hour) {

        if( (listings == null) || (hour == null) )
            return 0;

        // YUCK. Ultimately should do this comparison in an "abstracted" way so that there's
        // only one place to refer to that converts dates to hours/min/etc.
        for(int ii=0; ii<listings.size(); ii++) {

            final Listing listing = listings.get(ii);

            // Example: a listing from "01:00 PM" to "02:00 PM" matches hour "01:00 PM" through the
            // equality test and "01:30 PM" through the between test, but not "02:00 PM", because
            // the bounds are exclusive.
            if( (getTimestamp(listing).equals(hour)) ||
                    (hourMinTimeIsBetween(getTimestamp(listing.getStartDateTime()),
                            hour,
                            getTimestamp(listing.getEndDateTime()))) )
                return ii;
        }

        return 0;
    }

    /**
     * Parses the three strings as times of day only, so dates play no part. A listing that runs
     * past midnight, such as "11:00 PM" to "12:30 AM", has its start after its end and never
     * encloses a target.
     */
    private static boolean hourMinTimeIsBetween(String start, String target, String end) {
        //start < target < end

        DateFormat df = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        boolean isBetweenTime = false;
        try {
            final long startTime = df.parse(start).getTime();
            final long target_time = df.parse(target).getTime();
            final long endTime = df.parse(end).getTime();

            isBetweenTime = startTime < target_time && target_time < endTime;
        } catch (Exception e) {
            // Any string that fails to parse counts as not between.
            return false;
        }

        return isBetweenTime;

    }
}
