package ca.zenvazo.mobile.tvecore.managers;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.ZenvaZoPushNotificationFactory;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Destination;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.FavoritesChangedListener;
import ca.zenvazo.mobile.tvecore.interfaces.LiveStreamUpdateListener;
import ca.zenvazo.mobile.tvecore.interfaces.NetworkChangedListener;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Notes: This stores session specific information (for the current session - will not be separately prefhandled)
 */

public class SessionManager {
    private static final String TAG = LogUtils.makeLogTag(SessionManager.class);

    // Application / Site Specific Singletons
    private String mLastPageName = null;
    private Destination mDestination = null;
    private Network mCurrentNetwork = null;

    // Smart Streams
    private List<ChannelAffiliate> mVisibleLiveStreams = new ArrayList<>();
    private List<Content> mExtraStreams = new ArrayList<>();

    // Favorites
    private final List<Long> mFavorites = new ArrayList<>();

    // Listeners
    private final List<LiveStreamUpdateListener> mLiveStreamsUpdatedListeners = new ArrayList<>();
    /**
     * Each listener is paired with the filter its factory built; notifications reach it only for
     * actions that match that filter.
     */
    private final List<Pair<AuthenticationListener, boolean[]>> mAuthenticationListeners = new ArrayList<>();
    private final List<FavoritesChangedListener> mFavoritesListeners = new ArrayList<>();
    private final List<NetworkChangedListener> mNetworkChangedListeners = new ArrayList<>();

    // Timeout Management
    private final AtomicBoolean mIsActive = new AtomicBoolean(false);
    private final AtomicBoolean mDataTimeoutTripped = new AtomicBoolean(false);
    private final Handler mDataTimeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Count of holders using session data; the timeout runs only while it is zero or below.
     */
    private final AtomicInteger mDataRetentionLock = new AtomicInteger(0);

    private SessionManager() {
        /* Intentionally Private */
    }

    public void reset() {
        mLastPageName = null;
        mDestination = null;
        mCurrentNetwork = null;

        mVisibleLiveStreams = new ArrayList<>();
        mExtraStreams = new ArrayList<>();

        mFavorites.clear();

        mLiveStreamsUpdatedListeners.clear();
        mAuthenticationListeners.clear();
        mFavoritesListeners.clear();
        mNetworkChangedListeners.clear();

        mIsActive.set(false);
        mDataTimeoutTripped.set(false);
        // Dropping pending callbacks here stops an earlier timeout from tripping the fresh
        // session.
        mDataTimeoutHandler.removeCallbacksAndMessages(null);
        mDataRetentionLock.set(0);
        cancelDataTimeoutHandler();
    }

    public static SessionManager getInstance() {
        return LazyLoader.INSTANCE;
    }

    public Network getCurrentNetwork() {
        if (mCurrentNetwork == null) {
            // Falls back lazily to the aggregate network, so this never returns null unless that
            // call does.
            mCurrentNetwork = ContentManager.getInstance().getAggregateNetwork();
        }

        return mCurrentNetwork;
    }

    public void addNetworkChangedListener(NetworkChangedListener listener) {
        synchronized (mNetworkChangedListeners) {
            if (!mNetworkChangedListeners.contains(listener)) {
                mNetworkChangedListeners.add(listener);
            }
        }
    }

    public void removeNetworkChangedListener(NetworkChangedListener listener) {
        synchronized (mNetworkChangedListeners) {
            mNetworkChangedListeners.remove(listener);
        }
    }

    public void setCurrentNetwork(Network currentNetwork) {
        synchronized (mNetworkChangedListeners) {
            // Null and the same instance are ignored, so listeners only hear about real changes,
            // compared by reference.
            if (null == currentNetwork || mCurrentNetwork == currentNetwork) {
                return;
            }

            mCurrentNetwork = currentNetwork;
            // Listeners run while the lock is held; a listener that adds or removes itself here
            // would modify the list during iteration and throw.
            for (NetworkChangedListener listener : mNetworkChangedListeners) {
                listener.onNetworkChanged(currentNetwork);
            }
        }
    }

