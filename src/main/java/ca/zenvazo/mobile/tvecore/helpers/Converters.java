/*
 * Static helpers that turn strings into dates, times and time zones and back, format second counts
 * as clock or spoken durations, and compare dotted version strings. Parsing uses SimpleDateFormat
 * or Joda-Time's ISO parser; formatting writes in the calendar's own zone unless it is the current
 * date. No state is shared, so the methods can be called in any order.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

import android.annotation.SuppressLint;
import android.content.Context;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.joda.time.format.ISODateTimeFormat;

@SuppressLint("SimpleDateFormat")
public class Converters {
    public final static String TAG = LogUtils.makeLogTag(Converters.class);

    /**
     * Expects a sign at index 0, then two hour digits and the minutes, with or without a colon.
     * For example, "-05:30" becomes "-0530", giving (5*60+30)*60*1000 = 19,800,000, which is
     * negated to -19,800,000. Any first character other than '-' counts as positive, and a short
     * or non-numeric string throws.
     */
    public static TimeZone getTimeZoneFromOffset(String timezoneOffset) {

        String sign = timezoneOffset
                .replace(":", "");

        boolean isNegative = false;

        long timezoneOffsetMillis = (Long.parseLong(sign.substring(1, 3)) * 60 + Long.parseLong(sign.substring(3))) * 60 * 1000;

        if (sign
                .charAt(0) == '-')
            isNegative = true;

        if (isNegative)
            timezoneOffsetMillis *= -1;

        return getTimeZoneFromOffset(timezoneOffsetMillis);
    }

    /**
     * TimeZone.getAvailableIDs(int) matches raw offsets only, so daylight time is ignored and the
     * first matching ID is taken. An unmatched offset gives an empty array, and the index error
     * falls back to the first of all available IDs.
     */
    public static TimeZone getTimeZoneFromOffset(long timezoneOffset) {

        TimeZone timeZone;
        try {
            timeZone = TimeZone.getTimeZone(TimeZone.getAvailableIDs((int) timezoneOffset)[0]);
        } catch (Exception e) {
            LOGE(TAG, "Failed to parse TimeZone, failing over to GMT: " + e.getMessage());
            timeZone = TimeZone.getTimeZone(TimeZone.getAvailableIDs()[0]);
        }

        return timeZone;
    }

    public static GregorianCalendar parseBroadcastDate(String broadcastDate) {
        // Uses the device default zone; "null" and unparseable text both yield null, as in
        // parseTime.
        return parseTime(broadcastDate, "yyyy-MM-dd");
    }

    public static GregorianCalendar parseBroadcastTime(String broadcastTime) {
        // "kk" reads hours 1 to 24. The date fields stay at the SimpleDateFormat default of 1
        // January 1970, so "14:30:00" gives 14:30 local time on that day.
        return parseTime(broadcastTime, "kk:mm:ss");
    }

    public static GregorianCalendar parseISODateTime(String airtime) {
        if (airtime == null)
            return null;

        // withOffsetParsed keeps the offset written in the string as the calendar's zone instead
        // of converting to the default zone. Input with milliseconds or without an offset makes
        // Joda throw IllegalArgumentException.
        return ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed().parseDateTime(airtime).toGregorianCalendar();
    }

    public static String toDateTime(GregorianCalendar airtime) {
        if (airtime != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            dateFormat.setTimeZone(airtime.getTimeZone());
            return dateFormat.format(airtime.getTime());
        }

        return null;
    }

    /**
     * Clamps length to the range 0..mSong and returns it in the format [H:]MM:SS
     */
    public static String getSecondsToTimeString(long length, long mSong) {

        length = Math.max(0, Math.min(length, mSong));
        return getSecondsToTimeString(length);
    }

    /**
     * Minutes and seconds are padded to two digits and hours are not; the hour part is left out
     * when it is zero. For example, 3725 gives 62 pending minutes, so 1 hour, 2 minutes and 5
     * seconds, shown as "1:02:05", and -65 gives "-01:05".
     */
    public static String getSecondsToTimeString(long seconds) {

        boolean negative = seconds < 0;

        if (negative)
            seconds = -seconds;

        long minutesPending = seconds / 60;
        long hours = minutesPending / 60;
        long minutes = minutesPending % 60;
        long sec = seconds % 60;
        String minuteString;
        String secondsString;

        if (minutes < 10)
            minuteString = "0" + minutes;
        else
            minuteString = "" + minutes;

        if (sec < 10)
            secondsString = "0" + sec;
        else
            secondsString = "" + sec;

        return (negative ? "-" : "") + (hours == 0 ? "" : hours + ":") + minuteString + ":" + secondsString;
    }

    /**
     * Hours are floored, and the rest is rounded before minutes are taken, so 59.6 seconds becomes
     * 1 minute and 0 seconds. Seconds appear only when no minutes do: 3725 shows hours and
     * minutes, while 3605 shows hours and seconds. Null, zero or negative input gives "0" with the
     * minute label, and shortHand keeps only the first letter of each unit string.
     */
    public static String getSecondsToDurationString(Context context, Float totalSeconds, boolean shortHand) {

        int hours, minutes, seconds;
        String timeString, secondString, minuteString, hourString;

        timeString = "";

        secondString = " " + context.getResources()
                                    .getString(R.string.seconds);

        minuteString = " " + context.getResources()
                                    .getString(R.string.minutes);

        hourString = " " + context.getResources()
                                  .getString(R.string.hours);

        if (shortHand) {
            secondString = secondString.trim()
                                       .substring(0, 1);

            minuteString = minuteString.trim()
                                       .substring(0, 1);

            hourString = hourString.trim()
                                   .substring(0, 1);
        }

        if (totalSeconds != null && !(totalSeconds <= 0)) {

            hours = (int) Math.floor(totalSeconds / (60 * 60));
            totalSeconds -= (hours * (60 * 60));
            minutes = (int) Math.floor(Math.round(totalSeconds) / 60);
            totalSeconds -= minutes * 60;
            seconds = Math.round(totalSeconds);

            if (hours > 0)
                timeString += String.format("%d" + hourString, hours);

            if (minutes > 0)
                timeString += String.format(" %d" + minuteString, minutes);

            if (seconds > 0 && minutes <= 0)
                timeString += String.format(" %d" + secondString, seconds);
        } else {
            timeString = "0" + minuteString;
        }

        return timeString.trim();
    }

    public static String getDateString(Calendar cal) {

        if (cal != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            dateFormat.setTimeZone(cal.getTimeZone());
            return dateFormat.format(cal.getTime());
        }

        return null;
    }

    /**
     * Formats the current date in the device default zone with dashes, whereas getDateString uses
     * slashes and the given calendar's zone.
     */
    public static String getDateAdobeString() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(cal.getTimeZone());
        return dateFormat.format(cal.getTime());
    }

    public static String getShowListDateString(GregorianCalendar cal) {

        if (cal != null) {
            // Locale.ENGLISH keeps month names in English whatever the device language is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            dateFormat.setTimeZone(cal.getTimeZone());
            return dateFormat.format(cal.getTime());
        }

        return null;
    }

    private static GregorianCalendar parseTime(String broadcastTime, String format) {

        try {
            if (broadcastTime != null && !broadcastTime.equals("null")) {
                DateFormat broadcastDateFormat = new SimpleDateFormat(format);
                GregorianCalendar broadcastDate = new GregorianCalendar(Locale.ENGLISH);
                broadcastDate.setTime(broadcastDateFormat.parse(broadcastTime));

                return broadcastDate;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Returns true when the channel version sorts after the config version, for example channel
     * "2.1" against config "2.0".
     */
    public static boolean shouldUpdate(String channelVersionNumber, String configVersionNumber) {
        return compare(configVersionNumber, channelVersionNumber) < 0;
    }

    private static int compare(final String v1, final String v2) {
        final String s1 = normalisedVersion(v1);
        final String s2 = normalisedVersion(v2);
        return s1.compareTo(s2);
    }

    private static String normalisedVersion(final String version) {
        return normalisedVersion(version, ".", 4);
    }

    /**
     * Left-pads each segment to maxWidth so that a string comparison orders numbers. For example,
     * "1.10" becomes "   1  10" and "1.9" becomes "   1   9", so 1.10 sorts later. A shorter
     * version that is a prefix sorts first, so "1.0" comes before "1.0.0".
     */
    private static String normalisedVersion(final String version, final String sep, final int maxWidth) {
        final String[] split = Pattern.compile(sep, Pattern.LITERAL)
                                      .split(version);
        final StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    public static int getTimeZoneOffsetRaw(TimeZone tz) {
        // The zone's offset in effect at the moment, DST included only while it applies.
        return tz.getOffset(System.currentTimeMillis());
    }

    /**
     * Produces the sign-and-HH:MM form that getTimeZoneFromOffset(String) reads. For example,
     * -19,800,000 ms gives 5 hours and 30 minutes, shown as "-05:30", and zero gives "+00:00".
     */
    public static String getTimeZoneOffset(TimeZone tz) {

        boolean negative;
        long offset = getTimeZoneOffsetRaw(tz);

        negative = offset < 0;

        if (negative)
            offset *= -1;

        int hours = (int) (offset / (60 * 60 * 1000));
        int minutes = (int) ((offset % (60 * 60 * 1000)) / (60 * 1000));

        StringBuilder offsetBuilder = new StringBuilder();

        offsetBuilder.append(negative ? "-" : "+");
        if (hours < 10) {
            offsetBuilder.append(0);
        }
        offsetBuilder.append(hours);
        offsetBuilder.append(":");
        if (minutes < 10) {
            offsetBuilder.append(0);
        }
        offsetBuilder.append(minutes);

        return offsetBuilder.toString();
    }
}
