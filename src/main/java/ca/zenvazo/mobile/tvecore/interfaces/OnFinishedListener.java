package ca.zenvazo.mobile.tvecore.interfaces;

/**
 * Receives a single success flag when the async task ends.
 */
public interface OnFinishedListener {
    /**
     * publish the final result for the async task
     */
    void onFinished(boolean success);

}
