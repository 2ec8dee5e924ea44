/*
 * Represents one scheduled listing with name, title, description, start and end times and a
 * blackout flag. It is built either from values or from a JSON object whose fields feed the same
 * constructor. The runtime in seconds is derived once, at construction, from the two times.
 * Helpers format the time span for display, compare listings field by field and sort them by start
 * time.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Listing {
    /**
     * Never null after construction, because the constructor turns null strings into empty ones;
     * equals relies on this.
     */
    protected String mName, mTitle, mDesc;
    protected GregorianCalendar mStartTime, mEndTime;
    protected boolean mIsBlackedOut;
    protected long mRuntimeSec;

    public Listing(String name, String title, String desc, GregorianCalendar start, GregorianCalendar end, boolean isBlacked) {
        this.mRuntimeSec = 0;

        this.mName = name == null ? "" : name;
        this.mTitle = title == null ? "" : title;
        this.mDesc = desc == null ? "" : desc;
        this.mStartTime = start;
        this.mEndTime = end;
        this.mIsBlackedOut = isBlacked;

        // Runtime stays 0 unless both times are given. A 20:00 to 20:30 listing gives 1,800,000
        // ms, which is divided by 1000.0 and truncated to 1800 seconds.
        if (this.mStartTime != null && this.mEndTime != null) {
            this.mRuntimeSec = (long) ((mEndTime.getTimeInMillis() - mStartTime.getTimeInMillis()) / 1000.0);
        }
    }

    /**
     * Each JSON field is read through JSONCommonParser, and the start and end strings go through
     * Converters.parseISODateTime before the main constructor runs. The same null handling and
     * runtime calculation therefore apply to both construction paths.
     */
    public Listing(JSONObject data) throws ModelNotParsableException, JSONException {
        this(
                JSONCommonParser.getString(data, "Name"),
                JSONCommonParser.getString(data, "Title"),
                JSONCommonParser.getString(data, "Desc"),
                Converters.parseISODateTime(JSONCommonParser.getString(data, "StartTime")),
                Converters.parseISODateTime(JSONCommonParser.getString(data, "EndTime")),
                JSONCommonParser.getBoolean(data, "IsBlackedOut")
        );
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDesc;
    }

    public boolean isInBlackout() {
        return mIsBlackedOut;
    }

    public GregorianCalendar getStartDateTime() {
        return mStartTime;
    }

    public GregorianCalendar getEndDateTime() {
        return mEndTime;
    }

    public long getRuntimeSeconds() {
        return mRuntimeSec;
    }

    /**
     * Needs non-null start and end times. Both formats use the start time's zone, and hh is a
     * 12-hour clock. The AM/PM marker is shown once when both ends share it, for example 08:00 -
     * 08:30 PM, and on each side otherwise, for example 11:30 AM - 12:30 PM.
     */
    public String getFormattedTimeInterval() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
        SimpleDateFormat amPmFormat = new SimpleDateFormat("a");

        Date start = getStartDateTime().getTime();
        Date end = getEndDateTime().getTime();

        TimeZone getStartTimeZone = getStartDateTime().getTimeZone();

        timeFormat.setTimeZone(getStartTimeZone);
        amPmFormat.setTimeZone(getStartTimeZone);

        if (amPmFormat.format(start).equals(amPmFormat.format(end))) {
            return timeFormat.format(start) + " - " + timeFormat.format(end) + " " + amPmFormat.format(end);
        } else {
            return timeFormat.format(start) + " " + amPmFormat.format(start) + " - " + timeFormat.format(end) + " " + amPmFormat.format(end);
        }
    }

    /**
     * Compares every stored field except the derived runtime. The string fields are never null,
     * but the times must be non-null or the comparison throws.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        Listing listing = (Listing) o;

        if (!mName.equals(listing.mName) ||
            !mTitle.equals(listing.mTitle) ||
            !mDesc.equals(listing.mDesc) ||
            !mStartTime.equals(listing.mStartTime) ||
            !mEndTime.equals(listing.mEndTime) ||
            mIsBlackedOut != listing.mIsBlackedOut) return false;

        return true;
    }

    @Override
    public String toString() {
        // Prints the times as epoch milliseconds, so both must be non-null.
        return "mName=" + mName +
               ", mTitle=" + mTitle +
               ", mDesc=" + mDesc +
               ", mStartTime=" + mStartTime.getTimeInMillis() +
               ", mEndTime=" + mEndTime.getTimeInMillis() +
               ", mIsBlackedOut=" + mIsBlackedOut;
    }

    public static class Comparators {

        /**
         * Orders by start time, ascending. Null listings, and then listings with no start time,
         * sort after all others.
         */
        public static class SortByDate implements Comparator<Listing> {

            public int compare(Listing o1, Listing o2) {
                if(o1 == null  && o2 != null)
                    return 1;
                if(o1 != null && o2 == null)
                    return -1;
                if(o1 == null && o2 == null)
                    return 0;

                if(o1.getStartDateTime() == null && o2.getStartDateTime() != null)
                    return 1;
                if(o1.getStartDateTime() != null && o2.getStartDateTime() == null)
                    return -1;
                if(o1.getStartDateTime() == null && o2.getStartDateTime() == null)
                    return 0;

                return o1.getStartDateTime().compareTo(o2.getStartDateTime());
            }
        }
    }
}
