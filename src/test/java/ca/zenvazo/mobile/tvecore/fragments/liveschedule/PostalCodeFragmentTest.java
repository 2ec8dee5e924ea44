/*
 * Exercises the postal code form in Home's live drawer: the submit button, the error header, what
 * PrefManager keeps, and the live channels SessionManager exposes once a code is accepted.
 * ScheduleFragmentTest shares the helpers. enterPostalCode fills the field and fires Done,
 * visibleChannels waits for a non-empty channel list, and hostsLiveDrawer waits for the container
 * to hold a LiveDrawerFragment. Config edits made through StandInServers are cleared after every
 * test, so one test's forced code never reaches the next.
 */
package ca.zenvazo.mobile.tvecore.fragments.liveschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.fragments.homepage.LiveDrawerFragment;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.spacego.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServers;

/** J10: the postal code for the local listings, from the live drawer on Home. */
@RunWith(RobolectricTestRunner.class)
public class PostalCodeFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @After
    public void plainConfig() {
        StandInServers.setConfigEdit(null);
    }

    /** Types the code into the postal code field in the container and sends it with the keyboard's Done. */
    static void enterPostalCode(View container, String code) {
        final EditText field = container.findViewById(R.id.postal_code_et);
        field.setText(code);
        // onEditorAction runs the field's editor action handling as the keyboard's Done key would,
        // and that is what submits the code.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The codes of the live channels the session shows, once there are any. */
    static List<String> visibleChannels() {
        final List<String> codes = new ArrayList<>();
        // Waits up to 10000 ms but ignores the result. If the list is still null, the loop below
        // throws.
        HomeDriver.until(() -> SessionManager.getInstance().getVisibleLiveChannels() != null
                && !SessionManager.getInstance().getVisibleLiveChannels().isEmpty(), 10000);
        for (ChannelAffiliate channel : SessionManager.getInstance().getVisibleLiveChannels()) {
            // The codes keep the session's order, which matters because the tests compare the
            // list's string form.
            codes.add(channel.getChannelCode());
        }
        return codes;
    }

    static boolean hostsLiveDrawer(FragmentActivity activity) {
        // Returns false after 10000 ms, which lets callers attach their own failure message.
        return HomeDriver.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.live_drawer_container)
                instanceof LiveDrawerFragment, 10000);
    }

    @Test
    public void onlyAValidPostalCodeIsKeptAndLoadsItsLiveStreams() {
        final HomeActivity home = AppDriver.launchToHome(true);
        final View drawer = home.findViewById(R.id.live_drawer_container);
        final EditText field = drawer.findViewById(R.id.postal_code_et);
        final View submit = drawer.findViewById(R.id.submit);
        final View error = drawer.findViewById(R.id.error_header);
        // the drawer's field leaves Home's window as it is
        assertNotEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                home.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // An empty field leaves submit disabled, and so does the two-character "K1". From three
        // characters it is enabled, whether or not the code is valid.
        assertFalse(submit.isEnabled());
        field.setText("K1");
        assertFalse(submit.isEnabled());
        // Every code here is rejected, even "W1A", which has the letter-digit-letter shape.
        for (String invalid : new String[] {"K1A0", "W1A", "K1A 0B", "KKA", "K1A0BB"}) {
            field.setText(invalid);
            assertTrue(submit.isEnabled());
            submit.performClick();
            assertEquals(invalid, View.VISIBLE, error.getVisibility());
        }
        // No rejected code reaches the saved preference.
        assertNull(PrefManager.getPostalCode(home));

        // Lower case with a space is accepted, and only the upper-cased first three characters are
        // saved.
        enterPostalCode(drawer, "k1a 0b1");
        // Hidden as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals("K1A", PrefManager.getPostalCode(home));
        assertTrue("the drawer did not turn to the live streams", hostsLiveDrawer(home));
        // Space West airs only in the T and V regions
        assertEquals("[SPACEE, GUSTO]", visibleChannels().toString());
    }

    @Test
    public void aForcedPostalCodeFromTheConfigWins() {
        // The edit rewrites the served config JSON. It adds ForcedPostalCode under
        // DestinationConfiguration.Settings and drops the FilterLiveStreamsByPostalCode flag.
        StandInServers.setConfigEdit(root -> {
            final JsonObject destination = root.getAsJsonObject("Configuration").getAsJsonObject("DestinationConfiguration");
            destination.getAsJsonObject("Settings").addProperty("ForcedPostalCode", "k1a0b1");
            // without the flag, live streams are filtered by postal code all the same
            destination.getAsJsonObject("Flags").remove("FilterLiveStreamsByPostalCode");
        });
        // A saved "V5K" that the forced code has to override. Getting K1A's channels below shows
        // that it did.
        PrefManager.setPostalCode(RuntimeEnvironment.getApplication(), "V5K");
        final HomeActivity home = AppDriver.launchToHome(true);
        // The forced code comes back whole and upper-cased, unlike the three-character prefix kept
        // from the form.
        assertEquals("K1A0B1", AuthenticationManager.getInstance().getPostalCode(home));
        assertTrue("the drawer asks for a postal code", hostsLiveDrawer(home));
        assertEquals("[SPACEE, GUSTO]", visibleChannels().toString());
    }
}
