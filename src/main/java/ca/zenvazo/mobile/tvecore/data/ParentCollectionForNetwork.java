/*
 * Parses a collection tab through NestedCollectionTab and then reads its child tabs from the same
 * JSON object.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;

import java.util.List;

import org.json.JSONObject;

/**
 * Extends the parent NestedCollectionTab class and adds a list of NestedCollectionTab items
 */
public class ParentCollectionForNetwork extends NestedCollectionTab {

    private final List<NestedCollectionTab> mNestedCollectionTabs;

    public ParentCollectionForNetwork(JSONObject jsonObject) throws ModelNotParsableException {

        super(jsonObject);

        // Runs after the base fields are parsed. The child list is fixed once built, and the
        // getter returns it without copying.
        mNestedCollectionTabs = JSONCommonParser.parseNestedCollectionTabs(jsonObject);
    }

    public List<NestedCollectionTab> getNestedCollectionTabs() {
        return mNestedCollectionTabs;
    }
}
