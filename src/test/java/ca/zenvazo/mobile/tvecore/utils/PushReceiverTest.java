/*
 * Drives opened push notifications through the receiver the manifest declares for the opened
 * action, then follows the activity it starts. A uri or url-encoded JSON link goes to
 * IntentActivity and on to the screen the link names, a push of type news without a link starts
 * SplashActivity in a new task, and an open from the share button starts nothing. The notification
 * factory's small icon is also checked.
 */
package ca.zenvazo.mobile.tvecore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.activities.ContentDetailActivity;
import ca.zenvazo.mobile.tvecore.activities.IntentActivity;
import ca.zenvazo.mobile.tvecore.activities.IntentActivityTest;
import ca.zenvazo.mobile.tvecore.activities.ShowPageActivity;
import ca.zenvazo.mobile.tvecore.activities.SplashActivity;
import ca.zenvazo.mobile.tvecore.data.ZenvaZoPushNotificationFactory;
import ca.zenvazo.spacego.R;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Opened push notifications (J19), delivered the way the push SDK broadcasts them. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Hands the broadcast to the receiver the manifest names for it (sendBroadcast lacks Guava failureaccess). */
    private static Intent opened(Bundle push, String button) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent broadcast = new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.getPackageName()).putExtra(AirshipReceiver.EXTRA_PUSH_BUNDLE, push)
                .putExtra(AirshipReceiver.EXTRA_ACTION_BUTTON_ID, button);
        // The first receiver the package manager resolves is built by class name through its
        // no-argument constructor and called directly; an empty result throws
        // IndexOutOfBoundsException.
        final ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, broadcast);
        // Null when the receiver started no activity, which the share-button case expects.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Every push carries the alert text; type may be null and is then stored as null.
     */
    private static Bundle push(String key, String value, String type) {
        final Bundle push = new Bundle();
        push.putString("com.urbanairship.push.ALERT", "New episodes");
        push.putString(key, value);
        push.putString("type", type);
        return push;
    }

    /**
     * Checks the open lands on IntentActivity, replays that intent through
     * IntentActivityTest.open, checks the first activity it starts is the given screen and returns
     * that intent for extra checks.
     */
    private static Intent landing(Bundle push, Class<?> screen) throws Exception {
        final Intent intent = opened(push, null);
        assertEquals(IntentActivity.class.getName(), intent.getComponent().getClassName());
        final List<Intent> started = IntentActivityTest.open(intent);
        assertEquals(screen.getName(), started.get(0).getComponent().getClassName());
        return started.get(0);
    }

    @Test
    public void notificationWithALinkOpensItsScreen() throws Exception {
        final Intent show = landing(push("uri", "zenvazo://ca.zenvazo.spacego/media?id=12", null),
                ShowPageActivity.class);
        assertEquals(12L, show.getLongExtra("ShowPageActivity.mMediaId", 0));
    }

    @Test
    public void notificationsAreRoutedByTheirContent() throws Exception {
        final UAirship[] airship = new UAirship[1];
        // The callback hands over the shared instance; the array holds it for use after the call,
        // which the test expects to have run by then.
        UAirship.shared(a -> airship[0] = a);
        final ZenvaZoPushNotificationFactory factory = (ZenvaZoPushNotificationFactory) airship[0].getPushManager()
                .getNotificationFactory();
        assertEquals(R.drawable.ic_notification, factory.getSmallIconId());

        // The JSON's id 1211 arrives as the CONTENT extra; the next case reaches the same screen
        // from a relative content link with no scheme or host.
        assertEquals(1211L, landing(push("urlEncodedJson", IntentActivityTest.json("ca.zenvazo.spacego", "content",
                "{\"id\":1211,\"launchVideo\":false,\"seekTime\":0}"), "deeplink"), ContentDetailActivity.class)
                .getLongExtra("CONTENT", 0));
        assertEquals(1111L, landing(push("uri", "content?id=1111", null), ContentDetailActivity.class)
                .getLongExtra("CONTENT", 0));

        final Intent splash = opened(push("id", "7", "news"), null);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(opened(push("uri", "zenvazo://ca.zenvazo.spacego/media?id=12", null), "share"));
    }
}
