// Stand-in for the Amazon Publisher Services ad error (com.amazon.device.ads).
package com.amazon.device.ads;

public class AdError {

    public enum ErrorCode {
        /**
         * Only NO_FILL here; Amazon's ErrorCode has more kinds, such as network errors.
         */
        NO_FILL
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
