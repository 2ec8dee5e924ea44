/*
 * Unchecked rejection of an argument value, catchable as a plain IllegalArgumentException by
 * existing handlers.
 */
package ca.zenvazo.lib.shared.exception;

/**
 * An argument has a value the callee does not accept.
 */
public class BMInvalidArgumentException extends IllegalArgumentException {

    public BMInvalidArgumentException(String message) {
        super(message);
    }
}
