/*
 * Builds one fragment per show-page tab, choosing the fragment class from the tab's type. Each
 * class gets the same show data held since construction: media id, seasons, context, page name,
 * the PlusItem flag, and the clip and episode maps. The tab list drives the page count, the titles
 * and getSection, and an unknown type is logged and yields a blank Fragment.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import ca.zenvazo.mobile.tvecore.data.Season;
import ca.zenvazo.mobile.tvecore.data.ShowPageTab;
import ca.zenvazo.mobile.tvecore.fragments.showpage.ShowAboutFragment;
import ca.zenvazo.mobile.tvecore.fragments.showpage.ShowContentFragment;
import ca.zenvazo.mobile.tvecore.fragments.showpage.ShowWebFragment;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

public class ShowPagerAdapter extends RegisteredFragmentPagerAdapter {
    protected static final String TAG = LogUtils.makeLogTag(ShowPagerAdapter.class);

    private List<ShowPageTab> mTabs;
    private List<Season> mSeasons;
    private Long mMediaId;
    private Context mContext;
    private String mPageName;
    private boolean mIsPlusItemAvailable;
    /**
     * The constructor takes clips before episodes, and every newInstance call forwards them in
     * that order.
     */
    List<HashMap<String, Object>> mEpisodesHashesArrayList;
    List<HashMap<String, Object>> mClipsHashesArrayList;

    public ShowPagerAdapter(final FragmentManager fm, final Context context, final ViewPager viewPager, final List<ShowPageTab> tabs, final List<Season> seasons, final Long mediaId, final String pageName, final boolean isPlusItemAvailable, final List<HashMap<String, Object>> clipsHashesArrayList,final List<HashMap<String, Object>> episodesHashesArrayList) {
        super(fm, viewPager);
        mTabs = tabs;
        mSeasons = seasons;
        mMediaId = mediaId;
        mContext = context;
        mPageName = pageName;
        mIsPlusItemAvailable = isPlusItemAvailable;
        mEpisodesHashesArrayList = episodesHashesArrayList;
        mClipsHashesArrayList = clipsHashesArrayList;
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment;
        final ShowPageTab showPageTab = getSection(position);

        switch (showPageTab.getType()) {
            case ABOUT:
                fragment = ShowAboutFragment.newInstance(mMediaId, showPageTab, mSeasons, mContext, mPageName, mIsPlusItemAvailable, mClipsHashesArrayList,mEpisodesHashesArrayList);
                break;
            // These three types share ShowContentFragment; the tab passed in is what tells the
            // instances apart.
            case COLLECTION:
            case CLIPS:
            case EPISODES:
                fragment = ShowContentFragment.newInstance(mMediaId, showPageTab, mSeasons, mContext, mPageName, mIsPlusItemAvailable, mClipsHashesArrayList,mEpisodesHashesArrayList);
                break;
            case WEBTILE:
                fragment = ShowWebFragment.newInstance(mMediaId, showPageTab, mSeasons, mContext, mPageName, mIsPlusItemAvailable, mClipsHashesArrayList,mEpisodesHashesArrayList);
                break;
            // A blank Fragment keeps the pager populated instead of throwing.
            default:
                LogUtils.LOGE(TAG, "Error when trying to determine the fragment to create for the ShowPagerAdapter!");
                fragment = new Fragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getName();
    }

    public ShowPageTab getSection(int position) {
        return mTabs.get(position);
    }

    /**
     * Returning null means this adapter saves no state of its own for the pager.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
