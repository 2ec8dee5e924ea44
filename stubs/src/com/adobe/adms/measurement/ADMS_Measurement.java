// Stand-in for Adobe's old AppMeasurement (com.adobe.adms.measurement): keeps settings, variables and tracked calls; sends nothing.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ADMS_Measurement {

    private static ADMS_Measurement sharedInstance;

    private final Map<String, Object> config = new HashMap<>();
    private final Map<String, Object> vars = new HashMap<>();
    private final List<Map<String, Object>> trackedCalls = new ArrayList<>();

    public static synchronized ADMS_Measurement sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ADMS_Measurement();
        }
        return sharedInstance;
    }

    public static ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public synchronized void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        config.put("reportSuiteIDs", reportSuiteIDs);
        config.put("trackingServer", trackingServer);
    }

    public synchronized void setReportSuiteIDs(String reportSuiteIDs) {
        config.put("reportSuiteIDs", reportSuiteIDs);
    }

    public synchronized void setSSL(boolean ssl) {
        config.put("ssl", ssl);
    }

    public synchronized void setDebugLogging(boolean debugLogging) {
        config.put("debugLogging", debugLogging);
    }

    /**
     * Empty here, as is stopActivity; in Adobe's library this pair marks the app's lifecycle, from
     * which it counts launches and sessions.
     */
    public void startActivity(Activity activity) {
    }

    public void stopActivity() {
    }

    public synchronized void setEvents(String events) {
        vars.put("events", events);
    }

    public synchronized void setProp(int index, String value) {
        vars.put("prop" + index, value);
    }

    public synchronized void setEvar(int index, String value) {
        vars.put("eVar" + index, value);
    }

    public synchronized void setHier(int index, String value) {
        vars.put("hier" + index, value);
    }

    public synchronized void setChannel(String channel) {
        vars.put("channel", channel);
    }

    public synchronized void setAppState(String appState) {
        vars.put("appState", appState);
    }

    public synchronized void clearVars() {
        vars.clear();
    }

    public synchronized void trackAppState(String appState, Hashtable<String, Object> contextData) {
        Map<String, Object> call = new HashMap<>(vars);
        call.put("appState", appState);
        call.put("contextData", contextData);
        trackedCalls.add(call);
    }

    public synchronized void trackLink(String linkURL, String linkType, String linkName,
                                       Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        Map<String, Object> call = new HashMap<>(vars);
        call.put("linkURL", linkURL);
        call.put("linkType", linkType);
        call.put("linkName", linkName);
        call.put("contextData", contextData);
        if (variables != null) {
            call.putAll(variables);
        }
        trackedCalls.add(call);
    }

    public synchronized Map<String, Object> getConfig() {
        return new HashMap<>(config);
    }

    public synchronized Map<String, Object> getVars() {
        return new HashMap<>(vars);
    }

    /**
     * One map per trackAppState/trackLink call: the variables set at that time, the call's
     * arguments, and its context data under "contextData".
     */
    public synchronized List<Map<String, Object>> getTrackedCalls() {
        return new ArrayList<>(trackedCalls);
    }
}
