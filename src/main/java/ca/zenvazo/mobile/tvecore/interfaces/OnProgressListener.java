package ca.zenvazo.mobile.tvecore.interfaces;

/**
 * T is the type of each intermediate result the task publishes.
 */
public interface OnProgressListener<T> {

    /**
     * publish a result for the async task
     */
    void publishProgress(T result);
}
