/*
 * Shows a non-cancelable alert with a caller-given message and two buttons, OK and Try again. Both
 * buttons report to one listener. setParams must be called before the dialog is created, because
 * onCreateDialog reads both fields.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ca.zenvazo.spacego.R;

public class ConnectionErrorDialog extends DialogFragment {

    private String mDialogMessage;
    private DialogInterface.OnClickListener mOnActionListener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog);
    }

    public void setParams(String message, DialogInterface.OnClickListener onActionListener) {
        mDialogMessage = message;
        mOnActionListener = onActionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mDialogMessage);
        // One listener serves both buttons. It tells them apart by the which argument,
        // DialogInterface.BUTTON_NEGATIVE for OK and BUTTON_POSITIVE for Try again.
        builder.setNegativeButton(R.string.ok, mOnActionListener);
        builder.setPositiveButton(R.string.try_again, mOnActionListener);

        final AlertDialog dialog = builder.create();
        // Cancelation is turned off on the dialog and on the fragment. Outside taps and back
        // presses then do nothing, and only a button closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOnActionListener = null;
    }

}
