/*
 * Serializable bean for one playable package. Its fields are boxed types, so null marks a value
 * that was never set. The schedule dates have setters but no getters.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.io.Serializable;
import java.util.GregorianCalendar;

/**
 * One playable package of a content item: its id, availability window and duration in seconds.
 */
public class ContentPackage implements Serializable {

    private Long id;
    private GregorianCalendar scheduleStartDateTime;
    private GregorianCalendar scheduleEndDateTime;
    private Float duration;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setScheduleStartDateTime(GregorianCalendar scheduleStartDateTime) {
        this.scheduleStartDateTime = scheduleStartDateTime;
    }

    public void setScheduleEndDateTime(GregorianCalendar scheduleEndDateTime) {
        this.scheduleEndDateTime = scheduleEndDateTime;
    }

    public Float getDuration() {
        return duration;
    }

    public void setDuration(Float duration) {
        this.duration = duration;
    }
}
