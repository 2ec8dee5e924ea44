/*
 * Identity-based equality lets a registration be found or removed using only its listener; the
 * interval is fixed at creation and counter starts at 0.
 */
package ca.zenvazo.lib.shared.heartbeat;

/**
 * One registration: the listener, its interval in seconds and the seconds counted since its last
 * beat. Equal when the listener is the same, so a listener is registered once.
 */
@Deprecated
class HeartbeatSubscriberInfo {
    final int timeInterval;
    final Heartbeat.Listener listener;
    int counter;

    HeartbeatSubscriberInfo(int timeInterval, Heartbeat.Listener listener) {
        this.timeInterval = timeInterval;
        this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeartbeatSubscriberInfo && ((HeartbeatSubscriberInfo) o).listener == listener;
    }

    @Override
    public int hashCode() {
        // Matches the == test in equals even when the listener overrides hashCode.
        return System.identityHashCode(listener);
    }
}
