/*
 * Pages through the About tabs and creates one text fragment per tab. Each fragment gets the tab's
 * title and text, plus the analytics flag and tracking page name shared by all pages.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import ca.zenvazo.mobile.tvecore.data.SettingsAboutTab;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsAboutTextFragment;

import java.util.List;

public class SettingsAboutPagerAdapter extends RegisteredFragmentPagerAdapter {
    private List<SettingsAboutTab> mTabs;
    private boolean mEnableAnalytics;
    private String mTrackingPageName;

    public SettingsAboutPagerAdapter(FragmentManager fm, ViewPager viewPager, List<SettingsAboutTab> tabs, boolean enableAnalytics, String trackingPageName) {
        super(fm, viewPager);
        mTabs = tabs;
        mEnableAnalytics = enableAnalytics;
        mTrackingPageName = trackingPageName;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment for the position; the base pager adapter decides when to call
        // this.
        return SettingsAboutTextFragment.newInstance(mTabs.get(position).getTitle(), mTabs.get(position).getText(), mEnableAnalytics, mTrackingPageName);
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the base class, so its position policy is unchanged.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // A null tab list yields no pages.
        if (mTabs != null) {
            return mTabs.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
