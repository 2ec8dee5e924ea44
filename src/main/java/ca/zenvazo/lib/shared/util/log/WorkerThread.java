/*
 * A background HandlerThread that queues log events from any thread and hands each to every target
 * it lists, in submission order. start() creates the handler once the looper exists, so
 * submitLogEvent works only after start() has returned.
 */
package ca.zenvazo.lib.shared.util.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Writes submitted events to their targets, one after another, off the caller's thread.
 */
@Deprecated
class WorkerThread extends HandlerThread {

  private Handler handler;

  WorkerThread() {
    super("Acme Log");
  }

  @Override
  public synchronized void start() {
    // getLooper waits for the looper, so events can be submitted once start() returns.
    super.start();
    handler = new WorkerHandler(getLooper());
  }

  void submitLogEvent(final LogEvent logEvent) {
    // The what value 0 is never read; the event travels as the message's obj.
    handler.sendMessage(handler.obtainMessage(0, logEvent));
  }


  private static class WorkerHandler extends Handler {
    private WorkerHandler(final Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      LogEvent logEvent = (LogEvent) message.obj;
      for (LogTarget target : logEvent.getLogTargets()) {
        target.writeLogEvent(logEvent);
      }
    }
  }
}
