/*
 * Single cell within a tablet row: whether it shows content or a web tile, and its index into the
 * matching list.
 */
package ca.zenvazo.mobile.tvecore.adapters;

// Facade for spanners of Content and WebTiles
class ContentTabletRecyclerSubEntity {
    enum Type {
        CONTENT,
        WEBTILE,
    }

    private final Type mType;
    private final int mRelativePosition;

    public ContentTabletRecyclerSubEntity(Type type, int relativePosition) {
        mType = type;
        mRelativePosition = relativePosition;
    }

    public Type getType() {
        return mType;
    }

    public int getRelativePosition() {
        return mRelativePosition;
    }
}
