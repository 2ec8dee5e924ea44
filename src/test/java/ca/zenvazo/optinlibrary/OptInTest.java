/*
 * Tests the opt-in terms step of the app's start: SplashActivity is expected to start
 * OptInActivity when no valid decision is kept, and the result that activity returns decides
 * whether the start goes on to HomeActivity. The helpers find the terms intent, wait for the
 * WebView to show given terms, read the decision from the result intent and hand the result back
 * to the splash. Cases cover a first decision, an expired one, refused configs, an unreadable
 * phone number, offline reloads and how decisions are stored.
 */
package ca.zenvazo.optinlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.activities.SplashActivity;
import ca.zenvazo.mobile.tvecore.activities.SplashActivityTest;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.optinlibrary.activities.OptInActivity;
import ca.zenvazo.optinlibrary.exceptions.InvalidDecisionStateException;
import ca.zenvazo.optinlibrary.helpers.PreferenceHelper;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** The opt-in terms from the app's start, on the stand-in opt-in service. */
@RunWith(RobolectricTestRunner.class)
public class OptInTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /**
     * Runs before each test so no service decision, config edit or session state carries over
     * between tests.
     */
    @Before
    public void newSubscriber() {
        StandInServers.forgetOptInDecisions();
        StandInServers.setConfigEdit(null);
        SessionManager.getInstance().reset();
    }

    /**
     * Fails unless the next activity the splash started is OptInActivity, and returns that intent.
     */
    static Intent terms(ActivityController<SplashActivity> splash) {
        final Intent terms = SplashActivityTest.next(splash.get());
        assertEquals(OptInActivity.class.getName(), terms.getComponent().getClassName());
        return terms;
    }

    /** Waits for these terms in the page and ends its load, as a WebView does (Robolectric's does not by itself). */
    static void shows(WebView page, String terms, Button optOut) {
        // Waits until the WebView's last loadDataWithBaseURL carries the terms text, then calls
        // onPageFinished on its client by hand; the opt-out button is expected to turn enabled
        // only after that, so without the call the last wait would time out.
        assertTrue(AppDriver.pumpUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains(terms), 10000));
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertTrue(AppDriver.pumpUntil(optOut::isEnabled, 10000));
    }

    static OptIn.DecisionState decision(OptInActivity optIn) {
        // The activity finishes once a decision is made; the decision is then read from the result
        // intent's serializable extra.
        assertTrue(AppDriver.pumpUntil(optIn::isFinishing, 5000));
        return (OptIn.DecisionState) shadowOf(optIn).getResultIntent().getSerializableExtra("OptInActivity.OPTIN_DECISION");
    }

    static String goesOn(ActivityController<SplashActivity> splash, Intent terms, OptInActivity optIn) {
        // Hands the opt-in activity's result code and data back to the splash and returns the
        // class name it then starts.
        return SplashActivityTest.goesOn(splash.get(), terms, shadowOf(optIn).getResultCode(), shadowOf(optIn).getResultIntent());
    }

    static String decisionAtTheService() {
        // Reads the first line of the decision the service holds for the fixed subscriber id; an
        // IOException comes back as text, so a failed request makes the caller's contains check
        // fail rather than throw.
        try (Scanner in = new Scanner(new URL("http://localhost:" + AppDriver.PORT
                + "/optin/decisionState?subId=standin-sub-0001").openStream())) {
            return in.nextLine();
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Test
    public void firstRunAsksTheTermsInEnglishOrFrenchAndTheDecisionSkipsThemNextStart() {
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        final Intent terms = terms(splash);
        final OptInActivity optIn = Robolectric.buildActivity(OptInActivity.class, terms).setup().get();
        final WebView page = (WebView) optIn.findViewById(R.id.webview);
        final Button optOut = (Button) optIn.findViewById(R.id.btn_optout);
        shows(page, "Terms of use", optOut);
        // Switching language reloads the page with the French terms, and the opt-out label
        // follows.
        optIn.findViewById(R.id.btn_language).performClick();
        shows(page, "Conditions d'utilisation", optOut);
        assertEquals("Non merci", optOut.getText().toString());

        optOut.performClick();
        assertEquals(OptIn.DecisionState.OPTED_OUT, decision(optIn));
        assertEquals(HomeActivity.class.getName(), goesOn(splash, terms, optIn));
        // The decision is expected to reach the service after the activity finished, so the test
        // waits up to 5 s for it there.
        assertTrue(AppDriver.pumpUntil(() -> decisionAtTheService().contains("OptedOut"), 5000));

        // the next start: the decision kept on the device skips the terms
        SessionManager.getInstance().reset();
        // With the service's decisions forgotten too, skipping the terms can rest only on the
        // decision kept on the device.
        StandInServers.forgetOptInDecisions();
        assertEquals(HomeActivity.class.getName(),
                SplashActivityTest.next(AppDriver.startSplash().get()).getComponent().getClassName());
    }

    @Test
    public void anExpiredDecisionAsksTheTermsAgain() {
        final Context app = RuntimeEnvironment.getApplication();
        // OPTED_IN is stored with the current timestamp, which is then moved back 31 days, one
        // past the expiry, so the decision counts as expired.
        PreferenceHelper.setLastDecisionState(app, OptIn.DecisionState.OPTED_IN);
        // decisionStateExpiryDays is 30
        PreferenceHelper.setPreference(app, "LAST_DECISIONSTATE_TIMESTAMP",
                PreferenceHelper.getLastDecisionStateTimestamp(app) - TimeUnit.DAYS.toMillis(31));
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        // A cancelled terms screen with no data still lets the start go on to HomeActivity.
        assertEquals(HomeActivity.class.getName(), SplashActivityTest.goesOn(splash.get(), terms(splash), Activity.RESULT_CANCELED, null));
    }

    @Test
    public void anInvalidOptInConfigIsRefused() {
        // An expiry of 0 days makes the opt-in config invalid: the splash shows
        // connection_error_dialog and starts no activity, for a result or otherwise.
        StandInServers.setConfigEdit(root -> root.getAsJsonObject("Configuration").getAsJsonObject("DestinationConfiguration")
                .getAsJsonObject("OptInConfiguration").addProperty("decisionStateExpiryDays", 0));
        final SplashActivity splash = AppDriver.startSplash().get();
        SplashActivityTest.dialog(splash, "connection_error_dialog");
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aConfigWithoutItsOptInButtonIsRefused() {
        StandInServers.setConfigEdit(root -> root.getAsJsonObject("Configuration").getAsJsonObject("DestinationConfiguration")
                .getAsJsonObject("OptInConfiguration").getAsJsonObject("ui").remove("optInButton"));
        SplashActivityTest.dialog(AppDriver.startSplash().get(), "connection_error_dialog");
    }

    @Test
    public void aPhoneNumberTheAppMayNotReadStillAsksTheTerms() {
        final Application app = RuntimeEnvironment.getApplication();
        // The permission is granted to the app while TelephonyManager reports it missing, so
        // reading the number fails and the terms must still be asked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        assertEquals(HomeActivity.class.getName(), SplashActivityTest.goesOn(splash.get(), terms(splash), Activity.RESULT_CANCELED, null));
    }

    @Test
    public void offlineTheTermsOfferSkipAfterThreeReloads() {
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        final Intent terms = terms(splash);
        final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports no connection; the original is kept to
        // restore later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final OptInActivity optIn = Robolectric.buildActivity(OptInActivity.class, terms).setup().get();
        // Each pass waits for reload_skip_dialog to show and checks its negative button is visible
        // only from the fourth showing on, when reloads is 3; passes 0 to 2 press the positive
        // button to reload, and pass 3 presses the negative one.
        for (int reloads = 0; ; reloads++) {
            final DialogFragment[] shown = new DialogFragment[1];
            assertTrue(AppDriver.pumpUntil(() -> (shown[0] = (DialogFragment) optIn.getSupportFragmentManager()
                    .findFragmentByTag("reload_skip_dialog")) != null && shown[0].getDialog() != null
                    && shown[0].getDialog().isShowing(), 10000));
            final AlertDialog dialog = (AlertDialog) shown[0].getDialog();
            final Button skip = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(reloads >= 3, skip.getVisibility() == View.VISIBLE);
            if (reloads == 3) {
                skip.performClick();
                break;
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Skipping offline gives NOT_APPROPRIATE; the network is restored before the result goes
        // back, so the start can go on to HomeActivity.
        assertEquals(OptIn.DecisionState.NOT_APPROPRIATE, decision(optIn));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(HomeActivity.class.getName(), goesOn(splash, terms, optIn));
    }

    @Test
    public void decisionsReadBackAsStoredAndAnUnknownOneIsRefused() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        assertEquals(OptIn.DecisionState.UNDECIDED, PreferenceHelper.getLastDecisionState(app));
        PreferenceHelper.setLastDecisionState(app, OptIn.DecisionState.OPTED_OUT);
        assertEquals(OptIn.DecisionState.OPTED_OUT, PreferenceHelper.getLastDecisionState(app));
        // from maps the lower-case optedin to OPTED_IN and throws InvalidDecisionStateException on
        // unknown text.
        assertEquals(OptIn.DecisionState.OPTED_IN, OptIn.DecisionState.from("optedin"));
        assertThrows(InvalidDecisionStateException.class, () -> OptIn.DecisionState.from("Maybe"));
        // A stored value that from would refuse reads back as UNDECIDED instead of throwing.
        PreferenceHelper.setPreference(app, "LAST_DECISIONSTATE", "Maybe");
        assertEquals(OptIn.DecisionState.UNDECIDED, PreferenceHelper.getLastDecisionState(app));
    }
}
