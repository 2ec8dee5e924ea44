/*
 * Runs a HandlerThread that owns the set of logger targets and passes each queued LoggerEvent to
 * every target on its own looper. getHandler returns null until start has run. Both
 * addLoggerTarget and handleMessage lock the set, so adding a target waits until any delivery in
 * progress has finished.
 */
package ca.zenvazo.lib.shared.util.logger;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import ca.zenvazo.lib.shared.util.AppCompatUtil;

import java.util.Set;

class LoggerWorkerThread extends HandlerThread {

  private final Set<LoggerTarget> loggerTargets = AppCompatUtil.createSet();

  private LoggerWorkerHandler loggerWorkerHandler;

  LoggerWorkerThread() {
    super("Acme Logger");
  }

  @Override
  public synchronized void start() {
    super.start();
    // getLooper blocks until the started thread has prepared its looper, which ties the handler to
    // this thread.
    loggerWorkerHandler = new LoggerWorkerHandler(getLooper());
  }

  Handler getHandler() {
    return loggerWorkerHandler;
  }

  boolean addLoggerTarget(final LoggerTarget loggerTarget) {
    synchronized (loggerTargets) {
      return loggerTargets.add(loggerTarget);
    }
  }


  private class LoggerWorkerHandler extends Handler {
    private LoggerWorkerHandler(final Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      synchronized (loggerTargets) {
        // message.obj must be a LoggerEvent, or the cast throws. Targets are called in the set's
        // iteration order while the lock is held.
        LoggerEvent logEvent = (LoggerEvent) message.obj;
        for (LoggerTarget target : loggerTargets) {
          target.writeLogEvent(logEvent);
        }
      }
    }
  }
}
