/*
 * Turns one log event into a single console line and writes it through android.util.Log at the
 * priority that matches the event's level. When the event carries a stack, its first frame gives
 * the class name and line number that prefix the text.
 */
package ca.zenvazo.lib.shared.util.log;

import java.util.Locale;

/**
 * Takes a {@link LogEvent} object and writes its contents to the console using
 * {@link android.util.Log}.
 */
@Deprecated
public class ConsoleLogTarget implements LogTarget {

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }

  @Override
  public void writeLogEvent(final LogEvent logEvent) {
    final String tag = logEvent.getTag();
    final Throwable throwable = logEvent.getThrowable();

    String message;
    final StackTraceElement[] stack = logEvent.getStack();
    if (stack.length == 0) {
      message = logEvent.getMessage();

      if (message == null) {
        message = "null";
      }
    } else {
      final StackTraceElement element = stack[0];
      final String format = "(%s:%d) %s";
      message = String.format(Locale.getDefault(), format, element.getClassName(), element.getLineNumber(), logEvent.getMessage());
    }

    // Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error.
    switch (logEvent.getLevel()) {
      case 0:
        android.util.Log.v(tag, message, throwable);
        break;
      case 1:
        android.util.Log.d(tag, message, throwable);
        break;
      case 2:
        android.util.Log.i(tag, message, throwable);
        break;
      case 3:
        android.util.Log.w(tag, message, throwable);
        break;
      case 4:
        android.util.Log.e(tag, message, throwable);
        break;
      // Any level outside 0 to 4 falls through to wtf.
      default:
        android.util.Log.wtf(tag, message, throwable);
        break;
    }
  }
}
