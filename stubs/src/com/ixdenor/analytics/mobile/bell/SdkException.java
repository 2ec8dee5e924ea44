// Stand-in for the viewability SDK's exception (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

class SdkException extends Exception {

    SdkException(String message) {
        super(message);
    }

    static void report(Exception exception) {
        Logger.logError("SdkException", null, "Caught", exception);
    }
}
