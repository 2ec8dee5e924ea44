/*
 * Routes named analytics events to Listener callbacks and derives a few more from bundle contents.
 * processEvent switches on the event name, then records player state names so a later play can be
 * told apart from an unpause. It then checks playback percentage until both thresholds have fired.
 * Heartbeats go to the elapsed-seconds counter, which shares the listener, and
 * video_player_created resets both the percentage flags and that counter, so one converter can
 * serve successive videos.
 */
package ca.zenvazo.lib.vidi.analytics.omniture;

import android.os.Bundle;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;

class OmnitureEventConverter {
    /**
     * Owned by this converter; its listener and reset are driven only through setListener and
     * setupValues.
     */
    private final OmnitureElapsedSecondsCounter elapsedSecondsCounter =
            new OmnitureElapsedSecondsCounter();

    /**
     * Starts idle, so the first playing event after creation cannot be taken as an unpause.
     */
    private String lastPlayState = "video_player_state_idle";
    private Listener listener;

    /**
     * One-shot flags so each threshold is reported once per video; setupValues clears them.
     */
    private boolean is80Notified = false;
    private boolean is85Notified = false;

    void setListener(Listener listener) {
        this.listener = listener;
        // The counter needs the same listener, which works because Listener extends its interface;
        // without this call heartbeats report nothing.
        elapsedSecondsCounter.setListener(listener);
    }

    /**
     * Assumes setListener was called first; most branches call listener without a null check.
     * Unknown event names only update lastPlayState when they are player state names.
     */
    void processEvent(AnalyticsEvent event) {

        final String eventType = event.getName();
        final Bundle bundle = event.getBundle();
        switch (eventType) {
            case "video_player_created":
                setupValues();
                break;
            case "video_player_heartbeat":
                elapsedSecondsCounter.onElapsedTimeInterval(bundle);
                break;
            case "video_player_state_paused":
                listener.onPauseUnpause(bundle, true);
                break;
            case "video_player_state_playing":
                // Bundle.getBoolean returns false for a missing key, so a playing event without
                // the flag is not treated as a first play.
                final boolean isFirstPlay =
                        bundle.getBoolean("is_first_play");
                // A playing event that is neither the first play nor preceded by a paused state
                // reports nothing.
                if (isFirstPlay) {
                    listener.onPlayEvent(bundle);
                } else if (lastPlayState.equals("video_player_state_paused")) {
                    listener.onPauseUnpause(bundle, false);
                }
                break;
            case "video_player_rewind":
                final String rewindInSeconds =
                        "rewind in seconds";
                // A missing key gives -1, and only positive counts reach onStepRewind, so zero or
                // missing rewinds are dropped.
                final int rewindSeconds = bundle.getInt(rewindInSeconds, -1);
                if (isAStepRewind(rewindSeconds)) {
                    listener.onStepRewind(bundle, rewindSeconds);
                }
                break;
            case "video_player_start_scrub":
                listener.onVideoStartScrub(bundle);
                break;
            case "video_player_drm_error":
                listener.onDRMErrorEvent(bundle);
                break;
            case "download_attemp":
                listener.onOnDownloadAttempt(bundle);
                break;
            case "download_complete":
                listener.onDownloadCompleted(bundle);
                break;
            case "download_error": {
                // The heartbeat number is read as a string and is null when the key is absent.
                final String heartbeat = event.getBundle().getString(
                        "heartbeat_number");
                listener.onDownloadError(bundle,heartbeat);
                break;
            }
            case "application_auth_attempt":
                listener.onAuthenticationAttempt(bundle);
                break;
            case "application_auth_already_authenticated":
                listener.onUserAlreadyAuthenticated(bundle);
                break;
            case "application_auth_info_check":
                listener.onAuthenticationInfoClick(bundle);
                break;
            case "application_auth_sign_in":
                listener.onUserAuthentication(bundle);
                break;
            case "application_auth_sign_out":
                listener.onUserSignOut(bundle);
                break;
            case "ad_start":
                listener.onAdStart(bundle);
                break;
            case "ad_complete":
                listener.onAdComplete(bundle);
                break;
            default:
                break;
        }

        // Records only player state names, so the pause check above sees the last play state.
        if (eventType.startsWith("video_player_state_")) {
            lastPlayState = eventType;
        }

        // Skips the percentage work once both thresholds have fired.
        if (!is80Notified || !is85Notified) {
            calculateElapsedTimePercentage(bundle);
        }
    }

    private void calculateElapsedTimePercentage(Bundle bundle) {

        long duration = bundle.getLong("duration");
        long elapsedTime =
                bundle.getLong("elapsed_time", -1);
        // Events whose bundle lacks a positive duration or elapsed time (missing keys read as 0 or
        // -1) leave the flags unchanged.
        if (elapsedTime <= 0 || duration <= 0) {
            return;
        }

        // Multiplying by 1.0 forces floating-point division; e.g. elapsed 85 of duration 100 gives
        // 0.85, which fires the 80 callback and then the 85 callback in the same call.
        double elapsedTimePercintage = (1.0 * elapsedTime) / duration;

        if (!is80Notified && elapsedTimePercintage >= 0.80) {
            is80Notified = true;
            listener.onVideoCompletedAt(bundle, VideoPercentage.COMPLETED_AT_80);
        }

        if (!is85Notified && elapsedTimePercintage >= 0.85) {
            is85Notified = true;
            listener.onVideoCompletedAt(bundle, VideoPercentage.COMPLETED_AT_85);
        }

    }

    private void setupValues() {
        is80Notified = false;
        is85Notified = false;
        elapsedSecondsCounter.reset();
    }

    private boolean isAStepRewind(int seconds) {
        return seconds > 0;
    }

    interface Listener extends OmnitureElapsedSecondsCounter.Listener {
        void onPlayEvent(Bundle bundle);

        void onPauseUnpause(Bundle bundle, boolean isPauseEvent);

        void onStepRewind(Bundle bundle, final int seconds);

        void onVideoStartScrub(Bundle bundle);

        void onVideoCompletedAt(Bundle bundle, VideoPercentage percentage);

        void onDRMErrorEvent(Bundle bundle);

        void onOnDownloadAttempt(Bundle bundle);

        void onDownloadCompleted(Bundle bundle);

        void onDownloadError(Bundle bundle, String heartbeatNumber);

        void onAuthenticationAttempt(Bundle bundle);

        void onUserAlreadyAuthenticated(Bundle bundle);

        void onUserSignOut(Bundle bundle);

        void onUserAuthentication(Bundle bundle);

        void onAuthenticationInfoClick(Bundle bundle);

        void onAdStart(Bundle bundle);

        void onAdComplete(Bundle bundle);
    }
}
