/*
 * Checks that ContentDetailActivity, started with intents that IntentGenerator builds from a Home
 * launched through AppDriver, shows the episode title, the show name and either a plain or a
 * locked play icon. It also checks that the error view shows when the CONTENT extra is missing or
 * the id does not load. Every case goes through open(), which runs the activity through
 * Robolectric's lifecycle and pumps until loading has ended, so the assertions only see a settled
 * screen. playIcon() reads back which drawable resource the play arrow was made from.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7: content details, opened from Home with the intent the app builds, on the stand-in catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once, before any test in the class builds an activity.
        AppDriver.startServers();
    }

    @Test
    public void showsContentWithPlayOrLock() {
        final HomeActivity home = AppDriver.launchToHome(true);
        // season 1 is free to watch, season 2 needs a TV-provider sign-in
        ContentDetailActivity details = open(IntentGenerator.getContentDetailsActivity(home, 1111L));
        assertEquals("Launch Day", ((TextView) details.findViewById(R.id.episode_title)).getText().toString());
        assertEquals("Orbit Station", ((TextView) details.findViewById(R.id.show_name)).getText().toString());
        assertEquals(R.drawable.ic_play_button, playIcon(details));

        details = open(IntentGenerator.getContentDetailsActivity(home, 1121L));
        assertEquals("Return", ((TextView) details.findViewById(R.id.episode_title)).getText().toString());
        assertEquals(R.drawable.ic_play_button_locked, playIcon(details));
    }

    @Test
    public void missingExtraOrFailedFetchShowsError() {
        final HomeActivity home = AppDriver.launchToHome(true);
        final Intent noExtra = IntentGenerator.getContentDetailsActivity(home, 1111L);
        // Only the id extra is removed and the rest of the intent stays as IntentGenerator built
        // it, so the missing id alone has to bring up the error view.
        noExtra.removeExtra("CONTENT");
        assertEquals(View.VISIBLE, open(noExtra).findViewById(R.id.tv_error).getVisibility());
        // An id with no content must also end in the visible error view, rather than a play arrow.
        assertEquals(View.VISIBLE, open(IntentGenerator.getContentDetailsActivity(home, 999999L))
                .findViewById(R.id.tv_error).getVisibility());
    }

    private static ContentDetailActivity open(Intent intent) {
        final ContentDetailActivity details = Robolectric.buildActivity(ContentDetailActivity.class, intent).setup().get();
        // The wait ends only once the progress view has stopped being visible and either the play
        // arrow exists or the error view shows, so a screen caught between states does not count.
        // The boolean from pumpUntil is not checked here; a timeout shows up in the callers'
        // assertions instead.
        AppDriver.pumpUntil(() -> details.findViewById(R.id.cd_progress).getVisibility() != View.VISIBLE
                && (details.findViewById(R.id.play_arrow) != null || details.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE), 10000);
        return details;
    }

    private static int playIcon(ContentDetailActivity details) {
        // The shadow reports the resource id the drawable was created from, so the test compares
        // R.drawable ids rather than images.
        return shadowOf(((ImageView) details.findViewById(R.id.play_arrow)).getDrawable()).getCreatedFromResId();
    }
}
