package ca.zenvazo.mobile.tvecore.data.navigation;

import android.content.Context;

import ca.zenvazo.mobile.tvecore.enums.NavigationId;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation entry that opens a collection: it reads a title plus parent and nested collection ids
 * from the data object and, on click, starts the home page with both ids.
 */
public class CollectionNavigationItem extends BaseNavigationItem
{
    private String title;
    private Long parentCollectionId;
    private Long nestedCollectionId;

    public CollectionNavigationItem(JSONObject navigationJSON)
    {
        super(navigationJSON);

        // The three keys are read in order, and a missing one logs an error and leaves it and
        // every key after it null.
        try
        {
            title = data.getString("title");
            parentCollectionId = data.getLong("parentCollectionId");
            nestedCollectionId = data.getLong("nestedCollectionId");
        }
        catch (JSONException e)
        {
            LogUtils.LOGE(TAG, "Failed to parse collection nav item: " + e.getMessage());
        }
    }

    @Override
    public String getTitle(Context context) { return title; }

    public Long getParentCollectionId()
    {
        return parentCollectionId;
    }
    public Long getNestedCollectionId()
    {
        return nestedCollectionId;
    }

    /**
     * Either id may be null here if parsing stopped early.
     */
    @Override
    public void onClick(Context context) {
        // Open the home page, which handles showing the collection
        context.startActivity(IntentGenerator.getHomePage(context, getParentCollectionId(), getNestedCollectionId()));
    }

    @Override
    public NavigationId getId()
    {
        // Always COLLECTION, whatever the parsed data holds.
        return NavigationId.COLLECTION;
    }
}
