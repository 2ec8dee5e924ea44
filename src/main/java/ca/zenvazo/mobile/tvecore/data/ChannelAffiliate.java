/*
 * Channel-guide entry parsed from JSON. The constructor reads the id, names, channel code and
 * time-zone fields, and keeps only the id of the nested Content object. The full Content is
 * fetched from the ContentManager singleton on each getContent call, so it depends on that manager
 * already having the content loaded. Equality is decided by channel code alone.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.exceptions.ContentNotParsableException;
import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.io.Serializable;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getJSONObject;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getLong;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getString;

/**
 * A channel of the channel guide, linked to its live content.
 */
public class ChannelAffiliate implements Serializable {
    protected final String TAG = LogUtils.makeLogTag(this.getClass());

    protected Long mID;
    protected String mName;
    protected String mChannelCode;
    protected String mChannelName;
    protected String mTimeZoneName;
    protected TimeZone mTimeZone;
    protected Long mContentId;

    public ChannelAffiliate(JSONObject channelAffiliateObject) throws ModelNotParsableException {
        try {
            mID = getLong(channelAffiliateObject, "Id");
            mName = getString(channelAffiliateObject, "Name");
            mChannelCode = getString(channelAffiliateObject, "Code");
            mChannelName = getString(channelAffiliateObject, "Channel");
            mTimeZoneName = getString(channelAffiliateObject, "TimeZoneName");
            // Converters turns the TimeZoneOffset string into a TimeZone; only the converted zone
            // and the separate TimeZoneName are stored.
            String offset = getString(channelAffiliateObject, "TimeZoneOffset");
            mTimeZone = Converters.getTimeZoneFromOffset(offset);

            // Only the nested content's Id is kept; a JSONException from either lookup is rethrown
            // as ContentNotParsableException.
            JSONObject contentObject = getJSONObject(channelAffiliateObject, "Content");
            mContentId = getLong(contentObject, "Id");
        } catch (JSONException e) {
            throw new ContentNotParsableException(e);
        }
    }

    /**
     * Resolves the linked content by id through ContentManager on every call instead of holding a
     * reference to it.
     */
    public Content getContent() {
        return ContentManager.getInstance().getContent(this.getContentId());
    }

    public Long getContentId() {
        return mContentId;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public Long getId() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getChannelName() {
        return mChannelName;
    }

    @Override
    public String toString() {
        return "mID: " + mID + ", mName: " + mName + ", mChannelCode: " + mChannelCode + ", mChannelName: "
                + mChannelName + ", mTimeZoneName: " + mTimeZoneName + ", mContentId: " + mContentId
                + ", mTimeZone: " + mTimeZone;
    }

    /**
     * Two affiliates are equal when their channel codes match, whatever their ids or names; this
     * instance's channel code must be non-null.
     */
    @Override
    public boolean equals(Object object) {

        return object != null && object instanceof ChannelAffiliate &&
                getChannelCode().equals(((ChannelAffiliate) object).getChannelCode());
    }
}
