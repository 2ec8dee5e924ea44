package ca.zenvazo.mobile.tvecore.exceptions;

import org.json.JSONException;

/**
 * Thrown when a model can't be parsed from JSON data
 */
public class ModelNotParsableException extends Exception {
    /**
     * Base type for model parse failures. The JSONException is kept as the cause.
     */
    public ModelNotParsableException(JSONException e) {
        super(e);
    }
}
