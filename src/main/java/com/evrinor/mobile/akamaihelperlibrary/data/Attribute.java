/*
 * Wraps an attributes JSON object, reading four string fields of which only the postal code is
 * exposed.
 */
package com.evrinor.mobile.akamaihelperlibrary.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Attribute {
    private String province;
    private String ais_comment;
    private String postal_code;
    private String aisuid;

    public Attribute(JSONObject attributeJSON){
        try{
            // Keys are read in this order, so the first missing one throws and leaves that field
            // and every later field null.
            province = attributeJSON.getString("province");
            ais_comment = attributeJSON.getString("ais_comment");
            postal_code = attributeJSON.getString("postal_code");
            aisuid = attributeJSON.getString("aisuid");
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPostalCode() {
        return postal_code;
    }
}
