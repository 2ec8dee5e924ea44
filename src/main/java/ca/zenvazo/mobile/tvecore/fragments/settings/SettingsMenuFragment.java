/*
 * Hosts the top-level settings menu and decides where the fragment for each chosen subsection
 * goes. Before onActivityCreated, the caller sets the display layout, which holds the menu list,
 * and the replacement layout, which holds detail screens. When the two layouts are equal the
 * screen has one pane: a detail replaces the menu and goes on the back stack. When they differ,
 * the menu and a detail pane are shown side by side and the detail pane is filled at once. One
 * SettingsAdapter supplies both the menu items and the fragment for each subsection.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.adapters.SettingsAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.helpers.Command;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.OnSettingsClickFragmentListener;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

/**
 * Parent fragment for Top Level Settings Menu and contained target subfragment
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class SettingsMenuFragment extends SettingsFragment {
    protected static final String TAG = LogUtils.makeLogTag(SettingsMenuFragment.class);

    /**
     * Created in onCreateView and cleared in onDestroyView; the click listener keeps its own copy
     * of the reference.
     */
    private SettingsAdapter mSettingsAdapter;

    private int mReplacementLayout;
    private int mDisplayLayout;
    /**
     * The subsection to open first; null lets onActivityCreated pick a default.
     */
    private SettingsSubsection mInitialSection;

    public void setReplacementLayout(int replacementLayout) {
        mReplacementLayout = replacementLayout;
    }

    public void setDisplayLayout(int displayLayout) {
        mDisplayLayout = displayLayout;
    }

    public void setInitialSection(SettingsSubsection initialSection) {
        mInitialSection = initialSection;
    }

    /**
     * Tablets show the menu beside a detail screen, so only phones report the menu page; this also
     * returns false when there is no activity, and it controls the on-resume command set up below.
     */
    @Override
    protected boolean analyticsEnabled() {
        //Only send analytics on phone devices
        return getActivity() != null && HelperMethods.getDeviceForm(getActivity()) != DeviceForm.Tablet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSettingsAdapter = new SettingsAdapter(inflater.getContext());
        // The base Fragment returns no view, so this fragment draws nothing itself and only fills
        // the layouts it was given.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The same manager places the menu list and every detail fragment, so all of them share
        // the given layout ids.
        final FragmentManager fragmentManager = getFragmentManager();
        SettingsMenuListFragment settingsListFragment = new SettingsMenuListFragment();
        settingsListFragment.setAdapter(mSettingsAdapter);

        settingsListFragment.setClickListener(new OnSettingsClickFragmentListener() {
            // Copied into the listener so that clicks still reach an adapter after onDestroyView
            // clears the field.
            private SettingsAdapter settingsAdapter = mSettingsAdapter;

            @Override
            public void onClick(SettingsSubsection subsection) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                SettingsFragment settingsFragment = settingsAdapter.getFragment(subsection);
                transaction.setCustomAnimations(R.anim.support_fragment_fade_in, R.anim.support_fragment_fade_out, R.anim.support_fragment_fade_in, R.anim.support_fragment_fade_out);
                transaction.replace(mReplacementLayout, settingsFragment);
                // In one pane the detail covers the menu, so it is stacked and back returns to the
                // menu. In two panes, replacing the detail is not stacked, so back does not step
                // through earlier details.
                if (mReplacementLayout == mDisplayLayout) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
            }
        });

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.support_fragment_fade_in, R.anim.support_fragment_fade_out, R.anim.support_fragment_fade_in, R.anim.support_fragment_fade_out);

        transaction.replace(mDisplayLayout, settingsListFragment);

        // In two panes the detail is chosen in this order: the initial section, then Account when
        // the brand uses authentication, then App Settings.
        if (mReplacementLayout != mDisplayLayout) {
            // If fragment is not displayed alongside menu, display detail section
            if (mInitialSection != null) {
                transaction.replace(mReplacementLayout, mSettingsAdapter.getFragment(mInitialSection));
            } else if (Constants.brand.getAuthenticationEnabled()) {
                transaction.replace(mReplacementLayout, mSettingsAdapter.getFragment(SettingsSubsection.ACCOUNT));
            } else {
                transaction.replace(mReplacementLayout, mSettingsAdapter.getFragment(SettingsSubsection.APP_SETTINGS));
            }
            // Add all fragments in this transaction
            transaction.commit();
        } else { // Otherwise display the main menu
            if (analyticsEnabled()) { // On phones the main menu is displayed by itself, send a PageView when it resumes
                // The list fragment runs this command on every resume, so on a phone, returning to
                // the menu from a detail sends a menu page view. The activity is captured when the
                // command is created.
                settingsListFragment.setOnResumeAction(new Command() {
                    private Activity mEnclosingActivity = getActivity();

                    @Override
                    public void execute() {
                        if (mEnclosingActivity != null) {
                            sendPageView(mEnclosingActivity);
                        }
                    }
                });
            }
            // Add all fragments in this transaction
            transaction.commit();
            // If we have an initial section other than the menu, open it
            if (mInitialSection != null && mInitialSection != SettingsSubsection.MENU) {
                // This opens through the click listener after the menu transaction is committed,
                // so the detail is stacked over the menu; MENU itself is skipped because the menu
                // is already showing.
                settingsListFragment.setSubsection(mInitialSection);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Ensure that no object references are created that we cannot release when destroying a fragment. (ListViews)
        mSettingsAdapter = null;
    }

    @Override
    protected String getSettingsPageName(Context context) {
        // Used only for the toolbar title on phones here, because includeSubsectionInPageName is
        // false.
        return SettingsSubsection.MENU.formattedName(context);
    }

    @Override
    protected boolean includeSubsectionInPageName() {
        // The menu is reported under the bare prefix, app name:settings, with no subsection.
        return false;
    }
}
