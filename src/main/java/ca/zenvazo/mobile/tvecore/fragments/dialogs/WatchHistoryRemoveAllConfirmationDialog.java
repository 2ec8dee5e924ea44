/*
 * Supplies ConfirmationPopupDialog with the texts and options for clearing all watch history:
 * title, message and both button labels from string resources, a fixed dialog tag, no close
 * button, and cancelable.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import ca.zenvazo.spacego.R;

public class WatchHistoryRemoveAllConfirmationDialog extends ConfirmationPopupDialog
{
    @Override
    public String getTitle()
    {
        return getResources().getString(R.string.watch_history_clear_history);
    }

    @Override
    public String getMessage()
    {
        return getResources().getString(R.string.watch_history_remove_all);
    }

    @Override
    public String getAcceptButtonString()
    {
        return getResources().getString(R.string.ok);
    }

    @Override
    public String getCancelButtonString()
    {
        return getResources().getString(R.string.watch_history_cancel);
    }

    @Override
    public String getDialogTag()
    {
        // The tag string is fixed, so every instance of this dialog uses the same tag.
        return "WATCH_HISTORY_REMOVE_ALL_VIDEOS";
    }

    @Override
    public boolean hasCloseButton()
    {
        return false;
    }

    @Override
    public boolean isCancelable()
    {
        return true;
    }
}
