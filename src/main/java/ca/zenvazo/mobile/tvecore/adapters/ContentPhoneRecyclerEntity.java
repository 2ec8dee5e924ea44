/*
 * Entry in the phone list's row mapping: a row kind plus an index whose meaning depends on that
 * kind, such as a raw item index for content rows.
 */
package ca.zenvazo.mobile.tvecore.adapters;

// Facade for spanners of Content, WebTiles, loading progress
class ContentPhoneRecyclerEntity {
    enum Type {
        CONTENT,
        AD,
        WEBTILE,
        LOADING,
    }

    private final Type mType;
    private final int mRelativePosition;

    public ContentPhoneRecyclerEntity(Type type, int relativePosition) {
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
