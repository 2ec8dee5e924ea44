package ca.zenvazo.mobile.tvecore.helpers;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs AsyncTasks on a shared custom executor instead of the default one, so
 * that submitted tasks can run in parallel.
 */

public class AsyncTaskManager {

    private static final String TAG = LogUtils.makeLogTag(AsyncTaskManager.class);

    //create custom executor that overwrites default behavior of queuing tasks

    private static Executor mExecutor = new ThreadPoolExecutor(Integer.MAX_VALUE, Integer.MAX_VALUE, 10000L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE));

    static {
        ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
    }

    /**
     * Runs the task on the shared executor and logs rejection or out-of-memory instead of
     * throwing, so the task may silently never run.
     */
    @SuppressLint("NewApi")
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
    	try
    	{
	        task.executeOnExecutor(mExecutor, params);
    	} catch (RejectedExecutionException | OutOfMemoryError e) {
    		
    		LOGE(TAG, "Could not execute task: " + e.getMessage());
    	}
    }

}
