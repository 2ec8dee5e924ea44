/*
 * Builds an About settings screen as a pager of three fixed tabs: about, terms and conditions, and
 * privacy policy. Each tab pairs a title from string resources with body copy fetched by key from
 * the remote destination config. The tabs go to the pager adapter, and the sliding tab strip is
 * linked to the pager in a brand-dependent colour. This fragment turns off its own tracking and
 * passes the negated flag and its analytics page name to the adapter, and it keeps no tab index of
 * its own.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.adapters.SettingsAboutPagerAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.controls.CustomSlidingTabLayout;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.SettingsAboutTab;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.spacego.R;

import java.util.ArrayList;

public class SettingsAboutFragment extends SettingsFragment {
    private ViewPager mViewPager;
    private SettingsAboutPagerAdapter mSettingsAboutPagerAdapter;
    private CustomSlidingTabLayout mSlidingTabLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_about, container, false);

        ArrayList<SettingsAboutTab> tabs = new ArrayList<SettingsAboutTab>();
        // The order in which tabs are added here fixes their order in the pager. Each tab's body
        // is the remote copy text stored under its key.
        tabs.add(new SettingsAboutTab(inflater.getContext().getResources().getString(R.string.settings_about),
                RemoteDestinationConfigManager.getInstance().getCopyTextValue("Resources.CopyText.about")));
        tabs.add(new SettingsAboutTab(inflater.getContext().getResources().getString(R.string.settings_terms),
                RemoteDestinationConfigManager.getInstance().getCopyTextValue("Resources.CopyText.termsandconditions")));
        tabs.add(new SettingsAboutTab(inflater.getContext().getResources().getString(R.string.settings_privacy_policy),
                RemoteDestinationConfigManager.getInstance().getCopyTextValue("Resources.CopyText.privacypolicy")));

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Because analyticsEnabled() returns false, the adapter receives true along with this
        // screen's page name.
        mSettingsAboutPagerAdapter = new SettingsAboutPagerAdapter(getChildFragmentManager(), mViewPager, tabs,
                !analyticsEnabled(), getAnalyticsModel(getActivity()).PageName);
        mViewPager.setAdapter(mSettingsAboutPagerAdapter);
        // Setting the limit to the tab count keeps all three pages created while the user moves
        // between tabs.
        mViewPager.setOffscreenPageLimit(mSettingsAboutPagerAdapter.getCount());

        mSlidingTabLayout = (CustomSlidingTabLayout)view.findViewById(R.id.sliding_tabs);


        // The aggregate network is read once and may still be null, which the default branch below
        // handles.
        Network aggregateNetwork = ContentManager.getInstance().getAggregateNetwork();

        int brandColor;
        switch (Constants.brand.getBrandName()){
            case "Bravo":
            case "Space":
            case "Comedy":
                brandColor = Color.parseColor("#FFFFFF");
                break;
            default:
                // When no aggregate network is loaded yet, the default brand colour resource is
                // used.
                brandColor = null != aggregateNetwork ? aggregateNetwork.getBrandColor() : getResources().getColor(R.color.default_brand_color);
        }

        mSlidingTabLayout.setViewPager(mViewPager, brandColor);
        // Page changes made through the tab strip are forwarded to the adapter's listener.
        mSlidingTabLayout.setOnPageChangeListener(mSettingsAboutPagerAdapter.getOnPageChangeListener());

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Releases the view references once the view is destroyed. onCreateView sets them again.
        mViewPager = null;
        mSlidingTabLayout = null;
        mSettingsAboutPagerAdapter = null;
    }

    @Override
    protected String getSettingsPageName(Context context)
    {
        // Names this page as the About settings subsection.
        return SettingsSubsection.ABOUT.formattedName(context);
    }

    @Override
    protected boolean analyticsEnabled(){
        // turn off base fragment tracking. other analytics methods are handled by sub-tab fragments
        return false;
    }

}
