// Stand-in for Conviva's client API (com.conviva.api 2.x): platform settings.
package com.conviva.api;

public class SystemSettings {

    public enum LogLevel {
        /**
         * Only DEBUG here; Conviva's LogLevel also has INFO, WARNING, ERROR and NONE.
         */
        DEBUG
    }

    public LogLevel logLevel;
    public boolean allowUncaughtExceptions;
}
