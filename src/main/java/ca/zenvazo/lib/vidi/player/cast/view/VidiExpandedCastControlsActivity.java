/*
 * Full-screen cast controls that show the loaded item's title and image with a single play/pause
 * button. onCreate fills the layout, then, when a CastManager is available, builds
 * SimpleCastListener to bind the views and show metadata, syncs the button, registers it and a
 * connection listener, and asks the manager to refresh. The screen closes itself on cast
 * disconnect, playback finish or any player error, and onDestroy removes both listeners.
 */
package ca.zenvazo.lib.vidi.player.cast.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.cast.CastConnectionListener;
import ca.zenvazo.lib.vidi.player.cast.CastListener;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.cast.CastPlayState;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.ImageDownloader;

import com.google.android.gms.cast.framework.CastSession;

public class VidiExpandedCastControlsActivity extends Activity {

    private SimpleCastListener dataConsumer;
    private CastConnectionListener castConnectionListener;
    private CastManager castManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bmlib_player_cast_expanded_controller_activity);
        this.castManager = CastManager.getInstance(this);
        if (this.castManager != null) {
            // Constructed after setContentView because its constructor looks up views in this
            // layout.
            this.dataConsumer = new SimpleCastListener(this);
            // Sets the button image from the current playback state before any status callback
            // arrives.
            this.dataConsumer.togglePlayButton();
            this.castConnectionListener = new CustomCastConnectionListener();
            this.castManager.addCastListener(this.dataConsumer);
            this.castManager.addCastConnectionListener(this.castConnectionListener);
            this.castManager.refresh();
        }
    }

    @Override
    protected void onDestroy() {

        if (this.castManager != null) {
            this.castManager.removeCastListener(this.dataConsumer);
            this.castManager.removeCastConnectionListener(this.castConnectionListener);
        }
        super.onDestroy();
    }

    private class CustomCastConnectionListener implements CastConnectionListener {

        @Override
        public void onCastConnected(CastSession castSession) {

        }

        @Override
        public void onCastDisconnected() {

            VidiExpandedCastControlsActivity.this.finish();
        }
    }

    /**
     * Static and holding the activity explicitly; it keeps the button, title and image views and
     * reads state from CastManager rather than from callback arguments.
     */
    private static class SimpleCastListener implements CastListener {
        private TextView titleText;
        private ImageView playPauseButton;
        private ImageView albumArt;
        private CastManager castManager;
        private Activity activity;

        SimpleCastListener(Activity activity) {
            this.activity = activity;
            this.castManager = CastManager.getInstance(activity);
            this.playPauseButton = activity.findViewById(R.id.ccPlayPausePlaceholder);
            this.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayButtonClick();
                }
            });
            this.titleText = activity.findViewById(R.id.tv_ccSlateShowName);
            this.albumArt = activity.findViewById(R.id.ccImage);
            this.setVideoInformation();
        }

        /**
         * Idle and loading disable the button and re-read the title and image from the loaded
         * metadata; buffering disables it without refreshing them.
         */
        @Override
        public void onPlayerIdle() {

            this.playPauseButton.setEnabled(false);
            this.setVideoInformation();
        }

        @Override
        public void onPlayerLoading() {

            this.playPauseButton.setEnabled(false);
            this.setVideoInformation();
        }

        @Override
        public void onPlayerBuffering() {

            this.playPauseButton.setEnabled(false);
        }

        /**
         * Play and pause re-enable the button and redraw it from the manager's state, not from
         * which callback fired.
         */
        @Override
        public void onPlayerPlay() {
            this.playPauseButton.setEnabled(true);
            togglePlayButton();
        }

        @Override
        public void onPlayerPause() {
            this.playPauseButton.setEnabled(true);
            togglePlayButton();
        }

        @Override
        public void onPlayerFinish() {
            activity.finish();
        }

        @Override
        public void onPlayerError(String errorMessage) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            activity.finish();
        }

        /**
         * The title falls back to the episode name, and when both are empty the previous text
         * stays. An image download starts only with a non-null URI, and nothing changes when no
         * metadata is loaded.
         */
        private void setVideoInformation() {

            VideoMetadata videoMetadata = this.castManager.getLoadedMetadata();

            if (videoMetadata == null) {
                return;
            }

            if (!TextUtils.isEmpty(videoMetadata.getTitle())) {
                this.titleText.setText(videoMetadata.getTitle());
            } else if (!TextUtils.isEmpty(videoMetadata.getEpisodeName())) {
                this.titleText.setText(videoMetadata.getEpisodeName());
            }

            if (videoMetadata.getImageUri() != null) {
                new ImageDownloader()
                        .load(videoMetadata.getImageUri().toString())
                        .into(this.albumArt);
            }
        }

        /**
         * Paused, or no manager, selects the playPauseStatePlaying image state; PLAYING_CONTENT
         * clears it with {0}; any other state leaves the image as it was.
         */
        void togglePlayButton() {
            if (this.playPauseButton == null) {
                return;
            }

            if (this.castManager == null || this.castManager.getPlaybackState() == CastPlayState.PAUSED) {
                this.playPauseButton.setImageState(new int[]{R.attr.playPauseStatePlaying}, true);
            } else if (this.castManager.getPlaybackState() == CastPlayState.PLAYING_CONTENT) {
                this.playPauseButton.setImageState(new int[]{0}, true);
            }
        }

        /**
         * Only PLAYING_CONTENT pauses; every other state, including paused or idle, sends play.
         */
        private void onPlayButtonClick() {
            if (this.castManager == null) {
                return;
            }
            if (this.castManager.getPlaybackState() == CastPlayState.PLAYING_CONTENT) {
                this.castManager.pause();
            } else {
                this.castManager.play();
            }

        }
    }
}
