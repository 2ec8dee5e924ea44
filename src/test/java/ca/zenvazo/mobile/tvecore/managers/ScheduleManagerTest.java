/*
 * Exercises the shared ScheduleManager: listings added per channel are read back by day, a day
 * counts as cached only after its request is logged, and clearCache empties the cache and calls
 * the crossover listeners. Once a channel's live stream is made visible through SessionManager, an
 * AlarmManager alarm is expected at the next crossover, and its saved broadcast, handed to the
 * registered receivers, calls the listeners again.
 */
package ca.zenvazo.mobile.tvecore.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.SystemClock;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Listing;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** The schedule cache the live drawer and the schedule by day rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerTest {
    private static final long MINUTE = 60000;

    public static ChannelAffiliate channel(String code) throws Exception {
        return new ChannelAffiliate(new JSONObject("{Id: 61, Code: '" + code + "', Name: 'Space East', Channel: 'SPACE',"
                + " TimeZoneName: 'America/Toronto', TimeZoneOffset: '-05:00', Content: {Id: 4001}}"));
    }

    /**
     * Start and end are epoch milliseconds, read into calendars of the default time zone; the name
     * comes first, then two empty strings and false.
     */
    static Listing show(String name, long start, long end) {
        final GregorianCalendar from = new GregorianCalendar();
        from.setTimeInMillis(start);
        final GregorianCalendar to = new GregorianCalendar();
        to.setTimeInMillis(end);
        return new Listing(name, "", "", from, to, false);
    }

    /**
     * Joins the names in list order, for example "[late, noon]", so one assertion checks content
     * and order together; an empty list gives "[]".
     */
    static String names(List<Listing> listings) {
        final List<String> names = new ArrayList<>();
        listings.forEach(listing -> names.add(listing.getName()));
        return names.toString();
    }

    @Test
    public void aDayIsCachedUntilClearedAndEachCrossoverIsAnnounced() throws Exception {
        final ScheduleManager schedules = ScheduleManager.getInstance();
        final ChannelAffiliate channel = channel("SPACE-E");
        final GregorianCalendar day = new GregorianCalendar(2030, 0, 15);
        final long midnight = day.getTimeInMillis();
        final long nextMidnight = midnight + 24 * 60 * MINUTE;
        // late straddles this midnight, noon lies inside the day, night straddles the next
        // midnight and tomorrow lies wholly after it, so each full-day filter has a case to keep
        // or drop.
        schedules.addTVListings(channel, Arrays.asList(show("late", midnight - 30 * MINUTE, midnight + 30 * MINUTE),
                show("noon", midnight + 720 * MINUTE, midnight + 780 * MINUTE),
                show("night", nextMidnight - 30 * MINUTE, nextMidnight + 30 * MINUTE),
                show("tomorrow", nextMidnight + 60 * MINUTE, nextMidnight + 120 * MINUTE)));
        // the day's rows take in the shows running over either midnight
        assertEquals("[late, noon, night]", names(schedules.getListingsForFullDay(channel, day, true)));
        assertEquals("[noon]", names(schedules.getListingsForFullDay(channel, day, false)));

        // rows alone don't make a day cached, its own request does
        assertFalse(schedules.haveListingsForDay(channel, day));
        // Logging the request is what marks the day cached, and only that day: the following one
        // still reads as not cached.
        schedules.logDailyScheduleRequest(channel, day);
        assertTrue(schedules.haveListingsForDay(channel, day));
        final GregorianCalendar nextDay = new GregorianCalendar(2030, 0, 16);
        assertFalse(schedules.haveListingsForDay(channel, nextDay));

        final boolean[] told = new boolean[1];
        schedules.addScheduleCrossoverListener(() -> told[0] = true);
        // told is read straight after clearCache with no pumping, so the listeners are expected to
        // be called synchronously.
        schedules.clearCache();
        assertTrue(told[0]);
        assertFalse(schedules.haveListingsForDay(channel, day));
        assertEquals("[]", names(schedules.getListingsForFullDay(channel, day, true)));

        // the next crossover: the end of the show on air or the clock's next half hour
        final ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Loops while less than a minute is left before the wall clock's next half-hour boundary:
        // at 10:29:30 the remainder is 30,000 ms, under 60,000, so it sleeps past 10:30, since
        // that boundary would otherwise come before the show's end 30 s out.
        while (30 * MINUTE - System.currentTimeMillis() % (30 * MINUTE) < MINUTE) {
            // not within the minute before a half hour, which would come before the show's end
            Thread.sleep(1000);
        }
        final long now = System.currentTimeMillis();
        final Listing onAir = show("on air", now - 10 * MINUTE, now + 30000);
        final Listing next = show("next", now + 30000, now + 60 * MINUTE);
        schedules.addTVListings(channel, Arrays.asList(onAir, next));
        SessionManager.getInstance().setVisibleLiveStreams(Collections.singletonList(channel), null);
        assertEquals("[on air]", names(schedules.getCurrentTVListing(channel)));
        assertEquals("next", schedules.getNextTVListing(channel).getName());
        assertTrue(schedules.isCurrentlyPlaying(onAir));
        assertFalse(schedules.isCurrentlyPlaying(next));
        // a second after the show on air ends
        assertTrue(AppDriver.pumpUntil(() -> alarms.peekNextScheduledAlarm() != null
                && alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime() > 25000, 5000));
        // With the wait above, the trigger must lie 25 to 31 s ahead on the elapsed-realtime
        // clock: a second past the show's end, less the time already spent.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime() <= 31000);

        // the alarm's broadcast tells the schedule's listeners
        told[0] = false;
        SessionManager.getInstance().setActive();
        // The intent saved in the alarm's PendingIntent is the crossover broadcast; it goes
        // straight to each receiver registered for it rather than through sendBroadcast.
        final Intent crossover = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(crossover)) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), crossover);
        }
        assertTrue(AppDriver.pumpUntil(() -> told[0], 5000));

        // with a long show on air, the next half hour of the clock
        final ChannelAffiliate movies = channel("MOVIES");
        // long runs from a minute ago for three hours, so no show ends soon and the next half-hour
        // boundary becomes the crossover.
        schedules.addTVListings(movies, Collections.singletonList(show("long", now - MINUTE, now + 180 * MINUTE)));
        SessionManager.getInstance().setVisibleLiveStreams(Collections.singletonList(movies), null);
        // Milliseconds to the next half-hour boundary, floored at 10,000: at 10:12:00 it is 18
        // minutes, 1,080,000 ms, and the check allows 2,000 ms either way for time passing.
        final long halfHour = Math.max(10000, 30 * MINUTE - System.currentTimeMillis() % (30 * MINUTE));
        assertTrue(AppDriver.pumpUntil(() -> alarms.peekNextScheduledAlarm() != null && Math.abs(alarms
                .peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime() - halfHour) < 2000, 5000));
    }
}
