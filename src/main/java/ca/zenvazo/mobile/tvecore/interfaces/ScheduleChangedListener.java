package ca.zenvazo.mobile.tvecore.interfaces;

import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;

/**
 * Listeners refetch or redraw the schedule for the given channel and time window.
 */
public interface ScheduleChangedListener {
    /**
     * @param channelAffiliate the channel to change schedule to (can be null)
     * @param startTime        start time that we care about
     * @param endTime          end time that we care about
     */
    void onScheduleChanged(ChannelAffiliate channelAffiliate, long startTime, long endTime);
}
