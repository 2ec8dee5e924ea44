package ca.zenvazo.optinlibrary.exceptions;

/**
 * This exception is fired when an invalid language code is used
 */
public final class InvalidLanguageCodeException extends Exception {

    public InvalidLanguageCodeException() {
        super();
    }

    /**
     * Used when a language is not in the supported set.
     */
    public InvalidLanguageCodeException(String message) {
        super(message);
    }

}
