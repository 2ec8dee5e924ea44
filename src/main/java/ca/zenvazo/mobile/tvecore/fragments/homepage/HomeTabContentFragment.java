/*
 * Supplies the Content-specific hooks that HomeTabFragment calls. generateListAdapter picks a
 * tablet or phone recycler, fills it with the tab's Content items plus any web tiles configured
 * for the tab, and keeps that adapter in mRecyclerAdapter. Later pages fetched through
 * getCollectionsNetworkRequest are appended to that same adapter by addMoreItems. The ad unit
 * string and the web tile count both derive from the current mTab, so mTab must be set before
 * either is used.
 */
package ca.zenvazo.mobile.tvecore.fragments.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import ca.zenvazo.mobile.tvecore.adapters.AxisViewRecyclerAdapter;
import ca.zenvazo.mobile.tvecore.adapters.HomeContentPhoneRecycler;
import ca.zenvazo.mobile.tvecore.adapters.HomeContentRecycler;
import ca.zenvazo.mobile.tvecore.adapters.HomeContentTabletRecycler;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.WebTileItem;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.HomeRecyclerViewPoolProvider;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteNavWebTileConfigManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.SimplePaddingDecorator;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.List;

/**
 * This class is an extension of the abstract class HomeTabFragment to implement a Recycler view with Content household items.
 */
public class HomeTabContentFragment extends HomeTabFragment<Content> {

    /**
     * Set only by generateListAdapter, so it stays null until the first adapter is built.
     */
    private AxisViewRecyclerAdapter mRecyclerAdapter;

    protected static final String TAG = LogUtils.makeLogTag(HomeTabContentFragment.class);


    @Override
    protected RecyclerView.ItemDecoration getItemViewDecorator(Context context) {
        final int paddingPx = getResources().getDimensionPixelOffset(R.dimen.home_item_padding);
        // Tablets and phones currently get the same decorator: padding only at the bottom of each
        // item.
        if (HelperMethods.getDeviceForm(context) == DeviceForm.Tablet) {
            return new SimplePaddingDecorator(0, 0, 0, paddingPx);
        }
        return new SimplePaddingDecorator(0, 0, 0, paddingPx);
    }

    @Override
    protected AxisViewRecyclerAdapter generateListAdapter(final List<Content> contentList, boolean allowAutoplay) {
        // Both recyclers receive the same inputs; only the adapter class differs by device form.
        if (HelperMethods.getDeviceForm(getActivity()) == DeviceForm.Tablet) {
            //Tablet specific adapter
            mRecyclerAdapter =
                    new HomeContentTabletRecycler(
                            getActivity(),
                            getDisplayItemClickListenerFromParent(),
                            getLocalPageName(),
                            getLocalAdUnit(),
                            allowAutoplay
                    ).setItems(contentList, RemoteNavWebTileConfigManager.getInstance().getWebTileItems(mTab));
        } else {
            //Phone-specific adapter
            mRecyclerAdapter = new HomeContentPhoneRecycler(
                    getActivity(),
                    getDisplayItemClickListenerFromParent(),
                    getLocalPageName(),
                    getLocalAdUnit(),
                    allowAutoplay
            ).setItems(contentList, RemoteNavWebTileConfigManager.getInstance().getWebTileItems(mTab));
        }

        return mRecyclerAdapter;
    }

    @Override
    protected void addMoreItems(List<Content> items) {
        // Items that arrive before an adapter exists are dropped. The cast relies on the adapter
        // built by generateListAdapter.
        if (mRecyclerAdapter != null) {
            ((HomeContentRecycler) mRecyclerAdapter).addMoreItems(items);
        }
    }

    @Override
    public Request<List<Content>> getCollectionsNetworkRequest(final int pageNumber, final Response.Listener<List<Content>> listener, final Response.ErrorListener errorListener) {
        //Make request for items
        if (mTab == null || mTab.getId() == null) {
            // When the tab or its id is missing, fillArguments runs first, and the request is then
            // built from mTab as it stands afterwards.
            fillArguments();
            // The empty string is passed as the request's third argument on both paths.
            return NetworkRequestBuilder.getContentCollectionRequest(mTab.getId().intValue(), pageNumber, "", listener, errorListener);
        }
        return NetworkRequestBuilder.getContentCollectionRequest(mTab.getId().intValue(), pageNumber, "", listener, errorListener);
    }

    /**
     * Construct local adunit name for Content tabs
     *
     * @return an adunit name representing this content tab's category
     */
    private String getLocalAdUnit() {
        // Lowercases the tab name and strips whitespace and apostrophes, so "Editor's Picks"
        // becomes "editorspicks".
        final StringBuilder adUnitBuilder = new StringBuilder(mTab.getName().toLowerCase().replaceAll("[\\s']", ""));
        if (mHostNetwork != null) {
            // With a host network the result is "editorspicks-" followed by that network's ad
            // brand name. Without one, only "editorspicks" is returned.
            return adUnitBuilder
                    .append("-")
                    .append(mHostNetwork.getAdBrandName())
                    .toString();
        }
        return adUnitBuilder.toString();
    }

    @Override
    protected HomeRecyclerViewPoolProvider.HomeRecyclerTypes getHomeRecyclerType() {
        return HomeRecyclerViewPoolProvider.HomeRecyclerTypes.CONTENT;
    }

    @Override
    protected int getWebTileCount() {
        List<WebTileItem> items = RemoteNavWebTileConfigManager.getInstance().getWebTileItems(mTab);
        // A null list from the config manager counts as zero tiles.
        return items == null ? 0 : items.size();
    }
}
