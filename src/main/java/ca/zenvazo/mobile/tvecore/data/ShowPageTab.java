/*
 * Describes one show page tab by name, tab type and an optional collection, and implements
 * Serializable. The name can be returned as stored or fully capitalized, and toString adds the
 * collection only when one is set.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.enums.ShowPageTabType;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.io.Serializable;

/*
    This class is used to contain a description of the tab content
 */
public class ShowPageTab implements Serializable {
    protected static final String TAG = LogUtils.makeLogTag(ShowPageTab.class);

    private String mName;
    private ShowPageTabType mTabType;
    /**
     * Null when built with the two-argument constructor.
     */
    private IdName mCollection;

    public ShowPageTab(String name, ShowPageTabType tabType) {
        this(name, tabType, null);
    }

    public ShowPageTab(String name, ShowPageTabType tabType, IdName collection) {
        mName = name;
        mTabType = tabType;
        mCollection = collection;
    }

    public String getName() {
        return getName(false);
    }

    /**
     * Capitalization is applied on each call; mName itself is never changed.
     */
    public String getName(boolean shouldBeCapitalized) {
        return shouldBeCapitalized ? HelperMethods.capitalizeFully(mName) : mName;
    }

    public ShowPageTabType getType() {

        return mTabType;
    }

    @Override
    public String toString() {
        return "name: " + mName + ", tabType: " + mTabType + ((mCollection != null) ? ", collection: " + mCollection.toString() : "");
    }
    public IdName getCollection(){
        return mCollection;
    }
}
