/*
 * Confirmation popup for removing a profile. It supplies the remove-profile title and message, no
 * close button and a cancelable dialog. The default accept action only dismisses, so the caller
 * sets the real removal through setOnAcceptAction.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import ca.zenvazo.spacego.R;

public class DeleteProfileConfirmationDialog extends ConfirmationPopupDialog {

    @Override
    public String getTitle() {
        return getResources().getString(R.string.remove_profile);
    }

    @Override
    public String getMessage() {
        return getResources().getString(R.string.remove_profile_message);
    }

    @Override
    public String getAcceptButtonString() {
        // The button labels reuse the watch-history remove and cancel string resources.
        return getResources().getString(R.string.watch_history_remove);
    }

    @Override
    public String getCancelButtonString() {
        return getResources().getString(R.string.watch_history_cancel);
    }

    @Override
    public boolean hasCloseButton() {
        return false;
    }

    @Override
    public String getDialogTag() {
        return "RemoveProfileConfirmationDialog";
    }

    @Override
    public boolean isCancelable() {
        // Cancelable, so back presses and outside taps close the popup without running the accept
        // action.
        return true;
    }
}
