/*
 * Records a watched item by content id, type and playback position; the two-argument constructor
 * starts the position at 0.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

public class WatchedContent {
    private static final String TAG = LogUtils.makeLogTag(WatchedContent.class);

    public Long contentId;

    public int position;

    public String type;

    public WatchedContent(Long _contentId, String _type) {
        this(_contentId, _type, 0);
    }

    public WatchedContent(Long _contentId, String _type, int _position) {
        contentId = _contentId;
        position = _position;
        type = _type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WatchedContent) {
            // Equality uses only contentId, so two entries that differ in position or type compare
            // equal.
            return ((WatchedContent) o).contentId.equals(contentId);
        }
        else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes only contentId, matching equals so hash-based lookups find an entry whatever its
        // position.
        return contentId == null ? 0 : contentId.hashCode();
    }

    @Override
    public String toString() {
        return "[" + contentId + ", " + position + "]";
    }

}
