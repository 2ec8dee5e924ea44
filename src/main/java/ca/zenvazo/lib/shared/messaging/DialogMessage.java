package ca.zenvazo.lib.shared.messaging;

import android.content.DialogInterface;

/**
 * Describes a dialog's text, optional error code, button labels and shared click listener as
 * MessagingManager reads them.
 */
public interface DialogMessage {
    String getCode();
    
    String getMessage();
    
    int getPositiveResId();
    
    int getNegativeResId();
    
    boolean hasNegativeButton();
    
    DialogInterface.OnClickListener getOnClickListener();
}