    public String getLastPageName() {
        // Never returns null; an unset page name reads as "".
        return mLastPageName == null ? "" : mLastPageName;
    }

    public void setLastPageName(String pageName) {
        mLastPageName = pageName;
    }

    public Destination getDestination() {
        return mDestination;
    }

    public void setDestination(Destination destination) {
        mDestination = destination;
    }

    public List<ChannelAffiliate> getVisibleLiveChannels() {
        return mVisibleLiveStreams;
    }

    public List<Content> getExtraLiveChannels() {
        return mExtraStreams;
    }

    /**
     * Sets the list of currently visible live stream channels
     * @param visibleLiveStreams The list of network affiliate streams that are visible in the current lineup
     * @param extraStreams The list of extra streams
     */
    public void setVisibleLiveStreams(List<ChannelAffiliate> visibleLiveStreams, List<Content> extraStreams) {
        // Stores the caller's lists directly, so later changes the caller makes to them show
        // through the getters.
        mVisibleLiveStreams = visibleLiveStreams;
        mExtraStreams = extraStreams;

        LogUtils.LOGD(TAG, "Visible Channel Affiliates and Extra Streams Updated");
        if(mVisibleLiveStreams == null || mVisibleLiveStreams.isEmpty()) {
            LogUtils.LOGW(TAG, "No Visible Channels Found!");
        }
        else {
            for(ChannelAffiliate affiliate : mVisibleLiveStreams) {
                LogUtils.LOGD(TAG, "Channel: " + affiliate.getChannelCode());
            }
        }

        if(mExtraStreams == null ||  mExtraStreams.isEmpty()) {
            LogUtils.LOGW(TAG, "No Extra Streams Found!");
        }
        else {
            for(Content content : mExtraStreams) {
                LogUtils.LOGD(TAG, "Extra Stream: " + content.getName());
            }
        }

        notifyLiveStreamsUpdated();
    }

    public void addLiveStreamUpdateListener(LiveStreamUpdateListener listener) {
        synchronized (mLiveStreamsUpdatedListeners) {
            if (!mLiveStreamsUpdatedListeners.contains(listener)) {
                mLiveStreamsUpdatedListeners.add(listener);
            }
        }
    }

    public void removeLiveStreamUpdateListener(LiveStreamUpdateListener listener) {
        synchronized (mLiveStreamsUpdatedListeners) {
            mLiveStreamsUpdatedListeners.remove(listener);
        }
    }

    private void notifyLiveStreamsUpdated() {
        synchronized (mLiveStreamsUpdatedListeners) {
            for(LiveStreamUpdateListener l : mLiveStreamsUpdatedListeners) {
                l.onLiveStreamsUpdated();
            }
        }
    }

    public void addAuthenticationListener(AuthenticationListener listener, AuthenticationListener.AuthenticationAction.FilterFactory filterFactory) {
        synchronized (mAuthenticationListeners) {
            // Unlike the other listener lists there is no duplicate check; adding twice means two
            // notifications.
            mAuthenticationListeners.add(new Pair<>(listener, filterFactory.build()));
        }
    }

    public void removeAuthenticationListener(AuthenticationListener listener) {
        synchronized (mAuthenticationListeners) {
            // Removes only the first pairing with this listener, matched by identity; returning at
            // once avoids continuing the loop after modifying the list.
            for(Pair<AuthenticationListener, boolean[]> pair : mAuthenticationListeners) {
                if(pair.first == listener) {
                    mAuthenticationListeners.remove(pair);
                    return;
                }
            }
        }
    }

    public void notifyAuthenticationUpdated(AuthenticationListener.AuthenticationAction action) {
        synchronized (mAuthenticationListeners) {
            for(Pair<AuthenticationListener, boolean[]> pair : mAuthenticationListeners) {
                if(action.matches(pair.second))
                    pair.first.onAuthenticationUpdated(action);
            }
        }
    }

