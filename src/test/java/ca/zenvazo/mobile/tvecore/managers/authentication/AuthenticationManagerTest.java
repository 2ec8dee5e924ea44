/*
 * Checks when AuthenticationManager schedules its next pull of sign-in credentials after resources
 * are stored. minutesToRefresh collects AsyncTask work instead of running it, stores resources
 * expiring at given offsets from the server clock, then advances the main looper a minute at a
 * time until a task is queued, so its result is the delay in whole minutes.
 */
package ca.zenvazo.mobile.tvecore.managers.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Minutes until the sign-in credentials are pulled again, once resources expiring in these seconds are kept. */
    private static int minutesToRefresh(long... expiresIn) throws Exception {
        final List<Runnable> pulls = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pulls::add);
        AuthenticationManager.getInstance().reset();
        // Server-clock seconds, so expires and servertime agree with the time the manager itself
        // reads.
        final long now = ScheduleManager.getInstance().getServerTime().getTimeInMillis() / 1000;
        final List<JSONObject> resources = new ArrayList<>();
        for (long seconds : expiresIn) {
            resources.add(new JSONObject().put("resource", "code" + resources.size()).put("authorization", true)
                    .put("platform_id", "p").put("jsig_block", new JSONObject()).put("security_token", "t")
                    .put("expires", now + seconds).put("servertime", now));
        }
        AuthenticationManager.getInstance().addAuthResources(resources);
        int minutes = 0;
        // Capped at 300 minutes; a pull that is never queued returns 300.
        while (pulls.isEmpty() && minutes < 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            minutes++;
        }
        return minutes;
    }

    @Test
    public void credentialsArePulledAgainAsTheFirstResourceExpiresWithinOneToThreeAndAHalfHours() throws Exception {
        // Worked cases: of 5 h and 2 h the earlier gives 120; a resource expired 10 minutes ago
        // still gives the floor of 60; 10 h gives the cap of 210.
        assertEquals(120, minutesToRefresh(5 * 3600, 2 * 3600));
        assertEquals(60, minutesToRefresh(-600));
        assertEquals(210, minutesToRefresh(10 * 3600));
    }
}
