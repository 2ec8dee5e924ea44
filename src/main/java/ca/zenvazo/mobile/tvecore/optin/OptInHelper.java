/*
 * Asks the OptIn library for a decision state on a background thread and blocks the caller until
 * the listener reports one, with a one-count latch handing the result back. A static AtomicBoolean
 * shared by all callers marks a run in progress. onActivityStop forwards the lifecycle event to
 * the same OptIn instance.
 */
package ca.zenvazo.mobile.tvecore.optin;

import android.app.Activity;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.common.async.HandlerHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OptInHelper {

  private static final String TAG = OptInHelper.class.getSimpleName();

  private static final AtomicBoolean sIsPerformingOptIn = new AtomicBoolean(false);

  @SuppressWarnings("checkstyle:JavadocMethod")
  public static boolean performOptIn(final Activity parentActivity) {
    LogUtils.LOGD(TAG, "performOptIn() called");

    // getAndSet claims the flag atomically; a caller arriving during a run gets true at once
    // without waiting, while the caller that ran the flow gets false, because the flag is reset
    // before its return.
    if (sIsPerformingOptIn.getAndSet(true)) { //fail safe
      LogUtils.LOGW(TAG, "performOptIn: Already performing OptIn");
      return sIsPerformingOptIn.get();
    }

    final CountDownLatch waitForOptIn = new CountDownLatch(1);

    // Only onDecisionStateResponse counts the latch down; onOptInActivityOpened leaves the caller
    // waiting.
    HandlerHelper.runOnBackgroundThread(new Runnable() {
      @Override
      public void run() {

        OptIn.getInstance().getDecisionState(parentActivity, new OptIn.OptInListener() {
          @Override
          public void onOptInActivityOpened() {
            LogUtils.LOGD(TAG, "onOptInActivityOpened() called");
          }

          @Override
          public void onDecisionStateResponse(OptIn.DecisionState decisionState) {
            LogUtils.LOGD(TAG, "performOtIn: DecisionState = [" + decisionState + "]");
            waitForOptIn.countDown();
          }
        });
      }
    });

    try {
      // Waits with no timeout; an interrupt is logged and the method carries on as if a decision
      // had arrived, still clearing the flag.
      waitForOptIn.await();
    } catch (InterruptedException e) {
      LogUtils.LOGE(TAG, "performOptIn: Interrupted while waiting for opt-in state: " + e.toString());
    }

    LogUtils.LOGD(TAG, "performOptIn: Process complete; resuming normal startup flow...");
    sIsPerformingOptIn.set(false);

    return sIsPerformingOptIn.get();
  }

  public static void onActivityStop() {
    OptIn.getInstance().onActivityStop();
  }
}
