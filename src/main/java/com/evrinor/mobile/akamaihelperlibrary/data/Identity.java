/*
 * Parses an identity JSON object into its Attribute block, name_id and aisuid, catching lookup
 * failures.
 */
package com.evrinor.mobile.akamaihelperlibrary.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Identity {
    private Attribute attributes;
    private String name_id;
    private String aisuid;

    public Identity (JSONObject identityJSON){
        try{
            // A missing "attributes" object throws first and leaves all three fields null; a
            // missing name_id also leaves aisuid null.
            attributes = new Attribute(identityJSON.getJSONObject("attributes"));
            name_id = identityJSON.getString("name_id");
            aisuid = identityJSON.getString("aisuid");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public Attribute getAttributes() {
        return attributes;
    }

    public String getAisuid() {
        return aisuid;
    }
}
