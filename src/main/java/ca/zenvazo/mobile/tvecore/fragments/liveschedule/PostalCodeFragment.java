/*
 * Shows a postal code entry form in one of two layouts and checks the entry against Canadian
 * postal code patterns. newInstance packs a drawer flag and an optional background color into the
 * fragment arguments. onAttach and onCreate read them back before onCreateView inflates the chosen
 * layout and populateView wires up the controls. The submit button and the keyboard's send, done
 * or go actions all run one shared check. That check switches between the header and error views
 * and, on success, stores the first three characters through AuthenticationManager. When hosted by
 * NavigatorActivity, a back press returns to the home screen.
 */
package ca.zenvazo.mobile.tvecore.fragments.liveschedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.activities.NavigatorActivity;
import ca.zenvazo.mobile.tvecore.controls.ColorableStateButton;
import ca.zenvazo.mobile.tvecore.helpers.Command;
import ca.zenvazo.mobile.tvecore.interfaces.OnBackPressedListener;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostalCodeFragment extends Fragment implements OnBackPressedListener {

    private static final String TAG = LogUtils.makeLogTag(PostalCodeFragment.class);

    /**
     * Argument key for the layout flag; onCreate throws if it is missing, so every instance must
     * be built through newInstance or given this key.
     */
    private static final String LIVE_DRAWER_BUNDLE_ID = "PostalCodeFragment.mIsInLiveDrawer";

    /**
     * Argument key for the optional background color, stored as a "#RRGGBB" string rather than an
     * int.
     */
    private static final String BACKGROUND_COLOR_BUNDLE_ID = "PostalCodeFragment.mOverrideBackgroundColor";

    /**
     * Set once in onCreate; picks both the layout and which pair of submit button text styles is
     * used.
     */
    protected boolean mIsInLiveDrawer;

    /**
     * Null means the inflated layout keeps its own background.
     */
    protected Integer mOverrideBackgroundColor;

    /**
     * A non-null bundle passed in is written into and becomes the fragment's arguments, so the
     * caller's bundle gains these keys.
     */
    public static PostalCodeFragment newInstance(Bundle bundle, boolean isInLiveDrawer, Integer overrideBackgroundColor) {

        PostalCodeFragment fragment = new PostalCodeFragment();

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean(LIVE_DRAWER_BUNDLE_ID, isInLiveDrawer);

        if (overrideBackgroundColor != null) {
            // Masking drops the alpha byte, so the color round-trips as opaque: 0x80FF0000 becomes
            // "#FF0000" and is parsed back in onCreate as 0xFFFF0000.
            String backgroundColor = String.format("#%06X", 0xFFFFFF & overrideBackgroundColor);

            bundle.putString(BACKGROUND_COLOR_BUNDLE_ID, backgroundColor);
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // The drawer flag is required, while the color key is optional and only read when present.
        if (args == null || !args.containsKey(LIVE_DRAWER_BUNDLE_ID)) {
            throw new NullPointerException("LIVE_DRAWER_BUNDLE_ID must be passed into PostalCodeFragment");
        }

        mIsInLiveDrawer = args.getBoolean(LIVE_DRAWER_BUNDLE_ID);

        if (args.containsKey(BACKGROUND_COLOR_BUNDLE_ID)) {
            mOverrideBackgroundColor = Color.parseColor(args.getString(BACKGROUND_COLOR_BUNDLE_ID));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onCreate has not run yet, so the drawer flag is read from the arguments.
        if (!getArguments().getBoolean(LIVE_DRAWER_BUNDLE_ID)) {
            Activity activity = (Activity)context;
            // Resizing the window for the keyboard is done only for the full layout; the drawer
            // variant leaves the activity's input mode untouched.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View mainView;

        if (mIsInLiveDrawer) {
            mainView = getLiveDrawerLayout(inflater, container, savedInstanceState);
        } else {
            mainView = getFullLayout(inflater, container, savedInstanceState);
        }

        // populateView does nothing for a null view, so the layout choice above is the only thing
        // that varies between the two modes.
        populateView(mainView);

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any failure here, such as having no view yet, is only logged so that pausing never
        // fails.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        catch (Exception e) {
            LogUtils.LOGE(TAG, "Could not hide keyboard: " + e.getMessage());
        }
    }

    private void populateView(final View mainView) {
        if (mainView == null) {
            return;
        }

        // Both layouts must contain every id looked up here, since the same wiring runs for either
        // one.
        final ColorableStateButton submit = (ColorableStateButton)mainView.findViewById(R.id.submit);

        final EditText postalcode = (EditText)mainView.findViewById(R.id.postal_code_et);
        final View errorHeader = mainView.findViewById(R.id.error_header);
        final View localListingsHeader = mainView.findViewById(R.id.local_listings_header);
        final View postalcodeHeader = mainView.findViewById(R.id.postal_code_header);
        // Saved before any error styling so that a later valid entry can restore the original
        // field background.
        final Drawable defaultBackground = postalcode.getBackground();
        final Command onPostalCodeCheck = new Command() {
            @Override
            public void execute() {
                EditText postalCode = (EditText)mainView.findViewById(R.id.postal_code_et);
                // verifyPostalCode also saves the code when it is valid, so this branch both
                // updates the UI and persists the prefix.
                if (!PostalCodeFragment.this.verifyPostalCode(postalCode.getText().toString())) {
                    localListingsHeader.setVisibility(View.INVISIBLE);
                    postalcodeHeader.setVisibility(View.INVISIBLE);
                    errorHeader.setVisibility(View.VISIBLE);
                    postalcode.setBackgroundResource(R.drawable.edit_text_error_activity);
                    // On failure the keyboard is left open and focus returns to the field so the
                    // user can correct the entry.
                    postalcode.requestFocus();
                } else {
                    localListingsHeader.setVisibility(View.VISIBLE);
                    postalcodeHeader.setVisibility(View.VISIBLE);
                    errorHeader.setVisibility(View.INVISIBLE);
                    postalcode.setBackground(defaultBackground);
                    Activity activity = getActivity();
                    if (activity != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                        // The keyboard is hidden only after a valid code, and only while the
                        // fragment is still attached to an activity.
                        inputMethodManager.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
                    }
                }
            }
        };

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onPostalCodeCheck.execute();
            }
        });

        if (mIsInLiveDrawer) {
            submit.setTextAppearance(submit.getContext(), R.style.LiveNowDrawer_Button_SubmitButton_Disabled);
        } else {
            submit.setTextAppearance(submit.getContext(), R.style.Schedule_PostalCodeFragment_SubmitButton_Disabled);
        }
        // The button starts disabled and only becomes enabled once the text watcher below sees at
        // least three characters.
        submit.setEnabled(false);

        postalcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    if (event != null && event.getAction() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }

                    // Returning true marks the editor action as consumed; other action ids fall
                    // through to false.
                    onPostalCodeCheck.execute();

                    return true;
                }

                return false;
            }
        });

        postalcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Length counts every character, spaces included, so "K1 " enables the button even
                // though it will fail validation; enabling does not mean the code is valid.
                boolean isEnabled = (s.length() >= 3);

                submit.setEnabled(isEnabled);

                if (mIsInLiveDrawer) {
                    submit.setTextAppearance(submit.getContext(), isEnabled ? R.style.LiveNowDrawer_Button_SubmitButton : R.style.LiveNowDrawer_Button_SubmitButton_Disabled);
                } else {
                    submit.setTextAppearance(submit.getContext(), isEnabled ? R.style.Schedule_PostalCodeFragment_SubmitButton : R.style.Schedule_PostalCodeFragment_SubmitButton_Disabled);
                }

                if (isEnabled) {
                    // The button's state value is kept in step with its enabled flag on every text
                    // change.
                    submit.setState(2);
                } else {
                    submit.setState(0);
                }
            }
        });
    }

    /**
     * Same as getFullLayout apart from the layout resource; the color override is applied to the
     * inflated root view.
     */
    private View getLiveDrawerLayout(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_postal_code_drawer, container, false);

        if (mOverrideBackgroundColor != null) {
            mainView.setBackgroundColor(mOverrideBackgroundColor);
        }

        return mainView;
    }

    private View getFullLayout(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_postal_code, container, false);

        if (mOverrideBackgroundColor != null) {
            mainView.setBackgroundColor(mOverrideBackgroundColor);
        }

        return mainView;
    }

    private boolean verifyPostalCode(final String postalCode) {
        // Accepts either the first three characters or a full Canadian postal code; only the first three are stored.
        String allcaps = postalCode.toUpperCase();
        // Spaces are removed anywhere in the text, so "k1a 0b1" becomes "K1A0B1" before matching.
        String normalizedpostalcode = allcaps.replace(" ", "");

        Pattern prefixPattern = Pattern.compile("^([ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJKLMNPRSTVWXYZ])");
        Pattern fullCodePattern = Pattern.compile("^([ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJKLMNPRSTVWXYZ]\\d[ABCEGHJKLMNPRSTVWXYZ]\\d)");
        Matcher prefixMatcher = prefixPattern.matcher(normalizedpostalcode);
        Matcher fullCodeMatcher = fullCodePattern.matcher(normalizedpostalcode);
        // matches() requires the whole string to match, so only exactly three or exactly six
        // normalized characters can pass: "K1A" and "K1A0B1" are accepted, while "K1A0" fails both
        // patterns.
        boolean isPostalCodeValid = prefixMatcher.matches() || fullCodeMatcher.matches();

        if (isPostalCodeValid) {
            // Whether the entry was three or six characters, only the three-character prefix is
            // stored.
            AuthenticationManager.getInstance().setPostalCode(getActivity(), normalizedpostalcode.substring(0, 3), true);
        }

        return isPostalCodeValid;
    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        // Returns true only after switching NavigatorActivity to its home fragment; with any other
        // host it reports the press as not handled.
        if (activity instanceof NavigatorActivity) {
            ((NavigatorActivity) activity).setFragment(NavigatorActivity.HomeFragmentTypes.HOME, null);
            return true;
        }
        return false;
    }
}
