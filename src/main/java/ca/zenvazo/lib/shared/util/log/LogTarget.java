/*
 * WorkerThread calls writeLogEvent on its own thread, once per event that lists this target.
 */
package ca.zenvazo.lib.shared.util.log;

/**
 * Writes a {@link LogEvent} somewhere, e.g. to the console.
 */
@Deprecated
public interface LogTarget {

  void writeLogEvent(LogEvent logEvent);
}
