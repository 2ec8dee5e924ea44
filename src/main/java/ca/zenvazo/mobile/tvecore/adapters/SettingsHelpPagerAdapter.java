/*
 * Supplies a pager with one FAQ fragment per help tab, built from that tab's title and FAQ index
 * plus the analytics flag and tracking page name captured at construction. The same tab list
 * drives the page count and page titles.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import ca.zenvazo.mobile.tvecore.data.SettingsHelpTab;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsHelpFAQFragment;

import java.util.List;

public class SettingsHelpPagerAdapter extends RegisteredFragmentPagerAdapter{
    private List<SettingsHelpTab> mTabs;
    private boolean mEnableAnalytics;
    private String mTrackingPageName;

    public SettingsHelpPagerAdapter(final FragmentManager fm, final ViewPager viewPager, final List<SettingsHelpTab> tabs, final boolean enableAnalytics, final String trackingPageName) {
        super(fm, viewPager);
        mTabs = tabs;
        mEnableAnalytics = enableAnalytics;
        mTrackingPageName = trackingPageName;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, reading the tab at this position twice.
        return SettingsHelpFAQFragment.newInstance(mTabs.get(position).getTitle(), mTabs.get(position).getFAQIndex(), mEnableAnalytics, mTrackingPageName);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // A null tab list gives zero pages.
        return mTabs != null ? mTabs.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
