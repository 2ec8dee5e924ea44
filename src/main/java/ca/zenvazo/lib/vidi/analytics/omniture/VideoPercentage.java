/*
 * Maps completion milestones to Omniture event types, e.g. COMPLETED_AT_80 to EVENT_10, readable
 * through getEventType; the converter fires the 80 and 85 milestones.
 */
package ca.zenvazo.lib.vidi.analytics.omniture;

enum VideoPercentage {
    COMPLETED_AT_95(OmnitureEventType.EVENT_6),

    COMPLETED_AT_85(OmnitureEventType.EVENT_14),

    COMPLETED_AT_80(OmnitureEventType.EVENT_10);

    private final OmnitureEventType eventType;

    VideoPercentage(final OmnitureEventType eventType) {
        this.eventType = eventType;
    }

    public OmnitureEventType getEventType() {
        return eventType;
    }

}
