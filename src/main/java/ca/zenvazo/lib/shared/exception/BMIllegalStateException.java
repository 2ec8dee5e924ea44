/*
 * Unchecked exception for calls made in a forbidden state, still catchable as a plain
 * IllegalStateException.
 */
package ca.zenvazo.lib.shared.exception;

/**
 * A call came at a time the object's state does not allow.
 */
public class BMIllegalStateException extends IllegalStateException {

    public BMIllegalStateException(String message) {
        super(message);
    }
}
