package ca.zenvazo.lib.shared.util.logger;

import java.util.Arrays;
import java.util.Date;

/**
 * Encapsulates a log message.
 */
public class LoggerEvent {

  /**
   * Verbose log priority.
   */
  public static int VERBOSE = 0;

  /**
   * Debug log priority.
   */
  public static int DEBUG = 1;

  /**
   * Info log priority.
   */
  public static int INFO = 2;

  /**
   * Warn log priority.
   */
  public static int WARN = 3;

  /**
   * Error log priority.
   */
  public static int ERROR = 4;


  private final String tag;
  private final int level;
  private final String message;
  private final Throwable throwable;
  private final Date time;
  private final StackTraceElement[] stack;


  /**
   * No checks: tag, time and stack may be null, but ConsoleLoggerTarget reads stack.length, so a
   * null stack would fail there.
   */
  LoggerEvent(final String tag, final int level, final String message, final Throwable throwable,
              final Date time, final StackTraceElement[] stack) {
    this.tag = tag;
    this.level = level;
    this.message = message;
    this.throwable = throwable;
    this.time = time;
    this.stack = stack;
  }

  @Override
  public String toString() {
    return "LoggerEvent{" + "tag='" + tag + '\'' + ", level=" + level + ", message='" + message + '\'' + ", throwable=" + throwable + ", time=" + time + ", stack=" + Arrays.toString(stack) + '}';
  }

  /**
   * Use this string to identify log messages.
   *
   * @return A string to identify log messages.
   */
  public String getTag() {
    return tag;
  }

  /**
   * Use this to tell how critical this log message is. The more severe the issue
   * the higher this number will be.
   *
   * @return The log priority to help differentiate between levels of alerts.
   */
  public int getLevel() {
    return level;
  }

  /**
   * Provide a message to alert the reader of an imminent issue.
   *
   * @return A message to alert the reader of an issue.
   */
  public String getMessage() {
    return message;
  }

  /**
   * Additionally provide a throwable to aid in debugging or describing the error.
   * <p/>
   * Can be null.
   *
   * @return The throwable attached to this log event, or null.
   */
  public Throwable getThrowable() {
    return throwable;
  }

  /**
   * Provide access to the stack trace that generated this log event.
   * <p/>
   * Should not be null.
   *
   * @return The stack trace of the thread generating this log event
   */
  public StackTraceElement[] getStack() {
    // The array is returned without copying, so readers share it with the event.
    return stack;
  }
}
