/*
 * Runs app startup before the home screen. When no session is active, onCreate resets the shared
 * singleton managers and checks Play services; onResume then checks connectivity and starts an
 * InitializationTask whose listener drives the rest. On finish, it configures app rating, applies
 * the remote opt-in config on a background thread and may hand off to the opt-in flow, then
 * initializes KruxManager, checks for a splash interstitial, starts HomeActivity and finishes.
 * Errors and timeouts cancel the task and show one connection error dialog whose positive button
 * retries. The current task, the play-services latch and the two flags are read from both UI and
 * background threads.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.util.Pair;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import ca.zenvazo.apprating.library.AppRatingManager;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.enums.NetworkStatus;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.ConnectionErrorDialog;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.InternetLossDialog;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.UpdateDialogFragment;
import ca.zenvazo.mobile.tvecore.fragments.liveschedule.SynchronizedScheduleListViewManager;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.helpers.Command;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.KruxManager;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteGlobalConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteNavWebTileConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteOptInConfigManager;
import ca.zenvazo.mobile.tvecore.optin.OptInHelper;
import ca.zenvazo.mobile.tvecore.tasks.InitializationTask;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.BackgroundHandler;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.common.async.HandlerHelper;
import ca.zenvazo.optinlibrary.config.OptInConfig;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.zenvazo.spacego.R;

import com.google.gson.JsonObject;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Activity that launches first
 */
public final class SplashActivity extends BaseActivity {
    /**
     * Current initialization run. loadWebData replaces it, and pause, back press or a failure
     * cancels it. checkForInterstitial and canShowAd read its cancelled state to decide whether
     * startup may go on.
     */
    private InitializationTask mInitTask;
    /**
     * Set once opt-in needs no further action, so a later onFinish goes straight to
     * initializeKruxManager instead of calling performOptIn again.
     */
    private final AtomicBoolean mIsOptInPerformed = new AtomicBoolean(false);
    /**
     * True while the connection error dialog is up. While it is set, loadWebData,
     * launchHomeActivity and showConnectionErrorDialog return early, and only the dialog's click
     * handler clears it.
     */
    private final AtomicBoolean mIsShowingErrorDialog = new AtomicBoolean(false);

