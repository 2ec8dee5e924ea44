/*
 * Hosts one MobileVideoPlayerFragment in the player frame. The fragment is built from the
 * launching intent's extras, rebuilt from saved state after recreation, and replaced when a new
 * intent arrives. Saved state copies the intent extras and puts the metadata back as a
 * SavedInstanceMetadata that holds the playback position under "play_location", so the rebuilt
 * fragment gets that position in its arguments.
 */
package ca.zenvazo.lib.vidi.player.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import ca.zenvazo.lib.vidi.player.MobileVideoPlayerFragment;
import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.controller.VideoPlayerController;
import ca.zenvazo.lib.vidi.player.metadata.SavedInstanceMetadata;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;

public class VideoPlayerActivity extends AbstractVideoPlayerActivity {
    private MobileVideoPlayerFragment playerFragment;
    private VideoMetadata videoMetadata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bmlib_player_layout);

        Bundle bundale = getIntent().getExtras();
        if (bundale != null) {
            videoMetadata = (VideoMetadata) bundale.getParcelable("video_metadata");
        }

        // Only a first launch builds the fragment here; after recreation onRestoreInstanceState
        // does it, so one fragment is added per creation.
        if (savedInstanceState == null) {
            handleView(getIntent().getExtras());
        }
    }

    private void handleView(Bundle bundle) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The previous fragment is released before a new one replaces it in the frame.
        if (null != playerFragment) {
            playerFragment.release();
        }
        playerFragment = new MobileVideoPlayerFragment();
        playerFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.bml_player_frame_layout, playerFragment, VideoPlayerFragment.class.getSimpleName()).commit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This bundle is what onSaveInstanceState wrote: the intent extras plus the wrapped
        // metadata.
        handleView(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle playbackData = new Bundle();
        playbackData.putLong("play_location", getController().getVideoPosition());
        // Extras go in first so the SavedInstanceMetadata written next replaces their
        // "video_metadata" entry.
        outState.putAll(getIntent().getExtras());
        outState.putParcelable("video_metadata", new SavedInstanceMetadata(videoMetadata, playbackData));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent and its metadata replace the old ones, so a recreation restores this video.
        setIntent(intent);
        videoMetadata = (VideoMetadata) intent.getParcelableExtra("video_metadata");
        handleView(intent.getExtras());
    }

    /**
     * Delegates to the current fragment, so handleView must already have run.
     */
    public VideoPlayerController getController() {
        return playerFragment.getController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
