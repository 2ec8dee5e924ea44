// Stand-in for the viewability SDK's remote config state (com.ixdenor.analytics.mobile.bell): no config server, so OFF.
package com.ixdenor.analytics.mobile.bell;

final class ConfigState {

    enum Status {
        ON,
        OFF
    }

    private static final ConfigState INSTANCE = new ConfigState();

    Status status = Status.OFF;

    static ConfigState getInstance() {
        return INSTANCE;
    }
}
