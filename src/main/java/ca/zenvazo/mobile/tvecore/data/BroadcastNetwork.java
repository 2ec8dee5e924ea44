/*
 * Serializable pairing of a network's id and name with its images. The id falls back to 0 and the
 * name to null when no IdName was given, and image URLs come from Image's shared lookup.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.io.Serializable;
import java.util.List;

public class BroadcastNetwork implements Serializable {

    private final IdName mIdName;
    private final List<Image> mImages;

    public BroadcastNetwork(IdName idName, List<Image> images) {
        mIdName = idName;
        mImages = images;
    }

    public long getId() {
        return mIdName != null ? mIdName.getId() : 0;
    }

    public String getName() {
        return mIdName != null ? mIdName.getName() : null;
    }

    public String getImageUrl(String imageType, int imageSize) {
        return Image.getImageUrl(mImages, imageType, imageSize);
    }

}
