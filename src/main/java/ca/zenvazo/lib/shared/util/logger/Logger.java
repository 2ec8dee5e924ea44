package ca.zenvazo.lib.shared.util.logger;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import ca.zenvazo.lib.shared.util.AppCompatUtil;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Controls the global logger instances used by the library.
 */
public class Logger {

  private static final Set<LoggerTarget> loggerTargets = AppCompatUtil.createSet();
  private static final HashMap<String, WeakReference<Logger>> instanceMap = new HashMap<>();
  private static final ConsoleLoggerTarget consoleLoggerTarget = new ConsoleLoggerTarget();

  private static LoggerWorkerThread workerThread;
  private static Handler workerHandler;

  static {
    // Enabled before start() registers it, so the console gets events from the first message.
    consoleLoggerTarget.setIsEnabled(true);
  }

  /**
   * Starts and initializes this logger and has to be called before any logging occurs.
   */
  public static synchronized void start() {
    // Calling start() again does nothing, and the console target is added only once.
    if (workerThread == null) {
      workerThread = new LoggerWorkerThread();
      workerThread.start();

      // The handler exists once start() has returned, because LoggerWorkerThread.start creates it
      // after the looper is ready.
      workerHandler = workerThread.getHandler();

      if (!addLoggerTarget(consoleLoggerTarget)) {
        Log.e("Acme", "Could not add console logger.");
      }
    }
  }

  /**
   * Get an instance for logging with a specific <code>tag</code>.
   *
   * @param tag The tag used for the log.
   *
   * @return The logger instance for this tag.
   */
  public static synchronized Logger getInstance(final String tag) {
    if (workerThread == null) {
      throw new IllegalStateException("Must call start() first.");
    }

    // Weak references let unused loggers be collected; a cleared entry is replaced with a fresh
    // logger under the same key.
    Logger logger = null;
    if (!instanceMap.containsKey(tag)) {
      logger = new Logger(tag);
      WeakReference<Logger> loggerWeakReference = new WeakReference<>(logger);

      instanceMap.put(tag, loggerWeakReference);
    } else if ((logger = instanceMap.get(tag).get()) == null) {
      logger = new Logger(tag);
      instanceMap.put(tag, new WeakReference<>(logger));
    }

    // The local logger holds the instance strongly until it is returned.
    return logger;
  }


  private final String tag;

  private Logger(final String tag) {
    // The map key is the raw tag, but an empty or null tag is logged as "Acme"; so "" and null map
    // to different instances with the same tag.
    this.tag = TextUtils.isEmpty(tag) ? "Acme" : tag;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Logger log = (Logger) o;
    return tag.equals(log.tag);
  }

  @Override
  public int hashCode() {
    return tag.hashCode();
  }

  @Override
  public String toString() {
    return "Logger{" + "tag='" + tag + '\'' + '}';
  }

  /**
   * Adds a log target which is used to write the actual log message using an appropriate logger.
   *
   * @param loggerTarget A logger target adapter which writes the actual log message.
   *
   * @return True if this log target has not been previously added.
   */
  public static synchronized boolean addLoggerTarget(final LoggerTarget loggerTarget) {
    // Throws instead of queueing targets, so targets can only be added after start().
    if (workerThread == null || workerHandler == null) {
      throw new IllegalStateException("Must call start() first.");
    }

    return workerThread.addLoggerTarget(loggerTarget);
  }

  /**
   * Log a warning to the logger.
   *
   * @param message Message to log as a warning.
   */
  public synchronized void w(final String message) {
    // Only warnings are exposed, though the event levels run from 0 to 4.
    if (workerThread == null || workerHandler == null) {
      throw new IllegalStateException("Must call start() first.");
    }

    logEvent(LoggerEvent.WARN, message, null);
  }

  private void logEvent(int level, String message, Throwable throwable) {
    LoggerEvent logEvent;

    synchronized (loggerTargets) {
      logEvent = new LoggerEvent(tag, level, message, throwable, new Date(), getAdjustedStackTrace());
    }

    // What 0 means is never checked; the handler treats every message as an event.
    Message msg = workerHandler.obtainMessage(0, logEvent);
    workerHandler.sendMessage(msg);
  }

  /**
   * Frames whose class name contains "Logger" are skipped, so any caller class with "Logger" in
   * its name is skipped too and the next frame is reported.
   */
  private StackTraceElement[] getAdjustedStackTrace() {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

    int index;
    boolean stackTraceFound = false;
    boolean logFound = false;
    for (index = 0; index < stackTrace.length; index++) {
      if (!stackTraceFound && stackTrace[index].getMethodName().contains("getStackTrace")) {
        stackTraceFound = true;
      } else if (!logFound && stackTrace[index].getClassName().contains("Logger")) {
        logFound = true;
      } else if (logFound && !stackTrace[index].getClassName().contains("Logger")) {
        break;
      }
    }

    StackTraceElement[] adjustedStackTrace = new StackTraceElement[stackTrace.length - index];
    System.arraycopy(stackTrace, index, adjustedStackTrace, 0, adjustedStackTrace.length);

    return adjustedStackTrace;
  }
}
