/*
 * Lazily creates one DefaultHeartbeat on the first getInstance call and returns that same instance
 * afterwards.
 */
package ca.zenvazo.lib.shared.heartbeat;

@Deprecated
public final class HeartbeatProvider {
    private static Heartbeat instance;
    
    public static Heartbeat getInstance() {
        if (instance == null) {
            instance = new DefaultHeartbeat();
        }
        return instance;
    }
    
}
