/*
 * Abstract base for catalogue items parsed from a JSON object. The constructor reads id, names,
 * descriptions, type and the genre, keyword, tag, image, people and broadcast-network lists
 * through the shared JSON parser helpers, and rethrows any JSONException as
 * ModelNotParsableException. Subclasses supply the primary network, and the brand-color lookup
 * depends on it. Image lookups delegate to Image's static helpers over the stored list, and the
 * broadcast-network accessors read only the first network. Other helpers build display strings,
 * such as a comma-joined genre list and an index letter for alphabetical grouping.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getJSONArray;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getLong;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getString;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.readBroadcastNetworkList;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.readIdNameList;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.readImageList;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.readPeopleList;

public abstract class AxisItem implements Serializable {

    protected long id;
    protected String name;
    protected String description;
    protected String shortDescription;
    protected String type;
    /**
     * Genres and images start as empty lists so an item built with the no-arg constructor can
     * still be iterated; the JSON constructor replaces them with whatever the list readers return.
     */
    protected List<IdName> genres = new ArrayList<>();
    protected List<IdName> keywords;
    protected List<IdName> tags;
    protected List<Image> images = new ArrayList<>();
    protected List<ContentPeopleModel> people;
    private List<BroadcastNetwork> broadcastNetworks;

    public AxisItem() {
    }

    public AxisItem(JSONObject jsonObject) throws ModelNotParsableException {
        try {
            id = getLong(jsonObject, "Id");
            name = getString(jsonObject, "Name");
            description = getString(jsonObject, "Desc");
            shortDescription = getString(jsonObject, "ShortDesc");
            type = getString(jsonObject, "Type");
            genres = readIdNameList(getJSONArray(jsonObject, "Genres"));
            keywords = readIdNameList(getJSONArray(jsonObject, "Keywords"));
            tags = readIdNameList(getJSONArray(jsonObject, "Tags"));
            images = readImageList(getJSONArray(jsonObject, "Images"));
            people = readPeopleList(getJSONArray(jsonObject, "People"));
            broadcastNetworks = readBroadcastNetworkList(getJSONArray(jsonObject, "BroadcastNetworks"));
        } catch (JSONException e) {
            throw new ModelNotParsableException(e);
        }
    }

    public abstract Network getPrimaryNetwork();

    public boolean hasBroadcastNetworks() {
        return broadcastNetworks != null && !broadcastNetworks.isEmpty();
    }

    public List<BroadcastNetwork> getBroadcastNetworks() {
        return broadcastNetworks;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return description;
    }

    public String getShortDesc() {
        return shortDescription;
    }

    /**
     * Requires the subclass's getPrimaryNetwork to return a non-null network, because its brand
     * color is read directly from the result.
     */
    public int getNetworkColor() {
        return getPrimaryNetwork().getBrandColor();
    }

    public String getImageUrl(String imageType, int imageSize) {
        return Image.getImageUrl(this.images, imageType, imageSize);
    }

    public boolean hasImages(String... imageTypes) {
        return Image.hasImages(this.images, imageTypes);
    }

    public List<IdName> getGenres() {
        return genres;
    }

    /**
     * Joins non-null, non-empty genre names with ", " and then strips the final separator. For
     * genres Drama, an empty name and Comedy, the builder holds "Drama, Comedy, " and the result
     * is "Drama, Comedy". Returns an empty string when no genre has a name.
     */
    public String getGenresAsString() {
        StringBuilder stringBuilder = new StringBuilder("");
        boolean emptyList = true;

        for (IdName genre : getGenres()) {
            if (genre.getName() != null && !genre.getName().isEmpty()) {
                emptyList = false;
                stringBuilder.append(genre.getName()).append(", ");
            }
        }

        return emptyList ? "" : stringBuilder.toString().substring(0, stringBuilder.length() - 2);
    }

    /**
     * Returns true when the item's type equals any entry of allowedTypes, comparing
     * case-sensitively; returns false for a null array or when nothing matches.
     */
    public boolean isOfType(String[] allowedTypes) {

        if (null == allowedTypes) {
            return false;
        } else {

            boolean obtainedType = false;

            for (String currentAllowedType : allowedTypes) {
                if (getType().equals(currentAllowedType)) {
                    obtainedType = true;
                    break;
                }
            }

            return obtainedType;
        }
    }

    /**
     * Normalises placeholder text: null, the literal "null" in any letter case, and blank or
     * whitespace-only strings all become null, and any other value is returned unchanged.
     */
    protected String checkForNull(String field) {
        return field == null || field.equalsIgnoreCase("null") || field.trim().equals("") ? null : field;
    }

    /**
     * Uses only the first broadcast network and asks for its image with size 0; returns null when
     * imageType is null or there are no networks.
     */
    public String getBroadcastNetworkImage(String imageType) {
        if (imageType != null && hasBroadcastNetworks()) {
            return getBroadcastNetworks().get(0).getImageUrl(imageType, 0);
        } else {
            return null;
        }
    }

    public String getBroadcastNetworkName() {
        if (!hasBroadcastNetworks()) {
            return null;
        }

        return getBroadcastNetworks().get(0).getName();
    }

    @Override
    public String toString() {
        return "[class=" + this.getClass().getSimpleName() + ", id=" + this.getId() + ", name=" + this.getName() + ", type=" + this.getType() + "]";
    }

    /**
     * Picks the letter used to group the item alphabetically. The leading articles "THE ", "A "
     * and "AN " and the prefix "STORIES FROM " are skipped, so "The Office" yields 'O'. A
     * resulting digit becomes '#', so "24" yields '#'. The name must be non-empty.
     */
    public char getCharacterRepresentative() {
        char firstCharacter = getName().toUpperCase().charAt(0);
        char letter = firstCharacter;

        String axisName = getName().toUpperCase();
        // The prefix checks run only for names of at least three characters; shorter names keep
        // their first upper-cased character.
        if (axisName.length() >= 3) {
            if (axisName.startsWith("THE ")) {
                letter = getName().toUpperCase().charAt(4);
            } else if (axisName.startsWith("A ")) {
                letter = getName().toUpperCase().charAt(2);
            } else if (axisName.startsWith("AN ")) {
                letter = getName().toUpperCase().charAt(3);
            } else if (axisName.startsWith("STORIES FROM ")) {
                letter = getName().toUpperCase().charAt(13);
            }
        }

        if (letter >= '0' && letter <= '9') {
            letter = '#';
        }

        return letter;
    }

}
