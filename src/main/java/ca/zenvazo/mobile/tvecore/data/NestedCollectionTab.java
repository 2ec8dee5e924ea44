/*
 * Parses one collection tab from JSON: id, name, description, item type and images. Unknown item
 * types and unreadable images are logged and tolerated. Other read failures abort construction
 * with ModelNotParsableException. Questions about images are passed to the static helpers on
 * Image, using the parsed list.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.enums.CollectionsType;
import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NestedCollectionTab implements Serializable {

    /**
     * Built from the runtime class, so a subclass such as ParentCollectionForNetwork logs under
     * its own tag.
     */
    protected final String TAG = LogUtils.makeLogTag(getClass());

    private Long Id;
    private String Name;
    private String Desc;
    private CollectionsType ItemsType;
    private List<Image> Images;

    public NestedCollectionTab(JSONObject jsonObject) throws ModelNotParsableException {
        try {
            Id = JSONCommonParser.getLong(jsonObject, "Id");
            Name = JSONCommonParser.getString(jsonObject, "Name");
            Desc = JSONCommonParser.getString(jsonObject, "Desc");
            try {
                // An item type that CollectionsType does not recognise falls back to UNKNOWN
                // instead of failing the whole tab.
                ItemsType = CollectionsType.getEnum(JSONCommonParser.getString(jsonObject, "ItemsType"));
            } catch (IllegalArgumentException e) {
                LogUtils.LOGE(TAG, "Encountered parsing error of " + TAG + ": unknown ItemsType type: " + JSONCommonParser.getString(jsonObject, "ItemsType"));
                ItemsType = CollectionsType.UNKNOWN;
            }

            // On failure Images stays null. getImageUrl then returns null and hasImages returns
            // false, rather than either one throwing.
            try {
                Images = JSONCommonParser.readImageList(jsonObject.getJSONArray("Images"));
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "Encountered parsing error of " + TAG + ": failed to parse Images: " + e.getMessage());
            }

        } catch (JSONException e) {
            throw new ModelNotParsableException(e);
        }
    }

    public Long getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public CollectionsType getType() {
        return ItemsType;
    }

    /**
     * Returns null when no image of that type exists; a positive width adds a size query
     * parameter.
     */
    public String getImageUrl(String imgType, int width) {
        return Image.getImageUrl(Images, imgType, width);
    }

    public boolean hasImages(String... imgTypes) {
        return Image.hasImages(Images, imgTypes);
    }

    @Override
    public String toString() {
        return "ID: " + Id + ", Name: " + Name + ", ItemsType: " + ItemsType;
    }
}
