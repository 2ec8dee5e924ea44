package ca.zenvazo.mobile.tvecore.interfaces;

/**
 * Interface to update live streams
 */

public interface LiveStreamUpdateListener {
     /**
      * Called after the set of live streams has been refreshed.
      */
     void onLiveStreamsUpdated();

}
