package ca.zenvazo.optinlibrary.common.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Helpers to run operations on the UI thread or on background threads
 *
 */
public final class HandlerHelper extends AsyncExecutor {

    /**
     * Bound to the main looper, so posted commands always run on the UI thread whatever thread
     * calls in.
     */
    private static final Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Only holds delayed background work until its delay expires; the work itself then runs on the
     * shared pool.
     */
    private static final BackgroundHandler mDelayHandler = new BackgroundHandler();

    /**
     * Execute a {@link Runnable} on the UI thread using a default <code>0</code> ms delay
     *
     * @param command The {@link Runnable} to execute on the UI thread
     */
    public static void runOnUiThread(final Runnable command) {
        // A zero delay from the UI thread runs inline, before this call returns.
        runOnUiThread(command, 0);
    }

    /**
     * Execute a {@link Runnable} on the UI thread using the specified <code>delay</code>
     *
     * @param command The {@link Runnable} to execute on the UI thread
     * @param delay   The delay before executing the command in milliseconds, <code>0</code> for no delay
     */
    public static void runOnUiThread(final Runnable command, final long delay) {

        // Inline only when both conditions hold; any positive delay, or a call from another
        // thread, goes through the handler.
        if (delay == 0 && isUiThread()) {
            command.run();
        } else {
            // From a non-UI thread even a zero delay is posted, so the command runs later, not
            // synchronously.
            mUIHandler.postDelayed(command, delay);
        }
    }

    /**
     * Execute a {@link Runnable} on a background thread using a default <code>0</code> ms delay
     *
     * @param command The {@link Runnable} to execute on a background thread
     */
    public static void runOnBackgroundThread(final Runnable command) {
        // Zero delay submits straight to the shared pool.
        runOnBackgroundThread(command, 0);
    }

    /**
     * Execute a {@link Runnable} on a background thread using the specified <code>delay</code>
     *
     * @param runnable The {@link Runnable} to execute on a background thread
     * @param delay    The delay before executing the command in milliseconds, <code>0</code> for no delay
     */
    public static void runOnBackgroundThread(final Runnable runnable, final long delay) {

        // Zero delay skips the delay handler entirely.
        if (delay == 0) {
            getExecutor().execute(runnable);
        } else {

            // The delay is spent on the handler's thread; execute is called only when it fires, so
            // the executor sees no delayed work.
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getExecutor().execute(runnable);
                }
            }, delay);
        }
    }

    /**
     * Convenience method to figure out if the thread we're currently running on is the UI thread
     *
     * @return A boolean indicating if we are currently running on the UI thread, <code>true</code> if we are
     */
    public static boolean isUiThread() {
        // True only on the main looper thread; a thread without a looper gets null and false.
        return (Looper.myLooper() == mUIHandler.getLooper());
    }

} // End of class HandlerHelper
