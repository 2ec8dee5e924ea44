package ca.zenvazo.lib.vidi.player.activity;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;

/**
 * generic activity with support for audio focus
 */
public abstract class AbstractVideoPlayerActivity extends FragmentActivity implements AudioManager.OnAudioFocusChangeListener {
   
    public AbstractVideoPlayerActivity() {
        super();
    }

    /**
     * Callback when pause playbackState.
     */
    protected void onPause() {
        super.onPause();
        // Focus is given up whenever the activity leaves the foreground, so another app can take
        // the audio while this one is paused.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    /**
     * Callback when resume playbackState.
     */
    protected void onResume() {
        super.onResume();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested again on every resume; the result is not checked, so playback goes on
        // even when the request is denied.
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void onAudioFocusChange(int focusChange) {
        // TODO: To handle audio Focus
    }
}
