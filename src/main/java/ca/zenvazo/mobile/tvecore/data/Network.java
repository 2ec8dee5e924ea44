/*
 * Holds one network's configuration read from a JSON object: tab collection, affiliate name,
 * broadcast network ids, access code, brand color, ad and analytics names, all-shows key and share
 * URL. Every field is final and set in the constructor. The constructor throws JSONException on a
 * missing required key or an empty id list. parseNetworksFromJSONArray builds the whole list and
 * skips entries that fail. Equality is based on the toString text.
 */
package ca.zenvazo.mobile.tvecore.data;

import android.graphics.Color;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network implements Serializable {

    private static final String TAG = LogUtils.makeLogTag(Network.class);

    public final long NO_ALL_SHOWS_KEY = -1;

    private final long mTabCollection;
    private final String mChannelAffiliateName;

    private final long[] mBroadcastNetworkIDs;
    private final String mResourceAccessCode;
    private final String mBrandColorUnparsed;
    private final int mBrandColor;
    private final boolean mIsAggregate;
    private final boolean mEnableNetworkLogosInTabs;
    private final String mAdBrandName;
    private final String mAnalyticsName;
    private final long mAllShowsKey;
    private final String mShareURL;

    /**
     * Required keys are read with get methods that throw JSONException. EnableNetworkLogosInTabs
     * and AllShows are optional and default to false and NO_ALL_SHOWS_KEY. Color.parseColor throws
     * IllegalArgumentException for a color string it cannot parse.
     */
    public Network(JSONObject json) throws JSONException {

        // Read as an int and widened to long.
        mTabCollection = json.getInt("TabCollection");
        mChannelAffiliateName = json.getString("ChannelAffiliate");
        mResourceAccessCode = json.getString("ResourceAccess");
        mBrandColorUnparsed = json.getString("BrandColor");
        mBrandColor = Color.parseColor(mBrandColorUnparsed);
        // Only the exact lower-case affiliate name aggregate marks the aggregate network.
        mIsAggregate = mChannelAffiliateName.equals("aggregate");
        mEnableNetworkLogosInTabs = (
                json.has("EnableNetworkLogosInTabs")
                        && json.getBoolean("EnableNetworkLogosInTabs")
        );
        mAdBrandName = json.getString("AdBrand");
        mAnalyticsName = json.getString("AnalyticsName");
        mAllShowsKey = json.has("AllShows") ? json.getLong("AllShows") : NO_ALL_SHOWS_KEY;

        // A comma-separated list such as 12,34 becomes [12, 34], and a non-numeric part throws
        // NumberFormatException. String.split drops trailing empty strings, so a value made only
        // of commas yields an empty array and reaches the length check below.
        String[] broadcastNetworkStrings = json.getString("BroadcastNetworks").split(",");

        mBroadcastNetworkIDs = new long[broadcastNetworkStrings.length];
        for (int i = 0; i < broadcastNetworkStrings.length; i++) {
            mBroadcastNetworkIDs[i] = Long.parseLong(broadcastNetworkStrings[i]);
        }

        if (mBroadcastNetworkIDs.length == 0) {
            throw new JSONException("Invalid length of broadcast networks");
        }

        mShareURL = json.getString("ShareURL");
    }


    public long getTabCollection() {
        return mTabCollection;
    }

    public String getChannelAffiliateName() {
        return mChannelAffiliateName;
    }

    public long[] getBroadcastNetworkIDs() {
        return mBroadcastNetworkIDs;
    }

    public int getBrandColor() {
        return mBrandColor;
    }

    public String getBrandColorUnparsed() {
        return mBrandColorUnparsed;
    }

    public boolean isAggregate() {
        return mIsAggregate;
    }

    public boolean areNetworkLogosInTabsEnabled() {
        return mEnableNetworkLogosInTabs;
    }

    public String getResourceAccessCode() {
        return mResourceAccessCode;
    }

    /**
     * Each entry is parsed on its own. Any exception, including a bad color or id, is logged and
     * that entry is skipped. The method throws only when no entry survives, so a returned list is
     * never empty.
     */
    public static List<Network> parseNetworksFromJSONArray(JSONArray networksJSON) throws
            JSONException, RuntimeException {

        List<Network> networks = new ArrayList<Network>();

        for (int i = 0; i < networksJSON.length(); i++) {

            try {
                JSONObject network = networksJSON.getJSONObject(i);
                networks.add(new Network(network));

            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Failed to create network: " + e.getMessage());
            }
        }

        if (networks.isEmpty()) {
            throw new RuntimeException("Config must contain at least 1 network");
        }

        return networks;
    }

    public String getAdBrandName() {
        return mAdBrandName;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("[");

        for (long s : mBroadcastNetworkIDs) {
            builder.append(s)
                    .append(",");
        }
        // The constructor guarantees at least one id, so there is always a trailing comma to
        // remove; ids 12 and 34 give [12,34].
        builder.deleteCharAt(builder.lastIndexOf(","))
                .append("]");

        return "[TabCollection=" + mTabCollection
                + ", ChannelAffiliate=" + mChannelAffiliateName
                + ", BroadcastNetworks=" + builder.toString()
                + ", ResourceAccess=" + mResourceAccessCode
                + ", BrandColor=" + mBrandColorUnparsed
                + ", isAggregate=" + isAggregate()
                + ", EnableNetworkLogosInTabs=" + mEnableNetworkLogosInTabs
                + ", AdBrand=" + mAdBrandName
                + ", AnalyticsName=" + mAnalyticsName
                + "]";
    }

    /**
     * Two networks are equal when their toString texts match. Fields that toString leaves out,
     * such as the share URL and the all-shows key, do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        return ((o instanceof Network) && this.toString().equals(o.toString()));
    }


    public String getAnalyticsName() {
        return mAnalyticsName;
    }

    public long getAllShowsKey() {
        return mAllShowsKey;
    }
}
