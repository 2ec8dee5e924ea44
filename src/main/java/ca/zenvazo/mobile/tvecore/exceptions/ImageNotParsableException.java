package ca.zenvazo.mobile.tvecore.exceptions;

import org.json.JSONException;

/**
 * The image itself couldn't be parsed
 */
public class ImageNotParsableException extends Exception {
    /**
     * Extends Exception directly, so catching ModelNotParsableException does not catch it.
     */
    public ImageNotParsableException(JSONException e) {
        super(e);
    }
}
