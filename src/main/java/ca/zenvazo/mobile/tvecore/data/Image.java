/*
 * Describes one typed image with its URL and pixel size, built either from a JSON object or field
 * by field. The static helpers work over an image list. hasImages checks that each requested type
 * is present. getImageUrl picks the first image of a type and can add a size query parameter.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.exceptions.ImageNotParsableException;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable {

    private String type;

    private String url;
    private int width;
    private int height;


    public Image() {

    }

    /**
     * All four keys are required. A missing key or a wrong value type raises JSONException, which
     * is rethrown wrapped as ImageNotParsableException.
     */
    public Image(JSONObject jsonObject) throws ImageNotParsableException {
        try {

            type = jsonObject.getString("Type");
            url = jsonObject.getString("Url");
            width = jsonObject.getInt("Width");
            height = jsonObject.getInt("Height");

        } catch (JSONException e) {
            throw new ImageNotParsableException(e);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns true only when every requested type matches at least one image; the labelled
     * continue moves on to the next type at the first match. For images of types poster and
     * thumbnail, asking for poster and cover returns false. An empty list or no requested types
     * also returns false.
     */
    public static boolean hasImages(List<Image> images, String... imageTypes) {
        if (images == null || images.size() == 0 || imageTypes == null || imageTypes.length == 0)
            return false;
        else {
            imageTypeLoop:
            for (String imageType : imageTypes) {
                for (Image img : images) {
                    if (img.getType().equals(imageType)) {
                        continue imageTypeLoop;
                    }
                }

                return false;
            }
        }

        return true;
    }

    public static String getImageUrl(List<Image> images, String imageType, int width) {
        if (images == null) return null;

        //Returns the url of the first image of the given type; a positive width is
        //appended as a "size" param to determine how large it should be.
        for (Image img : images) {
            if (img.getType().equals(imageType)) {
                if (!imageType.equals("poster")) {
                    if (imageType.equals("thumbnail") || imageType.equals("cover")) {
                        width = width * 1;
                    }
                }

                return (width > 0) ? img.getUrl() + "?size=" + width : img.getUrl();
            }
        }

        // Null also results when no image in the list has the requested type.
        return null;
    }
}
