/*
 * Inflates the replay screen, fills its title, image and localized labels from VideoMetadata, and
 * forwards taps on the watch-again view to registered listeners. The constructor runs init, which
 * creates the listener list and looks up the child views, so every other method depends on it
 * having run. The layer shows itself only for state 1, and release drops all listeners.
 */
package ca.zenvazo.lib.vidi.player.replay;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.style.VideoPlayerStyle;
import ca.zenvazo.lib.vidi.player.utils.ImageDownloader;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.player.utils.TextViewKt;

import java.util.ArrayList;
import java.util.List;

public class PlayerReplayLayerView extends ConstraintLayout implements PlayerReplayLayer {
    private List<PlayerReplayLayer.OnEventListener> eventListeners;
    private VideoPlayerStyle playerStyle;
    private ImageView currentVideoImage;
    private TextView videoTitle;

    public PlayerReplayLayerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout into this view, so the findViewById lookups below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.bmlib_player_replay_layer_view, this);

        eventListeners = new ArrayList<>();

        videoTitle = findViewById(R.id.bml_player_text_current_video_title);
        currentVideoImage = findViewById(R.id.bml_player_current_video_image);

        View watchAgain = findViewById(R.id.bml_player_view_watch_again);
        // Notifies listeners in registration order. After release the list is empty, so taps
        // notify no one.
        watchAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PlayerReplayLayer.OnEventListener listener : eventListeners) {
                    listener.onReplayClick();
                }
            }
        });
    }

    public void setStyle(VideoPlayerStyle style) {
        playerStyle = style;
    }

    @Override
    public void addOnEventListener(OnEventListener onEventListener) {
        // Null listeners and ones already registered (compared by equals) are ignored, so each
        // listener is notified at most once per tap.
        if (onEventListener != null && ! eventListeners.contains(onEventListener)) {
            eventListeners.add(onEventListener);
        }
    }

    public void setVideoMetadata(VideoMetadata videoMetadata) {
        if (videoMetadata == null) {
            return;
        }

        // An empty title or a missing image keeps whatever the previous metadata set instead of
        // clearing it.
        if (videoTitle != null && ! TextUtils.isEmpty(videoMetadata.getTitle())) {
            videoTitle.setText(videoMetadata.getTitle());
        }

        if (currentVideoImage != null && videoMetadata.getImageUri() != null) {
            // Loads asynchronously for http URIs; any other URI is decoded as a local file path.
            new ImageDownloader().load(videoMetadata.getImageUri().toString()).into(currentVideoImage);
        }

        Language language = videoMetadata.getContentLanguage();
        TextView watchAgain = findViewById(R.id.bml_player_text_watch_again);
        TextView justWatched = findViewById(R.id.bml_player_text_just_watched);

        // The labels are resolved again for the content language on every call, so switching
        // metadata also switches their language.
        TextViewKt.setText(watchAgain, R.string.bml_player_end_screen_watch_again, language);
        TextViewKt.setText(justWatched, R.string.bml_player_end_screen_just_watched, language);
    }

    @Override
    public void onStateChange(int state) {
        // Only visible once playback has completed (state 1)
        setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void release() {
        eventListeners.clear();
    }
}
