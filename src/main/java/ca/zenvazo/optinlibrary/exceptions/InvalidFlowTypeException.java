package ca.zenvazo.optinlibrary.exceptions;

/**
 * This exception is fired if it is impossible to create a flow from the method parameter received.
 */
public final class InvalidFlowTypeException extends Exception {

    public InvalidFlowTypeException() {
        super();
    }

    /**
     * Created with a message that describes the flow parameter that was rejected.
     */
    public InvalidFlowTypeException(String message) {
        super(message);
    }
}
