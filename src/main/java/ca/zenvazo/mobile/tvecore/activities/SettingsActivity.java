/*
 * Builds the settings screen from the launching intent. The subsection extra picks what opens, and
 * on phones the show-menu extra decides whether that subsection stands alone or sits on top of the
 * menu. Otherwise a SettingsMenuFragment is added without a container. It is told where to draw
 * itself and where chosen sections go, so it places the content itself. Fragments push the toolbar
 * title in through setToolbarText, and the page name and section come from
 * SettingsFragment.getSection().
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import ca.zenvazo.mobile.tvecore.adapters.SettingsAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsMenuFragment;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

/**
 * Hosts the settings menu and its subsections: one pane on phones, where a subsection replaces the
 * menu, and menu plus detail pane on tablets.
 */
public class SettingsActivity extends ToolbarActivity {

    /**
     * Intent extra holding a serializable SettingsSubsection; when it is missing, the screen opens
     * at MENU.
     */
    public static final String BUNDLE_SUBSECTION = "SettingsActivity.mSubsection";
    /**
     * Boolean extra that defaults to true, so the menu is skipped only when false is passed
     * explicitly; tablets and MENU ignore it.
     */
    public static final String BUNDLE_SHOW_MENU = "SettingsActivity.mShowMenu";

    /**
     * Null until a fragment calls setToolbarText, so the toolbar title is null until then.
     */
    private String mToolbarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragment state is not restored: the menu fragment's container ids are not saved, so the
        // screen is always rebuilt from the intent.
        super.onCreate(null);

        SettingsSubsection subsection = (SettingsSubsection) getIntent().getSerializableExtra(BUNDLE_SUBSECTION);
        if (subsection == null) {
            subsection = SettingsSubsection.MENU;
        }
        boolean isTablet = HelperMethods.getDeviceForm(this) == DeviceForm.Tablet;

        LogUtils.LOGD(TAG, "Opening settings at " + subsection);
        // Example: on a phone, ACCOUNT with the show-menu extra set to false takes this branch;
        // ACCOUNT with the extra absent opens the menu instead.
        if (!isTablet && subsection != SettingsSubsection.MENU && !getIntent().getBooleanExtra(BUNDLE_SHOW_MENU, true)) {
            // The subsection alone, without the menu behind it
            SettingsFragment fragment = SettingsAdapter.getStaticFragment(subsection);
            // No back stack entry is made, so navigateUp finds none and leaves through super.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).commit();
        } else {
            SettingsMenuFragment menuFragment = new SettingsMenuFragment();
            menuFragment.setDisplayLayout(R.id.settings_container);
            // On phones both layouts are the same container, so a chosen section replaces the
            // menu; on tablets it goes to the detail pane.
            menuFragment.setReplacementLayout(isTablet ? R.id.settings_detail_container : R.id.settings_container);
            // MENU is not a detail section; the tablet pane then falls back to its default section.
            menuFragment.setInitialSection(subsection == SettingsSubsection.MENU ? null : subsection);
            // Added by tag only, with no container id, so the fragment relies on the layouts set
            // above.
            getSupportFragmentManager().beginTransaction().add(menuFragment, "SettingsMenuFragment").commit();
        }
    }

    @Override
    protected int getLayoutId() {
        // The tablet layout must contain settings_detail_container, which onCreate targets on
        // tablets.
        return HelperMethods.getDeviceForm(this) == DeviceForm.Tablet ? R.layout.activity_settings_tablet : R.layout.activity_settings;
    }

    /**
     * Called by the settings fragments as they are shown.
     */
    public void setToolbarText(String text) {
        mToolbarText = text;
        // Rebuilds the title area, which reads getToolbarTitle.
        resetToolbarTitleArea();
    }

    @Override
    protected String getToolbarTitle() {
        return mToolbarText;
    }

    /**
     * Up from a phone subsection returns to the menu first.
     */
    @Override
    protected void navigateUp() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // While back stack entries exist, up pops one instead of leaving the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.navigateUp();
        }
    }

    /**
     * The settings fragments send their own page views.
     */
    @Override
    protected boolean canSendPageViews() {
        return false;
    }

    @Override
    public String getPageName() {
        // Joins the brand's analytics app name and the current settings section with a colon, the
        // same section that getSection returns.
        return Constants.brand.getAnalyticsAppName() + ":" + SettingsFragment.getSection();
    }

    @Override
    public String getSection() {
        return SettingsFragment.getSection();
    }

    @Override
    public String getSubSection() {
        return "";
    }
}
