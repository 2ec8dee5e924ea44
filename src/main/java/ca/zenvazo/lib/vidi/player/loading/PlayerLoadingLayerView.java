/*
 * Builds a loading overlay from an inflated layout with two panels: one shows the video title and
 * thumbnail while content loads, the other shows a spinner while buffering. onVideoLoad and
 * onVideoBuffering each make one panel visible and hide the other. setVideoMetadata fills the
 * loading panel, and setStyle tints both spinners with the brand color. onStateChange fades the
 * whole overlay in or out.
 */
package ca.zenvazo.lib.vidi.player.loading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.style.VideoPlayerStyle;
import ca.zenvazo.lib.vidi.player.utils.ImageDownloader;

public class PlayerLoadingLayerView
        extends ConstraintLayout
        implements PlayerLoadingLayer {

    /**
     * These two panels are assigned only in init, and onVideoLoad and onVideoBuffering use them
     * without null checks, so the layout must contain both ids.
     */
    private RelativeLayout layoutBuffering;
    private RelativeLayout layoutLoading;

    private ProgressBar bufferingProgress;
    private ProgressBar loadingProgress;
    private TextView videoTitle;
    private ImageView videoThumb;

    public PlayerLoadingLayerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with this view as parent attaches the layout's children here, which is why the
     * findViewById lookups below resolve.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bmlib_player_loading_layer, this);
        layoutBuffering = (RelativeLayout) findViewById(R.id.bml_player_layout_buffering);
        layoutLoading = (RelativeLayout) findViewById(R.id.bml_player_layout_loading);
        videoTitle = (TextView) findViewById(R.id.bml_player_video_title);
        videoThumb = (ImageView) findViewById(R.id.bml_player_current_video_image);
        bufferingProgress = (ProgressBar) findViewById(R.id.bml_player_layout_buffer_progressbar);
        loadingProgress = (ProgressBar) findViewById(R.id.bml_player_layout_loading_progressbar);
    }

    /**
     * Null metadata changes nothing. A missing image URI leaves the current thumbnail unchanged.
     */
    public void setVideoMetadata(VideoMetadata metadata) {
        if (metadata == null) {
            return;
        }

        if (videoTitle != null) {
            String title = metadata.getTitle();
            // A null or empty title keeps whatever text is already shown instead of blanking it.
            if (!TextUtils.isEmpty(title)) {
                videoTitle.setText(title);
            }
        }

        if (metadata.getImageUri() != null) {
            new ImageDownloader()
                    .load(metadata.getImageUri().toString())
                    .into(videoThumb);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unparseable string. Both spinners
     * parse the same string, so a bad brand color leaves neither one tinted, and the error is only
     * logged.
     */
    public void setStyle(VideoPlayerStyle style) {
        try {
            if (bufferingProgress != null) {
                bufferingProgress
                        .getIndeterminateDrawable()
                        .setColorFilter(Color.parseColor(style.getBrandColorHex()),
                                        PorterDuff.Mode.SRC_ATOP);
            }

            if (loadingProgress != null) {
                loadingProgress
                        .getIndeterminateDrawable()
                        .setColorFilter(Color.parseColor(style.getBrandColorHex()),
                                        PorterDuff.Mode.SRC_ATOP);
            }
        } catch (IllegalArgumentException e) {
            //Invalid color string
            LogFactory.newInstance(VideoPlayerStyle.class.getSimpleName()).e("Invalid brand color string");
        }
    }

    @Override
    public void onVideoLoad() {
        layoutLoading.setVisibility(View.VISIBLE);
        layoutBuffering.setVisibility(View.GONE);
    }

    @Override
    public void onVideoBuffering() {
        layoutLoading.setVisibility(View.GONE);
        layoutBuffering.setVisibility(View.VISIBLE);
    }

    /**
     * Only alpha is animated, over 750 ms. For example, state 1 goes to fully opaque and state 0
     * or 2 goes to transparent. Visibility is never changed, so a faded-out overlay still takes
     * layout space.
     */
    @Override
    public void onStateChange(int state) {
        // Fade in for state 1, fade out otherwise
        animate().alpha(state != 1 ? 0f : 1f).setDuration(750);
    }

    /**
     * Nothing is released here.
     */
    @Override
    public void release() {
    }
}
