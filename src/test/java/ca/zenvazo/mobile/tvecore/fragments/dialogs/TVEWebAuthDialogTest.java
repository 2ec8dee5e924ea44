/*
 * Tests signing in and out through the provider's web dialog opened from Home's drawer. Each test
 * taps a drawer item, fetches the dialog by its tag and feeds it JSON messages through the
 * JavaScript interface the dialog registered on its WebView. The interface is called from a
 * separate thread, as a page would call it. Server sign-in and subscription switches are set
 * before each message. The tests then poll the user and authentication singletons, the dialog's
 * added state, and the screen texts or the latest toast. The subscription switch is reset in a
 * finally block.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.spacego.R;

import com.evrinor.mobile.akamaihelperlibrary.AkamaiHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import standin.StandInServers;

/** Signing in and out with a TV provider: the page's messages are played as the provider's page sends them. */
@RunWith(RobolectricTestRunner.class)
public class TVEWebAuthDialogTest {

    /**
     * The message of a completed sign-in with both resources authorized and a close command. Tests
     * derive variants from it by string replacement, so the replaced substrings must stay exactly
     * as written here.
     */
    private static final String AUTHENTICATED = "{'type':'fullfiled_authenticated','authenticated':true,'passedAuthNStep':true,"
            + "'passedAuthZStep':true,'authZ_resources':{'space':true,'gusto':true},'cmd':'close','identity_token':"
            + "{'identity':{'name_id':'standin-user-1','aisuid':'standin-user-1','attributes':{'province':'ON','ais_comment':'','postal_code':'M5V','aisuid':'standin-user-1'}}}}";

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Taps the drawer's item with this title. */
    public static void tapDrawer(Activity activity, String title) {
        final ListView list = (ListView) activity.findViewById(R.id.nav_listview);
        // Each row view is built from the adapter with no recycled view and its title compared, so
        // rows scrolled out of sight are still found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title);
            if (row != null && title.contentEquals(row.getText())) {
                // Clicks by position, passing a null view because the rows built above are not
                // attached to the list.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no row title matches.
        throw new AssertionError("no drawer item " + title);
    }

    /** The sign-in dialog the drawer's item just showed (signing out can end before the looper is next idle). */
    static TVEWebAuthDialog dialog(Activity activity) {
        // Runs pending fragment transactions now, so the dialog is found even if it would leave
        // again before the looper next idles.
        activity.getFragmentManager().executePendingTransactions();
        final TVEWebAuthDialog dialog = (TVEWebAuthDialog) activity.getFragmentManager().findFragmentByTag("AUTHENTICATION");
        // Both the fragment and its Dialog must exist, since later helpers read the WebView from
        // the Dialog.
        assertTrue(dialog != null && dialog.getDialog() != null);
        return dialog;
    }

    static WebView webView(TVEWebAuthDialog dialog) {
        return (WebView) dialog.getDialog().findViewById(mobile.evrinor.com.akamaihelperlibrary.R.id.webview);
    }

    /** What the provider's page sends through the interface the dialog gave it, from the WebView's own thread. */
    static void pageSends(TVEWebAuthDialog dialog, String message) throws InterruptedException {
        final AkamaiHelper.BmAuthAndroidInterface page = (AkamaiHelper.BmAuthAndroidInterface)
                shadowOf(webView(dialog)).getJavascriptInterface("androidInterface");
        // Joined so the message has been delivered before the test goes on; anything the handler
        // posts to the main looper is run by the polling steps that follow.
        final Thread bridge = new Thread(() -> page.sendMessage(message));
        bridge.start();
        bridge.join();
    }

    @Test
    public void signInFromTheDrawerThenSignOut() throws Exception {
        StandInServers.setSignedIn(false);
        final HomeActivity home = AppDriver.launchToHome(true);
        tapDrawer(home, home.getString(R.string.navigation_sign_in));
        final TVEWebAuthDialog dialog = dialog(home);
        // The shadow records the URL the dialog loaded instead of fetching it.
        assertEquals("http://localhost:18080/akamai/login?brand=space&platform=android&env=prod&isTablet=false",
                shadowOf(webView(dialog)).getLastLoadedUrl());

        StandInServers.setSignedIn(true);
        pageSends(dialog, AUTHENTICATED);
        // Waits up to 20 seconds for both the login and the dialog's removal, as the message
        // carries the close command.
        assertTrue(AppDriver.pumpUntil(() -> UserDALClient.getInstance().isLoggedIn() && !dialog.isAdded(), 20000));
        assertTrue(AuthenticationManager.getInstance().isAuthorized("space"));
        assertEquals("standin-user-1", UserDALClient.getInstance().getSelectedProfile().getName());
        assertTrue(AppDriver.screenTexts(home), AppDriver.screenTexts(home).contains("You are now signed in."));

        tapDrawer(home, home.getString(R.string.navigation_sign_out));
        final TVEWebAuthDialog signOut = dialog(home);
        assertTrue(AppDriver.pumpUntil(() -> !signOut.isAdded() && !AuthenticationManager.getInstance().isAuthenticated()
                && !UserDALClient.getInstance().isLoggedIn(), 20000));
        assertTrue(AppDriver.screenTexts(home).contains(home.getString(R.string.auth_logged_out)));
    }

    @Test
    public void thePageKeepsTheProvidersLinksAndStaysOpenUntilItCloses() throws Exception {
        StandInServers.setSignedIn(false);
        final HomeActivity home = AppDriver.launchToHome(true);
        tapDrawer(home, home.getString(R.string.navigation_sign_in));
        final TVEWebAuthDialog dialog = dialog(home);
        final WebView web = webView(dialog);
        // a link to the provider's sign-in pages loads in the dialog, any other opens in the browser
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:18080/akamai/idp"));
        // false from shouldOverrideUrlLoading keeps the provider link inside the WebView, so no
        // activity may have been started.
        assertNull(shadowOf(home).getNextStartedActivity());
        // true for the other link means the app took it over by starting an intent, whose data
        // must be that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://help.example.com/tv"));
        assertEquals(Uri.parse("https://help.example.com/tv"), shadowOf(home).getNextStartedActivity().getData());

        // signed in without the page's close command: the dialog stays until the page closes it
        StandInServers.setSignedIn(true);
        // Removes only the close command; taking the leading comma with it keeps the JSON valid.
        pageSends(dialog, AUTHENTICATED.replace(",'cmd':'close'", ""));
        assertTrue(AppDriver.pumpUntil(() -> UserDALClient.getInstance().isLoggedIn(), 20000));
        // The result is ignored: this waits 2 seconds to give the dialog time to close, then
        // asserts that it is still added.
        AppDriver.pumpUntil(() -> !dialog.isAdded(), 2000);
        assertTrue(dialog.isAdded());
        // The userClose message is what dismisses the dialog here.
        pageSends(dialog, "{'type':'userClose'}");
        assertTrue(AppDriver.pumpUntil(() -> !dialog.isAdded(), 10000));
        assertTrue(AuthenticationManager.getInstance().isAuthorized("space"));
    }

    @Test
    public void errorCloseAndNoChannelInTheProvidersPackage() throws Exception {
        StandInServers.setSignedIn(false);
        final HomeActivity home = AppDriver.launchToHome(true);
        tapDrawer(home, home.getString(R.string.navigation_sign_in));
        final TVEWebAuthDialog dialog = dialog(home);
        // an error the page can recover from leaves the dialog up
        pageSends(dialog, "{'type':'error','error':{'code':'500','message':'provider down'}}");
        // An error message must show the connection error text on Home within 5 seconds while the
        // dialog stays added.
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.screenTexts(home).contains(home.getString(R.string.connection_error)), 5000));
        assertTrue(dialog.isAdded());
        pageSends(dialog, "{'type':'userClose'}");
        assertTrue(AppDriver.pumpUntil(() -> !dialog.isAdded(), 10000));
        assertFalse(AuthenticationManager.getInstance().isAuthenticated());

        // signed in with the provider, whose package has none of the app's channels
        StandInServers.setSignedIn(true);
        // Unsubscribed on the server, so the authorization that follows finds none of the app's
        // channels.
        StandInServers.setSubscribed(false);
        try {
            tapDrawer(home, home.getString(R.string.navigation_sign_in));
            final TVEWebAuthDialog noChannel = dialog(home);
            pageSends(noChannel, AUTHENTICATED.replace("fullfiled_authenticated", "fullfiled_authZNo").replace("true,'gusto':true",
                    "false,'gusto':false"));
            // With the message turned into an authorization failure with both resources false, the
            // dialog must close, the failed-resource toast must show, and the user must stay
            // signed out.
            assertTrue(AppDriver.pumpUntil(() -> !noChannel.isAdded() && home.getString(R.string.auth_failed_resource_codes)
                    .equals(ShadowToast.getTextOfLatestToast()) && !AuthenticationManager.getInstance().isAuthenticated()
                    && !UserDALClient.getInstance().isLoggedIn(), 20000));
        } finally {
            // Resets the subscription even when an assertion fails, so the unsubscribed state does
            // not carry into later tests.
            StandInServers.setSubscribed(true);
        }
    }
}
