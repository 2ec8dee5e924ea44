package ca.zenvazo.optinlibrary.common.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for the asynchronous execution helpers
 *
 * @see AsyncTaskManager
 * @see HandlerHelper
 */
abstract class AsyncExecutor {

    /**
     * One pool shared by every subclass, so AsyncTaskManager and HandlerHelper tasks compete for
     * the same threads.
     */
    private static final ScalingThreadPoolExecutor mExecutor;

    static {
        // Core size is at least 2 even on single-core devices, e.g. 1 processor gives 2 core
        // threads, 8 give 8.
        final int sCorePoolSize = Math.max(Runtime.getRuntime().availableProcessors(), 2);

        // Maximum is Integer.MAX_VALUE, so growth is bounded only by ScalingQueue refusing offers;
        // idle threads above core die after 60 seconds.
        mExecutor = new ScalingThreadPoolExecutor(sCorePoolSize, Integer.MAX_VALUE, 60000,
                TimeUnit.MILLISECONDS, new ScalingQueue<Runnable>(), new ForceQueuePolicy());
        // Core threads also time out, so an idle pool shrinks to zero threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Returns the underlying <code>Executor</code> shared by the subclasses
     *
     * @return A <code>ScalingThreadPoolExecutor</code>
     */
    protected static Executor getExecutor() {
        return mExecutor;
    }

    /**
     * Custom implementation of the {@link ThreadPoolExecutor} that will grow the thread pool until the maximum
     * limit is reached. This time, rather than having the {@link java.util.concurrent.LinkedBlockingQueue} queue
     * rejecting {@linkplain Runnable} when the work queue is full, we rely on the {@link ForceQueuePolicy} to
     * force the {@linkplain java.util.concurrent.LinkedBlockingQueue}
     */
    private static final class ScalingThreadPoolExecutor extends ThreadPoolExecutor {

        /**
         * Counts tasks currently inside run, kept here because ScalingQueue.offer reads it on
         * every submit.
         */
        private final AtomicInteger mActiveCount = new AtomicInteger();

        public ScalingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                         TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {

            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        /**
         * @return The number of threads currently active
         */
        public final int getActiveCount() {
            return mActiveCount.get();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            // Must pair with afterExecute; ThreadPoolExecutor calls afterExecute even when the
            // task throws, so the count stays balanced.
            mActiveCount.incrementAndGet();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            mActiveCount.decrementAndGet();
        }
    }

    /**
     * An implementation of the {@link RejectedExecutionHandler} that will force the thread pool
     * to use the {@link ScalingQueue}
     */
    private static final class ForceQueuePolicy implements RejectedExecutionHandler {

        /**
         * Reached when offer returned false and no thread could be added; put on an unbounded
         * queue does not block, so the task is queued instead of dropped.
         */
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                // Since callers will be blocked, no need to spawn new threads since the call to offer in ScalingQueue
                // will fail
                executor.getQueue().put(r);
            } catch (InterruptedException e) {
                // Only an interrupted put lands here, surfacing to the submitter as a normal
                // rejection.
                throw new RejectedExecutionException(e);
            }
        }
    }

    /**
     * Queue whose offer says "full" while threads are busy, making ThreadPoolExecutor add a thread
     * rather than queue.
     */
    private static final class ScalingQueue<T> extends LinkedBlockingQueue<T> {

        /**
         * Constructor
         * <p/>
         * Creates a {@linkplain java.util.concurrent.LinkedBlockingQueue} with <code>Integer#MAX_VALUE</code> as the
         * maximum capacity
         */
        public ScalingQueue() {
            // Capacity Integer.MAX_VALUE, so put in ForceQueuePolicy effectively never waits.
            this(Integer.MAX_VALUE);
        }

        /**
         * Constructor
         *
         * @param initialCapacity The <code>ScalingQueue</code> initial capacity
         */
        public ScalingQueue(int initialCapacity) {
            // A smaller capacity would let ForceQueuePolicy block the submitting thread on put.
            super(initialCapacity);
        }

        /**
         * Non-blocking call used by the underlying queue in <code>ThreadPoolExecutor</code> to queue new worker objects
         *
         * @param worker Task to enqueue
         *
         * @return A boolean indicating the result of the <code>offer</code> call, <code>true</code> meaning there is no
         * new thread needed since this one have room, <code>false</code> if a new thread should be spawned
         */
        @Override
        public final boolean offer(T worker) {

            /**
             * Spawn the maximum number of threads before queueing it
             */
            return mExecutor.getActiveCount() + super.size() < mExecutor.getPoolSize() && super.offer(worker);
        }

    } // End of class ScalingQueue
} // End of class AsyncExecutor
