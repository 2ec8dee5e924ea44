/*
 * Settings screen that lists the signed-in user's watch history in a RecyclerView and lets the
 * user play an entry, open its details, remove one entry or clear everything. A
 * WatchHistoryAdapterProvider owns the list data and calls back into the fragment for dialogs,
 * snackbars, playback and loading-state changes. The fragment switches between the list, a message
 * and a progress bar according to login state, item count and the two loading flags. Clearing all
 * history runs in RemoveAllVideosTask, whose background thread waits on a latch that the per-item
 * progress callbacks count down.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.adapters.WatchHistoryAdapterProvider;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.WatchedContent;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.CustomProgressDialog;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.WatchHistoryRemoveAllConfirmationDialog;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.WatchHistoryRemoveVideoConfirmationDialog;
import ca.zenvazo.mobile.tvecore.helpers.AsyncTaskManager;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.mobile.tvecore.interfaces.OnFinishedListener;
import ca.zenvazo.mobile.tvecore.interfaces.OnProgressListener;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.VideoInfoSyncManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.spacego.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static ca.zenvazo.mobile.tvecore.helpers.HelperMethods.snackbarFrom;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.makeLogTag;

public class SettingsWatchHistoryFragment extends SettingsFragment implements WatchHistoryAdapterProvider.WatchHistoryAdapterProviderListener, AuthenticationListener {
    private static final String TAG = makeLogTag(SettingsWatchHistoryFragment.class);

    /**
     * Loading flag reported by the adapter provider through notifyIntermediateState; while it or
     * the debug flag is set, the progress bar shows and an empty list reads as "please wait"
     * rather than "empty".
     */
    private final AtomicBoolean mIsIntermediate = new AtomicBoolean(false);
    private final AtomicBoolean mIsDebugIntermediate = new AtomicBoolean(false);

    private TextView mMessage;
    private View mProgressBarContainer;
    private RecyclerView mWatchHistoryRecyclerView;
    private WatchHistoryAdapterProvider mAdapterProvider;
    /**
     * Non-null only while a clear-all task is running; removeAllVideos refuses to start a second
     * task, and cleanup resets it so another clear can run.
     */
    private RemoveAllVideosTask mRemoveAllVideosTask = null;

    private final AtomicInteger mDebugPageCount = new AtomicInteger(0);

    /**
     * Clears the whole watch list: onPreExecute sizes a latch and progress dialog to the item
     * count, doInBackground starts the clear on the main thread and blocks until every item is
     * counted down, and onPostExecute or onCancelled tears the dialog down and refreshes the host.
     */
    private static class RemoveAllVideosTask extends AsyncTask<Void, Long, Void> {
        private SettingsWatchHistoryFragment mHost;
        private List<WatchedContent> mWatchedContent;
        private CountDownLatch mWatchedContentLatch;
        private CustomProgressDialog mProgressDialog;

        public RemoveAllVideosTask(final SettingsWatchHistoryFragment host, final List<WatchedContent> watchedContent) {
            mHost = host;
            // Copied so the latch size and dialog maximum stay fixed even if the client's list
            // changes while the clear runs.
            mWatchedContent = new ArrayList<>(watchedContent);
        }

        @Override
        @SuppressLint("ValidFragment")
        protected void onPreExecute() {
            super.onPreExecute();

            // An empty list cancels the task, so the latch and dialog are never created for it.
            if (null == mWatchedContent || mWatchedContent.size() == 0) {
                cancel(true);
            } else {
                // One count per item, matched by one onProgressUpdate per removed item; for 3
                // items the latch starts at 3 and doInBackground returns only after 3 countdowns.
                mWatchedContentLatch = new CountDownLatch(mWatchedContent.size());
                mProgressDialog = new CustomProgressDialog() {
                    @Override
                    public String getTitle() {
                        return getResources().getString(R.string.watch_history_remove_all_intermediate);
                    }

                    @Override
                    public String getMessage() {
                        return getResources().getString(R.string.watch_history_remove_all_intermediate_text);
                    }

                    @Override
                    public boolean isIntermediate() {
                        return true;
                    }

                    @Override
                    public boolean isCancelable() {
                        return false;
                    }

                    @Override
                    public int getMaxProgress() {
                        // Equal to the latch's starting count, so the bar is full exactly when the
                        // latch reaches zero.
                        return mWatchedContent.size();
                    }

                    @Override
                    public CancelledListener getTimeoutListener() {
                        return new CancelledListener() {
                            @Override
                            public void cancelled() {
                                final Activity activity = getActivity();
                                if (null != activity) {
                                    snackbarFrom(activity, R.string.connection_error, Snackbar.LENGTH_LONG).show();
                                }
                                // Cancelling with interrupt wakes the background thread blocked in
                                // await, and the task then finishes through onCancelled.
                                RemoveAllVideosTask.this.cancel(true);
                            }
                        };
                    }
                };

                mProgressDialog.show(getActivity().getFragmentManager());
            }
        }

        @Override
        protected Void doInBackground(final Void... params) {
            LOGD(TAG, "Attempting to remove " + mWatchedContent.size() + " watched items.");

            // The clear request is made on the main thread while this background thread only waits
            // on the latch; each removed item arrives as a progress value and is handled in
            // onProgressUpdate.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UserDALClient.getInstance().clearWatchedList(new OnProgressListener<Long>() {
                        @Override
                        public void publishProgress(final Long result) {
                            RemoveAllVideosTask.this.publishProgress(result);
                        }
                    }, new OnFinishedListener() {
                        @Override
                        public void onFinished(final boolean successful) {
                            // Only matters when the client reports completion before all per-item
                            // progress arrived; with 3 items and 2 progress callbacks the latch is
                            // at 1 and the bar at 2, so a successful finish drains the last count
                            // and fills the bar to 3.
                            if (mWatchedContentLatch.getCount() > 0) {
                                if (successful) {
                                    LOGD(TAG, "We finished removing all watched history but our latch is still closed.");
                                    LOGD(TAG, "UserDALClient says that we finished successfully, so we are ignoring latch value.");

                                    // We finished successfully, so count down the latch because it doesn't make sense
                                    // to get stuck in an endless loop.
                                    while (mWatchedContentLatch.getCount() > 0) {
                                        mWatchedContentLatch.countDown();
                                        mProgressDialog.incrementProgressBy(1);
                                    }
                                } else {
                                    LOGE(TAG, "We finished removing all watched history but our latch is still closed.");
                                    // On failure with items still pending, the task is cancelled
                                    // so the blocked await is interrupted instead of waiting
                                    // forever.
                                    RemoveAllVideosTask.this.cancel(true);
                                }
                            }
                        }
                    }, true);
                }
            });

            try {
                // Returns once all counts are consumed, either by progress callbacks or by the
                // drain in onFinished.
                mWatchedContentLatch.await();
            } catch (final InterruptedException e) {
                // Reached when cancel(true) interrupts this thread; the method still returns null,
                // and because the task is cancelled AsyncTask delivers onCancelled rather than
                // onPostExecute.
                LOGE(TAG, "Interrupted while waiting for all watched items to be removed!");

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final Long... values) {
            super.onProgressUpdate(values);

            if (null != values && values.length >= 1) {
                LOGD(TAG, "Successfully removed content " + values[0]);
            }

            // Runs on the main thread for each published progress value; the countdown happens
            // even if the value array is empty, so one publish always means one item.
            mWatchedContentLatch.countDown();
            mProgressDialog.incrementProgressBy(1);
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);

            LOGD(TAG, "Finished removing all videos.");

            // The host's activity is looked up again because the fragment may have been detached
            // during the clear; the success snackbar is skipped then.
            final Activity activity = getActivity();
            if (null != activity) {
                snackbarFrom(activity, R.string.watch_history_remove_all_success, Snackbar.LENGTH_LONG).show();
            }

            // Both completion paths end in cleanup, so the task reference and the dialog are
            // released whether the clear succeeded or was cancelled.
            cleanup();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            LOGE(TAG, "Cancelled while removing all videos.");

            cleanup();
        }

        private void cleanup() {
            // Cleared first so a new clear-all request is accepted as soon as this one ends.
            mHost.mRemoveAllVideosTask = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (null != mProgressDialog) {
                        try {
                            // Allows dismissing after the activity saved its state; any exception
                            // is only logged so the adapter refresh and UI reset below still run.
                            mProgressDialog.dismissAllowingStateLoss();
                        } catch (final Exception e) {
                            LOGE(TAG, "Error removing progress dialog: " + e.getMessage());
                        }
                    }

                    if (null != mHost.mAdapterProvider) {
                        // The provider is null once the host's view was destroyed, so the refresh
                        // is skipped in that case.
                        mHost.mAdapterProvider.notifyWatchHistoryChanged();
                    }

                    mHost.resetUIVisibility();
                }
            });
        }

        /**
         * Always goes through the host, so it returns null once the fragment is detached;
         * onPreExecute calls methods on the result without a null check.
         */
        private Activity getActivity() {
            return mHost.getActivity();
        }
    }

    //region Fragment Setup
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Because resetUIVisibility ends with invalidateOptionsMenu, this runs again whenever the
        // item count changes, making the clear-history menu appear and disappear with the list.
        if (null != mAdapterProvider && mAdapterProvider.getItemCount() > 0) { // There is no reason to show any options if there are no items.
            inflater.inflate(R.menu.settings_watch_history, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_clear_history:
                showClearAllHistoryDialog();
                return true;
            case R.id.menu_item_force_add_history:
                forceAddHistory();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showClearAllHistoryDialog() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        LOGD(TAG, "Showing Confirmation Dialog for removing all history.");

        final WatchHistoryRemoveAllConfirmationDialog removeAllConfirmationDialog = new WatchHistoryRemoveAllConfirmationDialog();
        // Accepting starts the clear before dismissing the confirmation dialog; the guard in
        // removeAllVideos ignores repeated accepts while a task is running.
        removeAllConfirmationDialog.setOnAcceptAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllVideos();
                removeAllConfirmationDialog.dismiss();
            }
        });

        removeAllConfirmationDialog.show(activity.getFragmentManager());
    }

    private void removeAllVideos() {
        LOGD(TAG, "Request to clear all Watch History.");

        // Checks run in order: no task already running, fragment still attached, and a non-empty
        // list to remove; any failure only logs and returns.
        if (null != mRemoveAllVideosTask) {
            LOGE(TAG, "There is already a task for removing all Watch History!");
            return;
        }

        if (null == getActivity()) {
            LOGE(TAG, "Could not launch remove all task: activity is null!");
            return;
        }

        // The list comes straight from the client, not from the adapter, so the task's item count
        // matches what the client will remove.
        final List<WatchedContent> watchedContent = UserDALClient.getInstance().getWatchedList();

        if (null == watchedContent || watchedContent.size() == 0) {
            LOGE(TAG, "We do not have a list of videos to remove!!");
            return;
        }

        mRemoveAllVideosTask = new RemoveAllVideosTask(this, watchedContent);

        // AsyncTaskManager.execute runs onPreExecute on this (main) thread, so the progress dialog
        // is shown before the background work starts.
        AsyncTaskManager.execute(mRemoveAllVideosTask);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_watch_history, container, false);

        // A fresh view starts in the non-loading state; the provider sets it again through
        // notifyIntermediateState once fetching begins.
        mIsIntermediate.set(false);
        mMessage = (TextView) rootView.findViewById(R.id.message);
        mProgressBarContainer = rootView.findViewById(R.id.progress_bar_container);
        mWatchHistoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.watch_history_recycler);
        mWatchHistoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mWatchHistoryRecyclerView.setLayoutManager(layoutManager);

        mAdapterProvider = new WatchHistoryAdapterProvider(inflater.getContext(), this);
        mWatchHistoryRecyclerView.setAdapter(mAdapterProvider.getAdapter());

        // Both the fragment and its adapter provider are registered here and removed in
        // onDestroyView, so each new view registers a new provider.
        SessionManager.getInstance().addAuthenticationListener(this, new AuthenticationAction.FilterFactory(true));
        SessionManager.getInstance().addAuthenticationListener(mAdapterProvider, new AuthenticationAction.FilterFactory(true));

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetching waits until the view exists, because the provider's callbacks end in
        // resetUIVisibility, which needs the views to do anything.
        mAdapterProvider.fetchWatchedList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistered before the provider is destroyed, so no authentication callback reaches a
        // destroyed provider.
        SessionManager.getInstance().removeAuthenticationListener(this);
        SessionManager.getInstance().removeAuthenticationListener(mAdapterProvider);

        mAdapterProvider.destroy();

        // These are not included in the AdapterProvider so we need to clean them up.
        mMessage = null;
        // Nulling the views makes resetUIVisibility return early for callbacks that arrive after
        // the view is gone.
        mProgressBarContainer = null;
        mWatchHistoryRecyclerView = null;

        // Also makes onCreateOptionsMenu skip the menu and cleanup skip the adapter refresh while
        // no view exists.
        mAdapterProvider = null;
    }
    //endregion

    //region Internal Helpers
    private void invalidateOptionsMenu() {
        Activity activity = getActivity();

        if (null != activity) {
            // Triggers onCreateOptionsMenu again so the menu follows the current item count.
            activity.invalidateOptionsMenu();
        }
    }
    //endregion

    //region AuthenticationListener
    @Override
    public void onAuthenticationUpdated(final AuthenticationAction action) {
        final Activity activity = getActivity();

        if (null != activity) {
            // Authentication callbacks may come from any thread, while resetUIVisibility must run
            // on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetUIVisibility();
                }
            });
        }
    }
    //endregion

    //region SettingsFragment
    @Override
    protected String getSettingsPageName(final Context context) {
        // The page name comes from the WATCH_HISTORY settings subsection, formatted with the given
        // context.
        return SettingsSubsection.WATCH_HISTORY.formattedName(context);
    }
    //endregion

    //region UI Helpers

    /**
     * Change the visibility of the recycler and message views depending on this fragment's
     * state. This method should only be called on the UI thread!
     */
    private synchronized void resetUIVisibility() {
        // Any missing view means the view is not created or already destroyed, so the call does
        // nothing.
        if (null == mMessage || null == mWatchHistoryRecyclerView || null == mProgressBarContainer) {
            return;
        }

        // Either loading flag shows the progress bar; it is hidden only when both are false.
        mProgressBarContainer.setVisibility(mIsIntermediate.get() || mIsDebugIntermediate.get() ? View.VISIBLE : View.GONE);

        // Checks run in order: signed out wins over any content, then a non-empty adapter shows
        // the list, otherwise an empty or waiting message is shown.
        if (!UserDALClient.getInstance().isLoggedIn()) {
            // There is no watch history if there is no user. Show the signed
            // out message.
            mMessage.setText(R.string.watch_history_not_logged_in);
            mMessage.setVisibility(View.VISIBLE);
            mWatchHistoryRecyclerView.setVisibility(View.INVISIBLE);
        } else if (null != mAdapterProvider && mAdapterProvider.getItemCount() > 0) {
            // We've got content. Show the recycler view.
            mMessage.setVisibility(View.INVISIBLE);
            mWatchHistoryRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // The history is empty. Show the empty state.
            mMessage.setText((mIsIntermediate.get() || mIsDebugIntermediate.get()) ? R.string.watch_history_please_wait : R.string.watch_history_empty);
            mMessage.setVisibility(View.VISIBLE);
            mWatchHistoryRecyclerView.setVisibility(View.INVISIBLE);
        }

        // Runs for every state, so the options menu is rebuilt after each visibility change.
        invalidateOptionsMenu();
    }

    private void forceAddHistory() {
        // Only logs an error; the menu action does nothing else.
        LOGE(TAG, "This method should never be called unless enabled within the build config!");
    }
    //endregion

    //region WatchHistoryAdapterProvider
    @Override
    public void onAdapterItemsChanged(final int itemCount) {
        // The count argument is unused; the provider's own getItemCount is read inside
        // resetUIVisibility.
        resetUIVisibility();
    }

    @Override
    public void onShowRemoveDialog(final Content content, final View.OnClickListener onAcceptAction) {
        final WatchHistoryRemoveVideoConfirmationDialog removeDialog = new WatchHistoryRemoveVideoConfirmationDialog();
        removeDialog.setOnAcceptAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the provider's action runs, and a null action
                // just closes the dialog.
                removeDialog.dismissAllowingStateLoss();
                if (null != onAcceptAction) {
                    onAcceptAction.onClick(v);
                }
            }
        });

        final Activity activity = getActivity();

        if (null == activity) {
            return;
        }

        // The dialog's own tag is passed to showDialogFragment, which handles the show using that
        // tag.
        HelperMethods.showDialogFragment(activity.getFragmentManager(), removeDialog.getDialogTag(), removeDialog);
    }

    @Override
    public void onPlayContent(final Content content) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The analytics page name is passed along so playback started here is tied to this
        // settings page.
        VideoInfoSyncManager.prepareContent(activity, content, this.getAnalyticsModel(activity).PageName);
    }

    @Override
    public void onShowContentDetails(final Content content) {
        final Activity activity = getActivity();

        if (null != activity) {
            // Details are opened by content id only; nothing happens when the fragment is
            // detached.
            activity.startActivity(IntentGenerator.getContentDetailsActivity(activity, content.getId()));
        }
    }

    @Override
    public synchronized void notifyIntermediateState(final boolean isIntermediate) {
        // The flag is stored even when detached, but onCreateView resets it to false for a new
        // view.
        mIsIntermediate.set(isIntermediate);

        final Activity activity = getActivity();

        if (null == activity) {
            return;
        }

        // Callers may be off the UI thread, so the refresh is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUIVisibility();
            }
        });
    }

    @Override
    public void runOnUiThread(final Runnable runnable) {
        final Activity activity = getActivity();

        if (null == activity) {
            return;
        }

        // When detached the runnable is dropped, not queued.
        activity.runOnUiThread(runnable);
    }

    @Override
    public void showSnackbar(final String message, final String buttonText, final View.OnClickListener onClickListener) {
        final FragmentActivity activity = getActivity();

        if (null != activity) {
            final Snackbar snackbar = HelperMethods.snackbarFrom(activity, message, Snackbar.LENGTH_LONG);

            // The action button is added only when both its text and listener are given; otherwise
            // a plain long snackbar is shown.
            if (null != buttonText && null != onClickListener) {
                snackbar.setAction(buttonText, onClickListener);
            }

            snackbar.show();
        }
    }
    //endregion
}
