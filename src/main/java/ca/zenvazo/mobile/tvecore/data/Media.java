/*
 * Holds a show-level item parsed from JSON on top of AxisItem, with owner, country, scheduling
 * text and a seasons flag. After parsing, callers add the ids of the content under the media and
 * its related collections. Both lists are created on the first add, skip duplicates by id and keep
 * insertion order. The primary network is resolved through the ContentManager singleton from the
 * first broadcast network.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.exceptions.MediaNotParsableException;
import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Media extends AxisItem {
    protected static final String TAG = LogUtils.makeLogTag(Media.class);

    private String DFPName;
    private IdName owner;
    private IdName country;
    private String frequency;

    private String dayPart;
    private boolean containsSeasons;

    private String infoUrl;
    private String usualAirTime;

    private Long latestContentId;
    private List<Long> contentUnderMedia;
    private List<IdName> relatedCollections;

    public Media() {

    }

    /**
     * AxisItem parses its own fields first. Any JSONException while reading the fields here is
     * rethrown as MediaNotParsableException.
     */
    public Media(JSONObject jsonObject) throws ModelNotParsableException {
        super(jsonObject);

        try {
            DFPName = JSONCommonParser.getString(jsonObject, "DFPName");
            owner = JSONCommonParser.readIdName(JSONCommonParser.getJSONObject(jsonObject, "Owner"));
            country = JSONCommonParser.readIdName(JSONCommonParser.getJSONObject(jsonObject, "Country"));
            frequency = checkForNull(JSONCommonParser.getString(jsonObject, "Frequency"));
            dayPart = checkForNull(JSONCommonParser.getString(jsonObject, "DayPart"));
            containsSeasons = JSONCommonParser.getBoolean(jsonObject, "ContainsSeasons");
            infoUrl = checkForNull(JSONCommonParser.getString(jsonObject, "InfoUrl"));
            usualAirTime = checkForNull(JSONCommonParser.getString(jsonObject, "UsualAirTime"));
        } catch (JSONException e) {
            throw new MediaNotParsableException(e);
        }
    }

    public String getDFPName() {
        return DFPName;
    }

    public String getFrequency() {
        return frequency;
    }

    public boolean containsSeasons() {
        return containsSeasons;
    }

    public String getUsualAirTime() {
        return usualAirTime;
    }

    public Long getLatestContentId() {
        return latestContentId;
    }

    public void setLatestContent(Long latestContentId) {
        this.latestContentId = latestContentId;
    }

    /**
     * className decides how the untyped list is cast. Long lists are added as ids, Content lists
     * are added by each content's id, and any other class is ignored. Elements that do not match
     * className cause a ClassCastException while iterating.
     */
    public void addContentUnderMedia(List<?> contents, Class<?> className) {
        if (contents == null || className == null) {
            return;

        } else if (className == Long.class) {
            List<Long> intList = (List<Long>) contents;

            for (Long contentId : intList) {
                addContentUnderMedia(contentId);
            }

        } else if (className == Content.class) {
            List<Content> contentList = (List<Content>) contents;

            for (Content content : contentList) {
                addContentUnderMedia(content.getId());
            }
        }
    }

    /**
     * Scans the existing list and compares by long value, so an id already present is ignored;
     * adding 5, 7, 5 leaves [5, 7]. Each add costs time linear in the list size.
     */
    public void addContentUnderMedia(Long id) {
        if (contentUnderMedia == null) contentUnderMedia = new ArrayList<Long>();

        for (int i = 0; i < contentUnderMedia.size(); i++) {
            if (contentUnderMedia.get(i).longValue() == id.longValue()) {
                return;
            }
        }
        contentUnderMedia.add(id);
    }

    /**
     * Null until the first id is added.
     */
    public List<Long> getContentUnderMedia() {
        return contentUnderMedia;
    }

    public void addRelatedCollectionsUnderMedia(List<IdName> collectionList) {
        if (collectionList != null) {
            for (IdName id : collectionList) {
                addRelatedCollectionsUnderMedia(id);
            }
        }
    }

    /**
     * Null entries are skipped. An entry whose id matches one already stored is dropped, so the
     * first IdName seen for an id is the one kept.
     */
    public void addRelatedCollectionsUnderMedia(IdName id) {
        if (id == null) {
            return;
        }

        if (relatedCollections == null) {
            relatedCollections = new ArrayList<IdName>();
        }

        for (int i = 0; i < relatedCollections.size(); i++) {
            if (relatedCollections.get(i).getId().longValue() == id.getId().longValue()) {
                return;
            }
        }

        relatedCollections.add(id);
    }

    public List<IdName> getRelatedCollectionsUnderMedia() {
        return relatedCollections;
    }

    /**
     * Uses the id of the first broadcast network to look up the network. With no broadcast
     * networks, it falls back to the aggregate network.
     */
    @Override
    public Network getPrimaryNetwork() {
        if (hasBroadcastNetworks()) {
            return ContentManager.getInstance().getNetworkByBroadcastNetworkID(getBroadcastNetworks().get(0).getId());
        }

        return ContentManager.getInstance().getAggregateNetwork();
    }
}
