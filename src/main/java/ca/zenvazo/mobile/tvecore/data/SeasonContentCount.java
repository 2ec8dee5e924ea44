/*
 * Holds a count and a type read from one JSON object; both are read once in the constructor and
 * only exposed through getters afterwards.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.exceptions.ContentNotParsableException;
import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SeasonContentCount {
    
    private Long mCount;
    private String mType;
    
    public SeasonContentCount(JSONObject seasonContentCountJSON) throws ModelNotParsableException {
        // A JSONException from either lookup is rethrown wrapped in ContentNotParsableException,
        // so no partly built object is returned.
        try {
            mCount = JSONCommonParser.getLong(seasonContentCountJSON, "Count");
            mType = JSONCommonParser.getString(seasonContentCountJSON, "Type");
        } catch (JSONException e) { throw new ContentNotParsableException(e); }
    }
    
    public String getType() {
        return mType;
    }
    
    public Long getCount() {
        return mCount;
    }
}
