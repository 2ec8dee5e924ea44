/*
 * Gives posted work a background looper thread. The no-argument constructor reuses one thread
 * started when the class loads, and the named constructor starts a fresh thread each time.
 */
package ca.zenvazo.mobile.tvecore.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A Handler that runs what is posted to it off the UI thread, in the order posted: on one thread
 * shared by all unnamed handlers, or on a thread of its own for a named one.
 */
public class BackgroundHandler extends Handler {

    private static final Looper sSharedLooper = startLooper(BackgroundHandler.class.getSimpleName());

    public BackgroundHandler() {
        super(sSharedLooper);
    }

    public BackgroundHandler(String name) {
        // Each named construction starts a new thread, so two handlers with the same name still
        // get separate threads.
        super(startLooper(name));
    }

    private static Looper startLooper(String name) {
        final HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, so the Handler
        // constructor receives a ready looper.
        return thread.getLooper();
    }
}
