package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDALIdentity {
    private final String mAccessToken;
    private final long mExpiryTime;

    /**
     * Any failure, including a null object or a non-numeric "expires_in", is rethrown as
     * JSONException, so a half-built instance is never returned.
     */
    private UserDALIdentity(final JSONObject userDALIdentityObject) throws JSONException {
        try {
            mAccessToken = userDALIdentityObject.getString("access_token");

            // "expires_in" is given in seconds, relative to the current server time.
            mExpiryTime = ScheduleManager.getInstance().getServerTime().getTimeInMillis() + (userDALIdentityObject.getLong("expires_in") * 1000);

        } catch (Exception e) {
            // Create a JSON exception in place so that the caller doesn't have to be aware of the implementation details.
            throw new JSONException(e.getMessage());
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Absolute expiry in server-clock milliseconds. For example, expires_in 3600 at server time T
     * gives T + 3,600,000.
     */
    public long getExpiryTime() {
        return mExpiryTime;
    }

    /**
     * Uses the server clock, the same one the expiry was based on. At exactly the expiry instant
     * the identity still counts as unexpired.
     */
    public boolean isExpired() {
        return ScheduleManager.getInstance().getServerTime().getTimeInMillis() > getExpiryTime();
    }

    public static UserDALIdentity from(final JSONObject userDALIdentityObject) throws JSONException {
        return new UserDALIdentity(userDALIdentityObject);
    }
}
