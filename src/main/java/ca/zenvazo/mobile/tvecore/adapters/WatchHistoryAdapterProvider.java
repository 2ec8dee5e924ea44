package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.WatchedContent;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.AsyncTaskManager;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.OnFinishedListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides an easy to use class that manages a Watch History RecyclerView adapter and exposes events corresponding to its state changes and interactions.
 */
public class WatchHistoryAdapterProvider implements WatchHistoryRecyclerAdapter.WatchHistoryAdapterInterfaceInternal, AuthenticationListener{
    private final String TAG = LogUtils.makeLogTag(getClass());

    /**
     * This list is shared by reference with the adapter, so it is cleared and refilled in place
     * rather than replaced; a new list would leave the adapter showing stale data.
     */
    private final List<Content> mVisibleWatchedItems = new ArrayList<>();
    private final WatchHistoryRecyclerAdapter mAdapter;
    private final Context mContext;
    private final WatchHistoryAdapterProviderListener mWatchHistoryAdapterProviderListener;
    /**
     * Counts outstanding loading operations; the indicator stays shown while the count is above
     * zero, so every increment must be matched by exactly one decrement.
     */
    private final AtomicInteger mIntermediateCount;

    /**
     * Only the latest content request is kept; a newer request cancels the previous one so an
     * older result cannot overwrite a newer list.
     */
    private ContentRequestTask mCurrentContentRequestTask;

    /**
     * Interface definition for a callback to be invoked when certain events happen within the RecyclerView.Adapter contained in this class.
     */
    public interface WatchHistoryAdapterProviderListener{
        void runOnUiThread(Runnable runnable);

        /**
         * Called when the data set is updated
         * @param count items in the adapter
         */
        void onAdapterItemsChanged(int count);

        /**
         * Called when the user clicks on the "remove" button.
         * If the remove action should be confirmed, then the intended action is passed in which should be invoked on positive dialogue confirmation.
         * If the remove action does not require confirmation, then invoke the passed removeAction object immediately.
         * @param removeAction the object that should be invoked for a confirmed action
         */
        void onShowRemoveDialog(Content selectedContent, View.OnClickListener removeAction);

        /**
         * Called when the user clicks on the "play" icon.
         *
         * @param content the content that is intended to be played
         */
        void onPlayContent(Content content);

        /**
         * Called when the user presses anywhere on the "WatchHistory" view.
         *
         * @param content the content whose details should be shown
         */
        void onShowContentDetails(Content content);

        /**
         * Show a snackbar with an optional action for undo etc.
         *
         * @param text The string to display
         * @param action label of the optional action, or null
         * @param undo listener invoked when the action is clicked, or null
         */
        void showSnackbar(String text, String action, View.OnClickListener undo);

        /**
         * Indicate that the adapter wants you to display an intermediate loading indicator.
         * This indicator does not necessarily need to be an overlay.
         * @param isDisplaying whether the indicator is to be displayed
         */
        void notifyIntermediateState(boolean isDisplaying);
    }

    /**
     * Creates an instance of WatchHistoryAdapterProvider.
     * @param context the context we are working with
     * @param listener an interface listener to get event updates
     */
    public WatchHistoryAdapterProvider(Context context, WatchHistoryAdapterProviderListener listener){
        mContext = context;
        // The tablet flag is read once here from the context and passed to every view holder the
        // adapter creates.
        mAdapter = new WatchHistoryRecyclerAdapter(mVisibleWatchedItems, this, HelperMethods.getDeviceForm(context) == DeviceForm.Tablet);
        mWatchHistoryAdapterProviderListener = listener;
        mIntermediateCount = new AtomicInteger(0);
    }

    /**
     * Gets the adapter created and managed by this class.
     * Use this to set to the {@link android.support.v7.widget.RecyclerView} found in your respective view.
     * @return the adapter created and managed by this class.
     */
    public RecyclerView.Adapter getAdapter(){
        return mAdapter;
    }

    /**
     * Returns the amount of items currently being managed by the adapter.
     * Use this value in conjunction with {@link WatchHistoryAdapterProviderListener#onAdapterItemsChanged(int)} or {@link #getAdapter()} to detect changes in Recycler items.
     *
     * @return the number of items being managed by the adapter.
     */
    public int getItemCount(){
        return mAdapter.getItemCount();
    }

    @Override
    public void onAuthenticationUpdated(AuthenticationAction action) {
        notifyWatchHistoryChanged();
    }

    /**
     * Clean up any resources that have been loaded/provided to this object.
     */
    public void destroy(){
        // Cancelling makes the task end through onCancelled instead of onPostExecute, so the
        // adapter is not repopulated after destroy.
        if(mCurrentContentRequestTask != null) mCurrentContentRequestTask.cancel(true);
        mCurrentContentRequestTask = null;
    }

