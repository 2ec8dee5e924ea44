/*
 * Single callback; visible is true when the controls appear and false when they hide.
 */
package ca.zenvazo.lib.vidi.player.control;

/**
 * Told when the player controls are shown or hidden.
 */
public interface PlayerControlVisibilityChangeListener {
    void onPlayerControlVisibilityChange(boolean visible);
}
