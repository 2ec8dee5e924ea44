/*
 * Listeners register with an interval in seconds and unregister to stop being called; both calls
 * take the same listener instance, which identifies the registration.
 */
package ca.zenvazo.lib.shared.heartbeat;

/**
 * Calls registered listeners every given number of seconds.
 */
@Deprecated
public interface Heartbeat {

    /**
     * Registers the listener to be called every timeInterval seconds; a listener already
     * registered keeps its first interval.
     */
    void register(Listener listener, int timeInterval);

    void unregister(Listener listener);

    interface Listener {
        /**
         * Called on the heartbeat's timer thread.
         */
        void onHeartBeat();
    }
}
