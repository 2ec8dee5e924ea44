/*
 * Shows a drawer of live streams that switches between the stream viewer, a progress bar and an
 * error message. onCreateView registers the fragment with the session and schedule manager
 * singletons, and onDestroyView removes it again. Auth, stream, network and schedule callbacks are
 * forwarded to the viewer. checkForStreams picks which of the three views is visible, using a
 * ten-second timer that re-checks without waiting. View fields are nulled on destroy so that late
 * callbacks do nothing.
 */
package ca.zenvazo.mobile.tvecore.fragments.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.LiveStreamUpdateListener;
import ca.zenvazo.mobile.tvecore.interfaces.NetworkChangedListener;
import ca.zenvazo.mobile.tvecore.interfaces.ScheduleCrossoverListener;
import ca.zenvazo.mobile.tvecore.interfaces.StaticDisplayItemClickListenerHolder;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.mobile.tvecore.views.LiveStreamsViewer;
import ca.zenvazo.spacego.R;

import java.util.Timer;
import java.util.TimerTask;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGW;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.makeLogTag;

public class LiveDrawerFragment extends Fragment implements AuthenticationListener, LiveStreamUpdateListener, NetworkChangedListener, ScheduleCrossoverListener {
    public static final String TAG = makeLogTag(LiveDrawerFragment.class);

    private LiveStreamsViewer mLiveStreamsViewer;
    private ColorableProgressBar mProgressBar;
    private View mErrorView;

    /**
     * At most one timeout is pending at a time. A cancelled Timer cannot be scheduled again, so
     * each wait creates a new one; it is cancelled on stream or auth updates and on destroy.
     */
    private Timer mLiveStreamTimeoutTimer = null;

    /**
     * Factory method to generate a new instance of
     * the fragment
     *
     * @return A new instance of fragment LiveDrawerFragment.
     */
    public static LiveDrawerFragment newInstance() {
        return new LiveDrawerFragment();
    }

