/*
 * Launches the app signed in to its home screen, waits until a visible live channel's current
 * listing is cached, then sets ScheduleManager's server time an hour ahead, makes the schedules
 * path fail and hands ACTION_TIME_CHANGED to the one receiver the manifest declares for it. The
 * server time is expected to be fetched again and the cached listing dropped.
 */
package ca.zenvazo.mobile.tvecore.utils;

import static ca.zenvazo.mobile.tvecore.HomeDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.List;

import standin.StandInServers;

/** J20: the device's time or zone changes while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class TimeChangedReceiverTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void aTimeChangeFetchesTheServerTimeAndDropsTheCachedSchedule() {
        StandInServers.setSignedIn(true);
        AppDriver.launchToHome(true);
        final ScheduleManager schedules = ScheduleManager.getInstance();
        // the live drawer has cached what Space East airs now
        assertTrue(until(() -> !SessionManager.getInstance().getVisibleLiveChannels().isEmpty(), 10000));
        final ChannelAffiliate spaceEast = SessionManager.getInstance().getVisibleLiveChannels().get(0);
        assertTrue(until(() -> schedules.getCurrentTVListing(spaceEast) != null, 10000));

        // the server time as the app knew it before the device's clock moved by an hour
        final GregorianCalendar stale = new GregorianCalendar();
        // Calendar.add on HOUR moves the absolute time by one hour, rolling into the next day if
        // needed.
        stale.add(GregorianCalendar.HOUR, 1);
        schedules.setServerTime(stale);
        // schedules can't be had again, so what was cached stays visibly gone
        StandInServers.setOutage("/schedules");
        // the system's broadcast, to the receivers the manifest declares for it
        final Intent timeSet = new Intent(Intent.ACTION_TIME_CHANGED);
        final List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(timeSet);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), timeSet);
        // Only a fresh fetch puts the time within 60,000 ms of the device clock; the stale value
        // stays about 3,600,000 ms off.
        assertTrue(until(() -> Math.abs(schedules.getServerTime().getTimeInMillis() - System.currentTimeMillis()) < 60000, 10000));
        // With schedules failing, null shows the listing was dropped rather than replaced by a
        // refetched one.
        assertNull(schedules.getCurrentTVListing(spaceEast));
    }
}