    public void addFavoritesListener(FavoritesChangedListener listener) {
        synchronized (mFavoritesListeners) {
            if (!mFavoritesListeners.contains(listener)) {
                mFavoritesListeners.add(listener);
            }
        }
    }

    public void removeFavoritesListener(FavoritesChangedListener listener) {
        synchronized (mFavoritesListeners) {
            mFavoritesListeners.remove(listener);
        }
    }

    public void notifyFavoritesUpdated() {
    }

    public void readLocalFavorites(Context context) {
        synchronized (mFavorites) {
            // The list is cleared first because getFavourites appends to it.
            mFavorites.clear();
            PrefManager.getFavourites(context, mFavorites);
            if(mFavorites.size() > 0) {
                notifyFavoritesUpdated();
            }
        }
    }

    public void toggleFavorite(Context context, Long id) {
        synchronized (mFavorites) {
            // Runs under the same lock as add and remove, which are re-entrant on this monitor.
            if (mFavorites.contains(id)) {
                removeFavourite(context, id);
            } else {
                addFavourite(context, id);
            }
        }
    }

    public void addFavourite(Context context, Long id) {
        synchronized (mFavorites) {
            if (mFavorites.contains(id)) {
                return;
            }
            mFavorites.add(id);
            // Each change is persisted immediately, so stored favourites always mirror this list.
            PrefManager.saveFavourites(context, mFavorites);
            notifyFavoritesUpdated();
        }
    }

    public void removeFavourite(Context context, Long id) {
        synchronized (mFavorites) {
            // Takes a Long, so this removes by value rather than by index.
            mFavorites.remove(id);
            PrefManager.saveFavourites(context, mFavorites);
            notifyFavoritesUpdated();
        }
    }

