/*
 * Base for two-button confirmation popups, built on the dialog_confirmation_popup layout.
 * Subclasses supply the title, message, button labels and close-button choice. Cancel always
 * dismisses. Accept runs mAcceptAction, which dismisses by default and can be replaced through
 * setOnAcceptAction.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.spacego.R;

public abstract class ConfirmationPopupDialog extends CustomDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ConfirmationDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_confirmation_popup, container, false);
        TextView tvTitle = (TextView) v.findViewById(com.google.firebase.R.id.title);
        TextView message = (TextView) v.findViewById(R.id.message);
        Button accept = (Button) v.findViewById(R.id.accept);
        Button cancel = (Button) v.findViewById(R.id.cancel);
        tvTitle.setText(getTitle());
        message.setText(getMessage());
        accept.setText(getAcceptButtonString());
        cancel.setText(getCancelButtonString());

        if (hasCloseButton()) {
            ImageView close = (ImageView) v.findViewById(R.id.iv_close);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // The listener is read here, at view creation. A call to setOnAcceptAction after the view
        // exists does not change the button.
        accept.setOnClickListener(mAcceptAction);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * This is the default accept behaviour. A listener passed to setOnAcceptAction replaces it
     * entirely, so it must call dismiss itself if the popup should close.
     */
    private View.OnClickListener mAcceptAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        dismiss();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the fragment no longer holds whatever the caller passed in.
        mAcceptAction = null;
    }

    public abstract String getAcceptButtonString();

    public abstract String getCancelButtonString();

    public abstract boolean hasCloseButton();

    public void setOnAcceptAction(View.OnClickListener mAcceptAction) {
        this.mAcceptAction = mAcceptAction;
    }
}
