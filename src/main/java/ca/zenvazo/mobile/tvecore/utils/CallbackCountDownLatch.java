package ca.zenvazo.mobile.tvecore.utils;

import java.util.concurrent.CountDownLatch;

/**
 * A CountDownLatch that also reports every countdown, including countdowns after zero, to an
 * optional callback on a background handler.
 */
public class CallbackCountDownLatch extends CountDownLatch
{

    // Callbacks are posted through this handler; it also serves as the lock for countdowns
    private final BackgroundHandler mBackgroundHandler = new BackgroundHandler();

    private final CountDownCallback mCountDownCallback;

    public CallbackCountDownLatch(int count, CountDownCallback countDownCallback)
    {
        super(count);

        mCountDownCallback = countDownCallback;
    }

    @Override
    public void countDown()
    {
        // Holding the handler lock makes the decrement, the count read and the post happen
        // together, so callbacks are posted in countdown order.
        synchronized (mBackgroundHandler)
        {
            super.countDown();

            // Captured here so the callback receives the count as it was right after this countdown.
            // If we checked the current count in the Runnable, this value could change before we invoke callback.
            final long count = getCount();

            mBackgroundHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mCountDownCallback != null)
                    {
                        mCountDownCallback.onLatchCountdown(count);
                    }
                }
            });
        }
    }

    public interface CountDownCallback
    {
        void onLatchCountdown(long remainingCount);
    }
}
