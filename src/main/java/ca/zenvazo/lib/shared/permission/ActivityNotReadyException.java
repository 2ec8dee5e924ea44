package ca.zenvazo.lib.shared.permission;

/**
 * An {@link RuntimePermissionManager} is not ready to proceed because of a lifecycle
 * inconsistency.
 * <p/>
 */
public class ActivityNotReadyException extends IllegalStateException {
    /**
     * Thrown when the fragment has no Activity yet, before attach or after detach.
     */
    public ActivityNotReadyException() {
        super("Activity not ready exception!");
    }
}