    // Mandatory empty constructor for the fragment manager to instantiate the
    // fragment (e.g. upon screen orientation changes).
    public LiveDrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_live_drawer, container, false);
        mProgressBar = (ColorableProgressBar) rootView.findViewById(R.id.livestreams_progress_bar);
        mErrorView = rootView.findViewById(R.id.error_message);
        mLiveStreamsViewer = (LiveStreamsViewer) rootView.findViewById(R.id.live_viewer);

        // If we are not hosted in an Activity that is responsible for our onClicks,
        // error out to avoid hard to debug behavior in the future.
        if (!(getActivity() instanceof StaticDisplayItemClickListenerHolder)) {
            throw new RuntimeException("Host activity must implement StaticDisplayItemClickListenerHolder");
        }

        mLiveStreamsViewer.setDisplayItemClickListener(((StaticDisplayItemClickListenerHolder)getActivity()).getDisplayItemClickListener());
        // The viewer's own timeout skips the waiting phase: the check shows the streams if any are
        // visible, otherwise the error message at once.
        mLiveStreamsViewer.setTimeoutListener(new LiveStreamsViewer.TimeoutListener() {
            @Override
            public void onTimeout() {
                LOGE(TAG, "Received a timeout callback from mLiveStreamsViewer!");
                checkForStreams(false);
            }
        });

        // Each of these registrations has a matching removal in onDestroyView; without it the
        // singletons would keep calling a fragment whose views are gone.
        SessionManager.getInstance().addLiveStreamUpdateListener(this);
        ScheduleManager.getInstance().addScheduleCrossoverListener(this);
        SessionManager.getInstance().addNetworkChangedListener(this);
        // Only login, logout and postal code updates reach onAuthenticationUpdated; other
        // authentication actions are filtered out.
        SessionManager.getInstance().addAuthenticationListener(this, new AuthenticationAction.FilterFactory()
                .addFilter(AuthenticationAction.LOGIN)
                .addFilter(AuthenticationAction.LOGOUT)
                .addFilter(AuthenticationAction.POSTAL_CODE_UPDATE)
        );

        // First check allows waiting, so an empty viewer shows the progress bar and starts the
        // ten-second timeout instead of the error.
        checkForStreams(true);

        return rootView;
    }

    /**
     * With visible streams only the viewer is shown. Otherwise shouldWait chooses between the
     * spinner plus timer and the error message. Example: called with true and no streams, the
     * spinner appears; 10000 ms later it is called with false, and if still empty the error shows.
     */
    private void checkForStreams(boolean shouldWait) {
        // Timer, post and viewer callbacks can arrive after onDestroyView has nulled these fields,
        // so this returns early instead of throwing a NullPointerException.
        if (mLiveStreamsViewer == null || mProgressBar == null || mErrorView == null) {
            LOGE(TAG, "Failed to update views as we the rootView has been destroyed.");
            return;
        }

        // Check if we have visible streams
        if (mLiveStreamsViewer.hasVisibleStreams()) {
            LOGD(TAG, "Looks like we have visible streams!");
            mLiveStreamsViewer.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mErrorView.setVisibility(View.INVISIBLE);
        } else if (shouldWait) {
            LOGW(TAG, "Looks like we do not have any live streams. Waiting for streams to be populated...");
            mLiveStreamsViewer.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.INVISIBLE);
            // Replacing an earlier timer without cancelling it would leave two timeouts running,
            // and the older one could show the error too soon.
            if (mLiveStreamTimeoutTimer != null) {
                mLiveStreamTimeoutTimer.cancel();
            }
            mLiveStreamTimeoutTimer = new Timer();
            // TimerTask runs on the Timer's background thread, not the UI thread.
            mLiveStreamTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Views may only be changed on the UI thread, so the re-check is handed to the
                    // activity; when the fragment is detached getActivity returns null and the
                    // timeout is dropped.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkForStreams(false);
                            }
                        });
                    }
                }
            }, 10000);
        } else {
            LOGE(TAG, "No streams were populated within the timeout period. Showing error message.");
            mProgressBar.setVisibility(View.INVISIBLE);
            mErrorView.setVisibility(View.VISIBLE);
            mLiveStreamsViewer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SessionManager.getInstance().removeLiveStreamUpdateListener(this);
        ScheduleManager.getInstance().removeScheduleCrossoverListener(this);
        SessionManager.getInstance().removeNetworkChangedListener(this);
        SessionManager.getInstance().removeAuthenticationListener(this);

        if (mLiveStreamTimeoutTimer != null) {
            mLiveStreamTimeoutTimer.cancel();
        }

        // The viewer is cleaned up before the references are cleared, since it cannot be reached
        // afterwards.
        mLiveStreamsViewer.cleanup();
        mLiveStreamsViewer = null;
        mProgressBar = null;
        mErrorView = null;
    }

    @Override
    public void onAuthenticationUpdated(AuthenticationAction action) {
        // Drops any pending timeout so it cannot show the error while the viewer handles the
        // authentication change; no new check is started here.
        if (mLiveStreamTimeoutTimer != null) {
            mLiveStreamTimeoutTimer.cancel();
        }

        if (mLiveStreamsViewer != null) {
            mLiveStreamsViewer.onAuthenticationUpdated(action);
        }
    }

    @Override
    public void onLiveStreamsUpdated() {
        // Streams have arrived, so the old timeout no longer applies; a new check follows below.
        if (mLiveStreamTimeoutTimer != null) {
            mLiveStreamTimeoutTimer.cancel();
        }

        if (mLiveStreamsViewer != null) {
            mLiveStreamsViewer.onLiveStreamsUpdated();
            // Posting defers the check until the viewer's queued work after the update has run, so
            // hasVisibleStreams sees the new data. Passing true starts a fresh wait if the list is
            // still empty.
            mLiveStreamsViewer.post(new Runnable() {
                @Override
                public void run() {
                    checkForStreams(true);
                }
            });
        }
    }

    @Override
    public void onNetworkChanged(Network network) {
        // Only forwarded to the viewer; visibility of the progress bar and error view is not
        // changed here.
        if (mLiveStreamsViewer != null) {
            mLiveStreamsViewer.onNetworkChanged(network);
        }
    }

    @Override
    public void onScheduleCrossover() {
        // Forwarded only while the view exists, as with the other callbacks.
        if (mLiveStreamsViewer != null) {
            mLiveStreamsViewer.onScheduleCrossover();
        }
    }
}
