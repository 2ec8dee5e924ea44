package ca.zenvazo.lib.vidi.analytics.omniture;

import android.text.TextUtils;

import ca.zenvazo.lib.shared.util.log.Log;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.HashMap;
import java.util.Map;

/**
 * Entity representing a group of values used to send a specific Omniture event.
 */
class EventData {

    /**
     * Props and evars share the same key type; a key written by putInPropsAndEvars lands in both
     * maps.
     */
    private final HashMap<OmniturePropsEvars, String> properties;
    private final HashMap<OmniturePropsEvars, String> eVariables;
    private final HashMap<OmnitureEventType, String> events;

    private String appState;

    EventData() {
        properties = new HashMap<>();
        eVariables = new HashMap<>();
        events = new HashMap<>();
        appState = null;
    }

    /**
     * A later put with the same key replaces the earlier value in both maps.
     */
    void putInPropsAndEvars(OmniturePropsEvars key,
                            String value) {
        properties.put(key, value);
        eVariables.put(key, value);
    }

    void putOnlyInEvars(OmniturePropsEvars key,
                           String value) {
        eVariables.put(key, value);
    }

    void setAppState(String appState) {
        this.appState = appState;
    }

    void putEvent(OmnitureEventType key) {
        // The empty value means only the label is written, since empty values are skipped when
        // joining.
        events.put(key, "");
    }

    /**
     * Copies events, props, evars and app state of the given data into the measurement.
     *
     * @param aMeasurement Measurement to be filled.
     * @param data         Values to be copied.
     */
    static void loadEventDataIntoADSMesurement(ADMS_Measurement aMeasurement, EventData data) {
        String eventsStr = convertEventMapIntoString(data.events);
        // With no events, setEvents is never called, so no empty events string reaches the
        // measurement.
        if (eventsStr != null) {
            aMeasurement.setEvents(eventsStr);
        }
        for (Map.Entry<OmniturePropsEvars, String> entry : data.properties.entrySet()) {
            aMeasurement.setProp(entry.getKey().value, entry.getValue());
        }
        for (Map.Entry<OmniturePropsEvars, String> entry : data.eVariables.entrySet()) {
            aMeasurement.setEvar(entry.getKey().value, entry.getValue());
        }
        // A null or empty app state is left off the measurement.
        if (!TextUtils.isEmpty(data.appState)) {
            aMeasurement.setAppState(data.appState);
        }
    }

    /**
     * Logs the content of the given data.
     *
     * @param log  Logger to write to.
     * @param data Values to be logged.
     */
    static void printEventData(Log log, EventData data) {
        String eventsStr = convertEventMapIntoString(data.events);
        log.d("New Omniture event:");
        if (eventsStr != null) {
            log.d("\tEvents: " + eventsStr);
        }
        if (!data.properties.isEmpty()) {
            log.d("\tProperty:");
            for (Map.Entry<OmniturePropsEvars, String> entry : data.properties.entrySet()) {
                log.d("\t  <" + entry.getKey().value + ", " + entry.getValue() + ">");
            }
        }
        if (!data.eVariables.isEmpty()) {
            log.d("\tEvar:");
            for (Map.Entry<OmniturePropsEvars, String> entry : data.eVariables.entrySet()) {
                log.d("\t  <" + entry.getKey().value + ", " + entry.getValue() + ">");
            }
        }
        if (!TextUtils.isEmpty(data.appState)) {
            log.d("\tAppState: " + data.appState);
        }
    }


    /**
     * Joins the event labels, each followed by its non-empty value, with commas.
     *
     * @param eventMap Events to be joined.
     * @return The joined string, or null if there are no events.
     */
    private static String convertEventMapIntoString(HashMap<OmnitureEventType, String> eventMap) {
        // Returning null rather than an empty string lets callers skip setting events at all.
        if (eventMap.isEmpty())
            return null;

        StringBuilder eventsBuilder = new StringBuilder();
        boolean isFirst = true;
        // HashMap order is unspecified, so labels may come out in any order; for example, EVENT_5
        // and EVENT_13 could give either label first.
        for (Map.Entry<OmnitureEventType, String> entry : eventMap.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                eventsBuilder.append(",");
            }
            eventsBuilder.append(entry.getKey().label);
            // The value is appended directly after the label with no separator between them.
            if (!TextUtils.isEmpty(entry.getValue())) {
                eventsBuilder.append(entry.getValue());
            }
        }
        return eventsBuilder.toString();
    }
}
