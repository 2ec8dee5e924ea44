/*
 * Builds a Help settings screen as a tabbed pager with one tab per FAQ section, where the remote
 * destination config supplies the section count. onCreateView builds the tab list and titles each
 * tab through getFAQHeader. When authentication is off it drops the login tab, then hands the list
 * to the pager adapter and links the sliding tab strip to the pager in a brand-dependent text
 * colour. The tab index to open is read from the saved-state bundle under the same key that
 * onSaveInstanceState writes. Tracking in this fragment itself is switched off, and the adapter
 * receives the negated flag and this screen's analytics page name.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.adapters.SettingsHelpPagerAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.controls.CustomSlidingTabLayout;
import ca.zenvazo.mobile.tvecore.data.SettingsHelpTab;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.spacego.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteConfigSettingsHelpFragment extends SettingsFragment 
{
    private ViewPager mViewPager;
    private SettingsHelpPagerAdapter mSettingsHelpPagerAdapter;
    private CustomSlidingTabLayout mSlidingTabLayout;

    /**
     * Index of the tab opened after creation: it starts at 0, is restored from saved state, and is
     * the value onSaveInstanceState writes back.
     */
    private int mCurrentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.fragment_settings_remote_config_help, container, false);

        //setup the pager tabs
        List<SettingsHelpTab> tabs = new ArrayList<SettingsHelpTab>();
        // The section count is asked for on every pass, and zero sections leave the pager empty.
        // Example: three sections give tabs titled app name, login FAQ and video FAQ, carrying
        // section numbers 0, 1 and 2.
        for (int i = 0; i < RemoteDestinationConfigManager.getInstance().getNumFAQSections(); ++i)
        {
            tabs.add(new SettingsHelpTab(getFAQHeader(inflater.getContext(), i), i));
        }

        // drop the login tab when authentication is off
        if(!Constants.brand.getAuthenticationEnabled() && tabs.size() > 1){
            // Index 1 is the login FAQ, so it is removed only when at least two sections were
            // built. Later tabs shift down by one, but
            // each keeps the section number it was built with.
            tabs.remove(1);
        }

        // This key must match the one written in onSaveInstanceState, or the restored tab falls
        // back to 0.
        if (null != savedInstanceState && savedInstanceState.containsKey("CURRENT_TAB_INDEX_KEY"))
        {
            mCurrentTab = savedInstanceState.getInt("CURRENT_TAB_INDEX_KEY");
        }

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // analyticsEnabled() returns false here, so the adapter receives true together with the
        // page name from this fragment's analytics model.
        mSettingsHelpPagerAdapter = new SettingsHelpPagerAdapter(getChildFragmentManager(),
                mViewPager, tabs, !analyticsEnabled(), getAnalyticsModel(getActivity()).PageName);

        mViewPager.setAdapter(mSettingsHelpPagerAdapter);
        // The offscreen limit equals the page count, so every tab's page is kept alive while the
        // user swipes. For example, three tabs give a limit of 3.
        mViewPager.setOffscreenPageLimit(mSettingsHelpPagerAdapter.getCount());
        mSlidingTabLayout = (CustomSlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        int brandTextColor;
        // The three named brands get white tab text, and every other brand takes its colour from
        // the aggregate network.
        switch (Constants.brand.getBrandName()){
            case "Bravo":
            case "Space":
            case "Comedy":
                brandTextColor = Color.parseColor("#FFFFFF");
                break;
            default:
                // The aggregate network may not be loaded yet; the default brand colour is used
                // until it is, as on the About screen.
                brandTextColor = ContentManager.getInstance().getAggregateNetwork() != null
                        ? ContentManager.getInstance().getAggregateNetwork().getBrandColor()
                        : getResources().getColor(R.color.default_brand_color);
        }

        mSlidingTabLayout.setViewPager(mViewPager, brandTextColor);
        // The adapter's page-change listener is registered on the tab strip, so page switches made
        // through the tabs reach the adapter.
        mSlidingTabLayout.setOnPageChangeListener(mSettingsHelpPagerAdapter.getOnPageChangeListener());

        // This must come after setAdapter, because a ViewPager with no adapter ignores
        // setCurrentItem.
        mViewPager.setCurrentItem(mCurrentTab);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the references to the destroyed view hierarchy. onCreateView creates all three
        // again the next time the view is built.
        mViewPager = null;
        mSettingsHelpPagerAdapter = null;
        mSlidingTabLayout = null;
    }

    /**
     * Maps a section number to a tab title: 1 gives the login FAQ title and 2 the video FAQ title.
     * Number 0, and any number above 2, gives the app name, so a fourth section would also be
     * titled with the app name.
     */
    private String getFAQHeader(Context context, int pos)
    {
        switch (pos){
            case 1:
                return context.getResources().getString(R.string.settings_faq_login);
            case 2:
                return context.getResources().getString(R.string.settings_faq_video);
            case 0:
            default:
                return context.getResources().getString(R.string.app_name);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the current tab index so that onCreateView can reopen the same tab after
        // re-creation.
        outState.putInt("CURRENT_TAB_INDEX_KEY", mCurrentTab);
    }

    @Override
    protected String getSettingsPageName(Context context)
    {
        // Names this page as the Help settings subsection.
        return SettingsSubsection.HELP.formattedName(context);
    }

    @Override
    protected boolean analyticsEnabled(){
        // turn off base fragment tracking. other analytics methods are handled by sub-tab fragments
        return false;
    }
}
