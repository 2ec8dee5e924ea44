/*
 * Builds a frameless confirmation-style dialog with the internet loss title and message and one
 * "Try again" button. Back and outside taps cannot close it, because isCancelable returns false.
 * The button calls dismiss, and onDismiss then runs the single registered listener, but only while
 * the fragment is still attached to an activity.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ca.zenvazo.spacego.R;

/**
 * Shown while there is no network connection. BaseActivity dismisses it when the connection comes
 * back; "Try again" dismisses it too, and the dismiss listener then checks the connection again.
 */
public class InternetLossDialog extends CustomDialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ConfirmationDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_internet_loss, container, false);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        ((TextView) v.findViewById(R.id.message)).setText(getMessage());
        Button tryAgain = (Button) v.findViewById(R.id.accept);
        tryAgain.setText(R.string.try_again);
        // The only way a user can close the dialog, since isCancelable returns false.
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * Also runs when the hosting activity is torn down; the listener is skipped then, since it
     * would show a new dialog on a destroyed activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity is null once the fragment has been detached.
        if (mOnDismissListener != null && getActivity() != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.internet_loss_title);
    }

    @Override
    public String getMessage() {
        return getResources().getString(R.string.internet_loss_message);
    }

    @Override
    public String getDialogTag() {
        // The same fixed tag for every instance.
        return "network_dialog";
    }
}
