package ca.zenvazo.optinlibrary.exceptions;

/**
 * This exception is fired if the config file has missing or invalid configurations and could not
 * be parsed
 */
public final class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException() {
        super();
    }

    public InvalidConfigurationException(String message) {
        super(message);
    }

    /**
     * Used to wrap parsing failures such as runtime exceptions, keeping the cause.
     */
    public InvalidConfigurationException(Throwable error) {
        super(error);
    }
}
