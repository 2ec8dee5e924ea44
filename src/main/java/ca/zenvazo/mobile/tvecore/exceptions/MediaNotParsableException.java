/*
 * Wraps a JSONException as the model-parsing failure specific to media.
 */
package ca.zenvazo.mobile.tvecore.exceptions;

import org.json.JSONException;

public class MediaNotParsableException extends ModelNotParsableException {
    public MediaNotParsableException(JSONException e) {
        super(e);
    }
}
