/*
 * Wraps a JSONException as the model-parsing failure specific to content.
 */
package ca.zenvazo.mobile.tvecore.exceptions;

import org.json.JSONException;

/**
 * The content couldn't be parsed.
 */
public class ContentNotParsableException extends ModelNotParsableException {
    public ContentNotParsableException(JSONException e) {
        super(e);
    }
}
