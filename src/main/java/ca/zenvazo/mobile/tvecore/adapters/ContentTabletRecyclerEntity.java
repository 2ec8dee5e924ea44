/*
 * Entry in a tablet row mapping: a layout kind plus the content and web-tile cells filled into
 * that row. Each layout kind carries a sub-entity count, zero for the ad and loading rows, but
 * adding cells does not check against it.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import java.util.ArrayList;
import java.util.List;

// Facade for spanners of Content, WebTiles, loading progress
class ContentTabletRecyclerEntity {
    enum Type {
        LAYOUT_A(3),
        LAYOUT_B(4),
        LAYOUT_C(6),
        LAYOUT_D(3),
        LAYOUT_E(1),
        LAYOUT_AD_LARGE_BILLBOARD(0),
        LOADING(0),
        ;

        private final int mSubEntityCount;

        Type(int subEntityCount) {
            mSubEntityCount = subEntityCount;
        }

        int getSubEntityCount() {
            return mSubEntityCount;
        }
    }

    private final Type mType;
    private final int mRelativePosition;
    private final List<ContentTabletRecyclerSubEntity> mSubEntities;

    public ContentTabletRecyclerEntity(Type type, int relativePosition) {
        mType = type;
        mRelativePosition = relativePosition;
        mSubEntities = new ArrayList<>();
    }

    public Type getType() {
        return mType;
    }

    public void addSubEntity(ContentTabletRecyclerSubEntity subEntity) {
        // Null cells are dropped, so the list can end up shorter than the type's count.
        if (subEntity != null) {
            mSubEntities.add(subEntity);
        }
    }

    public List<ContentTabletRecyclerSubEntity> getSubEntities() {
        return mSubEntities;
    }
}
