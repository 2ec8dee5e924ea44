package ca.zenvazo.optinlibrary.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import ca.zenvazo.optinlibrary.R;
import ca.zenvazo.optinlibrary.common.dialogs.ConfirmationDialogFragment;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;

/**
 * This dialog fragment only has a simple "ok" confirmation button
 *
 * To use this dialog, the hosting activity must implement the callback interface
 * {@code OkConfirmationDialog.Callback} and use the factory method {@code newInstance}. The
 * callback contains only one method {@code onOkConfirmationDialogClosed}.
 *
 *  * Usage example:
 * ------------------------------------------------------------------
 *
 * 1. In your activity, implement the OkConfirmationDialog.Callback
 * interface
 *
 *     class YourActivity extends AppCompatActivity implements
 *         OkConfirmationDialog.Callback { }
 *
 * ------------------------------------------------------------------
 *
 * 2. Implement the "onOkConfirmationDialogClosed()"
 * method from the Callback interface. It will be automatically called
 * once the callback is attached to the ConfirmationDialog object
 *
 *     class YourActivity extends AppCompatActivity implements
 *         OkConfirmationDialog.Callback {
 *
 *         @Override
 *         public void onOkConfirmationDialogClosed() {
 *           // To do when the ConfirmationDialog is closed
 *         }
 *
 *     }
 *
 * ------------------------------------------------------------------
 *
 * 3. Display the ConfirmationDialog using the dialog's factory
 * method.
 *
 *     static final String DIALOG_TAG = "TAG_STRING";
 *
 *     class YourActivity extends AppCompatActivity implements
 *           OkConfirmationDialog.Callback {
 *
 *           @Override
 *           public void onOkConfirmationDialogClosed() {
 *               // To do when the ConfirmationDialog is closed
 *           }
 *
 *           // Triggers the ConfirmationDialog
 *           protected void onTriggerCallback() {
 *               OkConfirmationDialog confirmationDialog =
 *               OkConfirmationDialog.newInstance(
 *                 context,
 *                 getString(R.string.confirmation_dialog_title),
 *                 getString(R.string.confirmation_dialog_message));
 *
 *               confirmationDialog
 *                  .show(getSupportFragmentManager(), DIALOG_TAG);
 *           }
 *      }
 *
 */
public class OkConfirmationDialog extends
        ConfirmationDialogFragment<OkConfirmationDialog.Callback> {

    // ==============================================================================
    // Public Static Methods
    // ==============================================================================

    /**
     * Creates a new OkConfirmationDialog instance.
     *
     * @param context the activity's context
     * @param title the dialog's title
     * @param message the dialog's message/description
     * @return a new OkConfirmationDialog to be displayed
     */
    public static OkConfirmationDialog newInstance(Context context, String title, String message) {
        // Initialize the dialog
        OkConfirmationDialog fragment = new OkConfirmationDialog();
        // A context is needed only to resolve the localized "ok" label before the fragment is
        // attached.
        Resources resources = context.getResources();

        // Attach the creation's parameters to the bundle
        Bundle arguments = new Bundle();
        // These literal keys have to match the ones ConfirmationDialogFragment reads; a typo
        // silently drops the value.
        arguments.putString("ConfirmationDialogFragment.BUNDLE_TITLE", title);
        arguments.putString("ConfirmationDialogFragment.BUNDLE_MESSAGE", message);
        // Only a positive button is configured, so this dialog has a single "ok" action.
        arguments.putString(
                "ConfirmationDialogFragment.POSITIVE_BUTTON_TEXT",
                resources.getString(R.string.confirmation_dialog_button_ok));
        fragment.setArguments(arguments);

        return fragment;
    }

    // ==============================================================================
    // Dialog Event Handler
    // ==============================================================================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Getting the registered callback
        Callback callback = getCallback();
        // Without a registered callback the click is logged and ignored, and nothing is notified.
        if (callback == null) {
            LogUtils.LOGE(TAG, "No callback attached to this dialog!");
            return;
        }

        // Other button codes, such as a negative or neutral button, never reach the callback.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onOkConfirmationDialogClosed();
        }
    }

    // ==============================================================================
    // Inner Callback Interface
    // ==============================================================================

    /**
     * The callback interface that contains the event handler that is triggered from this dialog.
     */
    public interface Callback extends ConfirmationDialogFragment.Callback {
        void onOkConfirmationDialogClosed();
    }
}
