/*
 * Feeds the navigation drawer list with items built from a JSON array in the remote configuration,
 * cached in a static list shared by every adapter instance. generateNavigationItems builds the
 * list once and returns the cached list until it is called with refresh true. getCount, getItem
 * and getView all read through it. Items the brand cannot show are filtered out, and if the
 * configuration is empty or fails to parse, a fixed default set is used instead.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.navigation.BaseNavigationItem;
import ca.zenvazo.mobile.tvecore.data.navigation.NativeNavigationItem;
import ca.zenvazo.mobile.tvecore.data.navigation.NavigationItemFactory;
import ca.zenvazo.mobile.tvecore.enums.NavigationId;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteNavWebTileConfigManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NavigationDrawerAdapter extends BaseAdapter {

    public static final String TAG = LogUtils.makeLogTag(NavigationDrawerAdapter.class);
    /**
     * Built lazily inside the synchronized generateNavigationItems; null until its first call.
     */
    private static List<BaseNavigationItem> sNavigationItems;

    protected Activity mActivity;

    public NavigationDrawerAdapter(final Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return generateNavigationItems(mActivity, false).size();
    }

    @Override
    public BaseNavigationItem getItem(int position) {
        return generateNavigationItems(mActivity, false).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView;
        // Reuses a recycled row when the list offers one and inflates only otherwise.
        if(convertView == null) {
            myView = inflater.inflate(R.layout.navigation_drawer_item, parent, false);
        } else {
            myView = convertView;
        }
        BaseNavigationItem navigationItem = getItem(position);
        TextView title = (TextView)myView.findViewById(R.id.tv_title);
        // A null title leaves the text view unchanged, so a recycled row keeps the title it showed
        // before.
        if(navigationItem.getTitle(parent.getContext()) != null) {
            title.setText(navigationItem.getTitle(parent.getContext()));
        }
        return myView;
    }

    public static synchronized List<BaseNavigationItem> generateNavigationItems(final Context context, final boolean refresh) {
        // Rebuilds on first use or when refresh is true; otherwise every caller gets the same list
        // object.
        if (sNavigationItems == null || refresh) {
            sNavigationItems = new ArrayList<>();

            try {
                // Retrieve the navigation items from the remote configuration file and
                // generate the appropriate underlying BaseNavigationItem subclasses
                String navigationJSON = RemoteNavWebTileConfigManager.getInstance().getValue("NavigationItems");
                if (TextUtils.isEmpty(navigationJSON)) {
                    // An empty value goes through the same catch branch as malformed JSON, so both
                    // fall back to the defaults.
                    throw new JSONException("Navigation items are not provided in the remote config.");
                }
                JSONArray jsonArray = new JSONArray(navigationJSON);
                for (int i = 0; i < jsonArray.length(); i++) {
                    BaseNavigationItem navigationItem = NavigationItemFactory.buildNavigationItem(jsonArray.getJSONObject(i));
                    // Skips entries the factory returns as null or that canShowNavItem rejects.
                    if (navigationItem != null && canShowNavItem(navigationItem)) {
                        sNavigationItems.add(navigationItem);
                    }
                }
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "Error loading navigation items: " + e.getMessage());
                LogUtils.LOGE(TAG, "Using default navigation items: HOME, SCHEDULE, ALLSHOWS(75), SETTINGS, AUTH, CONTACTUS");
                // for now hardcoding the items for the feed
                sNavigationItems.add(new NativeNavigationItem(NavigationId.HOME));
                if (Constants.brand.getLiveScheduleEnabled()) {
                    sNavigationItems.add(new NativeNavigationItem(NavigationId.LIVESCHEDULE));
                }
                sNavigationItems.add(new NativeNavigationItem(NavigationId.SETTINGS));
                if (Constants.brand.getAuthenticationEnabled()) {
                    sNavigationItems.add(new NativeNavigationItem(NavigationId.AUTHENTICATION));
                }
                sNavigationItems.add(new NativeNavigationItem(NavigationId.CONTACTUS));
            }
        }
        return sNavigationItems;
    }

    /**
     * Hides AUTHENTICATION and WATCHHISTORY when the brand disables authentication, and
     * LIVESCHEDULE when it disables the live schedule; every other id is shown.
     */
    private static boolean canShowNavItem(final BaseNavigationItem item) {
        boolean canShow = true;
        if (!Constants.brand.getAuthenticationEnabled()) {
            switch (item.getId()) {
                case AUTHENTICATION:
                case WATCHHISTORY:
                    canShow = false;
                    break;
            }
        }

        if (!Constants.brand.getLiveScheduleEnabled() && item.getId() == NavigationId.LIVESCHEDULE) {
            canShow = false;
        }
        return canShow;
    }
}
