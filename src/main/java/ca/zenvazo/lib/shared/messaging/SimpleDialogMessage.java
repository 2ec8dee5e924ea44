/*
 * Gives subclasses a single-button dialog by default: no negative button, 0 ids so the common OK
 * and cancel labels apply, and no click listener; subclasses supply only the code and message.
 */
package ca.zenvazo.lib.shared.messaging;

import android.content.DialogInterface;

public abstract class SimpleDialogMessage implements DialogMessage {
    @Override
    public boolean hasNegativeButton() {
        return false;
    }
    @Override
    public int getPositiveResId() {
        return 0;
    }
    @Override
    public int getNegativeResId() {
        return 0;
    }
    @Override
    public DialogInterface.OnClickListener getOnClickListener() {
        return null;
    }
}
