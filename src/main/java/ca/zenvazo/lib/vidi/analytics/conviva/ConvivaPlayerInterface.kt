/*
 * Attaches one player state manager to an existing Conviva content session and forwards player
 * state, warnings and seek events to it. The init block sets up the manager and registers this
 * object as its measure interface before attaching it. Every setter does nothing once
 * contentSessionKey is -2, which cleanup sets after it releases the manager and ends the session.
 * The setters swallow ConvivaException, while cleanup lets it through.
 */
package ca.zenvazo.lib.vidi.analytics.conviva

import android.os.Bundle
import com.conviva.api.Client
import com.conviva.api.ConvivaException
import com.conviva.api.player.IClientMeasureInterface
import com.conviva.api.player.PlayerStateManager

/**
 * A Class responsible for sending player analytics events into the respective session
 */
class ConvivaPlayerInterface @Throws(ConvivaException::class) constructor(
    private val convivaClient: Client,
    exoPlayerVersion: String,
    private var contentSessionKey: Int) :
    IClientMeasureInterface {

    private var playerStateManager: PlayerStateManager = convivaClient.playerStateManager

    init {
        playerStateManager.setPlayerType("PLAYER_TYPE")
        playerStateManager.setPlayerVersion(exoPlayerVersion)
        // After this registration, the manager queries the overridden measure methods at the end
        // of the class.
        playerStateManager.setClientMeasureInterface(this);
        convivaClient.attachPlayer(contentSessionKey, playerStateManager)
    }

    fun setPlayerState(playerState:PlayerStateManager.PlayerState){
        try{
            if(contentSessionKey != -2){
                playerStateManager.setPlayerState(playerState)
            }
        }catch (e:ConvivaException){}
    }

    fun setPlayerError(extras: Bundle){
        try{
            // The error is sent only when the bundle has "heartbeat_number"; that key's string
            // becomes the message, with "error" used if its value is null, and the severity is
            // always WARNING.
            if(contentSessionKey != -2 && extras.containsKey("heartbeat_number")){
                playerStateManager.sendError(extras.getString("heartbeat_number", "error"), Client.ErrorSeverity.WARNING)
            }
        }catch (e:ConvivaException){}
    }
    fun setSeekStart(extras: Bundle){
        try{
            if(contentSessionKey != -2){
                // A missing "elapsed_time" gives 0.
                val elapsedTime = extras.getLong("elapsed_time").toInt()
                playerStateManager.setPlayerSeekStart(elapsedTime)
            }
        }catch (e:ConvivaException){}
    }
    fun setSeekEnd(){
        try{
            if(contentSessionKey != -2){
                playerStateManager.setPlayerSeekEnd()
            }
        }catch (e:ConvivaException){}

    }
    @Throws(ConvivaException::class)
    fun cleanup(){
        // The -2 check keeps repeated calls harmless. If any step throws, the key is not reset, so
        // a later call runs all the steps again.
        if(contentSessionKey != -2) {

            playerStateManager.removeClientMeasureInterface()
            playerStateManager.cleanup()
            convivaClient.releasePlayerStateManager(playerStateManager)
            convivaClient.cleanupSession(contentSessionKey)

            contentSessionKey = -2
        }

    }
    /**
     * These measure methods return fixed values instead of reading anything from the player.
     */
    override fun getBufferLength(): Int {
        return -1
    }

    override fun getFrameRate(): Int {
        return -1
    }

    override fun getPHT(): Long {
        return 0
    }

    override fun getSignalStrength(): Double {
        return 0.0
    }

}
