package ca.zenvazo.lib.shared.util.logger;

import android.util.Log;

import java.util.Locale;

/**
 * Takes a {@link LoggerEvent} object and writes its contents to the console using
 * {@link Log}. When the logger is enabled it will log to the console.
 */
class ConsoleLoggerTarget implements LoggerTarget {

  /**
   * Starts false; Logger enables its single instance in a static block before it is added as a
   * target.
   */
  private boolean isEnabled;

  @Override
  public void writeLogEvent(final LoggerEvent logEvent) {
    // Disabled targets drop events silently rather than queueing them.
    if (!isEnabled) {
      return;
    }

    final String tag = logEvent.getTag();
    final Throwable throwable = logEvent.getThrowable();

    String message;
    final StackTraceElement[] stack = logEvent.getStack();
    // Unlike the branch below, an empty stack here yields the literal "null" for a missing
    // message.
    if (stack.length == 0) {
      message = logEvent.getMessage();

      if (message == null) {
        message = "null";
      }
    } else {
      final StackTraceElement element = stack[0];
      // Keeps only the last dotted segment, so "a.b.Foo" prints as "Foo.java"; for a nested class
      // the segment still carries the "$" suffix.
      final String[] nameParts = element.getClassName().split("\\.");
      final String format = "(%s.java:%d) %s";
      message = String.format(Locale.getDefault(), format, nameParts[nameParts.length - 1], element.getLineNumber(), logEvent.getMessage());
    }

    // Levels as in LoggerEvent: 0 verbose, 1 debug, 2 info, 3 warn, 4 error.
    switch (logEvent.getLevel()) {
      case 0:
        Log.v(tag, message, throwable);
        break;
      case 1:
        Log.d(tag, message, throwable);
        break;
      case 2:
        Log.i(tag, message, throwable);
        break;
      case 3:
        Log.w(tag, message, throwable);
        break;
      case 4:
        Log.e(tag, message, throwable);
        break;
      // Levels outside 0 to 4 are logged as wtf; LoggerEvent does not check the range.
      default:
        Log.wtf(tag, message, throwable);
        break;
    }
  }

  /**
   * Enables or disables writing to the console.
   *
   * @param isEnabled True enables the logger; false disables the logger.
   */
  void setIsEnabled(final boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  @Override
  public String toString() {
    return "ConsoleLoggerTarget{" + "}";
  }
}
