/*
 * Error body fields; code is a double, so a JSON 3 reads back as 3.0.
 */
package ca.zenvazo.lib.vidi.util;

/**
 * JSON error body of a failed manifest request: {"code": 3, "message": "..."}.
 */
public class MetadataError {
    private double code;
    private String message;

    public double getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
