package ca.zenvazo.mobile.tvecore.activities;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import ca.zenvazo.apprating.library.AppRatingManager;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.InternetLossDialog;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.helpers.MenuItemImpl;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.spacego.R;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import static ca.zenvazo.mobile.tvecore.helpers.HelperMethods.getDeviceForm;
import static ca.zenvazo.mobile.tvecore.helpers.HelperMethods.getVideoPlaybackHardware;
import static ca.zenvazo.mobile.tvecore.helpers.HelperMethods.haveNetworkConnection;
import static ca.zenvazo.mobile.tvecore.helpers.HelperMethods.showDialogFragment;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGW;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.makeLogTag;

/**
 * This is the base class for an Activity in this type of application.  It supplies the ability
 * to track Page Views for the Activity.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Tag uses the runtime subclass, so each activity logs under its own name.
     */
    protected final String TAG = makeLogTag(this.getClass());

    /**
     * VIDEO_PLAYER's ordinal is the request code checked in onActivityResult.
     */
    public enum ActivityCallbackCodes {
        VIDEO_PLAYER
    }

    // Used for Networking.
    protected IntentFilter mConnectivityIntentFilter;
    /**
     * Tracks whether the receiver is registered so onPause unregisters it only once.
     */
    private final AtomicBoolean mRegisteredReceiver = new AtomicBoolean(false);
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity broadcast re-runs the check and may show or dismiss the dialog.
            checkConnectivityAndDisplayDialog();
        }
    };

    // This is used so that only one Connectivity Check Dialog is up at a time.
    private InternetLossDialog mInternetLossDialog;
    /**
     * One permit: held while the no-network dialog is showing and released when it is dismissed.
     */
    protected Semaphore checkConnectivityDialogSemaphore;

    public BaseActivity() {
        checkConnectivityDialogSemaphore = new Semaphore(1);
    }

    /**
     * Lets Extensions of this class handle restarting the app when the Session expires.
     *
     * @return Whether or not the app should be restarted when the Session has been lost.
     */
    public boolean shouldRestartOnCrash() {
        // Subclasses return false to keep running after the session is lost instead of restarting
        // the app.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Phones are locked to portrait, tablets to landscape.
        if (getDeviceForm(this) != DeviceForm.Tablet) {
            // Everything other than a tablet is locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Set up Network Listening
        mConnectivityIntentFilter = new IntentFilter();
        // The filter is registered in onResume and unregistered in onPause.
        mConnectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; all other items go to the superclass.
        if (item.getItemId() != R.id.menu_search) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(IntentGenerator.getSearchPage(this, null));
        return true;
    }

    /**
     * Gets the string that represents the current Page Name.  This is used for Omniture Page
     * Tracking.
     * <p>
     * e.g. for SyFy:
     *
     * @return "home page"
     * @return "show page?show=Alphas&amp;season=Season 3
     */
    public abstract String getPageName();

    /**
     * Gets the string that represents the current Site Section.  This is used for Omniture
     * Page Tracking.
     * <p>
     * e.g. for SyFy:
     *
     * @return "home page"
     * @return "show page"
     */
    public abstract String getSection();

    /**
     * Gets the string that represents the current Sub Section.  This is used for Omniture
     * Page Tracking.
     * <p>
     * e.g. "none"
     *
     * @return "Alphas"
     */
    public abstract String getSubSection();

    /**
     * Subclasses may implement this to override if Page Views should be send for this Activity.
     * <p>
     * Page Views are defaulted to Enabled, so unless this is specifically set to False (this is
     * useful if the same Activity can show two different types of pages at different times)
     * then Page Views WILL be sent.
     *
     * @return If the Page View Tracking should be enabled on this page.
     */
    protected boolean canSendPageViews() {
        // Subclasses can return false to suppress page views.
        return true;
    }

    /**
     * Uses this method to determine if the analytics should be enabled or not for this Activity.
     * This is applicable to pages like SignIn and ForgotPassword which should never start or
     * stop sessions.
     *
     * @return If Analytics is enabled on this Page.
     */
    protected boolean analyticsEnabled() {
        // Returning false skips all start, resume, pause and stop tracking and page views.
        return true;
    }

    /**
     * This handles calling the correct menu support for when the Up button is pressed.
     */
    protected void navigateUp() {
        // Goes to the parent activity declared for this one in the same task.
        NavUtils.navigateUpFromSameTask(this);
    }

    // region UI Functionality.....................................................................

    /**
     * When this Activity is started, the last screen viewed should be updated with this page.
     * <p>
     * This method also handles ensuring a Page View is sent on this new page if the last page
     * was not this page.
     * <p>
     * AKA "start/resume/pause/stop" tracking is done through here, so use these hooks
     * only.
     */
    @Override
    protected void onStart() {
        // Takes the data retention lock, released again in onStop, so the two calls must stay
        // paired.
        super.onStart();
        // When a page is started, lock our MainApplication data from being displayed/acted on.
        SessionManager.getInstance().acquireDataRetentionLock();
        // A page view is sent only when the page name differs from the last one recorded, so
        // returning to the same page does not count twice.
        if (analyticsEnabled()) {
            // Start Omniture tracking for this page.
            AnalyticsManager.getInstance(getApplication()).StartActivity(this, getDeviceForm(this));

            if (canSendPageViews()) {
                // The page can be page tracked
                if (!SessionManager.getInstance().getLastPageName().equals(getPageName())) {
                    // The page has been changed since the last Page View.
                    sendPageView();
                }
            }
        }

        // Recorded even when analytics is disabled, so the next page compares against this one.
        SessionManager.getInstance().setLastPageName(getPageName());

        // When the Activity starts, we want the App Rating Manager to reset.
        AppRatingManager.getInstance().setResetOnBackground(true);
        // The matching activityStopped call is in onStop.
        AppRatingManager.getInstance().activityStarted();
    }

    // Restarts the app if the session was lost, otherwise resumes tracking and connectivity monitoring.
    @Override
    protected void onResume() {
        // Continues normally only if the data timeout has not tripped and the session is active,
        // or the subclass opted out of restarting.
        if (!SessionManager.getInstance().isDataTimeoutTripped() && (SessionManager.getInstance().isActive() || !shouldRestartOnCrash())) {
            // If the session has not hit the Data Timeout, we are either Active or the View does
            // not handle restart-on-crash.
            if (analyticsEnabled()) {
                AnalyticsManager.getInstance(getApplication()).ResumeActivity(this);
            }

            // Monitor Connectivity.
            registerReceiver(mIntentReceiver, mConnectivityIntentFilter);
            // Set after registering so onPause knows it has a receiver to remove.
            mRegisteredReceiver.set(true);

            // Fix Navigation for JB.
            fixUpNavigationForJB();

            // super.onResume is called on both branches; the framework requires it.
            super.onResume();
        } else {
            // The session has probably been destroyed.  Let's reload the session.
            LOGW(TAG, SessionManager.getInstance().isDataTimeoutTripped() ?
                    "Data Timeout has been reached while we were sleeping. Forcing an app reload." :
                    "The SessionManager seems to have been destroyed (through a crash or otherwise). We are going to " +
                            "try to reload the data.");
            // Resets the session before relaunching so the new launch activity starts from a clean
            // state.
            SessionManager.getInstance().reset();

            // Restart the app and clear it's task allowing a brand new MainActivity to be fired up
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            // CLEAR_TOP together with NEW_TASK brings up a fresh launch activity above or in place
            // of the existing stack.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            // This activity is finished so it is not left behind the relaunched one.
            finish();
            super.onResume();
        }
    }

    // Pauses page tracking and connectivity monitoring.
    @Override
    protected void onPause() {
        // Tracking is paused only while the activity is not finishing.
        if (!isFinishing() && analyticsEnabled()) {
            // Stop tracking Omniture Page Time because we are leaving the page.
            AnalyticsManager.getInstance(getApplication()).PauseActivity(this);
        }

        // Stop connectivity monitoring.
        if (mRegisteredReceiver.getAndSet(false)) {
            // getAndSet clears the flag first, so a second onPause does not try to unregister
            // again; an IllegalArgumentException from the framework is logged and ignored.
            try {
                unregisterReceiver(mIntentReceiver);
            } catch (IllegalArgumentException e) {
                LOGE(TAG, "Filed to unregister intent receiver: " + e.getMessage());
            }
        }

        // Called on every path after the receiver has been removed.
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Releases the lock taken in onStart.
        super.onStop();
        // When a page stopped, we check the session timeout and reset if necessary.
        SessionManager.getInstance().releaseDataRetentionLock();
        if (!isFinishing() && analyticsEnabled()) {
            // Stop tracking Omniture Page Time because we are leaving the page.
            AnalyticsManager.getInstance(getApplication()).StopActivity(this);
        }

        // When the Activity stops, we want the Rating methods to know this.
        AppRatingManager.getInstance().activityStopped();
    }

    /**
     * A place to handle setting up the Up/Back button for the ActionBar for API 16 and below.
     */
    private void fixUpNavigationForJB() {
        // Runs only on API 16 and below.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // Handler to direct the Action Bar title click to the Up call.
                findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A title click is forwarded as a home item selection, the same id as the
                        // Up button.
                        BaseActivity.this.onOptionsItemSelected(new MenuItemImpl() {
                            @Override
                            public int getItemId() {
                                return android.R.id.home;
                            }
                        });
                    }
                });
            } catch (Exception e) {
                LOGE(TAG, "Could not set up navigation for action bar title: " + e.getMessage());
            }
        }
    }

    // Does the connectivity check and launches the Dialog if there is a problem.
    public boolean checkConnectivityAndDisplayDialog() {
        // Uses the default dismiss behaviour, which releases the semaphore and checks again.
        return checkConnectivityAndDisplayDialog(null);
    }

    /**
     * Returns whether there is a network connection; while offline, tryAcquire lets only one
     * dialog be shown at a time.
     */
    public synchronized boolean checkConnectivityAndDisplayDialog(InternetLossDialog.OnDismissListener listener) {
        boolean networkConnection = haveNetworkConnection(this);
        if (!networkConnection) {
            // If the permit is already held, a dialog is up and nothing more is shown.
            if (checkConnectivityDialogSemaphore.tryAcquire()) {
                FragmentManager fm = getFragmentManager();
                mInternetLossDialog = new InternetLossDialog();
                // If a special listener has been specified, use that, otherwise go to the default.
                if (listener == null) {
                    // The default listener frees the permit and checks again, so a dialog comes
                    // back if the network is still down.
                    mInternetLossDialog.setOnDismissListener(new InternetLossDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LOGD(TAG, "Releasing No Network Dialog");
                            // When the dialog is dismissed, release the semaphore.
                            checkConnectivityDialogSemaphore.release();
                            // We shouldn't really do that recursively, but for good measure, let's
                            // re-execute the code to ensure we are in a good state.
                            checkConnectivityAndDisplayDialog();
                        }
                    });
                } else {
                    // A custom listener does not release the semaphore itself, so it must call
                    // release or no later dialog can be shown.
                    mInternetLossDialog.setOnDismissListener(listener);
                }
                LOGD(TAG, "Launching No Network Dialog");
                showDialogFragment(fm, "network_dialog", mInternetLossDialog);
            }
        } else {
            // Once back online, a showing dialog (no permits left) is dismissed; its dismiss
            // listener then runs.
            if (checkConnectivityDialogSemaphore.availablePermits() <= 0 && mInternetLossDialog != null) {
                LOGD(TAG, "Attempting to dismiss current No Network Dialog");
                try {
                    // Dismissing with state loss allowed avoids an exception when the activity
                    // state is already saved.
                    mInternetLossDialog.dismissAllowingStateLoss();
                } catch (Exception e) {
                    LOGE(TAG, "Failed to dismiss current No Network Dialog");
                }
            }
        }
        return networkConnection;
    }

    // Does a Page View track.
    protected void sendPageView() {
        LOGD(TAG, "BaseActivity sendPageView()");
        // The model comes from the subclass page name, section and sub section.
        AnalyticsManager.getInstance(getApplication()).PageView(getAnalyticsModel());
    }

    /**
     * Gets an AnalyticsParametersModel with our Page Info.
     *
     * @return The AnalyticsParametersModel that contains the section data for this Activity.
     */
    public AnalyticsParametersModel getAnalyticsModel() {
        AnalyticsParametersModel model = new AnalyticsParametersModel(this);
        model.setPageName(getPageName());
        // Section and sub section are lower-cased; the page name is sent unchanged.
        model.setSiteSection(getSection().toLowerCase());
        model.setSubSections(getSubSection().toLowerCase());
        model.setVideoPlaybackHardware(getVideoPlaybackHardware(this.getApplication()));
        return model;
    }
    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is also passed to the opt-in library before this class handles it.
        super.onActivityResult(requestCode, resultCode, data);
        OptIn.getInstance().onActivityResult(requestCode, resultCode, data);
        LOGD(TAG, "Got activity result: " + requestCode + " :: " + resultCode);

        // After the video player returns, watch history is refreshed only for a logged-in user.
        if (requestCode == BaseActivity.ActivityCallbackCodes.VIDEO_PLAYER.ordinal() && UserDALClient.getInstance().isLoggedIn()) {
            UserDALClient.getInstance().pullWatchHistory(null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dig around for the SHOW MENU key press.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            LOGD(TAG, "MENU key pressed - supressing");
            // The menu key press is consumed so no options menu opens.
            return true;
        }
        // All other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the Keyboard on Screen specifically for screens that request auto-focus on their
     * search, like the Search Activity, and Search Fragment.
     */
    protected void showKeyboard() {
        try {
            // Requests a visible soft keyboard through the window's input mode.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            LOGE(TAG, "Could not show keyboard: " + e.getMessage());
        }
    }

    /**
     * hides the Keyboard off of the screen.
     */
    protected void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the root view's window token; failures are logged only.
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            LOGE(TAG, "Could not hide keyboard: " + e.getMessage());
        }
    }

    public void startActivity(Intent intent, boolean addAnimation) {
        super.startActivity(intent);
        if (addAnimation) {
            // The fade transition must be set right after the start call to apply to it.
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void startActivities(Intent[] intents, boolean addAnimation) {
        super.startActivities(intents);
        if (addAnimation) {
            // Same fade transition, applied after starting several activities at once.
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
