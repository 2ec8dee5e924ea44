/*
 * Common base for the app's dialogs. It applies the subclass's isCancelable answer to both the
 * fragment and the Dialog, removes the window title and sets the window animation. show adds the
 * fragment under getDialogTag only when it is not already visible or added, and returns this for
 * chaining.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Window;

import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

public abstract class CustomDialogFragment extends DialogFragment {

    private final static String TAG = LogUtils.makeLogTag(CustomDialogFragment.class);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isCancelable is the subclass's abstract override of DialogFragment's getter. Its value
        // is pushed into the fragment here and into the Dialog in onCreateDialog.
        setCancelable(isCancelable());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(isCancelable());
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    public abstract boolean isCancelable();

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getDialogTag();

    public CustomDialogFragment show (FragmentManager fragmentManager) {
        try {
            synchronized (this) {
                // The check plus executePendingTransactions commits the add at once. A second show
                // call on the same instance then sees isAdded true and skips adding it again.
                if (!isVisible() && !isAdded()) {
                    HelperMethods.showDialogFragment(fragmentManager, getDialogTag(), this);
                }
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG,"This fragment may have already been added to the view. User may be navigating screens very quickly. Silently fail and let the fragment manager cleanup.");
            LogUtils.LOGE(TAG,e.getMessage());
        }
        return this;
    }
}
