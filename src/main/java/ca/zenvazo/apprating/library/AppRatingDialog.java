/*
 * Shows a full-screen, non-cancelable prompt asking the user to rate the app, styled from an
 * optional arguments bundle, and records the user's answer through the shared AppRatingManager
 * singleton. onCreate resolves the button color, dialog style and theme before the dialog exists.
 * onCreateView builds the three buttons, stamps the request time and wires one click listener that
 * stores "rated", "never" or "remindMe" and then dismisses. onStart stretches the window and takes
 * over the back key, since the dialog itself is not cancelable.
 */
package ca.zenvazo.apprating.library;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Needs AppRatingManager.init to have run before onCreate, because getInstance throws otherwise.
 */
public class AppRatingDialog extends DialogFragment {

    public static final String TAG = "AppRatingDialog";
    /**
     * Stroke width, in pixels, of the outline drawn around the negative and neutral buttons.
     */
    private static final int BORDER_SIZE = 5;

    private AppRatingManager appRatingManager;
    /**
     * Told after a back press has dismissed the dialog; when null, the dismissal is silent.
     */
    private AppRatingManager.OnCancelListener onCancelListener;
    private int buttonColor;
    private int dialogFragmentStyle;
    private int theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appRatingManager = AppRatingManager.getInstance();
        Bundle bundle = getArguments();

        if (bundle != null) {
            // The argument holds a color resource id, and -1 marks it absent. For example, a
            // bundle with only "dialogTheme" set gives -1 here and falls back to the default
            // button color.
            int colorResId = getArguments().getInt("buttonColor", -1);

            if (colorResId != -1) {
                // Turns the resource id into a packed ARGB color that setBackgroundColor and
                // setStroke can use.
                buttonColor = ContextCompat.getColor(getActivity(), colorResId);

            } else {
                buttonColor = ContextCompat.getColor(getActivity(), R.color.button_default);
            }
            dialogFragmentStyle = bundle.getInt("dialogStyle", 0);
            // With no theme argument, this uses the same AppCompat no-action-bar theme as the
            // branch without a bundle.
            theme = bundle.getInt("dialogTheme", android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar);

        } else {
            buttonColor = ContextCompat.getColor(getActivity(), R.color.button_default);
            dialogFragmentStyle = 0;
            theme = android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar;
        }
        // Turning cancel off stops outside taps and the default back handling from closing the
        // dialog. Back is handled instead by the key listener set in onStart.
        setCancelable(false);
        // DialogFragment only applies a style set before its dialog is created, so this has to run
        // here and not later.
        setStyle(dialogFragmentStyle, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_rating, container, true);
        final Context context = getActivity();
        // Runs each time the view is built, so a recreated dialog also refreshes the stored
        // "lastRequest" time.
        appRatingManager.setLastRequest(System.currentTimeMillis());
        final Button positiveButton = (Button) view.findViewById(R.id.positive_button);
        final Button negativeButton = (Button) view.findViewById(R.id.negative_button);
        final Button neutralButton = (Button) view.findViewById(R.id.neutral_button);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Each branch saves its state string before dismissing, so the choice is kept even
                // when the store cannot be opened.
                if (id == R.id.positive_button) {
                    appRatingManager.setAppRatingState("rated");

                    try {
                        // Opens the store page for this package through the market scheme, using
                        // the id that AppRatingManager read from the context.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appRatingManager.getApplicationId())));
                    } catch (ActivityNotFoundException e) {
                        // No app can open the store link; the saved choice is kept.
                    }

                    dismiss();
                } else if (id == R.id.negative_button) {
                    appRatingManager.setAppRatingState("never");

                    dismiss();
                } else if (id == R.id.neutral_button) {
                    appRatingManager.setAppRatingState("remindMe");

                    dismiss();
                }
            }
        };

        positiveButton.setOnClickListener(listener);
        negativeButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);

        // The positive button is filled with the color, while the other two keep their own
        // background and only take a colored outline.
        positiveButton.setBackgroundColor(buttonColor);

        // The cast needs the layout to give these buttons a GradientDrawable background; any other
        // drawable type throws ClassCastException here.
        GradientDrawable negativeButtonShape = (GradientDrawable) negativeButton.getBackground();
        negativeButtonShape.setStroke(BORDER_SIZE, buttonColor);

        GradientDrawable neutralButtonShape = (GradientDrawable) neutralButton.getBackground();
        neutralButtonShape.setStroke(BORDER_SIZE, buttonColor);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Fills the screen with a transparent window, so only the inflated layout's own
                // drawables are visible.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Because the dialog is not cancelable, this listener is the only thing that closes it
            // on back, and it then tells onCancelListener.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        dialog.dismiss();

                        if (onCancelListener != null) {
                            onCancelListener.onCancel();
                        }

                    }
                    // Returns true for every key, not only back, so the dialog consumes all key
                    // events while it is shown.
                    return true;
                }
            });
        }
    }
}
