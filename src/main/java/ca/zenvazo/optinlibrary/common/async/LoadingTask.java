package ca.zenvazo.optinlibrary.common.async;

import android.app.Application;
import android.os.AsyncTask;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An {@linkplain AsyncTask} that runs a single loading operation at a time, with a timeout, and reports to a listener
 *
 */
public final class LoadingTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = LogUtils.makeLogTag(LoadingTask.class);
    /**
     * One permit shared by all instances, so only one LoadingTask runs its listener's work at a
     * time; others wait in doInBackground.
     */
    private static final Semaphore mTaskSemaphore = new Semaphore(1);

    private final LoadingTaskListener mLoadingTaskListener;

    private final long mTimeoutMs;
    private final Application mApplication;
    /**
     * Records whether this task holds the permit, so cancellation releases only what was actually
     * taken.
     */
    private final AtomicBoolean mAcquiredPermit;
    private Timer mLongLoadingTimer;
    private CountDownLatch mWaitForMinimumTime;

    /**
     * The constructor itself starts the task; creating an instance is enough to run it.
     */
    private LoadingTask(final Application application, final long timeoutMs, final LoadingTaskListener loadingTaskListener) {

        // Store all the loading parameters
        mApplication = application;
        mTimeoutMs = timeoutMs;
        mLoadingTaskListener = loadingTaskListener;
        mAcquiredPermit = new AtomicBoolean(false);

        // Start executing this task on the global worker pool
        AsyncTaskManager.execute(this);
    }

    /**
     * Starts execution of the asynchronous task
     *
     * @param application     The <code>Application</code> you want to initialize
     * @param timeoutMs       The timeout (in milliseconds) to wait before considering that the initialization failed
     * @param loadingListener The listener to use to get notified when this task is finished initializing
     */
    public static LoadingTask execute(final Application application, final long timeoutMs, final LoadingTaskListener loadingListener) {
        return new LoadingTask(application, timeoutMs, loadingListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Void doInBackground(Void... notUsed) {

        // Setup the timeout timer and a 1 second minimum time timer
        setupTimeoutAndMinimumTimeTimers();

        // Keep waiting until the semaphore is released
        try {
            // Blocks a pool thread until the previous task releases; cancel(true) interrupts this
            // wait.
            mTaskSemaphore.acquire();
            mAcquiredPermit.set(true);
        } catch (InterruptedException e) {
            LogUtils.LOGE(TAG, "Failed to acquire initialization semaphore: " +
                    "another task is hogging it!", e);
            // An interrupted wait returns without the permit, and mAcquiredPermit stays false.
            return null;
        }

        // Give control back to the custom listener
        return mLoadingTaskListener.onTaskStarted(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPreExecute() {
        LogUtils.LOGD(TAG, "onPreExecute() called");
        super.onPreExecute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(Void v) {
        LogUtils.LOGD(TAG, "onPostExecute() called with: v = [" + v + "]");

        // Stops both the timeout and the minimum-time timers.
        if (null != mLongLoadingTimer) {
            mLongLoadingTimer.cancel();
        }

        // onPostExecute still releases the permit below on both branches.
        if (isCancelled()) {
            onFailed();
        } else {
            LogUtils.LOGD(TAG, "Done loading all data.");
            mLoadingTaskListener.onTaskFinished(this);
        }

        // Matches the acquire in doInBackground; onCancelled releases in the cancelled path
        // instead.
        mTaskSemaphore.release();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCancelled(Void v) {
        LogUtils.LOGD(TAG, "onCancelled() called with: v = [" + v + "]");

        // Cancelling the Timer drops pending timeout and minimum-time tasks.
        if (null != mLongLoadingTimer) {
            mLongLoadingTimer.cancel();
        }

        // A task cancelled before it got the semaphore has nothing to release
        if (mAcquiredPermit.get()) {
            // Release the semaphore 'acquired' by this task
            mTaskSemaphore.release();
        }

        onFailed();
    }

    private void onFailed() {
        LogUtils.LOGE(TAG, "onFailed() called");
        mLoadingTaskListener.onTaskError(this, new IllegalStateException("Task seems to have been canceled!"));
    }

    /**
     * Runs on the background thread before the semaphore wait, so the timeout also covers time
     * spent queued behind another task.
     */
    private void setupTimeoutAndMinimumTimeTimers() {
        if (null != mLongLoadingTimer) {
            mLongLoadingTimer.cancel();
        }

        // Make sure we wait a little to display progress to the user
        if (null != mWaitForMinimumTime) {
            // Frees any thread still waiting on a previous latch before it is replaced.
            mWaitForMinimumTime.countDown();
        }
        mWaitForMinimumTime = new CountDownLatch(1);

        // This timer will cancel the task if it takes too long (significantly) over the minimum time
        mLongLoadingTimer = new Timer();
        // On timeout the listener is told first, then cancel(true) interrupts the worker and leads
        // to onCancelled and onTaskError.
        mLongLoadingTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                LogUtils.LOGE(TAG, "Timeout of " + mTimeoutMs + "ms reached waiting for task to initialize");
                mLoadingTaskListener.onTaskTimedOut(LoadingTask.this);
                LoadingTask.this.cancel(true);
            }
        }, mTimeoutMs);

        // This timer makes sure we show loading feedback
        mLongLoadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Opens the latch after 1000 ms; waiting on it gives a loading screen at least one
                // second.
                mWaitForMinimumTime.countDown();
            }
        }, 1000);
    }

    /**
     * The application this task was initialized with
     *
     * @return The {@link Application} object
     */
    public final Application getApplication() {
        return mApplication;
    }

    public interface LoadingTaskListener {
        Void onTaskStarted(final LoadingTask task);

        void onTaskTimedOut(final LoadingTask task);

        void onTaskFinished(final LoadingTask task);

        void onTaskError(final LoadingTask task, final Throwable exception);
    } // End of interface LoadingTaskListener

} // End of class LoadingTask
