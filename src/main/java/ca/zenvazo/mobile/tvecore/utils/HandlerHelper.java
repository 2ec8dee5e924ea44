package ca.zenvazo.mobile.tvecore.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides some basic methods for handling UI Handler commands
 */
public class HandlerHelper
{
    private final static Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private final static Map<Runnable, FixedPeriodRunnable> RUNNABLE_MAP = new HashMap<>();

    /**
     * Should behave like TimerTask.scheduleAtFixedRate(Runnable, long, long) but be called on the UI thread
     *
     * @param runnable The Runnable to be executed on a call to run()
     * @param delay The delay of the request before it starts executing
     * @param period The delay between each execution
     *
     * @return Whether the runnable was placed in the UI message queue
     */
    public static boolean scheduleOnUiThreadAtFixedRate(Runnable runnable, long delay, long period)
    {
        // The map is guarded because scheduling may be called off the UI thread, while the
        // runnables themselves always run on the main looper.
        synchronized (RUNNABLE_MAP)
        {
            // Make sure not to re-run the same instance
            if (RUNNABLE_MAP.containsKey(runnable)) return false;

            // Keyed by the caller's runnable so it can be unscheduled later
            final FixedPeriodRunnable fixedPeriodRunnable = new FixedPeriodRunnable(runnable, delay, period);
            // Keyed by identity of the caller's runnable, so unscheduling needs that same
            // instance.
            RUNNABLE_MAP.put(runnable, fixedPeriodRunnable);
            // Schedule a new command to the UI HANDLER. This should now be identical
            // to using TimerTask.scheduleAtFixedRate(Runnable, long, long)
            return UI_HANDLER.postAtTime(fixedPeriodRunnable, SystemClock.uptimeMillis() + delay);
        }
    }

    /**
     * Removes a scheduled Runnable
     *
     * @param runnable The Runnable to be removed
     *
     * @return Whether the runnable was scheduled prior to being removed
     */
    public static boolean unscheduleOnUiThreadAtFixedRate(Runnable runnable)
    {
        synchronized (RUNNABLE_MAP)
        {
            // Grab the runnable using the passed in runnable instance as the key
            final FixedPeriodRunnable fixedPeriodRunnable = RUNNABLE_MAP.remove(runnable);
            // Make sure we've actually removed and item from the map
            if (fixedPeriodRunnable == null) return false;
            // Remove the runnable from the UI HANDLER then cancel it
            UI_HANDLER.removeCallbacks(fixedPeriodRunnable);
            // Cancelling is still needed after removeCallbacks when the call comes from inside the
            // wrapped runnable's own run. Otherwise run() would post itself again afterwards.
            fixedPeriodRunnable.cancel();
        }

        return true;
    }

    /**
     * When {@link #run()} is called<br>
     * - Return if cancelled<br>
     * - Advance the next run time by the period until it is no longer in the past<br>
     * - Run the wrapped runnable<br>
     * - If we were cancelled during the runnable just return<br>
     * - Schedule this runnable to run at the calculated next run time<br>
     */
    public static class FixedPeriodRunnable implements Runnable
    {
        private final Runnable runnable;
        private final long period;
        /**
         * This flag is read and written only on the UI thread when cancel comes from a UI-thread
         * unschedule.
         */
        private boolean isCancelled;
        private long nextRun;

        public FixedPeriodRunnable(Runnable runnable, long delay, long period)
        {
            this.runnable = runnable;
            this.period = period;
            // This is the first due time. Each run advances from here, not from the real start
            // time, so slow runs do not build up drift.
            this.nextRun = SystemClock.uptimeMillis() + delay;
        }

        @Override
        public void run()
        {
            // Just make sure to bypass any current and or future running
            if (isCancelled) return;

            // Just grab the current run time for calibration
            long currentRun = SystemClock.uptimeMillis();

            // The loop always advances at least once. For example, with period 1000, due time 5000
            // and current time 7300, the next run becomes 8000, and the missed ticks are skipped
            // rather than run in a burst. A period of 0 or less would loop forever.
            do
            {
                // Skip any periods that have already passed
                nextRun += period;
            }
            while (nextRun < currentRun);

            // Run our passed Runnable
            runnable.run();

            // Make sure we still weren't cancelled while running
            if (isCancelled) return;
            // If we look good schedule ourselves to another UI handler call
            UI_HANDLER.postAtTime(this, nextRun);
        }

        /**
         * Stops this object from running again<br>
         * <br>
         *     If cancel is called in the middle of {@link #run()}<br>
         *     When {@link #run()} finished running this will not be re-scheduled on the UI Handler<br>
         */
        public void cancel()
        {
            isCancelled = true;
        }
    }
}
