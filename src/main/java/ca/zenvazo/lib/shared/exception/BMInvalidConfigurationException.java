/*
 * Unchecked error for unusable configuration; the two-argument constructor keeps the underlying
 * cause, so its stack trace is reported too.
 */
package ca.zenvazo.lib.shared.exception;

/**
 * The configuration (manifest metadata, config classes) cannot be used.
 */
public class BMInvalidConfigurationException extends RuntimeException {

    public BMInvalidConfigurationException(String message) {
        super(message);
    }

    public BMInvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
