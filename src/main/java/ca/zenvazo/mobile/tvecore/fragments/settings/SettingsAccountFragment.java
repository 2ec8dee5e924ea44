/*
 * Shows the provider sign-in state and the UserDAL profile list, and lets the user select, remove
 * or add profiles. onCreateView wires the controls, registers with SessionManager as an
 * authentication listener and paints once through resetUI. Authentication updates can arrive on
 * any thread, so they are posted to the UI thread, where resetUI rebuilds the whole list.
 * onDestroyView unregisters the listener and nulls the views, so late updates turn into no-ops.
 * mProfiles is the sorted copy behind the adapter; a row's position indexes it, so taps and long
 * presses reach the profile shown on that row.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.UserDALProfile;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.AddProfileDialog;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.DeleteProfileConfirmationDialog;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.spacego.R;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static ca.zenvazo.mobile.tvecore.helpers.HelperMethods.snackbarFrom;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

/**
 * The signed-in TV provider account and its UserDAL profiles: a tap selects a profile, a long press
 * removes it, and a button adds one.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class SettingsAccountFragment extends SettingsFragment implements AuthenticationListener {

    private TextView mAccountText;
    private ListView mProfileList;
    private View mAddProfileButton;
    /**
     * Replaced in resetUI together with the adapter, so the two always match in order and size.
     */
    private List<UserDALProfile> mProfiles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_account, container, false);

        mAccountText = (TextView) view.findViewById(R.id.settings_account_text);
        mProfileList = (ListView) view.findViewById(R.id.settings_account_profiles);
        mAddProfileButton = view.findViewById(R.id.settings_account_add_profile);

        mProfileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mProfiles, which matches the adapter because resetUI builds
                // both from the same sorted list.
                UserDALClient.getInstance().setSelectedProfile(mProfiles.get(position));
            }
        });
        mProfileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showRemoveProfileDialog(mProfiles.get(position));
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        mAddProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Shown through the platform fragment manager of the activity.
                    new AddProfileDialog().show(activity.getFragmentManager());
                }
            }
        });

        // Profile list changes arrive through here after adding or removing a profile.
        SessionManager.getInstance().addAuthenticationListener(this, new AuthenticationAction.FilterFactory(true));
        // Registration here pairs with the removal in onDestroyView, so each view lifetime has
        // exactly one listener.
        resetUI();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, and with the views nulled below, any update already posted to the UI thread
        // finds null views and returns early from resetUI.
        SessionManager.getInstance().removeAuthenticationListener(this);

        mAccountText = null;
        mProfileList = null;
        mAddProfileButton = null;
    }

    private void showRemoveProfileDialog(final UserDALProfile profile) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final DeleteProfileConfirmationDialog dialog = new DeleteProfileConfirmationDialog();
        dialog.setOnAcceptAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception that dismiss throws after the
                // activity's state has been saved.
                dialog.dismissAllowingStateLoss();
                // OkHttp runs this callback on a background thread, which is why the failure path
                // posts its snackbar to the UI thread.
                UserDALClient.getInstance().removeProfile(profile, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        LOGE(TAG, "Failed to remove profile " + profile + ": " + e.getMessage());
                        // Read again because the fragment may have detached while the request was
                        // running.
                        final Activity host = getActivity();
                        if (host != null) {
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    snackbarFrom(host, R.string.connection_error, Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Only logs; the list is redrawn when the authentication listener hears of
                        // the change.
                        LOGD(TAG, "Removed profile " + profile);
                    }
                });
            }
        });
        dialog.show(activity.getFragmentManager());
    }

    @Override
    public void onAuthenticationUpdated(AuthenticationAction action) {
        final Activity activity = getActivity();

        if (activity != null) {
            // Updates can arrive off the UI thread, and resetUI touches views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetUI();
                }
            });
        }
    }

    /**
     * Must run on the UI thread; does nothing once the view is gone.
     */
    private void resetUI() {
        // These are null after onDestroyView, which is what makes late calls harmless.
        if (mAccountText == null || mProfileList == null || mAddProfileButton == null) {
            return;
        }

        if (AuthenticationManager.getInstance().isAuthenticated()) {
            // The BDU name from AuthenticationManager is formatted into the signed-in string.
            mAccountText.setText(getString(R.string.settings_account_signed_in, AuthenticationManager.getInstance().getBDUName()));
        } else {
            mAccountText.setText(R.string.settings_account_signed_out);
        }

        // Profiles exist only once UserDAL has logged in with the provider's token.
        boolean loggedIn = UserDALClient.getInstance().isLoggedIn();
        mProfileList.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        mAddProfileButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        // Replaced rather than cleared, and left empty when not logged in, so rows from an earlier
        // state never stay clickable.
        mProfiles = new ArrayList<>();
        if (loggedIn && UserDALClient.getInstance().getProfiles() != null) {
            mProfiles.addAll(UserDALClient.getInstance().getProfiles());
            // Sorted by name, so the display order does not depend on the order the client
            // returns.
            Collections.sort(mProfiles, new UserDALProfile.Comparators.SortByName());
        }

        List<String> names = new ArrayList<>();
        for (UserDALProfile profile : mProfiles) {
            names.add(profile.getName());
        }
        mProfileList.setAdapter(new ArrayAdapter<>(mProfileList.getContext(), android.R.layout.simple_list_item_single_choice, names));

        // indexOf relies on UserDALProfile equality; with no selection, or one that is not in the
        // list, it gives -1 and no row is checked.
        int selected = mProfiles.indexOf(UserDALClient.getInstance().getSelectedProfile());
        if (selected >= 0) {
            mProfileList.setItemChecked(selected, true);
        }
    }

    @Override
    protected String getSettingsPageName(Context context) {
        // The page name is the ACCOUNT subsection's formatted name.
        return SettingsSubsection.ACCOUNT.formattedName(context);
    }
}
