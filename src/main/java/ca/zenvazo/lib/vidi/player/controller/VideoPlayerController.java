package ca.zenvazo.lib.vidi.player.controller;

import ca.zenvazo.lib.vidi.player.control.PlayerControlLayer;
import ca.zenvazo.lib.vidi.player.info.Info;

/**
 * Entry point given to integrations for querying and pausing playback and registering listeners.
 */
public interface VideoPlayerController {
    /**
     * Player controller listener passed to the video player for integration specific events
     * which fall separate to player standard controls. E.g. Episode change
     */
    interface ControllerListener {
        /**
         * index is the position of the chosen episode in the season data from setSeasonInfoData.
         */
        void onEpisodeClick(int index);
    }

    int getVideoPosition();
    void pauseVideo();
    void addControllerListener(ControllerListener listener);
    void removeControllerListener(ControllerListener listener);
    void setSeasonInfoData(Info.Season info);
    void setLiveShowName(String seriesName);
    void addPlayerControlListener(PlayerControlLayer.OnEventListener onPlayerControlListener);
    void removePlayerControlListener(PlayerControlLayer.OnEventListener onPlayerControlListener);
}
