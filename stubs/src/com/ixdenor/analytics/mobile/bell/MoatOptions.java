// Stand-in for the viewability SDK's start options (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

public class MoatOptions {
    public boolean loggingEnabled;
}
