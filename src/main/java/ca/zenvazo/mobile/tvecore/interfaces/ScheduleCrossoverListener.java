package ca.zenvazo.mobile.tvecore.interfaces;

/**
 * clients should implement to receive notification of schedule crossovers
 */
public interface ScheduleCrossoverListener {
    /**
     * Called when playback crosses from one scheduled program to the next.
     */
    void onScheduleCrossover();
}
