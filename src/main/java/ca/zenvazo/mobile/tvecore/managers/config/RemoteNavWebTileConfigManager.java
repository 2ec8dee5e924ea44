/*
 * Singleton that holds navigation and web tile configuration. init clears the two caches and
 * flattens three groups of keys into the inherited key/value store. Web tiles for navigation tabs
 * are loaded lazily from Constants.brand on the first request. Show-page tiles are parsed from the
 * stored "ShowPageWebTileItems" JSON string on a background AsyncTask. They are exposed through a
 * Future that blocks on a latch until the task posts its result or is cancelled, and the parsed
 * map is cached in a shared field so later requests reuse it.
 */
package ca.zenvazo.mobile.tvecore.managers.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.NestedCollectionTab;
import ca.zenvazo.mobile.tvecore.data.ShowPageWebTileItem;
import ca.zenvazo.mobile.tvecore.data.WebTileItem;
import ca.zenvazo.mobile.tvecore.helpers.AsyncTaskManager;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the configuration for navigation web tiles
 *
 */
public class RemoteNavWebTileConfigManager extends BaseConfigManager {

    /**
     * Log tag passed to LogUtils.
     */
    private static final String TAG = LogUtils.makeLogTag(RemoteNavWebTileConfigManager.class);

    /**
     * Keyed by navigation tab id. Null until the first getWebTileItems call, and reset by
     * clearValues.
     */
    private HashMap<Long, List<WebTileItem>> mWebTileItems;
    /**
     * Keyed by media id. Null until a background parse posts its result on the main thread, and
     * reset by clearValues.
     */
    private HashMap<Long, List<ShowPageWebTileItem>> mShowPageWebTileItems;

    /**
     * LazyLoader providing lazy on-demand singleton initialization.
     */
    private static class LazyLoader {
        /**
         * Holder class that creates the instance once, on the first getInstance call.
         */
        private static final RemoteNavWebTileConfigManager INSTANCE = new RemoteNavWebTileConfigManager();
    }

    /**
     * Static getter for the manager
     *
     * @return the manager instance
     */
    public static RemoteNavWebTileConfigManager getInstance() {
        return RemoteNavWebTileConfigManager.LazyLoader.INSTANCE;
    }

    @Override
    protected void clearValues() {
        // Dropping both caches makes the next request rebuild them from the freshly initialized
        // values.
        super.clearValues();

        mWebTileItems = null;
        mShowPageWebTileItems = null;
    }

    /**
     * Initializes the manager with a remote JSON.
     *
     * @param root      data used to initialize the manager
     * @param context    not used
     * @throws Resources.NotFoundException
     * @throws JSONException
     */
    public void init(JSONObject root, Context context) throws Resources.NotFoundException, JSONException {
        // Make sure manager is clean
        clearValues();

        if (root == null) {
            throw new JSONException("Root is null");
        }

        JSONObject config = JSONCommonParser.getJSONObject(root, "Configuration");

        if (config == null) {
            throw new JSONException("Configuration is null");
        }

        JSONObject destinationConfig = JSONCommonParser.getJSONObject(config, "DestinationConfiguration");

        if (destinationConfig == null) {
            throw new JSONException("Configuration->DestinationConfiguration is null");
        }

        // A missing group is only logged and does not stop init.
        String[] configStrings = {"Navigation", "WebTiles", "ShowPageWebTiles"};
        for (String configString : configStrings) {
            JSONObject configJSON = JSONCommonParser.getJSONObject(destinationConfig, configString);

            if (configJSON == null) {
                LogUtils.LOGE(TAG, (new JSONException(String.format("%s is null", configString))).getMessage());
            }

            parseKeyValue(configJSON);
        }

        logValues();
    }

    /**
     * Returns web tile items for the specified navigation tab
     *
     * @param navigationTab - parent nested collection tab
     * @return web tile items
     */
    public synchronized List<WebTileItem> getWebTileItems(NestedCollectionTab navigationTab) {
        // Synchronized so that concurrent first calls build the map only once. HashMap.get returns
        // null for a tab id that has no entry.
        if (mWebTileItems == null) {
            mWebTileItems = Constants.brand.getWebTileItems();
        }
        return mWebTileItems.get(navigationTab.getId());
    }

