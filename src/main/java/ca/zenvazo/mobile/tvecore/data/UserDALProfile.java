package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDALProfile {
    private static final String TAG = LogUtils.makeLogTag(UserDALProfile.class);
    private final String mName;
    private final String mId;

    /**
     * Throws JSONException if "Name" or "Id" is missing.
     */
    private UserDALProfile(final JSONObject profileObject) throws JSONException {
        this(profileObject.getString("Name"), profileObject.getString("Id"));
    }

    private UserDALProfile(final String name, final String id) {
        mName = name;
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        return "Name: " + mName + ", Id: " + mId;
    }

    @Override
    public boolean equals(Object obj) {

        // Both name and id must match. Objects of any other type are never equal.
        if (obj instanceof UserDALProfile) {
            final UserDALProfile profile = (UserDALProfile) obj;
            return getName().equals(profile.getName()) && getId().equals(profile.getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int result = mName != null ? mName.hashCode() : 0;
        return 31 * result + (mId != null ? mId.hashCode() : 0);
    }

    public static UserDALProfile from(final JSONObject profileObject) throws JSONException {
        return new UserDALProfile(profileObject);
    }

    /**
     * Create a collection of UserDALProfile objects from a JSONArray object.
     * <p>
     * This method will create a list that contains no entries for the following cases:
     * <ul>
     * <li>A null array is passed in.</li>
     * <li>A non-null empty array is passed in.</li>
     * </ul>
     *
     * @param jsonArray A JSON Array containing JSON objects representing UserDALProfiles. Passing in a null array will result in an empty list being returned.
     * @return A list of UserDALProfile objects, empty if you get a null or empty JSON array.
     * @throws JSONException if any item in the passed array is not a JSON object.
     */
    public static List<UserDALProfile> from(final JSONArray jsonArray) throws JSONException {
        // The list is created first so the null case can return it empty.
        final List<UserDALProfile> dalProfiles = new ArrayList<>();

        // Don't throw NPEs if we somehow end up with a null array. Return an empty list.
        if (jsonArray == null) {
            return dalProfiles;
        }

        // Entries keep array order. A single non-object entry aborts the whole call and no partial
        // list is returned.
        for (int i = 0; i < jsonArray.length(); i++) {
            dalProfiles.add(UserDALProfile.from((jsonArray.getJSONObject(i))));
        }

        return dalProfiles;
    }

    /**
     * Comparator class for UserDALProfiles
     */
    public static class Comparators {

        /**
         * Resulting order: named profiles ascending, then profiles with a null name, then null
         * profiles. For example, [null, "Bo", (null name), "Al"] sorts to ["Al", "Bo", (null
         * name), null].
         */
        public static class SortByName implements Comparator<UserDALProfile> {

            // null values will be placed to the end of the list on the result
            @Override
            public int compare(UserDALProfile profile, UserDALProfile nextProfile) {
                // null profiles go last; two null profiles are equal
                if (profile == null && nextProfile != null) return 1;
                if (profile != null && nextProfile == null) return -1;
                if (profile == null && nextProfile == null) return 0;

                // null names go last; two null names are equal
                if (profile.getName() == null && nextProfile.getName() != null) return 1;
                if (profile.getName() != null && nextProfile.getName() == null) return -1;
                if (profile.getName() == null && nextProfile.getName() == null) return 0;

                // String.compareTo is case-sensitive, so "Zed" sorts before "amy" because
                // uppercase letters come first.
                return profile.getName().compareTo(nextProfile.getName());
            }
        }
    }
}
