/*
 * Callback pair that gets either the parsed JSON object with its raw text, or a failure message.
 */
package com.evrinor.mobile.akamaihelperlibrary.tasks;

import org.json.JSONObject;

public interface JsonTaskListener
{
    void onSuccess(JSONObject json, String raw_json);
    void onFailure(String message);
}
