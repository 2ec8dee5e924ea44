package ca.zenvazo.optinlibrary.helpers;

import android.content.Context;

import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.common.utils.AbsPreferenceHelper;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;
import ca.zenvazo.optinlibrary.exceptions.InvalidDecisionStateException;

/**
 * Helper class to wrap common logic to retrieve preference values.
 *
 * This helper class is responsible to get "global" values about various data. For network-related
 * requests, check the NetworkRequestBuilder class.
 */
public final class PreferenceHelper extends AbsPreferenceHelper {

    // ==============================================================================
    // Static Fields
    // ==============================================================================
    private static final String TAG = LogUtils.makeLogTag(PreferenceHelper.class);

    // ==============================================================================
    // Setter Methods
    // ==============================================================================

    /**
     * Save to preference the subId value.
     *
     * @param context the context to access the preferences
     * @param subId the subId value
     */
    public static void setSubId(Context context, String subId) {
        LogUtils.LOGD(TAG, "setSubId() called with: subId = [" + subId + "]");
        // A null subId is passed straight through, with no check.
        setPreference(context, "SUBID", subId);
    }

    // ==============================================================================
    // Getter Methods
    // ==============================================================================

    /**
     * Get the subId value that's in the preferences
     *
     * @param context the context to access the value
     * @return the subId value
     */
    public static String getSubId(Context context) {
        // Returns null when no subId has ever been saved.
        return getPreference(context, "SUBID", null);
    }

    /**
     * Reset the last decision state's content. After calling this method, the
     * getLastDecisionState method will return UNDECIDED.
     *
     * @param context the context to access the preferences
     */
    public static void resetLastDecisionState(Context context) {
        LogUtils.LOGD(TAG, "resetLastDecisionState() called with: context = [" + context + "]");
        // Clearing both keys makes getLastDecisionState return UNDECIDED and the timestamp read 0.
        setPreference(context, "LAST_DECISIONSTATE", null);
        setPreference(context, "LAST_DECISIONSTATE_TIMESTAMP", 0L);
    }

    /**
     * Saves the decision state in Preference, along with the current timestamp
     *
     * @param context application context
     * @param decisionState DecisionState enum object to save
     */
    public static void setLastDecisionState(Context context, OptIn.DecisionState decisionState) {
        // The timestamp is the local wall-clock time at saving, in milliseconds since the epoch.
        long currentTimestamp = System.currentTimeMillis();
        setPreference(context, "LAST_DECISIONSTATE_TIMESTAMP", currentTimestamp);
        // The enum's toString value is stored, so DecisionState.from must accept that same text
        // when it is read back.
        setPreference(context, "LAST_DECISIONSTATE", decisionState.toString());

        LogUtils.LOGD(TAG, "setLastDecisionState() called with: context = [" + context +
                "], decisionState = [" + decisionState + "], currentTimestamp = [" + currentTimestamp + "]");
    }

    /**
     * Gets the last decision state stored in Preference
     *
     * @param context application context
     * @return the decision state in the preference, or UNDECIDED in other cases
     */
    public static OptIn.DecisionState getLastDecisionState(Context context) {
        LogUtils.LOGD(TAG, "getLastDecisionState() called with: context = [" + context + "]");
        OptIn.DecisionState decisionState;

        try {
            String decisionStatePreference = getPreference(context, "LAST_DECISIONSTATE", null);

            // A missing value is routed through the same catch as an unknown value, so both give
            // UNDECIDED.
            if (decisionStatePreference == null) {
                throw new InvalidDecisionStateException("Value in preference is null");
            }

            // Unknown strings throw InvalidDecisionStateException, which is logged as an error
            // before falling back.
            decisionState = OptIn.DecisionState.from(decisionStatePreference);
        } catch(InvalidDecisionStateException error) {
            LogUtils.LOGE(TAG, "getLastDecisionState: " + error.getMessage(), error);
            decisionState = OptIn.DecisionState.UNDECIDED;
            LogUtils.LOGD(TAG, "getLastDecisionState: Returning = [" + decisionState + "]");
        }

        return decisionState;
    }

    /**
     * Gets the timestamp of the last decision state stored in Preference
     *
     * @param context application context
     * @return the timestamp at which the user made a decision
     */
    public static long getLastDecisionStateTimestamp(Context context) {
        // A value of 0 means there is no recorded decision, either never set or reset.
        long returnValue = getPreference(context, "LAST_DECISIONSTATE_TIMESTAMP", 0L);
        LogUtils.LOGD(TAG, "getLastDecisionStateTimestamp() called with: context = [" + context
                + "] - Returning = [" + returnValue + "]");

        return returnValue;
    }

}
