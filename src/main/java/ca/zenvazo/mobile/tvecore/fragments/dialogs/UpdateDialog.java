/*
 * Builds a full-window update prompt in one of two modes, with its message text read from remote
 * global config in English. In forced mode only the positive button shows; it clears the
 * do-not-remind preference, dismisses, finishes the activity and opens the app store. In optional
 * mode the same positive button appears alongside a neutral button that dismisses and notifies the
 * close listener, and a negative button that does the same after setting do-not-remind to true.
 * The dialog cannot be cancelled by back or outside touch, so only these buttons close it.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.helpers.AppStore;
import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteGlobalConfigManager;
import ca.zenvazo.spacego.R;

class UpdateDialog extends Dialog
{
    /**
     * May be null; each button that uses it checks first, and the positive buttons never call it.
     */
    private CancelledListener mCloseListener;

    public UpdateDialog(final Activity activity, boolean forceUpgrade, CancelledListener closeListener)
    {
        super(activity, R.style.Dialog);

        // Window settings are applied before setContentView: no title, keyboard hidden, dark
        // overlay background, no cancel by touch or back.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().setBackgroundDrawableResource(R.color.deep_overlay_black);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        this.mCloseListener = closeListener;

        // The layout carries three buttons; forced mode hides two of them.
        this.setContentView(R.layout.dialog_full_window_triple_action);

        final TextView dialogText = (TextView) this.findViewById(R.id.dialog_text);
        final Button negativeButton = (Button) this.findViewById(R.id.negative_button);
        final Button neutralButton = (Button) this.findViewById(R.id.neutral_button);
        final Button positiveButton = (Button) this.findViewById(R.id.positive_button);

        // Defaults for a popup window
        setCancelable(false);

        if(forceUpgrade)
        {
            dialogText.setText(RemoteGlobalConfigManager.getInstance().getValue("Version.MinimumVersionMessage", "en"));

            positiveButton.setText(R.string.forced_upgrade_button);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissing before finish keeps the dialog window from outliving its
                    // activity; the store is then launched from the finishing activity.
                    PrefManager.setDoNotRemindUpdate(activity, false);
                    UpdateDialog.this.dismiss();

                    activity.finish();

                    AppStore.launchAppStore(activity);
                }
            });

            // With only the positive button left and no cancel, the user's single way out is the
            // store update.
            neutralButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        }
        else
        {
            // Optional mode reads the latest-version message, forced mode the minimum-version
            // message.
            dialogText.setText(RemoteGlobalConfigManager.getInstance().getValue("Version.LatestVersionMessage", "en"));

            positiveButton.setText(R.string.update_positive_button);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PrefManager.setDoNotRemindUpdate(activity, false);
                    UpdateDialog.this.dismiss();

                    activity.finish();

                    AppStore.launchAppStore(activity);
                }
            });

            neutralButton.setText(R.string.update_neutral_button);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closes without changing the do-not-remind preference, unlike the negative
                    // button.
                    UpdateDialog.this.dismiss();

                    if(mCloseListener != null)
                    {
                        mCloseListener.cancelled();
                    }
                }
            });

            negativeButton.setText(R.string.update_negative_button);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stores true for do-not-remind before closing, then notifies the listener
                    // like the neutral button.
                    PrefManager.setDoNotRemindUpdate(activity, true);
                    UpdateDialog.this.dismiss();

                    if(mCloseListener != null)
                    {
                        mCloseListener.cancelled();
                    }
                }
            });
        }
    }
}
