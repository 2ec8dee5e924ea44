package ca.zenvazo.lib.shared.util.log;

import java.util.Set;

/**
 * Encapsulates a log message.
 */
@Deprecated
public interface LogEvent {

  /**
   * Use this string to identify log messages.
   *
   * @return A string to identify log messages.
   */
  String getTag();

  /**
   * Use this to tell how critical this log message is. The more severe the issue
   * the higher this number will be.
   *
   * @return The log priority to help differentiate between levels of alerts.
   */
  int getLevel();

  /**
   * Provide a message to alert the reader of an imminent issue.
   *
   * @return A message to alert the reader of an issue.
   */
  String getMessage();

  /**
   * Additionally provide a throwable to aid in debugging or describing the error.
   * <p/>
   * Can be null.
   *
   * @return The throwable attached to this log event, or null.
   */
  Throwable getThrowable();

  /**
   * Provide access to the stack trace that generated this log event.
   * <p/>
   * Should not be null.
   *
   * @return The stack trace of the thread generating this log event
   */
  StackTraceElement[] getStack();

  /**
   * Provide access to all of the log targets of this log event.
   */
  Set<LogTarget> getLogTargets();
}
