package ca.zenvazo.optinlibrary.exceptions;

/**
 * This exception is fired if there is an attempt to decode an unknown DecisionState
 */
public final class InvalidDecisionStateException extends Exception{

    public InvalidDecisionStateException() {
        super();
    }

    /**
     * Used when a stored or received value is null or not a known state.
     */
    public InvalidDecisionStateException(String message) {
        super(message);
    }
}
