/*
 * Supplies the Media-specific hooks that HomeTabFragment calls. The adapter gets the Media items
 * only, with no web tiles and no ad unit. Items are fetched by tab id, and extra pages are never
 * appended.
 */
package ca.zenvazo.mobile.tvecore.fragments.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import ca.zenvazo.mobile.tvecore.adapters.AxisViewRecyclerAdapter;
import ca.zenvazo.mobile.tvecore.adapters.HomeMediaRecycler;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.HomeRecyclerViewPoolProvider;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.views.SimplePaddingDecorator;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.List;

/**
 * This is a placeholder for a stub Home Tab Fragment that load Media items in a RecyclerView.
 */
public class HomeTabMediaFragment extends HomeTabFragment<Media> {
    @Override
    protected RecyclerView.ItemDecoration getItemViewDecorator(Context context) {
        final int paddingPx = getResources().getDimensionPixelOffset(R.dimen.home_item_padding);
        if (HelperMethods.getDeviceForm(context) == DeviceForm.Tablet) {
            return new SimplePaddingDecorator(0, 0, 0, paddingPx);
        }
        return new SimplePaddingDecorator(0, 0, 0, paddingPx);
    }

    @Override
    protected AxisViewRecyclerAdapter generateListAdapter(final List<Media> mediaList, boolean allowAutoplay) {
        // Unlike the Content tab, a single recycler is used on every device form.
        return new HomeMediaRecycler(
                getActivity(),
                getDisplayItemClickListenerFromParent(),
                getLocalPageName(),
                allowAutoplay
        ).setItems(mediaList);
    }

    @Override
    public Request<List<Media>> getCollectionsNetworkRequest(int pageNumber, Response.Listener<List<Media>> listener, Response.ErrorListener errorListener) {
        //Make request for items
        if (mTab == null) {
            // Only a missing tab triggers fillArguments. A tab with a null id skips it and falls
            // through to the null return.
            fillArguments();
        }
        if (mTab != null && mTab.getId() != null) {
            return NetworkRequestBuilder.getMediaCollectionRequest(mTab.getId().intValue(), pageNumber, listener, errorListener);
        }
        // No request is built when there is still no tab or tab id after fillArguments.
        return null;
    }

    @Override
    protected HomeRecyclerViewPoolProvider.HomeRecyclerTypes getHomeRecyclerType() {
        return HomeRecyclerViewPoolProvider.HomeRecyclerTypes.MEDIA;
    }

    @Override
    protected void addMoreItems(List<Media> items) {
        //No lazy load for media items, disregard
    }

    @Override
    protected int getWebTileCount() {
        // Media tabs never show web tiles.
        return 0;
    }
}
