/*
 * Argument exception for a missing value, catchable as BMInvalidArgumentException or
 * IllegalArgumentException.
 */
package ca.zenvazo.lib.shared.exception;

/**
 * A mandatory argument is null or empty.
 */
public class BMNullArgumentException extends BMInvalidArgumentException {

    public BMNullArgumentException(String message) {
        super(message);
    }
}