    public boolean isFavourited(Long id) {
        synchronized (mFavorites) {
            for(Long curId : mFavorites) {
                // Compares primitive values because == on Long objects compares references.
                if(curId.longValue() == id.longValue()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sets up push notification handling
     * @param application The application
     */
    public final void setupPushNotifications(final Application application) {
        try {
            // Takes off unless Airship is both flying and taking off.
            if(!UAirship.isFlying() || !UAirship.isTakingOff()) {
                //Set DEFAULT app configs
                UAirship.takeOff(application, new AirshipConfigOptions.Builder()
                        .setFcmSenderId(Constants.brand.getGCMSender())
                        .setDevelopmentAppKey(Constants.brand.getUAAppKey())
                        .setDevelopmentAppSecret(Constants.brand.getUAAppSecret())
                        .setProductionAppKey(Constants.brand.getUAAppKey())
                        .setProductionAppSecret(Constants.brand.getUAAppSecret())
                        .setInProduction(true)
                        .build());
            }

            // The callback runs once Airship is ready, so push settings apply even when takeoff is
            // still in progress.
            UAirship.shared(new UAirship.OnReadyCallback() {
                @Override
                public void onAirshipReady(UAirship airship) {
                    // Enables push
                    airship.getPushManager().setPushEnabled(true);
                    // Enables User Notifications on the device
                    airship.getPushManager().setUserNotificationsEnabled(PrefManager.allowPushNotifications(application));
                    // Configure the UA push handler factory to generate a custom push fragment and notification
                    airship.getPushManager().setNotificationFactory(new ZenvaZoPushNotificationFactory(application.getApplicationContext()));
                }
            });

        } catch (Exception uae) {
            LogUtils.LOGE(TAG, "Could not change state of push notifications! " + uae.getMessage());
        }
    }

    /**
     * Determines if the current session is considered 'active'.  What 'active' means is entry-point defined,
     * such as it meaning that an activity has been launched or that the app home screen has been launched.
     * @return whether or not the current session is considered active
     */
    public boolean isActive() {
        return mIsActive.get();
    }

    /**
     * Forces the current session to be considered active.  This will set a boolean signaling that an app is 'active'
     * and reset the data timeout tripped boolean (so you can check again to see if data timeout boolean is tripped).
     */
    public void setActive() {
        mIsActive.set(true);
        // Clearing the tripped flag lets a later timeout be observed again.
        mDataTimeoutTripped.set(false);
    }

    /**
     * Returns whether or not the session has an active data lock.
     * - True -> there is a lock set for data retention and so data should NOT be unloaded.
     * - False - > no locks for data retention set.
     * @return Whether or not the session has an active data lock.
     */
    public boolean hasAnActiveDataLock() {
        return mDataRetentionLock.get() > 0;
    }

    /**
     * Returns a value signaling if the data timeout handler as been invoked or not (think of it as an event dispatched).
     * - True -> the data timeout handler has been called meaning that more than the timeout value has passed
     *           since there has been 0 active data locks acquired.
     * - False-> the  data timeout handler is either waiting to be called, or data locks are currently active (doesn't matter).
     *
     * @return Whether or not the data timeout handler as been invoked
     */
    public boolean isDataTimeoutTripped() {
        return mDataTimeoutTripped.get();
    }

    /**
     * Increase the number of active data locks.  Each time you call this, you must call
     * releaseDataRetentionLock() to decrement the lock count again.
     * Use a lock to signal that a process is using the data.  The data should NOT be unloaded
     * from memory if at least one process is still using it.
     */
    public void acquireDataRetentionLock() {
        // The count after incrementing; normally at least 1, so the pending timeout is cancelled.
        int curLocks = mDataRetentionLock.getAndIncrement() + 1;
        if(curLocks > 0) {
            cancelDataTimeoutHandler();
        }
        else {
            // Reached only if the count was already negative from unmatched releases.
            setupDataTimeoutHandler();
        }
    }

    /**
     * Release a data retention lock that was acquired with acquireDataRetentionLock().
     */
    public void releaseDataRetentionLock() {
        // The count after decrementing; releasing more often than acquiring drives it negative,
        // and it still restarts the timeout.
        int curLocks = mDataRetentionLock.getAndDecrement() - 1;
        // The last holder leaving starts the invalidation countdown.
        if(curLocks <= 0) {
            setupDataTimeoutHandler();
        }
        else {
            // Other holders remain, so no timeout should be pending.
            cancelDataTimeoutHandler();
        }
    }

    /**
     * Sets up the data timeout handler that will time out and invalidate a session. The timeout will invalidate
     * the session if more than the set timeout period has passed without BaseActivity.onStart() being called.
     * The timer can be cancelled as long as the aforementioned does occur.
     *
     * Called internally by acquireDataRetentionLock() if need be.
     * Called internally by releaseDataRetentionLock() if need be.
     */
    private synchronized void setupDataTimeoutHandler() {
        // first cancel any previous handler, if any
        cancelDataTimeoutHandler();
        long timeoutMinutes = Constants.brand.getDataInvalidationTimeoutMinutes();
        LogUtils.LOGD(TAG, "Request to set up data timeout handler: Timeout will occur in " + timeoutMinutes +
                " minutes unless BaseActivity.onStart() is called.");
        mDataTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Signal that the data timeout has expired / tripped (so we stop using data)
                LogUtils.LOGW(TAG, "Marking Data Timeout Tripped; Data will be reloaded on the next BaseActivity.onResume()");
                mDataTimeoutTripped.set(true);
            }
        }, 60 * 1000 * timeoutMinutes);
    }

    /**
     * Cancels the data timeout handler, stopping any chance of it happening.
     *
     * Called internally by acquireDataRetentionLock() if need be.
     * Called internally by releaseDataRetentionLock() if need be.
     */
    private synchronized void cancelDataTimeoutHandler() {
        // Null removes every callback and message on this handler, not only the timeout runnable.
        mDataTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The holder class is initialised on first access to INSTANCE, giving a lazy, thread-safe
     * singleton without locking.
     */
    private static class LazyLoader {

        private static final SessionManager INSTANCE = new SessionManager();
    }
}
