// Stand-in for Conviva's client API (com.conviva.api 2.x): keeps sessions, attached players and reports; sends nothing.
package com.conviva.api;

import com.conviva.api.player.PlayerStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Client {

    public enum ErrorSeverity {
        FATAL,
        WARNING
    }

    private final ClientSettings settings;
    private final Map<Integer, ContentMetadata> sessions = new HashMap<>();
    private final Map<Integer, PlayerStateManager> players = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private int nextSessionKey;
    private boolean initialized = true;

    public Client(ClientSettings settings, SystemFactory systemFactory) throws ConvivaException {
        this.settings = settings;
    }

    public ClientSettings getSettings() {
        return settings;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized int createSession(ContentMetadata metadata) throws ConvivaException {
        sessions.put(nextSessionKey, metadata);
        return nextSessionKey++;
    }

    /**
     * The content session key is ignored here, so the ad session is a plain session; in Conviva's
     * API it is tied to that content session.
     */
    public int createAdSession(int contentSessionKey, ContentMetadata adMetadata) throws ConvivaException {
        return createSession(adMetadata);
    }

    public PlayerStateManager getPlayerStateManager() throws ConvivaException {
        return new PlayerStateManager();
    }

    public void releasePlayerStateManager(PlayerStateManager playerStateManager) throws ConvivaException {
        playerStateManager.release();
    }

    public synchronized void attachPlayer(int sessionKey, PlayerStateManager playerStateManager) throws ConvivaException {
        players.put(sessionKey, playerStateManager);
    }

    public synchronized void cleanupSession(int sessionKey) throws ConvivaException {
        players.remove(sessionKey);
    }

    public synchronized void reportError(int sessionKey, String errorMessage, ErrorSeverity severity)
            throws ConvivaException {
        reports.add(sessionKey + " " + severity + ": " + errorMessage);
    }

    public synchronized void sendCustomEvent(int sessionKey, String eventName, Map<String, ?> attributes)
            throws ConvivaException {
        reports.add(sessionKey + " " + eventName + " " + attributes);
    }

    public synchronized void release() throws ConvivaException {
        players.clear();
        initialized = false;
    }

    /**
     * Metadata of every session created, by session key; sessions stay listed after cleanup.
     */
    public synchronized Map<Integer, ContentMetadata> getSessions() {
        return new HashMap<>(sessions);
    }

    /**
     * The player attached to each session that is not cleaned up yet.
     */
    public synchronized Map<Integer, PlayerStateManager> getAttachedPlayers() {
        return new HashMap<>(players);
    }

    /**
     * "sessionKey SEVERITY: message" for reportError and "sessionKey name attributes" for
     * sendCustomEvent, oldest first.
     */
    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }
}
