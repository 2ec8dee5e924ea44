package ca.zenvazo.optinlibrary.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGE;

/**
 * {@link DialogFragment} implementation that allows for straightforward creation of dialogs meant to
 * confirm an action. Dialog titles and messages can optionally be provided as well as the text for the buttons.
 * 2 buttons provided:
 * - Positive Button
 * - Negative Button (optional)
 * Both buttons are expected to dismiss the dialog as well.
 * Host activities are required to implement the callback class
 */
public abstract class ConfirmationDialogFragment<T extends ConfirmationDialogFragment.Callback> extends DialogFragment implements
        DialogInterface.OnClickListener {
    /** Bundle key associated with the title */
    private static final String BUNDLE_TITLE = "ConfirmationDialogFragment.BUNDLE_TITLE";

    /** Bundle key associated with the message */
    private static final String BUNDLE_MESSAGE = "ConfirmationDialogFragment.BUNDLE_MESSAGE";

    /** Bundle key associated with the positive button text */
    private static final String POSITIVE_BUTTON_TEXT = "ConfirmationDialogFragment.POSITIVE_BUTTON_TEXT";

    /** Bundle key associated with the negative button text */
    private static final String NEGATIVE_BUTTON_TEXT = "ConfirmationDialogFragment.NEGATIVE_BUTTON_TEXT";

    /** Logging tag associated with the class */
    protected final String TAG;

    private String mDialogTitle;

    private String mDialogMessage;

    private String mPositiveButtonText;

    private String mNegativeButtonText;

    private DialogInterface.OnDismissListener mOnDismissListener;

    private T mCallback;

    /**
     * Callback interface to use to allow external callback classes to have compile-time confirmation
     * of implementation
     */
    public interface Callback {

    }

    public ConfirmationDialogFragment() {
        // The tag is built from the runtime class, so each concrete subclass logs under its own
        // name rather than this abstract base.
        TAG = LogUtils.makeLogTag(getClass());
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a fragment created without an arguments Bundle
        // throws a NullPointerException on this line.
        mDialogTitle = getArguments().getString(BUNDLE_TITLE);
        mDialogMessage = getArguments().getString(BUNDLE_MESSAGE);
        mPositiveButtonText = getArguments().getString(POSITIVE_BUTTON_TEXT);
        mNegativeButtonText = getArguments().getString(NEGATIVE_BUTTON_TEXT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The cast is unchecked because of erasure, so it only checks that the host is a
            // Callback-compatible object at the erased type; a host implementing Callback but not
            // the exact T passes here and fails later at the use site.
            mCallback = (T) context;
        } catch (final ClassCastException e) {
            LOGE(TAG, context.getClass().getSimpleName() + " must implement the proper callback class");
            // Rethrown so a host that does not implement the callback fails immediately on attach
            // instead of running with a null callback.
            throw e;
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (mDialogTitle != null) {
            builder.setTitle(mDialogTitle);
        }
        // The message is set even when null, unlike the title; a null message simply shows no
        // message text.
        builder.setMessage(mDialogMessage);
        builder.setPositiveButton(mPositiveButtonText, this);
        if (mNegativeButtonText != null) {
            // With no negative text the dialog has only the positive button, which is the sole way
            // to close it since cancelling is disabled below.
            builder.setNegativeButton(mNegativeButtonText, this);
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Disabling cancel on the AlertDialog alone is not enough: the DialogFragment applies its
        // own cancelable flag to the dialog, so both are turned off.
        alertDialog.setCancelable(false);

        setCancelable(false);

        return alertDialog;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        // The superclass must run first so the fragment is removed before the external listener
        // sees the dismissal.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a destroyed activity; getCallback()
        // returns null between detach and the next attach.
        mCallback = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        mOnDismissListener = null;
    }

    /**
     * @return An interface to the Callback being used
     */
    protected final T getCallback() {
        // May be null when the fragment is not attached to a host.
        return mCallback;
    }
}
