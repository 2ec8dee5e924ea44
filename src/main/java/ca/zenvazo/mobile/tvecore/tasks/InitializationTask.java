/*
 * Runs the app's startup data load as a background task, one instance at a time, and reports
 * progress, completion, timeout and errors to an InitializationListener. doInBackground moves
 * through stages gated by CallbackCountDownLatch objects. First come the two config requests. Then
 * the stream and linear requests, while the home-tab, destination and server-time requests start
 * counting down the final latch. Last comes authentication, which also leads to live streams, and
 * then the final five-count latch must open. Network callbacks count the latches down, and each
 * countdown feeds onLatchCountdown for progress. A static one-permit semaphore makes a second
 * instance wait, and a 20-second Timer cancels the task unless it finishes first.
 */
package ca.zenvazo.mobile.tvecore.tasks;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ca.zenvazo.lib.vidi.capi.CapiAuthInfo;
import ca.zenvazo.mobile.tvecore.adapters.NavigationDrawerAdapter;
import ca.zenvazo.mobile.tvecore.constants.AxisItemConstants;
import ca.zenvazo.mobile.tvecore.data.Destination;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.ParentCollectionForNetwork;
import ca.zenvazo.mobile.tvecore.enums.NetworkStatus;
import ca.zenvazo.mobile.tvecore.helpers.AsyncTaskManager;
import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.VidiPlayerManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.managers.authentication.AkamaiHelperWrapper;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteGlobalConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteNavWebTileConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteOptInConfigManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.CallbackCountDownLatch;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.android.volley.VolleyError;
import com.evrinor.mobile.akamaihelperlibrary.tasks.AkamaiCallbackListener;

import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGI;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGW;

/**
 * Loads all the backing data on demand. Includes pulling info from the local preferences, from the API into the contentManager.
 */
public class InitializationTask extends AsyncTask<Void, Void, Void> implements CallbackCountDownLatch.CountDownCallback {

    private static final String TAG = LogUtils.makeLogTag(InitializationTask.class);

    // Semaphore and flag for controlling one instance of this task.
    private static final Semaphore mTaskSemaphore = new Semaphore(1);
    /**
     * Set only after this instance acquires mTaskSemaphore. onPostExecute and onCancelled release
     * only when it is true, because Semaphore.release() without a matching acquire would add a
     * second permit and let two tasks run at once.
     */
    private final AtomicBoolean mAcquiredPermit;

    /**
     * Twenty seconds, counted from just before the semaphore is acquired, so time spent waiting
     * behind another instance counts toward it.
     */
    private final long TIMEOUT_MILI = 20000;

    private Timer mLongLoadingTimer;
    private Handler mUIHandler;

    private final Application mApplication;
    private final InitializationListener mInitListener;

    /**
     * Equals the summed latch counts 2 + 3 + 5, so when every latch has fully counted down,
     * progress reaches 10 / 10 = 1.0.
     */
    private final int mTotalTaskCount = 10;
    private final AtomicInteger mProgressCounter = new AtomicInteger(0);

    /**
     * Counted down once by the base config handling, which may first wait on an update prompt, and
     * once by the web-tile config response.
     */
    private final CallbackCountDownLatch mConfigLatch = new CallbackCountDownLatch(2, this);
    /**
     * Three counts: the stream content-type response, the live-streams data response it chains,
     * and the linear media-type response.
     */
    private final CallbackCountDownLatch mLiveStreamsAndChannelAffiliatesLatch = new CallbackCountDownLatch(3, this);
    /**
     * Five counts: all home-tab responses together, destination metadata, server time,
     * pullLiveStreams, and the end of the authentication step.
     */
    private final CallbackCountDownLatch mPostConfigTaskLatch = new CallbackCountDownLatch(5, this);

    /**
     * onPreCheck is called on the background thread, onTimeout on the Timer thread, and onFinish
     * from onPostExecute. onProgressUpdated comes from whichever thread counts a latch down, and
     * once more from onPostExecute.
     */
    public interface InitializationListener {
        /**
         * May block. Throwing InterruptedException makes the task return before the timer, the
         * semaphore or any request is started.
         */
        void onPreCheck() throws InterruptedException;

