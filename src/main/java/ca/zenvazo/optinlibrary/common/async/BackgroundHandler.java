/*
 * Gives every instance the looper of one background thread, started once when the class loads, so
 * all instances' posted work runs one item at a time, in order.
 */
package ca.zenvazo.optinlibrary.common.async;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A {@link Handler} whose commands run on one shared background thread, in the order posted
 *
 * @see HandlerHelper
 */
public class BackgroundHandler extends Handler {

    private static final HandlerThread mThread = new HandlerThread("BackgroundHandler");

    static {
        mThread.start();
    }

    public BackgroundHandler() {
        super(mThread.getLooper());
    }

} // End of class BackgroundHandler
