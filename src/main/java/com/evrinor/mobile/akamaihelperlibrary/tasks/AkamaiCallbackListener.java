/*
 * Holds the pieces of an exchange for a concrete subclass: an init object, an identity object, a
 * growing list of resource-access objects and two strings set through setAi and setAz. Subclasses
 * implement onAkamaiSuccess and onAkamaiFailure, which take the same kinds of objects this class
 * stores.
 */
package com.evrinor.mobile.akamaihelperlibrary.tasks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AkamaiCallbackListener
{
    private String mId;
    private String mZone;
    private JSONObject mInit;
    private JSONObject mIdentity;
    /**
     * Starts empty and is never reassigned, so getResourceAccess never returns null; it returns
     * this live list, not a copy.
     */
    private List<JSONObject> mResourceAccess = new ArrayList<>();

    public void setInit(JSONObject init)
    {
        this.mInit = init;
    }

    public void setIdentity(JSONObject identity)
    {
        this.mIdentity = identity;
    }

    public void addResourceAccess(JSONObject resourceAccess)
    {
        // Null entries are dropped, so the list holds only real objects.
        if(resourceAccess != null)
        {
            this.mResourceAccess.add(resourceAccess);
        }
    }

    public String getAi()
    {
        return mId;
    }

    public void setAi(String ai)
    {
        this.mId = ai;
    }

    public String getAz()
    {
        return mZone;
    }

    public void setAz(String az)
    {
        this.mZone = az;
    }

    public JSONObject getInit() {
        return mInit;
    }

    public JSONObject getIdentity() {
        return mIdentity;
    }

    public List<JSONObject> getResourceAccess()
    {
        return mResourceAccess;
    }

    /**
     * Defaults to true: only an init object with an "authenticated" key can give false, and a
     * value getBoolean can't read also falls back to true. E.g. {"authenticated":false} gives
     * false, while {} or a null init gives true.
     */
    public boolean softCheckIfAuthenticated()
    {
        try
        {
            if(mInit != null && mInit.has("authenticated"))
            {
                return mInit.getBoolean("authenticated");
            }
        }
        catch(Exception ignored) {}

        return true;
    }

    public abstract void onAkamaiSuccess(JSONObject init, JSONObject identity, List<JSONObject> resourceAccess);
    public abstract void onAkamaiFailure(JSONObject init, String message);
}
