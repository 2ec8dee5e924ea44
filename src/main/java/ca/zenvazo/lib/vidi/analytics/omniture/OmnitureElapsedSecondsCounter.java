/*
 * Decides which elapsed-time milestones a heartbeat bundle reports: one 60-second report on the
 * first heartbeat, one at each later multiple of 60 seconds, and a single 20-second report.
 * Calling reset re-arms the one-shot flags.
 */
package ca.zenvazo.lib.vidi.analytics.omniture;

import android.os.Bundle;

class OmnitureElapsedSecondsCounter {


    private Listener listener;
    private boolean isFirst20;
    private boolean isFirst60;

    OmnitureElapsedSecondsCounter() {
        reset();
    }

    void reset() {
        isFirst20 = true;
        isFirst60 = true;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void onElapsedTimeInterval(Bundle bundle) {
        final boolean isLiveStream = bundle.getBoolean("is_live");
        long elapsedTime =
                bundle.getLong("elapsed_time", -1);

        long minimumElapsedTimeDifference = 20;
        // Non-live content needs a duration of at least 20; a missing duration reads as 0 and
        // reports nothing.
        if (listener != null && (isLiveStream || bundle.getLong("duration") >= minimumElapsedTimeDifference)) {
            // The first heartbeat reports the 60-second interval once.
            if (elapsedTime <= 1) {
                if (isFirst60) {
                    isFirst60 = false;
                    final int secondsFor60 = 60;
                    listener.notifyElapsedTime(bundle, secondsFor60);
                }
            } else if (elapsedTime % 60 == 0) {
                final int secondsFor60 = 60;
                listener.notifyElapsedTime(bundle, secondsFor60);
            } else if (isFirst20 && elapsedTime >= minimumElapsedTimeDifference) {
                isFirst20 = false;
                listener.notifyElapsedTime(bundle, 20);
            }
        }
    }

    public interface Listener {
        void notifyElapsedTime(Bundle bundle, final int seconds);
    }
}
