package ca.zenvazo.mobile.tvecore.data;

import android.util.Pair;

/**
 * Helper class to use as a String,String Pair
 */
public class NameValuePair extends Pair<String, String> {

    /**
     * Constructor for a Pair.
     *
     * @param first the first object in the Pair
     * @param second the second object in the pair
     */
    public NameValuePair(String first, String second) {
        // Adds no behaviour; it only fixes both type parameters to String.
        super(first, second);
    }

}