    /**
     * Requests the WatchHistory List of the currently logged in user and applies it to the adapter when available.
     * This invokes an asynchronous task. Certain methods of this class exposed to the adapter wrapper will be called during and after request completion.
     * @see WatchHistoryAdapterProviderListener#notifyIntermediateState(boolean) for specific state change callbacks.
     */
    public synchronized void fetchWatchedList(){
        // The list is emptied before the login check, so a logged-out user sees an empty history
        // instead of the previous user's items.
        clearAdapter();

        if(!UserDALClient.getInstance().isLoggedIn()){
            LogUtils.LOGW(TAG, "Attempt to pull Watch History when not logged in.");
            return;
        }

        LogUtils.LOGD(TAG, "Request to pull Watch History for adapter provider.");
        // Balanced by the decrement in either the response or the error callback, whichever fires.
        notifyIntermediate(true);
        UserDALClient.getInstance().pullWatchHistory(new Response.Listener<List<WatchedContent>>() {
            @Override
            public void onResponse(List<WatchedContent> watchedResponse) {
                LogUtils.LOGD(TAG, "Received watched history values, attempting to parse out content objects...");
                notifyIntermediate(false);
                // The pulled list itself is not used here; this reloads from the watched list that
                // UserDALClient holds locally.
                notifyWatchHistoryChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, "Failed to pull watched history: " + error.getMessage());
                notifyIntermediate(false);
            }
        });
    }

    /**
     * Requests the Content objects present in the local watched list.
     * This can be used with network connected to keep content values up to date.
     * Certain methods of this class exposed to the adapter wrapper will be called during completion.
     * This invokes an asynchronous task and will return before the data is ready.
     */
    public synchronized void notifyWatchHistoryChanged(){
        if(!UserDALClient.getInstance().isLoggedIn()){
            LogUtils.LOGW(TAG, "Attempt to pull Watch History Content objects when not logged in.");
            if(mCurrentContentRequestTask != null) mCurrentContentRequestTask.cancel(true);
            mCurrentContentRequestTask = null;
            clearAdapter();
            return;
        }

        LogUtils.LOGD(TAG, "Request to pull Watch History Contents for adapter provider.");
        // The increment happens before the old task is cancelled; the cancelled task decrements in
        // onCancelled, and the new one decrements when it finishes, so the count stays balanced.
        notifyIntermediate(true);
        if(mCurrentContentRequestTask != null)
            mCurrentContentRequestTask.cancel(true);
        // The task works on the watched list as it is at this moment; later changes need another
        // call.
        mCurrentContentRequestTask = new ContentRequestTask(UserDALClient.getInstance().getWatchedList());
        AsyncTaskManager.execute(mCurrentContentRequestTask);
    }

    /**
     * Called by the internal adapter class. Do not call manually.
     */
    @Override
    public void onShowRemoveDialog(final Content content) {
        // A null item has nothing to remove, so no dialog is requested.
        if(content == null) return;

        mWatchHistoryAdapterProviderListener.onShowRemoveDialog(content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we will need to get the current position for the undo action
                notifyIntermediate(true);
                UserDALClient.getInstance().removeFromWatchedList(Long.valueOf(content.getId()), new OnFinishedListener() {
                    // Initialized when this listener is created, before the removal runs, so undo
                    // can restore the previous watched position.
                    final Float mLastPosition = UserDALClient.getInstance().getSecondsWatched(content);
                    @Override
                    public void onFinished(boolean success) {
                        if(success){
                            notifyWatchHistoryChanged();
                            // Undo is offered only when a package and its duration exist, because
                            // restoring needs both the package id and the duration.
                            if(content.getFirstContentPackage() != null && content.getFirstContentPackage().getDuration() != null){
                                mWatchHistoryAdapterProviderListener.showSnackbar(String.format(mContext.getString(R.string.watch_history_remove_success), content.getName()), mContext.getString(R.string.undo), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A successful restore reloads the list; a failed one only
                                        // shows a connection error snackbar.
                                        UserDALClient.getInstance().postWatchHistory(
                                                content.getId(),
                                                content.getFirstContentPackage().getId(),
                                                mLastPosition.intValue(),
                                                content.getFirstContentPackage().getDuration().intValue(),
                                                new Callback() {
                                                    @Override
                                                    public void onFailure(Request request, IOException e) {
                                                            LogUtils.LOGE(TAG, "Failed to restore watched item: " + e.getMessage());
                                                            mWatchHistoryAdapterProviderListener.showSnackbar(mContext.getString(R.string.connection_error), null, null);
                                                    }

                                                    @Override
                                                    public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                                                        LogUtils.LOGD(TAG, "Watched item restored successfully");
                                                        notifyWatchHistoryChanged();
                                                    }
                                                });
                                    }
                                });
                            }
                            else{
                                mWatchHistoryAdapterProviderListener.showSnackbar(String.format(mContext.getString(R.string.watch_history_remove_success), content.getName()), null, null);
                            }
                        }
                        notifyIntermediate(false);
                    }
                });
            }
        });
    }

    /**
     * Synchronized so that the count change and the callback reporting it happen together; for
     * example, counts 1, 2, 1, 0 report true, true, true, false.
     */
    private synchronized void notifyIntermediate(boolean increment){
        int count = mIntermediateCount.addAndGet(increment ? 1 : -1);
        mWatchHistoryAdapterProviderListener.notifyIntermediateState(count > 0);
    }

    @Override
    public void onPlayContent(Content content) {
        mWatchHistoryAdapterProviderListener.onPlayContent(content);
    }

    @Override
    public void onShowContentDetails(Content content) {
        mWatchHistoryAdapterProviderListener.onShowContentDetails(content);
    }

    private synchronized void clearAdapter(){
        applyContentToAdapter(null);
    }

    /**
     * Null means an empty list. The backing list changes immediately, but the adapter is only
     * notified later on the UI thread.
     */
    private synchronized void applyContentToAdapter(List<Content> contents){
        mVisibleWatchedItems.clear();
        if(contents != null)
            mVisibleWatchedItems.addAll(contents);

        // change adapter
        mWatchHistoryAdapterProviderListener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mWatchHistoryAdapterProviderListener.onAdapterItemsChanged(getItemCount());
            }
        });
    }

    private class ContentRequestTask extends AsyncTask<Void, Void, List<Content>> {
        private final String TAG = LogUtils.makeLogTag(getClass());
        private final List<WatchedContent> mWatchedContents;

        private ContentRequestTask(List<WatchedContent> watchedContents){
            mWatchedContents = watchedContents;
        }

        @Override
        protected List<Content> doInBackground(Void... params) {
            // Exits early if the task was cancelled before it started work.
            if (isCancelled()) return null;
            LogUtils.LOGD(TAG, "Begin to pull Watch History Contents for adapter provider.");

            if (mWatchedContents == null || mWatchedContents.size() == 0){
                LogUtils.LOGW(TAG, "Empty watched listed provided to " + TAG);
                return null;
            }

            // build synced array of values so we know how to display remote request
            final ContentManager contentManager = ContentManager.getInstance();
            // The array keeps one slot per watched entry in the same order, so items loaded later
            // are placed by index and the display order follows the watched list.
            final Content[] targetContentList = new Content[mWatchedContents.size()];

            // store the content ids so we can make a collective request afterwards
            List<Long> contentIds = new ArrayList<>();

            // match watched list with content from the cache
            int i;
            for(i = 0; i < mWatchedContents.size(); i++){
                WatchedContent current = mWatchedContents.get(i);
                targetContentList[i] = contentManager.getContent(current.contentId);

                // Only ids missing from the cache are requested, all in one batch.
                if(targetContentList[i] == null)
                    contentIds.add(current.contentId);
            }

            // attempt to load all the items by the ids we found
            if(contentIds.size() > 0){
                LogUtils.LOGW(TAG, "We need to load " + contentIds.size() + " Content objects for this watched list: " + HelperMethods.listToString(contentIds));
                // The background thread blocks until one of the two callbacks releases the latch,
                // making the network call synchronous within this task.
                final CountDownLatch waitForContent = new CountDownLatch(1);
                NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentListRequest(contentIds, new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> response) {
                        Content current;
                        for (int i = 0; i < mWatchedContents.size(); i++) {
                            if (targetContentList[i] == null) {
                                // Filled from the cache again after the response, which the
                                // request is expected to populate; entries still missing stay null
                                // and are removed below.
                                current = ContentManager.getInstance().getContent(mWatchedContents.get(i).contentId);
                                targetContentList[i] = current;
                            }
                        }

                        // release latch to complete task
                        waitForContent.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.LOGE(TAG, "Failed to retrieve contents from axis: " + error.getMessage());
                        // A failed load cancels the whole task, so the check after the wait
                        // returns null and no partial list is shown.
                        ContentRequestTask.this.cancel(true);
                        waitForContent.countDown();
                    }
                }));

                try {
                    // If the wait is interrupted, execution continues with whatever is filled in;
                    // missing entries are then treated as invalid.
                    waitForContent.await();
                } catch (InterruptedException e) {
                    LogUtils.LOGE(TAG, "Interrupted while waiting for content to load!");
                }
            }

            if (isCancelled()) return null;

            List<Content> validContent = new ArrayList<>();
            for (i = 0; i < mWatchedContents.size(); i++){
                // Missing or live-stream entries are dropped from the display and also deleted
                // from the stored watched list.
                if(targetContentList[i] != null && !targetContentList[i].isLiveStream())
                    validContent.add(targetContentList[i]);
                else {
                    LogUtils.LOGW(TAG, "Found an invalid watched list entry; removing " + mWatchedContents.get(i).toString());
                    UserDALClient.getInstance().removeFromWatchedList(mWatchedContents.get(i), null);
                }
            }

            return validContent;
        }

        @Override
        protected void onPostExecute(List<Content> contents) {
            // A null result, for an empty watched list, clears the adapter.
            LogUtils.LOGD(TAG, "Retrieved " + ((contents != null) ? contents.size() : 0) + " Content objects to post to Watch History adapter provider.");
            applyContentToAdapter(contents);
            notifyIntermediate(false);
        }

        @Override
        protected void onCancelled(List<Content> contents) {
            // contents is null after a cancel from doInBackground.
            if(contents != null){
                LogUtils.LOGW(TAG, "Cancelled with " + contents.size() + " content objects loaded");
            }
            notifyIntermediate(false);
        }
    }
}
