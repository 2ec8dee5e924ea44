/*
 * Keeps one process-wide schedule timestamp string and passes it to registered listeners.
 * setLastTimeStamp formats the calendar with ScheduleRecyclerAdapter.getTimestamp, stores the
 * result and notifies every listener synchronously on the caller's thread. Listeners are kept once
 * each in a Vector and guarded by locking it. The single instance is created by the holder class
 * on the first getInstance call.
 */
package ca.zenvazo.mobile.tvecore.fragments.liveschedule;

import ca.zenvazo.mobile.tvecore.adapters.ScheduleRecyclerAdapter;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.GregorianCalendar;
import java.util.Vector;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;

public class SynchronizedScheduleListViewManager
{
    protected static final String TAG = LogUtils.makeLogTag(SynchronizedScheduleListViewManager.class);
    private String mLastTimeStamp = null;
    private final Vector<SynchronizedScheduleListViewListener> mListeners;

    private SynchronizedScheduleListViewManager()
    {
        mListeners = new Vector<>();
    }

    public static SynchronizedScheduleListViewManager getInstance()
    {
        return LazyLoader.INSTANCE;
    }

    public void reset()
    {
        // Removes all listeners but keeps the last timestamp.
        mListeners.clear();
    }

    public void setLastTimeStamp(GregorianCalendar timeStamp)
    {
        // Logs "null" for a null calendar instead of formatting it.
        LOGD(TAG, "Setting last viewed timestamp to be: " + (timeStamp == null ? "null" : ScheduleRecyclerAdapter.getTimestamp(timeStamp)));
        if(timeStamp == null)
        {
            mLastTimeStamp = null;
        }
        else
        {
            mLastTimeStamp = ScheduleRecyclerAdapter.getTimestamp(timeStamp);
        }

        // Listeners are notified on every call, even when the value is null or unchanged.
        notifyListeners();
    }

    public String getLastTimeStamp()
    {
        return mLastTimeStamp;
    }

    public void addSynchronizedScheduleListViewListener(SynchronizedScheduleListViewListener scrollListener)
    {
        synchronized (mListeners)
        {
            // A listener added twice is kept once, so it gets one callback per change.
            if(!mListeners.contains(scrollListener))
            {
                mListeners.add(scrollListener);
            }
        }
    }

    public void removeSynchronizedScheduleListViewListener(SynchronizedScheduleListViewListener scrollListener)
    {
        synchronized (mListeners)
        {
            mListeners.remove(scrollListener);
        }
    }

    public void notifyListeners()
    {
        // The lock is held during callbacks, so a listener must not add or remove listeners from
        // inside notifyTimeStampChanged, since changing the Vector during this loop makes its
        // iterator throw.
        synchronized (mListeners)
        {
            for(SynchronizedScheduleListViewListener listener : mListeners)
            {
                listener.notifyTimeStampChanged(mLastTimeStamp);
            }
        }
    }

    private static class LazyLoader
    {
        /**
         * Created when LazyLoader is first loaded, which happens on the first getInstance call.
         */
        private static final SynchronizedScheduleListViewManager INSTANCE = new SynchronizedScheduleListViewManager();
    }
}
