package ca.zenvazo.optinlibrary.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import ca.zenvazo.optinlibrary.common.dialogs.ConfirmationDialogFragment;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;

/**
 * This dialog fragment is used to prompt the user to reload or skip the screen
 *
 * To use this dialog, the hosting activity must implement the callback interface
 * {@code ReloadSkipConfirmationDialog.Callback} and use the factory method {@code newInstance}.
 * The callback contains two different methods:
 * {@code onReloadConfirmationButtonClicked} - called when the user presses the positive button
 * {@code onSkipConfirmationButtonClicked} - called when the user presses any other button
 * <p>
 *  * Usage example:
 * ------------------------------------------------------------------
 * <p>
 * 1. In your activity, implement the ReloadSkipConfirmationDialog.Callback
 * interface
 * <p>
 * class YourActivity extends AppCompatActivity implements
 * Callback { }
 * <p>
 * ------------------------------------------------------------------
 * <p>
 * 2. Implement the "onReloadConfirmationButtonClicked()", respectively,
 * the "onSkipConfirmationButtonClicked()" method(s) from the Callback
 * interface.
 * They will be automatically called once the callback is attached to the
 * {@code ReloadSkipConfirmationDialog} object
 * <p>
 * class YourActivity extends AppCompatActivity implements
 * Callback {
 * @Override public void onReloadConfirmationButtonClicked() {
 * // To do when the positive button is pressed
 * }
 * @Override public void onSkipConfirmationButtonClicked() {
 * // To do when the skip button is pressed
 * }
 * }
 * <p>
 * ------------------------------------------------------------------
 * <p>
 * 3. Display the ConfirmationDialog using the dialog's factory
 * method.
 * <p>
 * static final String DIALOG_TAG = "TAG_STRING";
 * <p>
 * class YourActivity extends AppCompatActivity implements
 * Callback {
 * @Override public void onReloadConfirmationButtonClicked() {
 * // To do when the positive button is pressed
 * }
 * @Override public void onSkipConfirmationButtonClicked() {
 * // To do when the skip button is pressed
 * }
 * // Triggers the ConfirmationDialog
 * protected void onTriggerCallback() {
 * ReloadSkipConfirmationDialog confirmationDialog =
 * ReloadSkipConfirmationDialog.newInstance(
 * getString(R.string.a_message),
 * getString(R.string.a_positive_button_text),
 * getString(R.string.a_negative_button_text));
 * confirmationDialog
 * .show(getSupportFragmentManager(), DIALOG_TAG);
 * }
 * }
 */
public class ReloadSkipConfirmationDialog extends
        ConfirmationDialogFragment<ReloadSkipConfirmationDialog.Callback> {
    // ==============================================================================
    // Public Static Methods
    // ==============================================================================

    /**
     * Creates a new ConfirmationDialog instance.
     *
     * @param message      the dialog's message/description
     * @param reloadText   The Positive button's text
     * @param dismissText  The Negative button's text
     * @return a new ConfirmationDialog to be displayed
     */
    public static ReloadSkipConfirmationDialog newInstance(String message,
                                                           String reloadText,
                                                           String dismissText) {
        // Initialize the dialog
        ReloadSkipConfirmationDialog fragment = new ReloadSkipConfirmationDialog();

        // Attach the creation's parameters to the bundle
        Bundle arguments = new Bundle();
        // No title is set here, unlike OkConfirmationDialog, so the dialog shows only the message.
        arguments.putString("ConfirmationDialogFragment.BUNDLE_MESSAGE", message);
        arguments.putString("ConfirmationDialogFragment.POSITIVE_BUTTON_TEXT", reloadText);
        // The negative button text comes from the caller instead of from resources.
        arguments.putString("ConfirmationDialogFragment.NEGATIVE_BUTTON_TEXT", dismissText);
        fragment.setArguments(arguments);

        return fragment;
    }

    // ==============================================================================
    // Dialog Event Handler
    // ==============================================================================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Getting the registered callback
        ReloadSkipConfirmationDialog.Callback callback = getCallback();
        // Without a callback the click is logged and dropped, so neither reload nor skip runs.
        if (callback == null) {
            LogUtils.LOGE(TAG, "No callback attached to this dialog!");
            return;
        }

        // Every button other than positive counts as skip, including negative or neutral.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onReloadConfirmationButtonClicked();
        } else {
            callback.onSkipConfirmationButtonClicked();
        }
    }

    // ==============================================================================
    // Inner Callback Interface
    // ==============================================================================

    /**
     * The callback interface that contains the event handler that is triggered from this dialog.
     */
    public interface Callback extends ConfirmationDialogFragment.Callback {
        /**
         * Called only for BUTTON_POSITIVE.
         */
        void onReloadConfirmationButtonClicked();

        /**
         * Called for any button other than positive.
         */
        void onSkipConfirmationButtonClicked();
    }
}
