/*
 * Single-method callback whose cancelled() call signals a cancellation to the implementer.
 */
package ca.zenvazo.mobile.tvecore.interfaces;

public interface CancelledListener {
    void cancelled();
}
