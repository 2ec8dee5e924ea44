/*
 * Progress dialog with a bar, a percent label and a count label, plus a timeout watchdog. A
 * java.util.Timer checks once per second whether incrementProgressBy has been called within
 * getTimeout milliseconds. If not, it notifies getTimeoutListener and dismisses on the UI thread.
 * The timer and task are created in onCreateView and cancelled in both onDismiss and
 * onDestroyView. Subclasses supply getMaxProgress, the timeout listener and the title and message.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public abstract class CustomProgressDialog extends CustomDialogFragment {

    private static final String TAG = LogUtils.makeLogTag(ConfirmationPopupDialog.class);

    /**
     * Timeout in milliseconds without a progress post. Subclasses can override it.
     */
    protected long getTimeout() {
        return 10000;
    }

    /**
     * May return null, in which case a timeout only dismisses the dialog.
     */
    public abstract CancelledListener getTimeoutListener();

    private Timer mTimer;
    /**
     * Time in milliseconds of the last progress post. incrementProgressBy writes it from the
     * caller's thread, and the timer thread reads it.
     */
    private long mLastPost;

    private TimerTask mHeartbeatTask;

    private ColorableProgressBar mProgressBar;

    private TextView mPercentText;
    private TextView mTotalText;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mHeartbeatTask != null){
            mHeartbeatTask.cancel();
        }
        if(mTimer != null) {
            mTimer.cancel();
        }
        mHeartbeatTask = null;
        mTimer = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ProgressDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_progress, container, false);
        TextView tvTitle = (TextView) v.findViewById(com.google.firebase.R.id.title);
        tvTitle.setText(getTitle());
        TextView tvMessage = (TextView) v.findViewById(R.id.message);
        tvMessage.setText(getMessage());

        mProgressBar = (ColorableProgressBar)v.findViewById(R.id.progress_bar);
        mProgressBar.setMax(getMaxProgress());
        mProgressBar.setProgress(0);
        mProgressBar.setIndeterminate(isIntermediate());


        mPercentText = (TextView)v.findViewById(R.id.progress_tv_percent);
        mTotalText = (TextView)v.findViewById(R.id.progress_tv_total);

        updateText();

        // Starts the timeout window at view creation, so the first post has a full getTimeout to
        // arrive.
        mLastPost = System.currentTimeMillis();

        // Any earlier timer is cancelled before a new one is made, so a re-created view runs only
        // one watchdog.
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer =  new Timer();

        if (mHeartbeatTask != null) {
            mHeartbeatTask.cancel();
        }
        // Dismisses the dialog once no progress has been posted within the timeout
        mHeartbeatTask = new TimerTask() {
            @Override
            public void run() {
                // With the default 10000 ms timeout and a last post at t=0, the tick at t=10000
                // gives 10000 < 10000, which is false. The tick at t=11000 gives 10000 < 11000,
                // which is true, so the timeout fires.
                if (mLastPost + getTimeout() < System.currentTimeMillis()) {
                    Activity a = getActivity();
                    if (a != null) {
                        // TimerTask.run executes on the Timer's own thread. The listener call and
                        // the dismiss are posted to the UI thread, and nothing is done if the
                        // fragment has no activity.
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                        CancelledListener listener = getTimeoutListener();
                                        if (listener != null) {
                                            listener.cancelled();
                                        }
                                        // dismissAllowingStateLoss is used because the tick can
                                        // land after the activity has saved its state, when a
                                        // plain dismiss would throw.
                                        dismissAllowingStateLoss();
                                } catch (Exception e) {
                                    LogUtils.LOGE(TAG, "Failed to dismiss dialog: " + e.getMessage());
                                }
                            }
                        });
                    }


                }
            }
        };

        // The first check runs immediately, then every 1000 ms, so a timeout is detected up to
        // about one second after it expires.
        mTimer.scheduleAtFixedRate(mHeartbeatTask, 0, 1000);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mProgressBar = null;
        mTotalText = null;
        mTotalText = null;
        if (mHeartbeatTask != null){
            mHeartbeatTask.cancel();
        }
        if(mTimer != null) {
            mTimer.cancel();
        }
        mHeartbeatTask = null;
        mTimer = null;
    }

    /**
     * Not cancelable, so only the timeout or the caller's code closes the dialog.
     */
    public boolean isCancelable() {
        return false;
    }

    /**
     * Passed to setIndeterminate on the bar. Returning true shows an indeterminate bar instead of
     * a count.
     */
    public boolean isIntermediate() {
        return false;
    }

    public String getDialogTag() {
        return "CustomProgressDialog_FRAGMENT_DIALOG";
    }

    public abstract int getMaxProgress();

    /**
     * mLastPost is updated before the activity check. Every call resets the timeout even when the
     * UI update cannot run. The bar change is posted to the UI thread and skipped once
     * onDestroyView has nulled the bar.
     */
    public void incrementProgressBy(final int incrementAmount) {
        mLastPost = System.currentTimeMillis();

        Activity activity= this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.incrementProgressBy(incrementAmount);
                        updateText();
                    }
                }
            });
        }
    }

    private void updateText() {
        if (mPercentText != null) {
            // The percent is float division truncated to an int. For example, 37 of 120 gives
            // 30.83, shown as "30%". A max of 0 gives NaN, which the int cast turns into "0%".
            mPercentText.setText((int) (((float) mProgressBar.getProgress() / (float) mProgressBar.getMax())* 100f) + "%");
        }
        if (mTotalText != null) {
            mTotalText.setText(mProgressBar.getProgress() + " / " + mProgressBar.getMax());
        }
    }
}
