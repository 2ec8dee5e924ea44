// Stand-in for Conviva's client API (com.conviva.api 2.x): keeps the player state and reports it is given.
package com.conviva.api.player;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;

import java.util.ArrayList;
import java.util.List;

public class PlayerStateManager {

    public enum PlayerState {
        /**
         * Conviva's PlayerState also has UNKNOWN and NOT_MONITORED.
         */
        STOPPED,
        PLAYING,
        BUFFERING,
        PAUSED
    }

    private PlayerState playerState = PlayerState.STOPPED;
    private String playerType;
    private String playerVersion;
    private IClientMeasureInterface clientMeasureInterface;
    private int seekStart = -1;
    private final List<String> errors = new ArrayList<>();

    public void setPlayerState(PlayerState playerState) throws ConvivaException {
        this.playerState = playerState;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setClientMeasureInterface(IClientMeasureInterface clientMeasureInterface) {
        this.clientMeasureInterface = clientMeasureInterface;
    }

    public void removeClientMeasureInterface() {
        clientMeasureInterface = null;
    }

    public IClientMeasureInterface getClientMeasureInterface() {
        return clientMeasureInterface;
    }

    public void setPlayerSeekStart(int seekToPosition) throws ConvivaException {
        seekStart = seekToPosition;
    }

    public void setPlayerSeekEnd() throws ConvivaException {
        seekStart = -1;
    }

    /**
     * The position of the seek in progress, or -1.
     */
    public int getPlayerSeekStart() {
        return seekStart;
    }

    /**
     * Only kept in this list here; Conviva's manager reports the error through the session it is
     * attached to.
     */
    public void sendError(String errorMessage, Client.ErrorSeverity severity) throws ConvivaException {
        errors.add(severity + ": " + errorMessage);
    }

    /**
     * "SEVERITY: message" for each sendError call, oldest first.
     */
    public List<String> getErrors() {
        return new ArrayList<>(errors);
    }

    public void cleanup() throws ConvivaException {
        clientMeasureInterface = null;
    }

    public void release() throws ConvivaException {
        clientMeasureInterface = null;
    }
}
