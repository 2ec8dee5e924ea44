/*
 * Checks that the brand's schedule URL for a day asks for that calendar day from its first to its
 * last second, stamped with the zone's current UTC offset. It runs across three zones so that both
 * daylight and standard offsets, and a half-hour offset, are exercised.
 */
package ca.zenvazo.mobile.tvecore.constants;

import static org.junit.Assert.assertTrue;

import ca.zenvazo.mobile.tvecore.managers.ScheduleManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BrandTest {

    /** A day's schedule is asked for from its midnight to its end, in the zone's offset in effect now. */
    @Test
    public void aScheduleDayRunsMidnightToMidnightInTheOffsetInEffect() throws Exception {
        // one of Toronto and Sydney is always outside its daylight time
        for (String zone : new String[] {"America/Toronto", "Australia/Sydney", "Asia/Kolkata"}) {
            final GregorianCalendar today = new GregorianCalendar(TimeZone.getTimeZone(zone));
            // 'XXX' writes the offset as text such as -04:00 or +05:30. Splitting the formatted
            // value on the literal T separates the date from that offset.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'XXX");
            format.setTimeZone(today.getTimeZone());
            final String[] dayAndOffset = format.format(today.getTime()).split("T");
            // The URL is decoded so the comparison is made against the plain offset text, even
            // when the query holds it percent-encoded.
            final String url = URLDecoder.decode(Constants.brand.getScheduleDataURL(ScheduleManagerTest.channel("SPACEE"), today), "UTF-8");
            assertTrue(url, url.endsWith("/SPACEE/schedules?StartTime=" + dayAndOffset[0] + "T00:00:00" + dayAndOffset[1]
                    + "&EndTime=" + dayAndOffset[0] + "T23:59:59" + dayAndOffset[1]));
        }
    }
}
