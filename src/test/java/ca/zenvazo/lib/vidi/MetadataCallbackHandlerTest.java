/*
 * Drives the app from Home to a live channel's details on Wi-Fi, taps play, and checks that
 * playback waits on the location permission request. The test finds the permission fragment by
 * polling the details screen's fragments for one with a nonzero request code. It answers that
 * fragment with a denial and checks that no player screen starts and that the latest dialog has
 * closed. It then grants the permission on the application, taps play again, and checks through
 * the shadow location manager that a GPS listener is registered and is removed after one simulated
 * fix.
 */
package ca.zenvazo.lib.vidi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import ca.zenvazo.lib.shared.permission.RuntimePermissionManager;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;
import ca.zenvazo.lib.vidi.player.cast.CastManagerTest;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

/** Live TV on a device with Play Services plays only once the viewer lets the app read its location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastManagerTest.PlayServices.class, CastManagerTest.Framework.class, CastManagerTest.Sessions.class})
public class MetadataCallbackHandlerTest {

    // Starts the servers once for the whole class, before any test launches the app.
    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void liveWaitsForTheLocationPermission() {
        StandInServers.setSignedIn(true);
        final HomeActivity home = AppDriver.launchToHome(true);
        PlayVideoTest.onNetwork(ConnectivityManager.TYPE_WIFI);
        final Activity details = PlayVideoTest.tapPlay(home, 4001L);
        // A single-element array lets the polling lambda hand out the fragment it finds, since a
        // lambda can only capture effectively final locals.
        final RuntimePermissionManager[] asking = new RuntimePermissionManager[1];
        AppDriver.pumpUntil(() -> {
            for (Fragment fragment : details.getFragmentManager().getFragments()) {
                // The private requestCode is read by reflection, and a nonzero value is taken as
                // the sign that the fragment has sent its request; fragments still at zero are
                // passed over.
                if (fragment instanceof RuntimePermissionManager
                        && (int) ReflectionHelpers.getField(fragment, "requestCode") != 0) {
                    asking[0] = (RuntimePermissionManager) fragment;
                }
            }
            return asking[0] != null;
        }, 15000);
        // Passes back the request code the fragment holds so the result matches its pending
        // request, with a denial for fine location.
        asking[0].onRequestPermissionsResult(ReflectionHelpers.getField(asking[0], "requestCode"),
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        // refused, the loading spinner closes and no player opens
        for (Intent started; (started = AppDriver.nextStarted(details, 3000)) != null; ) {
            assertFalse(new ComponentName(home, VideoPlayerActivity.class).equals(started.getComponent()));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // allowed, it plays; the GPS is asked for one fix, not for updates that go on after it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Taps play on a fresh details screen; player() fails unless a player intent is started
        // within its wait.
        PlayVideoTest.player(PlayVideoTest.tapPlay(home, 4001L));
        final ShadowLocationManager locations = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
        assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // One fix must unregister the listener, so the list of GPS listeners is empty after it.
        locations.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
