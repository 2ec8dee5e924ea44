/*
 * Receives the shared schedule timestamp whenever it is set.
 */
package ca.zenvazo.mobile.tvecore.fragments.liveschedule;

public interface SynchronizedScheduleListViewListener {

    void notifyTimeStampChanged(String ts);
}
