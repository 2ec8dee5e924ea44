package ca.zenvazo.mobile.tvecore.utils;

import android.app.Application;

import ca.zenvazo.apprating.library.AppRatingManager;

/**
 * Simple object that handles uncaught app errors
 * Used to reset our app rating data when the app crashes
 */
public final class TveExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private final Application mApplication;
    private final Thread.UncaughtExceptionHandler mExceptionHandler;

    /**
     * Initializes instance
     * @param application main application
     */
    private TveExceptionHandler(Application application)
    {
        mApplication = application;
        // The previous default handler is captured before replacing it, so the crash can be passed
        // on to it afterwards.
        mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Initializes this exception handler
     * @param application main application
     */
    public static void init(Application application)
    {
        // The instance is kept reachable only through the thread default handler. Calling init
        // twice chains two handlers, which reset the counts twice.
        new TveExceptionHandler(application);
    }

    /**
     * Performs clean up task when exception occurs
     * @param thread thread
     * @param throwable exception
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
        final AppRatingManager appRatingManager = AppRatingManager.init(mApplication);
        // Resetting the rating counters runs before the chained handler, which normally ends the
        // process. It fails if there was no prior default handler, because the field would then be
        // null.
        appRatingManager.resetEventCount();
        appRatingManager.resetAppLaunchCount();
        mExceptionHandler.uncaughtException(thread, throwable);
    }
}
