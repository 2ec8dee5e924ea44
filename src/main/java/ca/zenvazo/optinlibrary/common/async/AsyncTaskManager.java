package ca.zenvazo.optinlibrary.common.async;

import android.os.AsyncTask;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import java.util.concurrent.RejectedExecutionException;

/**
 * Runs {@link AsyncTask} instances on the shared executor
 *
 */
public final class AsyncTaskManager extends AsyncExecutor {

    /**
     * Log tag for failures to start a task.
     */
    private static final String TAG = LogUtils.makeLogTag(AsyncTaskManager.class);

    /**
     * Private constructor
     */
    private AsyncTaskManager() {
        // No external instantiation allowed!
    }

    /**
     * Asynchronously execute a {@link AsyncTask}
     *
     * @param task   The task to execute
     * @param params Optional parameters to pass to the {@linkplain AsyncTask#doInBackground(Object[])} method
     * @param <P>    The parameters type that the task accepts
     *
     * @return It returns the task it was started with (the <code>task</code> parameter itself)
     */
    @SafeVarargs
    public static <P> AsyncTask<P, ?, ?> execute(final AsyncTask<P, ?, ?> task, P... params) {

        // Never throws to the caller: a rejected submit or out-of-memory error while starting a
        // thread is only logged.
        try {
            // Execute the task in the background using the provided Executor
            task.executeOnExecutor(getExecutor(), params);

        } catch (RejectedExecutionException | OutOfMemoryError oome) {
            // On failure the task never runs, so none of its callbacks fire; the caller still
            // receives the task back.
            LogUtils.LOGE(TAG, "Could not execute task", oome);
        }

        // Nicety to optionally store a reference to the task that just started
        return task;
    }

} // End of class AsyncTaskManager
