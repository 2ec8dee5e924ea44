/*
 * Supplies ConfirmationPopupDialog with the texts and options for removing one video from watch
 * history, with no close button and cancelable. The title and button labels come from string
 * resources, while the message comes from remote destination config under key CFM-07.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.spacego.R;

public class WatchHistoryRemoveVideoConfirmationDialog extends ConfirmationPopupDialog
{
    @Override
    public String getTitle()
    {
        return getResources().getString(R.string.watch_history_remove_video);
    }

    @Override
    public String getMessage()
    {
        // The message comes from remote config rather than resources, so it can differ from the
        // local strings.
        return  RemoteDestinationConfigManager.getInstance().getMessageValue("CFM-07");
    }

    @Override
    public String getAcceptButtonString()
    {
        return getResources().getString(R.string.watch_history_remove);
    }

    @Override
    public String getCancelButtonString()
    {
        return getResources().getString(R.string.watch_history_cancel);
    }

    @Override
    public String getDialogTag()
    {
        // The tag is the simple class name.
        return "WatchHistoryRemoveVideoConfirmationDialog";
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