    /**
     * Found in onCreate only on the no-session path and null otherwise, which is why loadWebData
     * and updateProgress check both views for null.
     */
    private ColorableProgressBar mDebugProgressBar;
    private TextView mDebugProgressText;
    /**
     * Gate awaited by onPreCheck. A count of 0 lets initialization pass at once; a count of 1
     * holds it until the user taps continue on the Play services snackbar. It is null on the
     * active-session path.
     */
    private CountDownLatch mPlayServicesErrorWait;

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On this path none of the views or the latch below are set up, so later code guards those
        // fields against null.
        if (SessionManager.getInstance().isActive()) {
            // A session is already active: skip initialization
            launchHomeActivity();

        } else {
            // Resets the shared managers before anything else so this initialization run starts
            // from reset state rather than a previous session's data.
            resetManagers();

            setContentView(R.layout.activity_splash);
            // The debug container is hidden, but the bar and text are still looked up, so
            // updateProgress keeps writing to them while they are invisible.
            findViewById(R.id.debug_progress).setVisibility(View.GONE);
            mDebugProgressBar = (ColorableProgressBar) findViewById(R.id.debug_progress_bar);
            mDebugProgressText = (TextView) findViewById(R.id.debug_progress_text);

            // The Boolean decides whether startup proceeds without waiting; the Integer is only
            // appended to the error text.
            final Pair<Boolean, Integer> checkResult = HelperMethods.checkPlayServices(this);

            if (checkResult.first) {
                // A latch created with count 0 makes await return immediately, so onPreCheck never
                // blocks on this path.
                mPlayServicesErrorWait = new CountDownLatch(0);

            } else {
                // Count 1 blocks onPreCheck until the continue action below counts it down.
                mPlayServicesErrorWait = new CountDownLatch(1);

                findViewById(R.id.progress_container).setVisibility(View.INVISIBLE);

                final String failText;

                // For example, a second value of 2 gives the out-of-date message followed by "
                // (2)".
                failText = getResources().getString(R.string.play_services_out_of_date) + " (" +
                        checkResult.second + ")";

                // Indefinite length keeps the snackbar up, because initialization stays blocked
                // until the user taps continue.
                final Snackbar snackbar = HelperMethods.snackbarFrom(this, failText, BaseTransientBottomBar
                        .LENGTH_INDEFINITE);

                snackbar.setAction(R.string.error_continue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.progress_container).setVisibility(View.VISIBLE);

                        // Releases the waiting onPreCheck so initialization can go on, and the
                        // progress area is shown again first.
                        mPlayServicesErrorWait.countDown();
                    }
                }).show();

                LogUtils.LOGE(TAG, "Play services appears to be out of date!");
            }

            ScheduleManager.getInstance().resetSessionBasedScheduleCaching(this);
        }
    }

    /**
     * Clears the session, remote config, content, schedule and network request singletons; it is
     * called only from onCreate when no session is active.
     */
    private void resetManagers() {
        SessionManager.getInstance().reset();
        RemoteDestinationConfigManager.getInstance().reset();
        RemoteGlobalConfigManager.getInstance().reset();
        RemoteNavWebTileConfigManager.getInstance().reset();
        ContentManager.getInstance().reset();
        ScheduleManager.getInstance().reset();
        SynchronizedScheduleListViewManager.getInstance().reset();
        NetworkRequestManager.reset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onResume() {
        super.onResume();

        // loadWebData runs when the check returns true. When it returns false, the listener, on
        // dismissal, releases the dialog semaphore and checks again with itself as the listener,
        // so the check repeats until it returns true.
        if (checkConnectivityAndDisplayDialog(new InternetLossDialog.OnDismissListener() {
            @Override
            public final void onDismiss() {
                LogUtils.LOGD(TAG, "Releasing No Network Dialog");
                checkConnectivityDialogSemaphore.release();

                if (checkConnectivityAndDisplayDialog(this)) {
                    loadWebData();
                }
            }
        })) {

            loadWebData();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPause() {
        // Cancelling on pause stops a backgrounded splash from continuing and makes canShowAd
        // return false; the next onResume starts a fresh task through loadWebData.
        if (mInitTask != null) {
            mInitTask.cancel(true);
        }

        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onBackPressed() {
        // Back press cancels the task too, before the activity is finished by super.
        if (mInitTask != null) {
            mInitTask.cancel(true);
        }

        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onStop() {
        OptInHelper.onActivityStop();

        super.onStop();
    }

    /**
     * Initializes the backend by making network calls, and initializing any managers that need
     * it. Once this is done, the app is ready to launch.
     */
    private synchronized void loadWebData() {
        // Loading is refused while the error dialog is visible; its click handler clears the flag
        // before retrying.
        if (mIsShowingErrorDialog.get()) {
            LogUtils.LOGW(TAG, "Cannot load data while we are currently showing the connection error " +
                    "dialog; did you properly reset the flag?");
            return;
        } else if (mDebugProgressBar != null && mDebugProgressText != null) {
            // Resets the debug display to zero for the new run.
            mDebugProgressBar.setProgress(0);
            mDebugProgressText.setText(R.string.zero_percent);
        }

        // Cancels any earlier run so two tasks do not proceed at the same time.
        if (mInitTask != null) {
            mInitTask.cancel(true);
        }

        mInitTask = InitializationTask.execute(getApplication(), new InitializationTask
                .InitializationListener() {
            // Makes this listener cancel mInitTask at most once, even if several error or timeout
            // callbacks fire.
            private AtomicBoolean mHasCanceledUs = new AtomicBoolean(false);

            @Override
            public final void onFinish() {
                // Rating thresholds are set before the opt-in and ad steps run.
                configAppRating();

                // The opt-in config read and performOptIn run on a background thread; the UI work
                // they lead to is posted back to the UI thread.
                HandlerHelper.runOnBackgroundThread(new Runnable() {
                    @Override
                    public final void run() {
                        final JsonObject optInConfigJson = RemoteOptInConfigManager.getInstance()
                                .getOptInConfigJson();

                        // With no opt-in config, the opt-in step is skipped and the code falls
                        // through to initializeKruxManager.
                        if (optInConfigJson != null) {
                            try {
                                final OptInConfig config = new OptInConfig.Builder(
                                        optInConfigJson)
                                        .setAuthToken("YOUR_OPTIN_AUTH_TOKEN")
                                        .setDefaultLanguageCode(OptInConfig.LanguageCode.ENGLISH)
                                        .setToolbarLogoResourceId(R.drawable.ic_launcher).build(SplashActivity.this);

                                OptIn.getInstance().setConfig(config);

                                if (mIsOptInPerformed.get()) {
                                    LogUtils.LOGW(TAG, "Opt-in already performed; performing normal " +
                                            "startup flow");
                                    initializeKruxManager();
                                    return;
                                } else if (OptInHelper.performOptIn(SplashActivity.this)) {
                                    // the opt-in process continued, we should return here and
                                    // await the response
                                    return;
                                } else {
                                    // performOptIn returned false, so nothing is pending: the step
                                    // is marked done and the code falls through to
                                    // initializeKruxManager below.
                                    mIsOptInPerformed.set(true);
                                }
                            } catch (final InvalidConfigurationException e) {
                                LogUtils.LOGE(TAG, e.getMessage(), e);

                                // Posted to the UI thread because onError shows a dialog fragment;
                                // this calls the listener's own onError(Throwable).
                                HandlerHelper.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onError(e);
                                    }
                                });

                                return;
                            }
                        }

                        initializeKruxManager();
                    }
                });
            }

            @Override
            public final void onError(NetworkStatus networkStatus) {
                // Each failure path cancels the task once, then shows the dialog, whose own flag
                // stops a second copy from appearing.
                if (mInitTask != null && !mHasCanceledUs.getAndSet(true)) {
                    mInitTask.cancel(true);
                }

                showConnectionErrorDialog();
            }

            @Override
            public final void onError(Throwable error) {
                if (mInitTask != null && !mHasCanceledUs.getAndSet(true)) {
                    mInitTask.cancel(true);
                }

                showConnectionErrorDialog();
            }

            @Override
            public final void onTimeout() {
                if (mInitTask != null && !mHasCanceledUs.getAndSet(true)) {
                    mInitTask.cancel(true);
                }

                showConnectionErrorDialog();
            }

            @Override
            public final void onPreCheck() throws InterruptedException {
                // Blocks the calling thread on the Play services latch; the latch is null only
                // when onCreate took the active-session path.
                if (mPlayServicesErrorWait != null) {
                    mPlayServicesErrorWait.await();
                }
            }

            @Override
            public final void onUpdateRequested(final boolean isForced, CancelledListener listener) {
                AppRatingManager.getInstance().resetEventCount();
                final UpdateDialogFragment updateDialogFragment = UpdateDialogFragment.newInstance
                        (isForced);
                updateDialogFragment.setCloseListener(listener);
                // Not cancelable, so the dialog is closed only through its own controls, which
                // report to the task's CancelledListener.
                updateDialogFragment.setCancelable(false);
                HelperMethods.showDialogFragment(getFragmentManager(), "UPDATE_DIALOG", updateDialogFragment);
            }

            @Override
            public void onProgressUpdated(final float percentComplete) {
                // Progress may be reported off the UI thread, so the view update is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(percentComplete);
                    }
                });
            }
        });
    }

    /**
     * The callback ignores the success value, so startup continues whether or not initialization
     * succeeded.
     */
    private void initializeKruxManager() {
        KruxManager.initialize(getApplicationContext(), Constants.brand.getKruxId(), Constants
                .brand.getBrandName(), new ValueCallback<Boolean>() {
            @Override
            public final void onReceiveValue(final Boolean success) {
                performNormalStartupFlow();
            }
        });
    }

    private void performNormalStartupFlow() {

        LogUtils.LOGW(TAG, "performNormalStartupFlow() called");
        // Posted to the UI thread because this is reached from background callbacks.
        HandlerHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkForInterstitial();
            }
        });
    }

    private void updateProgress(final float percentComplete) {
        if (mDebugProgressBar != null && mDebugProgressText != null) {
            // For example, 0.4567 sets the bar to 45 and the text to "45.67%", because the percent
            // pattern multiplies by 100 and keeps two decimals.
            mDebugProgressBar.setProgress((int) (percentComplete * 100));
            mDebugProgressText.setText(MessageFormat.format(
                    "{0,number,#.##%}", percentComplete));
        }
    }

    /**
     * Checks whether an interstitial should be displayed, and if so show it
     */
    private synchronized void checkForInterstitial() {
        // Stops when there is no task, or when it was cancelled before finishing, such as after
        // onPause or an error. A task cancelled after it had already finished still lets startup
        // continue.
        if (mInitTask == null || (mInitTask.isCancelled() && mInitTask.getStatus() !=
                AsyncTask.Status.FINISHED)) {
            return;
        }

        new BackgroundHandler().post(new Runnable() {

            @Override
            public final void run() {
                final String adTag = Constants.brand.getSplashAdTag();

                // The Command launches HomeActivity on the UI thread once the ad step ends.
                // canShowAd reports false as soon as the task is cancelled.
                AdManager.checkForInterstitial(getApplication(), adTag, new Command() {

                    @Override
                    public final void execute() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                launchHomeActivity();
                            }
                        });
                    }
                }, new AdManager.AdLoadingListener() {

                    @Override
                    public final boolean canShowAd() {
                        return mInitTask != null && !mInitTask.isCancelled();
                    }
                });
            }
        });
    }

    /**
     * Launches the HomeActivity
     */
    private synchronized void launchHomeActivity() {
        // Navigation is blocked while the error dialog is up, so a late success callback cannot
        // leave the dialog behind.
        if (mIsShowingErrorDialog.get()) {
            LogUtils.LOGE(TAG, "Request to move to HomeActivity ignored: we are currently showing an error " +
                    "dialog!");
        } else {
            KruxManager.getInstance().trackPageView();
            LogUtils.LOGD(TAG, "Starting home screen");

            // Background thread
            final Context context = this;
            new BackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The launch counter in preferences is updated on a background thread, off the
                    // UI thread.
                    final int numLaunches = PrefManager.updateNumAppLaunches(context);
                    LogUtils.LOGD(TAG, String.format(Locale.getDefault(), "updateNumAppLaunches = %d", numLaunches));
                }
            });
            AppRatingManager.getInstance().incrementAppLaunchCount();

            startActivity(new Intent(SplashActivity.this, HomeActivity.class), false);
            // Finishing removes the splash from the back stack, so back from home does not return
            // here.
            finish();
        }
    }

    /**
     * Displays the ConnectionError Dialog Fragment
     */
    protected synchronized void showConnectionErrorDialog() {
        // Several error callbacks can reach this method; only the first one shows the dialog.
        if (mIsShowingErrorDialog.get()) {
            LogUtils.LOGW(TAG, "Not showing connection error dialog: we are already visible");
            return;
        }

        final ConnectionErrorDialog dialog = new ConnectionErrorDialog();
        dialog.setParams(getString(R.string.connection_error), new DialogInterface
                .OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialog, final int button) {
                // Cleared before acting, because loadWebData returns early while the flag is set.
                mIsShowingErrorDialog.set(false);

                // Any button other than positive closes the splash screen.
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        loadWebData();
                        break;
                    default:
                        finish();
                        break;
                }
            }
        });

        LogUtils.LOGD(TAG, "Showing Connection Error Dialog");

        // The flag is set only if the fragment was actually shown; otherwise the user would have
        // no way to retry, so the activity finishes.
        if (HelperMethods.showDialogFragment(getFragmentManager(), "connection_error_dialog", dialog)) {
            mIsShowingErrorDialog.set(true);

        } else { // failed to add fragment: quit!
            LogUtils.LOGE(TAG, "Quitting Splash Activity: could not show error dialog.");
            finish();
        }
    }

    /**
     * Takes the launch, event and elapsed-time thresholds from the brand constants, and sets the
     * rating dialog's color, theme and reset behaviour.
     */
    private void configAppRating() {
        final AppRatingManager appRatingManagerInstance = AppRatingManager.getInstance();

        appRatingManagerInstance.setMinAppLaunchCount(Constants.brand
                .getMinNumberOfAppRateAppLaunches());
        appRatingManagerInstance.setMinEventCount(Constants.brand
                .getMinNumbeOfAppRateTriggerEvents());
        appRatingManagerInstance.setMinElapsedTimeSeconds(Constants.brand
                .getMinAppRateElapseTime());
        appRatingManagerInstance.setButtonColor(R.color.default_brand_color);
        appRatingManagerInstance.setTheme(R.style.Dialog);
        appRatingManagerInstance.setResetOnBackground(true);
        appRatingManagerInstance.setResetOnRemindMeLater(true);
    }

    @Override
    protected boolean analyticsEnabled() {
        return false;
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public String getSection() {
        return "";
    }

    @Override
    public String getSubSection() {
        return "";
    }

    @Override
    public boolean shouldRestartOnCrash() {
        return false;
    }
}
