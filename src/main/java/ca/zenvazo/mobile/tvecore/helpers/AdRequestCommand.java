package ca.zenvazo.mobile.tvecore.helpers;

import com.google.android.gms.ads.AdListener;

/**
 * TBE Command object that models an ad loading function.
 * <ul>
 * <li>{@link #execute()} - Used by direct-loading methods. That is to say,
 * methods that load ads without obtaining a callback.
 * <li>{@link #execute(AdListener)} - Used by methods that load ads with callback
 * support.
 * </ul>
 */
abstract class AdRequestCommand implements Command {

    /**
     * Loads with no callback; the ad helper's version forwards to execute(null).
     */
    @Override
    public abstract void execute();

    /**
     * Loads and reports the result through the listener; the ad task relies on it to end its wait.
     */
    public abstract void execute(AdListener adListener);
}