    /**
     * Returns show page web tile items for the specified media id
     *
     * @return web tile items
     */
    public synchronized Future<List<ShowPageWebTileItem>> getShowPageWebTileItems(final Long mediaId) {
        // Each call creates a new Future and starts it through execute() before returning, so its
        // task is already queued when the caller receives it.
        return new Future<List<ShowPageWebTileItem>>() {
            private AsyncTask<Void, Void, HashMap<Long, List<ShowPageWebTileItem>>> mTask = null;
            private CountDownLatch mLatch = new CountDownLatch(1);

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                // After execute, mTask is always set. The latch is released only when
                // AsyncTask.cancel succeeds, which wakes threads waiting in get. The later
                // countDown in onCancelled does nothing on a latch that is already at zero.
                boolean cancelled = mTask != null ? mTask.cancel(mayInterruptIfRunning) : true;
                if (cancelled) {
                    mLatch.countDown();
                }
                return cancelled;
            }

            @Override
            public boolean isCancelled() {
                return mTask != null ? mTask.isCancelled() : false;
            }

            @Override
            public boolean isDone() {
                // Reports whether the shared cache is filled, which can be done by any Future's
                // task, not only this one's.
                return mShowPageWebTileItems != null;
            }

            @Override
            public List<ShowPageWebTileItem> get() throws InterruptedException, ExecutionException {
                // Blocks until onPostExecute or a cancel releases the latch; calling this on the main thread
                // deadlocks, because onPostExecute itself runs on the main thread.
                mLatch.await();

                // Cancellation is checked before the null check, so a cancelled task surfaces as
                // CancellationException rather than ExecutionException.
                if (isCancelled()) {
                    throw new CancellationException();
                }
                if (mShowPageWebTileItems == null) {
                    throw new ExecutionException(new Throwable("Error fetching Show Page Web Tiles: mShowPageWebTileItems is null!"));
                }
                // Returns null when the media id has no entry in the map.
                return mShowPageWebTileItems.get(mediaId);
            }

            @Override
            public List<ShowPageWebTileItem> get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                // Waits at most the given timeout, then reads the result as the untimed get does.
                if (!mLatch.await(timeout, unit)) {
                    throw new TimeoutException();
                }
                // The latch is already released at this point, so the untimed get returns without
                // blocking.
                return get();
            }

            // Synchronized on this Future so its task is created and started once. Returns this so
            // the creating call can chain it.
            public synchronized Future<List<ShowPageWebTileItem>> execute() {
                if (mTask == null) {
                    mTask = new AsyncTask<Void, Void, HashMap<Long, List<ShowPageWebTileItem>>>() {

                        @Override
                        protected HashMap<Long, List<ShowPageWebTileItem>> doInBackground(Void... params) {
                            // When a previous task has already filled the cache, parsing is
                            // skipped and the cached map is reused.
                            return mShowPageWebTileItems == null ? getShowPageWebTiles() : mShowPageWebTileItems;
                        }

                        @Override
                        protected void onPostExecute(HashMap<Long, List<ShowPageWebTileItem>> result) {
                            // The field is written before the latch is released, so a thread
                            // returning from await sees the new value.
                            mShowPageWebTileItems = result;

                            mLatch.countDown();
                        }

                        @Override
                        protected void onCancelled(HashMap<Long, List<ShowPageWebTileItem>> result) {
                            // A cancelled task skips onPostExecute, even when cancel() returned false.
                            mLatch.countDown();
                        }
                    };
                    AsyncTaskManager.execute(mTask);
                }
                return this;
            }
        }.execute();
    }

    /**
     * Reads the JSON string from this same singleton's store. On a missing value or bad JSON it
     * logs the error and returns an empty map, so the cache becomes empty rather than null and get
     * returns null per media id instead of throwing ExecutionException.
     */
    private HashMap<Long, List<ShowPageWebTileItem>> getShowPageWebTiles() {
        try {
            String webTiles = RemoteNavWebTileConfigManager.getInstance().getValue("ShowPageWebTileItems");
            if (webTiles == null) {
                throw new JSONException("WebTiles are empty!");
            }
            return JSONCommonParser.parseShowPageWebTileItems(new JSONArray(webTiles));
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }

        return new HashMap<>();
    }
}
