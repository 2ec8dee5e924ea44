package ca.zenvazo.optinlibrary.common.async;

/**
 * Simple container to hold an object
 *
 * @param <T> The contained object type
 */
public final class Holder<T> {

    /**
     * Plain field with no synchronization; sharing across threads needs outside ordering.
     */
    private T mObject;

    public Holder() {
        // Starts empty, get returns null until set.
        this(null);
    }

    public Holder(final T object) {
        mObject = object;
    }

    public final T get() {
        return mObject;
    }

    public final void set(final T object) {
        mObject = object;
    }
} // End of class Holder