        void onFinish();

        void onError(NetworkStatus status);

        void onError(Throwable throwable);

        /**
         * The implementer must call listener.cancelled() to resume loading. Until then the timeout
         * timer is stopped and mConfigLatch cannot open, so the task waits.
         */
        void onUpdateRequested(boolean isForceRequired, CancelledListener listener);

        void onTimeout();

        void onProgressUpdated(float progress);
    }

    /**
     * Constructor; starts the task immediately.
     */
    private InitializationTask(Application application, InitializationListener listener) {
        mInitListener = listener;
        mApplication = application;
        mAcquiredPermit = new AtomicBoolean(false);

        // Construction itself submits the task through AsyncTaskManager, so callers go through
        // execute() and receive an already submitted task.
        AsyncTaskManager.execute(this);
    }

    /**
     * @param context an Application context.
     */
    public static InitializationTask execute(Application context, InitializationListener listener) {
        return new InitializationTask(context, listener);
    }

    /**
     * Cancels any earlier Timer before making a new one, so at most one timeout is pending. This
     * matters because the method runs again when an update prompt is dismissed.
     */
    private void setupTimeoutTimer() {
        if (mLongLoadingTimer != null) {
            mLongLoadingTimer.cancel();
        }

        mLongLoadingTimer = new Timer();
        mLongLoadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. cancel(true) interrupts doInBackground, so a pending
                // latch await throws InterruptedException and the next isCancelled check returns
                // early. AsyncTask then calls onCancelled rather than onPostExecute.
                mInitListener.onTimeout();
                InitializationTask.this.cancel(true);
            }
        }, TIMEOUT_MILI);
    }

    @Override
    protected void onPreExecute() {
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            mInitListener.onPreCheck();
        } catch (InterruptedException e) {
            LOGE(TAG, "Failed while waiting for pre check to be done!");
            return null;
        }

        LOGD(TAG, "Begin loading all data.");

        setupTimeoutTimer();

        try {
            // Blocks while another instance holds the single permit. If interrupted here, for
            // example by the timeout's cancel(true), mAcquiredPermit stays false and nothing is
            // released later.
            mTaskSemaphore.acquire();
            mAcquiredPermit.set(true);
        } catch (InterruptedException e) {
            LOGE(TAG, "Failed to acquire initialization semaphore: another task is hogging it!");
            return null;
        }

        // Each isCancelled check stops the sequence once the timeout or an error handler has
        // called cancel(true).
        if (isCancelled()) {
            return null;
        }

        launchConfigTask();

        if (isCancelled()) {
            return null;
        }

        try {
            // An interrupt is only logged; the isCancelled check that follows decides whether to
            // stop.
            mConfigLatch.await();
        } catch (InterruptedException e) {
            LOGE(TAG, "mConfigLatch was interrupted!");
        }

        if (isCancelled()) {
            return null;
        }

        LOGI(TAG, "Finished LaunchConfigTask");
        // Reached only after both config responses have been handled and the config managers
        // initialised.
        NavigationDrawerAdapter.generateNavigationItems(mApplication, true);

        if (isCancelled()) {
            return null;
        }

        // These four calls only queue requests and return. Home tabs, destination metadata and
        // server time count down mPostConfigTaskLatch, which is not awaited until authentication
        // has been launched.
        pullHomeTabs();

        pullLiveStreamChannelAffiliates();

        pullDestinationMetadata();

        pullServerTime();

        if (isCancelled()) {
            return null;
        }

        try {
            // Waits only for the three stream and linear counts, not for the requests counting the
            // final latch.
            mLiveStreamsAndChannelAffiliatesLatch.await();
        } catch (InterruptedException e) {
            LOGE(TAG, "mLiveStreamsAndChannelAffiliatesLatch was interrupted!");
        }

        if (isCancelled()) {
            return null;
        }

        // Launched after the stream latch opens, so the same await inside pullLiveStreams normally
        // returns at once.
        pullAuthenticationInfo();

        try {
            // If a step never counts down, this wait can end only when the timeout cancels the
            // task.
            mPostConfigTaskLatch.await();
        } catch (InterruptedException e) {
            LOGE(TAG, "mPostConfigTaskLatch was interrupted!");
        }

        if (isCancelled()) {
            return null;
        }

        if (isCancelled()) {
            return null;
        }

        LOGI(TAG, "Finished All Tasks");

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // AsyncTask runs this on the main thread only when the task was not cancelled. Stopping
        // the timer keeps onTimeout from firing after completion.
        if (mLongLoadingTimer != null) {
            mLongLoadingTimer.cancel();
        }

        if (isCancelled()) {
            LOGW(TAG, "Task seems to have been canceled!");
            mInitListener.onError(NetworkStatus.INCOMPLETE);
        } else {
            LOGD(TAG, "Done loading all data.");
            // Progress is forced to 1.0 before onFinish, whatever count the callbacks reached.
            SessionManager.getInstance().setActive();
            mInitListener.onProgressUpdated(1.0f);
            mInitListener.onFinish();
        }

        // Frees the permit so a waiting instance can continue past its acquire.
        if (mAcquiredPermit.get()) {
            mTaskSemaphore.release();
        }
    }


    @Override
    protected void onCancelled(Void aVoid) {
        // Called in place of onPostExecute after cancel(). It makes no listener call, because each
        // cancel(true) in this class comes right after onTimeout or onError.
        if (mLongLoadingTimer != null) {
            mLongLoadingTimer.cancel();
        }

        if (mAcquiredPermit.get()) {
            mTaskSemaphore.release();
        }
    }


    /**
     * Queues the base and web-tile config requests in parallel, each worth one mConfigLatch count.
     * Any parse or network failure reports to the listener and cancels the task instead of
     * counting down, which interrupts the config await.
     */
    private void launchConfigTask() {
        NetworkRequestManager.addRequests(
                NetworkRequestBuilder.getConfigRequest(NetworkRequestBuilder.ConfigType.BASE,
                        (JSONObject response) -> {
                            try {
                                readConfig(response);
                                Boolean isDoNotRemindUpdate = PrefManager.getDoNotRemindUpdate(mApplication);
                                Boolean isUpdateRecommended = RemoteDestinationConfigManager.getInstance().isUpdateRecommended();
                                Boolean isForceUpdateRequired = RemoteDestinationConfigManager.getInstance().isForceUpdateRequired();

                                LOGI(TAG, "isDoNotRemindUpdate = " + isDoNotRemindUpdate);
                                LOGI(TAG, "isUpdateRecommended = " + isUpdateRecommended);
                                LOGI(TAG, "isForceRequired = " + isForceUpdateRequired);

                                // Example: recommended true, forced false, do-not-remind true
                                // counts down at once. Recommended true with forced true prompts
                                // even when do-not-remind is set. Recommended false counts down
                                // whatever the forced flag says.
                                if (isUpdateRecommended) {
                                    if (!isForceUpdateRequired && isDoNotRemindUpdate) {
                                        mConfigLatch.countDown();
                                    } else {
                                        // Stopped so the time the user spends on the update prompt
                                        // cannot trigger a timeout.
                                        if (mLongLoadingTimer != null) {
                                            mLongLoadingTimer.cancel();
                                        }

                                        // The callback restarts a full 20-second timeout before
                                        // releasing the config latch.
                                        mInitListener.onUpdateRequested(isForceUpdateRequired, () -> {
                                            setupTimeoutTimer();
                                            mConfigLatch.countDown();
                                        });
                                    }
                                } else {
                                    mConfigLatch.countDown();
                                }
                            } catch (JSONException e) {
                                LOGE(TAG, "Error parsing config: " + e.getMessage());
                                mInitListener.onError(NetworkStatus.JSON_FETCH_ERROR);
                                cancel(true);
                            }
                        },
                        (VolleyError error) -> {
                            mInitListener.onError(error);
                            cancel(true);
                        })
        );

        NetworkRequestManager.addRequests(NetworkRequestBuilder.getConfigRequest(NetworkRequestBuilder.ConfigType.WEBTILE,
                (JSONObject response) -> {
                    try {
                        readWebTileConfig(response);
                        mConfigLatch.countDown();
                    } catch (JSONException error) {
                        mInitListener.onError(NetworkStatus.JSON_FETCH_ERROR);
                        cancel(true);
                    }
                },
                (VolleyError error) -> {
                    mInitListener.onError(error);
                    cancel(true);
                })
        );
    }

    /**
     * Initialises the global, destination and opt-in config managers in that order. A
     * JSONException from one skips those after it and reaches the caller's catch.
     */
    private void readConfig(JSONObject response) throws JSONException {
        RemoteGlobalConfigManager.getInstance().init(response, mApplication);
        RemoteDestinationConfigManager.getInstance().init(response, mApplication);
        RemoteOptInConfigManager.getInstance().init(response, mApplication);
    }

    private void readWebTileConfig(JSONObject response) throws JSONException {
        RemoteNavWebTileConfigManager.getInstance().init(response, mApplication);
    }

    /**
     * Error handlers only notify the listener. They neither count down nor cancel, so the stream
     * await then holds until the timeout cancels the task.
     */
    private void pullLiveStreamChannelAffiliates() {
        NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentTypeRequest(AxisItemConstants.Linear.STREAM.toString(),
                streams -> {
                    mLiveStreamsAndChannelAffiliatesLatch.countDown();

                    // Chained inside the stream response, so the live-streams data request is sent
                    // only after that response arrives.
                    NetworkRequestManager.addRequests(NetworkRequestBuilder.getLiveStreamsDataRequest(channelAffiliates -> {
                        mLiveStreamsAndChannelAffiliatesLatch.countDown();
                    }, (error) -> mInitListener.onError(error)));
                }, (error) -> mInitListener.onError(error)));

        NetworkRequestManager.addRequests(NetworkRequestBuilder.getMediaTypeRequest(AxisItemConstants.Linear.LINEAR.toString(),
                channels -> {
                    mLiveStreamsAndChannelAffiliatesLatch.countDown();
                }, (error) -> mInitListener.onError(error)));
    }

    /**
     * Sends one parent-collection request per network and counts mPostConfigTaskLatch once in
     * total. Example: with 3 networks, only the third response brings networkTabCounter from 1 to
     * 0 and counts down.
     */
    private void pullHomeTabs() {
        List<Network> networks = ContentManager.getInstance().getNetworks();

        if (networks != null && networks.size() > 0) {
            AtomicInteger networkTabCounter = new AtomicInteger(networks.size());

            for (Network network : networks) {
                NetworkRequestManager.addRequests(
                        NetworkRequestBuilder.getParentCollectionTabsRequest(network,
                                (ParentCollectionForNetwork parentCollectionForNetwork) -> {
                                    if (networkTabCounter.decrementAndGet() == 0) {
                                        LOGD(TAG, "Done loading parent collections.");
                                        mPostConfigTaskLatch.countDown();
                                    }
                                }, (VolleyError error) -> {
                                    // A failed response only reports. networkTabCounter then never
                                    // reaches zero, and this step adds no count.
                                    mInitListener.onError(new RuntimeException("Networks list is null or empty when attempting to load parent collections!"));
                                }));
            }
        } else {
            // A null or empty list reports an error without counting down.
            mInitListener.onError(new RuntimeException("Networks list is null or empty when attempting to load parent collections!"));
        }
    }

    /**
     * One count on success; an error is only reported.
     */
    private void pullDestinationMetadata() {
        NetworkRequestManager.addRequests(
                NetworkRequestBuilder.getDestinationRequest((Destination destination) -> mPostConfigTaskLatch.countDown(), (VolleyError error) -> {
                    mInitListener.onError(error);
                }));
    }

    /**
     * Worth one mPostConfigTaskLatch count on every path. It is counted at once when
     * authenticated; otherwise a request by postal code is counted when it succeeds or fails, or
     * the count is made when no postal code is set.
     */
    private void pullLiveStreams(boolean isAuthenticated) {
        if (isAuthenticated) {
            LOGD(TAG, "PullLiveStreams Task was ignored as the auth task will have already requested the required streams.");
            mPostConfigTaskLatch.countDown();
        } else {
            // A separate task, because the latch await below must not block the caller.
            AsyncTaskManager.execute(new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        mLiveStreamsAndChannelAffiliatesLatch.await();
                    } catch (InterruptedException e) {
                        LOGE(TAG, "mLiveStreamsAndChannelAffiliatesLatch got interrupted!");
                    }

                    // This calls the inner task's own isCancelled, not InitializationTask's.
                    if (isCancelled()) {
                        return null;
                    }

                    String postalCode = AuthenticationManager.getInstance().getPostalCode(mApplication);

                    // Requires a non-null, non-empty postal code. Otherwise the count is still
                    // made, and the failure is only logged.
                    if (postalCode != null && postalCode.length() > 0) {
                        NetworkRequestManager.addRequests(NetworkRequestBuilder.getLiveStreamRequest(AuthenticationManager.getInstance().getPostalCode(mApplication),
                                (affiliates) -> {
                                    mPostConfigTaskLatch.countDown();

                                    LOGI(TAG, "Finished PullLiveStreams Task");
                                }, error -> {
                                    // A failed request also counts down. It is logged and not
                                    // passed to the listener.
                                    mPostConfigTaskLatch.countDown();

                                    LOGE(TAG, "PullLiveStreams Task failed due to: " + error.getMessage());
                                }));
                    } else {
                        mPostConfigTaskLatch.countDown();
                        LOGE(TAG, "PullLiveStreams Task failed due to the user not having a postal code set");
                    }


                    return null;
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void pullAuthenticationInfo() {
        AsyncTaskManager.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                final CountDownLatch authenticationCountDownLatch = new CountDownLatch(1);

                // The credentials are pulled on the main thread; this task waits for the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes all resource access codes that ContentManager knows of.
                        AkamaiHelperWrapper.getInstance().pullAkamaiCredentials(new AkamaiCallbackListener() {
                                                                                    @Override
                                                                                    public void onAkamaiSuccess(JSONObject authResponse, JSONObject identity, List<JSONObject> authorizationList) {

                                                                                        LOGD(TAG, "json identity: " + (identity != null ? "present" : "null"));

                                                                                        // A null identity leaves authIdentity null, which
                                                                                        // later stops CapiAuthInfo from being built.
                                                                                        String authIdentity = identity != null ? identity.toString() : null;
                                                                                        String authorization = null;
                                                                                        // Each pass overwrites authorization, so only the
                                                                                        // last entry is kept. With two entries the second is
                                                                                        // used, and with an empty list it stays null.
                                                                                        for (JSONObject authorizationObject : authorizationList) {
                                                                                            authorization = authorizationObject.toString();
                                                                                        }

                                                                                        LOGE(TAG, "authIdentity: " + (!TextUtils.isEmpty(authIdentity) ? "defined." : "authIdentity not defined."));
                                                                                        LOGE(TAG, "authorization: " + (!TextUtils.isEmpty(authorization) ? "defined." : " authorization not defined."));

                                                                                        // Set only when both strings are present; otherwise
                                                                                        // the player's CAPI info is cleared to null.
                                                                                        VidiPlayerManager.getInstance().setCapiInfo((authIdentity != null && authorization != null) ? new CapiAuthInfo(authIdentity, authorization) : null);

                                                                                        final boolean authenticated = AuthenticationManager.getInstance().isAuthenticated();

                                                                                        if (authenticated) {
                                                                                                LOGD(TAG, "User is signed in");
                                                                                                AnalyticsManager.getInstance(mApplication).UserAlreadySignedIn(new AnalyticsParametersModel(mApplication));
                                                                                                if (UserDALClient.getInstance().isLoggedIn()) {
                                                                                                    UserDALClient.getInstance().pullWatchHistory(null,null);
                                                                                                }
                                                                                        } else {
                                                                                            LOGD(TAG, "User is not signed in");
                                                                                        }

                                                                                        // Called after the sign-in check, so its branch
                                                                                        // matches the same authenticated value.
                                                                                        pullLiveStreams(authenticated);

                                                                                        SessionManager.getInstance().readLocalFavorites(mApplication);

                                                                                        // Counted last, so local favorites are read before
                                                                                        // mPostConfigTaskLatch receives this step's count.
                                                                                        authenticationCountDownLatch.countDown();
                                                                                    }

                                                                                    @Override
                                                                                    public void onAkamaiFailure(JSONObject authResponse, String errorMessage) {
                                                                                        // Releases the waiting thread before reporting. The
                                                                                        // task is not cancelled here, and pullLiveStreams is
                                                                                        // reached only from onAkamaiSuccess.
                                                                                        authenticationCountDownLatch.countDown();
                                                                                        mInitListener.onError(NetworkStatus.GENERAL_NETWORK_ERROR);
                                                                                    }
                                                                                }
                                , ContentManager.getInstance().getAllKnownResourceAccessCodes());
                    }
                });

                try {
                    authenticationCountDownLatch.await();
                } catch (InterruptedException e) {
                    LOGE(TAG, "authenticationCountDownLatch interrupted!");
                }

                // Counted after success and failure alike.
                mPostConfigTaskLatch.countDown();

                return null;
            }
        });
    }

    /**
     * Counts down on success and on error, so a failed server-time request still lets the final
     * latch open, after reporting the error.
     */
    private void pullServerTime() {
        NetworkRequestManager.addRequests(NetworkRequestBuilder.getServerTimeRequest((GregorianCalendar cal) -> {
            mPostConfigTaskLatch.countDown();
        }, (VolleyError error) -> {
            mPostConfigTaskLatch.countDown();
            mInitListener.onError(error);
        }));
    }


    @Override
    public void onLatchCountdown(long value) {
        // The value argument is ignored; each callback adds one. Example: after the two config
        // counts and one stream count, progress is 3 / 10 = 0.3. min caps it at 1.0 if more than
        // ten callbacks arrive.
        float progress = Math.min(((float) mProgressCounter.addAndGet(1)) / (float) mTotalTaskCount, 1.0f);

        LOGD(TAG, "Progress updated: " + MessageFormat.format("{0,number,#.##%}", progress));
        mInitListener.onProgressUpdated(progress);
    }

    /**
     * Default implementation of InitializationListener; onFinish must always be overridden.
     */
    public static class InitializationListenerImpl implements InitializationListener {

        /**
         * No-op, so loading begins without any wait.
         */
        @Override
        public void onPreCheck() throws InterruptedException {

        }

        @Override
        public void onFinish() {
            // onPostExecute calls onFinish on success, so a subclass that does not override it
            // throws on the main thread.
            throw new RuntimeException("This method should always be overridden.");
        }

        @Override
        public void onError(NetworkStatus status) {
        }

        @Override
        public void onError(Throwable error) {
        }

        @Override
        public void onUpdateRequested(boolean isForceRequired, CancelledListener listener) {
            LOGW(TAG, "The app needs to be updated.");

            // Resumes at once with no prompt. The launchConfigTask callback restarts the timer and
            // counts down the config latch.
            listener.cancelled();
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void onProgressUpdated(float progress) {
            // The pattern prints a fraction as a percentage, for example 0.3 as "30%".
            LOGD(TAG, "Progress updated: " + MessageFormat.format("{0,number,#.##%}", progress));
        }
    }
}
