/*
 * Single-method interface, so a lambda can serve as a target.
 */
package ca.zenvazo.lib.shared.util.logger;

/**
 * Writes a {@link LoggerEvent} somewhere; add one with {@link Logger#addLoggerTarget}.
 */
public interface LoggerTarget {

  void writeLogEvent(LoggerEvent logEvent);
}
