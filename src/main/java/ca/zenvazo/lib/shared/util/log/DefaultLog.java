/*
 * Builds log events for one tag and hands them to a single worker thread shared by every instance.
 * The thread is created and started by the first newInstance call, and the constructor is private,
 * so a worker exists before any logging method can run. Each event holds the level, message,
 * throwable, current time, a stack trace cut down to the caller, and this logger's targets. Only a
 * ConsoleLogTarget is added here. Equality and hashing depend only on the tag.
 */
package ca.zenvazo.lib.shared.util.log;

import android.text.TextUtils;

import ca.zenvazo.lib.shared.util.AppCompatUtil;

import java.util.Date;
import java.util.Set;

/**
 * A default implementation of {@link Log}.
 */
@Deprecated
class DefaultLog implements Log {

  private static WorkerThread workerThread;

  /**
   * The thread is started before the instance is returned, because logEvent submits straight to
   * workerThread.
   */
  static DefaultLog newInstance(final String tag) {
    if (workerThread == null) {
      workerThread = new WorkerThread();
      workerThread.start();
    }
    return new DefaultLog(tag);
  }

  private final String TAG;

  private final Set<LogTarget> logTargets = AppCompatUtil.createSet();

  private DefaultLog(final String tag) {
    // A null or empty tag falls back to "Acme".
    TAG = TextUtils.isEmpty(tag) ? "Acme" : tag;
    logTargets.add(new ConsoleLogTarget());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DefaultLog log = (DefaultLog) o;
    // Two loggers with the same tag are equal even if their target sets differ.
    return TAG.equals(log.TAG);
  }

  @Override
  public int hashCode() {
    return TAG.hashCode();
  }

  @Override
  public String toString() {
    return "DefaultLog{" + "TAG='" + TAG + '\'' + '}';
  }

  @Override
  public synchronized void v(final String message) {
    logEvent(0, message, null);
  }

  @Override
  public synchronized void d(final String message) {
    logEvent(1, message, null);
  }

  @Override
  public synchronized void d(final String message, final Throwable throwable) {
    logEvent(1, message, throwable);
  }

  @Override
  public synchronized void i(final String message) {
    logEvent(2, message, null);
  }

  @Override
  public synchronized void w(final String message) {
    logEvent(3, message, null);
  }

  @Override
  public synchronized void w(final String message, final Throwable throwable) {
    logEvent(3, message, throwable);
  }

  @Override
  public synchronized void e(final String message) {
    logEvent(4, message, null);
  }

  @Override
  public synchronized void e(final String message, final Throwable throwable) {
    logEvent(4, message, throwable);
  }

  private void logEvent(int level, String message, Throwable throwable) {
    DefaultLogEvent logEvent;

    // Holding the lock on logTargets while the event is built keeps other code that locks the set
    // from changing it mid-construction.
    synchronized (logTargets) {
      logEvent = new DefaultLogEvent(TAG, level, message, throwable, new Date(), getAdjustedStackTrace(), logTargets);
    }

    workerThread.submitLogEvent(logEvent);
  }

  /**
   * Skips the frame whose method name contains "getStackTrace", then the consecutive frames whose
   * class name contains "DefaultLog", and stops at the first frame after them. For frames
   * [getStackTrace, getAdjustedStackTrace, logEvent, d, Caller.run], index ends at 4 and the
   * result starts at Caller.run.
   */
  private StackTraceElement[] getAdjustedStackTrace() {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

    int index;
    boolean stackTraceFound = false;
    boolean logFound = false;
    for (index = 0; index < stackTrace.length; index++) {
      if (!stackTraceFound && stackTrace[index].getMethodName().contains("getStackTrace")) {
        stackTraceFound = true;
      } else if (!logFound && stackTrace[index].getClassName().contains("DefaultLog")) {
        logFound = true;
      } else if (logFound && !stackTrace[index].getClassName().contains("DefaultLog")) {
        break;
      }
    }

    // If no frame matches "DefaultLog", index reaches stackTrace.length and an empty array is
    // returned. ConsoleLogTarget then prints the message without a location.
    StackTraceElement[] adjustedStackTrace = new StackTraceElement[stackTrace.length - index];
    System.arraycopy(stackTrace, index, adjustedStackTrace, 0, adjustedStackTrace.length);

    return adjustedStackTrace;
  }
}
