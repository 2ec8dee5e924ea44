/*
 * Inflates a player control overlay chosen by live or on-demand content and screen orientation,
 * binds its buttons and seek bar, and mirrors player state that arrives through the
 * PlayerControlLayer callbacks. initiate must run before anything else, because it inflates the
 * child views that every other method reads, applies the style, and sets the total time and title.
 * Progress flows from onVideoPositionChange through setPosition and updateProgress, which reads
 * the ExoPlayer timeline for position and ad markers, into updateTimeBar, which moves the seek bar
 * and drives the up-next countdown. User actions go through ControlClickListener and
 * SeekBarListener into PlayControlListener, which forwards each event to every registered
 * listener.
 */
package ca.zenvazo.lib.vidi.player.control;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ca.zenvazo.lib.shared.exception.BMNullArgumentException;
import ca.zenvazo.lib.shared.util.AnimationUtil;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.metadata.PromptInfo;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.style.VideoPlayerStyle;
import ca.zenvazo.lib.vidi.player.utils.ContextKt;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.player.utils.PlayerUtil;
import ca.zenvazo.lib.vidi.player.utils.TextViewKt;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class PlayerControlLayerView extends ConstraintLayout implements View.OnClickListener, PlayerControlLayer {

    /**
     * Played flags kept parallel to adGroupTimesMs; updateProgress grows both arrays together, so
     * an index means the same ad group in each.
     */
    private boolean[] playedAdGroups;
    /**
     * Ad marker times in milliseconds within the current window. Capacity only grows, by doubling,
     * so only the first entries, up to the count from the latest updateProgress, belong to the
     * current timeline.
     */
    private long[] adGroupTimesMs;
    /**
     * Number of ad groups in the first period of the current window, as read by the latest
     * updateProgress. It counts groups that got no marker too, such as postrolls of unknown
     * duration.
     */
    private int periodAdGroupCount;
    protected VideoMetadata videoMetadata;
    private ConstraintLayout playerControlRackView;
    protected PlayControlListener playerControlListener;
    /**
     * Whether the control rack is meant to be shown; onClick flips it and setControlsVisible
     * stores each request.
     */
    private boolean isControlVisible;
    private ControlsAnimationListener animationListener;
    /**
     * True while the user drags the seek bar, so setPosition does not pull the thumb back to the
     * playback position mid-drag.
     */
    private boolean isSeeking = false;
    private ImageView playPause, info, rewind, backButton, upnextDismiss;
    protected TextView videoTitle;
    private MediaRouteButton castButton;
    private CheckableImageView zoom, captioning;
    private ConstraintLayout upnextLayout, userOptionStackContainer;
    private TextView upnextVideoTitle, upnextVideoDesc, upnextProgressText;
    private ProgressBar upnextProgress;
    private com.google.android.exoplayer2.Timeline.Period period;
    private com.google.android.exoplayer2.Timeline.Window window;
    private com.google.android.exoplayer2.Player player;
    private MarkableSeekBar position;
    private Button positionTimeBubble;
    private TextView currentTime, totalTime, channelLive, labelLive;
    /**
     * Y of the user option stack, captured once after its first layout at a positive Y; the
     * up-next panel is placed just above it. It stays 0 until then.
     */
    private float userStackYPosition = 0;
    /**
     * Set when the user dismisses the up-next panel; it blocks further up-next state changes and
     * the countdown until initiate resets it.
     */
    private boolean isUpNextDismissed = false;
    /**
     * Prompt timing read from the current video's extras when up-next is announced; holds the
     * prompt time, its length and an override time used by the countdown.
     */
    private PromptInfo upNextPromptInfo;

    /**
     * The one- and two-argument constructors chain to this one, so init runs more than once for
     * them; each run replaces both helper listeners with fresh ones before any event listener can
     * be added.
     */
    public PlayerControlLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayerControlLayerView(Context context) {
        this(context, null);
        init(context);
    }

    public PlayerControlLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    /**
     * Only creates the event fan-out and the shared animation listener; no child views exist until
     * initiate inflates them.
     */
    private void init(Context context) {
        playerControlListener = new PlayControlListener();
        animationListener = new ControlsAnimationListener();
    }

    /**
     * Taps on the overlay itself, registered in inflateUi, toggle the rack: the flag is flipped
     * first, listeners are told, then the rack is animated to the new state.
     */
    @Override
    public void onClick(View view) {
        this.isControlVisible = !this.isControlVisible;
        playerControlListener.onLayerClick();
        setControlsVisible(isControlVisible, true);
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }
    
    @Override
    public void addOnEventListener(OnEventListener listener) {
        playerControlListener.addListener(listener);
    }

    @Override
    public void removeOnEventListener(OnEventListener listener) {
        playerControlListener.removeListener(listener);
    }

    /**
     * Order matters: videoMetadata must be stored before inflateUi and applyStyle read its
     * language, and the views must exist before style, total time and title are set. Calling it
     * again swaps in a new layout and clears the dismissal, so a new video can show up-next again.
     */
    public void initiate(VideoMetadata metadata, VideoPlayerStyle style) {
        if (metadata == null) {
            throw new BMNullArgumentException("Video metadata can not be null.");
        }
        videoMetadata = metadata;
        isUpNextDismissed = false;
        inflateUi(metadata);
        applyStyle(style);
        setTotalTime();
        setVideoTitle();
    }

    /**
     * Views absent from the chosen layout stay null and are skipped by the null checks elsewhere.
     * The play/pause button is required and its absence throws; the back button is bound without a
     * check, so every layout from getLayoutId must contain it.
     */
    protected void inflateUi(VideoMetadata metadata) {
        boolean isLive = metadata.isLive();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // A layout from an earlier initiate is removed, so its views are not found again.
        removeAllViews();
        inflate(getContext(), getLayoutId(isLive, isPortrait), this);
        playerControlRackView = findViewById(R.id.bml_player_control_rack_view);
        // Initial state comes from the whole overlay's alpha and visibility, not from the rack's
        // own.
        isControlVisible = this.getAlpha() > 0 && this.getVisibility() == VISIBLE;
        // Ad arrays and the timeline scratch objects start empty for each inflate; updateProgress
        // refills them.
        adGroupTimesMs = new long[0];
        playedAdGroups = new boolean[0];
        period = new Timeline.Period();
        window = new Timeline.Window();

        // Making the overlay clickable lets taps outside the individual controls reach onClick and
        // toggle the rack.
        setClickable(true);
        setOnClickListener(this);
        ControlClickListener controlClickListener = new ControlClickListener();
        playPause = findViewById(R.id.bml_player_control_play_pause);
        info = findViewById(R.id.bml_player_control_info);
        upnextLayout = findViewById(R.id.bml_player_control_upnext_layout);

        if (upnextLayout != null) {
            TextView upNextHeading = upnextLayout.findViewById(R.id.bml_player_control_up_next_heading);
            TextViewKt.setText(upNextHeading, R.string.bml_player_upnext_header, metadata.getContentLanguage());
        }
        ImageView upNextPlay = findViewById(R.id.bml_player_control_upnext_play);
        if (upNextPlay != null) {
            upNextPlay.setOnClickListener(controlClickListener);
        }
        upnextVideoTitle = findViewById(R.id.bml_player_control_upnext_title);
        upnextVideoDesc = findViewById(R.id.bml_player_control_upnext_desc);
        upnextProgress = findViewById(R.id.progressbar);
        upnextProgressText = findViewById(R.id.counter);
        upnextDismiss = findViewById(R.id.bml_player_control_up_next_dismiss_button);
        if (upnextDismiss != null) {
            upnextDismiss.setOnClickListener(controlClickListener);
        }
        if (info != null) {
            // The info button is hidden in portrait and for live content and shown only for
            // landscape on-demand content.
            info.setVisibility(isPortrait || isLive ? GONE : VISIBLE);
        }

        if (playPause != null) {
            playPause.setOnClickListener(controlClickListener);
        } else {
            throw new BMNullArgumentException("You must have a play/pause button.");
        }

        if (info != null) {
            info.setOnClickListener(controlClickListener);
        }

        // Only on-demand layouts get their up-next panel sized to two fifths of the screen width,
        // for example 768 px on a 1920 px wide display.
        if (!isLive) {
            setLayoutBounds();
        }

        backButton = findViewById(R.id.bml_player_control_back);
        backButton.setOnClickListener(controlClickListener);
        currentTime = findViewById(R.id.bml_player_control_current_time);
        totalTime = findViewById(R.id.bml_player_control_total_time);
        videoTitle = findViewById(R.id.bml_player_video_title);
        positionTimeBubble = findViewById(R.id.bml_player_control_time_bubble);
        // The seek bar is looked up and shown only for on-demand content.
        if (!isLive) {
            position = findViewById(R.id.bml_player_control_position);
            position.setVisibility(VISIBLE);
        }
        if (position != null) {
            position.setOnSeekBarChangeListener(new SeekBarListener());
        }
        zoom = findViewById(R.id.bml_player_control_zoom);
        if (zoom != null) {
            // The zoom toggle starts from the stored preference rather than from the layout's
            // default.
            zoom.setChecked(new VideoPlayerPreferences(getContext()).isZoomEnabled());
            zoom.setOnClickListener(controlClickListener);

        }
        captioning = findViewById(R.id.bml_player_control_captioning);
        if (captioning != null) {
            captioning.setOnClickListener(controlClickListener);
        }

        userOptionStackContainer = findViewById(R.id.bml_player_control_option_stack);
        rewind = findViewById(R.id.bml_player_control_rewind);
        if (rewind != null) {
            rewind.setOnClickListener(controlClickListener);
        }

        castButton = findViewById(R.id.bml_player_control_cast);
        labelLive = findViewById(R.id.bml_player_control_label_live);
        channelLive = findViewById(R.id.bml_player_control_channel_live);

        if (userOptionStackContainer != null) {
            // The stack's Y is only known after layout, so the listener waits for a pass where it
            // is positive, records it and unregisters itself.
            userOptionStackContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (userOptionStackContainer.getY() > 0) {
                                userStackYPosition = userOptionStackContainer.getY();
                                userOptionStackContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }

        if (upnextLayout != null) {
            upnextLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Runs until the panel has a height; with the stack at Y 600 and a
                            // panel 200 high, the panel is moved to Y 400, after which the
                            // listener unregisters.
                            if (upnextLayout.getHeight() > 0 && upnextLayout.getY() != userStackYPosition) {
                                // Place the up-next panel right above the user option stack
                                upnextLayout.setY(userStackYPosition - upnextLayout.getHeight());
                                upnextLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }


    }

    /**
     * Portrait uses one layout for both live and on-demand content; landscape picks by live state.
     * Subclasses may override the choice.
     */
    @LayoutRes
    protected int getLayoutId(boolean isLive, boolean isPortrait){
        if (isPortrait) {
            return R.layout.bmlib_player_control_portrait;
        } else {
            return isLive? R.layout.bmlib_player_control_live: R.layout.bmlib_player_control_vod;
        }
    }

    /**
     * Each view is styled only when the inflated layout contains it. Colour resource ids are
     * applied only when positive, so 0 leaves the layout's own colours.
     */
    protected void applyStyle(VideoPlayerStyle style) {
        if (playPause != null) {
            playPause.setImageResource(style.getPlayPauseDrawable());
        }

        if (position != null) {
            position.setStyle(style);
        }

        if (videoTitle != null && style.getTextColorResId() > 0) {
            int videoTitleColorResId = style.getTextColorResId();
            int videoTitleColor = ContextCompat.getColor(getContext(), videoTitleColorResId);
            videoTitle.setTextColor(videoTitleColor);
        }

        if (info != null) {
            info.setImageResource(style.getInfoDrawable());
        }

        if (zoom != null) {
            zoom.setImageResource(style.getZoomDrawable());
        }

        if (captioning != null) {
            // French content gets its own captioning icon; every other language uses the default
            // one.
            int drawable = videoMetadata.getContentLanguage() == Language.FR ?
                    style.getFrCaptioningDrawable() : style.getCaptioningDrawable();
            captioning.setImageResource(drawable);
        }

        if (rewind != null) {
            rewind.setImageResource(style.getRewindDrawable());
        }

        if (backButton != null) {
            backButton.setImageResource(style.getBackDrawable());
        }

        final int textColorResId = style.getTextColorResId();
        if (textColorResId > 0) {
            final int textColor = ContextCompat.getColor(getContext(), textColorResId);
            if (currentTime != null) {
                currentTime.setTextColor(textColor);
            }
            if (totalTime != null) {
                totalTime.setTextColor(textColor);
            }
            if (labelLive != null) {
                labelLive.setTextColor(textColor);
            }
        }

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse;
        // the error is logged and the progress bar keeps its default tint.
        try {
            if (upnextProgress != null) {
                String brandColorString = style.getBrandColorHex();
                int color = Color.parseColor(brandColorString);
                upnextProgress.getProgressDrawable().setColorFilter(color,
                        PorterDuff.Mode.SRC_ATOP);
            }
        } catch (IllegalArgumentException e) {
            LogFactory.newInstance(VideoPlayerStyle.class.getSimpleName()).e("Invalid brand color string");
        }
    }

    /**
     * If no window manager is returned the metrics stay zero and the panel width becomes 0. The
     * cast requires the panel's parent in the on-demand layout to be a RelativeLayout.
     */
    private void setLayoutBounds() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(display);
        }
        if (upnextLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) upnextLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (display.widthPixels * 2) / 5;
            }

            upnextLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Skips updates while the user is scrubbing or when the layout has no seek bar; the bar's
     * value comes from the player through updateProgress.
     */
    private synchronized void setPosition(long time) {
        if (position != null && !isSeeking) {
            updateProgress();
        }
    }

    /**
     * With no player, an empty timeline or an unknown window duration, the bar is reset to 0,
     * which also runs the up-next countdown for second 0.
     */
    private void updateProgress() {
        if (player == null) {
            updateTimeBar(0, 0, 0, 0);
            return;
        }

        Timeline currentTimeline = player.getCurrentTimeline();
        if (currentTimeline.isEmpty()) {
            updateTimeBar(0, 0, 0, 0);
            return;
        }
        int currentWindowIndex = player.getCurrentWindowIndex();
        currentTimeline.getWindow(currentWindowIndex, window);
        // The offset stays 0, so windowPositionInPeriodUs adds nothing and the durations below are
        // plain microsecond to millisecond conversions.
        long skipControlTimeEstimate = 0;

        long windowPositionInPeriodUs = skipControlTimeEstimate;
        if (window.durationUs == C.TIME_UNSET) {
            updateTimeBar(0, 0, 0, 0);
            return;
        }

        int baseAdGroupCount = 0;
        // Only the first period of the current window is checked for ad groups
        currentTimeline.getPeriod(window.firstPeriodIndex, period);
        periodAdGroupCount = period.getAdGroupCount();
        for (int adGroupIndex = 0; adGroupIndex < periodAdGroupCount; adGroupIndex++) {
            long periodDurationUs;
            long adGroupTimeInPeriodUs = period.getAdGroupTimeUs(adGroupIndex);
            // This value marks a postroll; it is placed at the end of the period so its marker
            // sits at the end of the bar.
            if (adGroupTimeInPeriodUs == Long.MIN_VALUE) {
                if (period.durationUs == C.TIME_UNSET) {
                    // Don't show ad markers for postrolls in periods with unknown duration.
                    continue;
                }
                adGroupTimeInPeriodUs = period.durationUs;
            }
            periodDurationUs = adGroupTimeInPeriodUs;
            // A group's place in the window is its time in the period plus the period's offset in
            // the window. With offset 0, a group at 30,000,000 us in a 60,000,000 us window gives
            // a marker at 30,000 ms; groups outside 0 to the window duration are dropped.
            long positionInWindowUs = periodDurationUs + period.getPositionInWindowUs();
            if (positionInWindowUs >= 0 && positionInWindowUs <= window.durationUs) {
                // Arrays double when full: 0 becomes 1, then 2, 4 and so on, copying the earlier
                // entries.
                if (baseAdGroupCount == adGroupTimesMs.length) {
                    int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                    adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                    playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
                }
                adGroupTimesMs[baseAdGroupCount] = C.usToMs(positionInWindowUs + windowPositionInPeriodUs);
                playedAdGroups[baseAdGroupCount] = period.hasPlayedAdGroup(adGroupIndex);
                baseAdGroupCount++;
            }
        }

        long durationMs = C.usToMs(window.durationUs + windowPositionInPeriodUs);
        long positionMs = C.usToMs(windowPositionInPeriodUs);
        long bufferedPositionMs = positionMs;
        // During an ad the content position is used, so the bar stays on the main video's timeline
        // and shows no buffering ahead.
        if (player.isPlayingAd()) {
            positionMs += player.getContentPosition();
            bufferedPositionMs = positionMs;
        } else {
            positionMs += player.getCurrentPosition();
            bufferedPositionMs += player.getBufferedPosition();
        }

        updateTimeBar(positionMs, bufferedPositionMs, durationMs, baseAdGroupCount);
    }

    /**
     * The seek bar works in whole seconds, matching setTotalTime, which sets its max from the
     * metadata duration. The cast applies before the division, so 125,400 ms gives second 125.
     */
    private void updateTimeBar(long positionMs, long bufferedPositionMs, long durationMs, int adGroupCount) {
        int positionSeconds = (int) (positionMs) / 1000;
        if (position != null) {
            position.setAdGroupTimesMs(this.adGroupTimesMs, this.playedAdGroups, adGroupCount);
            position.setProgress(positionSeconds);
        }

        handleUpnextProgress(positionSeconds);
    }

    /**
     * Counts down the up-next prompt while the panel is showing and not dismissed, when the
     * video has prompt info. A prompt time stored through setNewPromptTime overrides the original
     * one.
     */
    private void handleUpnextProgress(int position) {
        // The countdown needs the panel to be visible, not dismissed, and prompt info to be
        // present; otherwise nothing changes.
        if (upnextLayout != null && upnextLayout.getVisibility() == VISIBLE && !isUpNextDismissed
                && upNextPromptInfo != null) {
            // An override of 0 means none is set, so the original prompt time applies.
            int promptTime = upNextPromptInfo.getNewPromptTime() != 0 ? upNextPromptInfo.getNewPromptTime() :
                    upNextPromptInfo.getPromptTime();
            int currentCountdown = calculateUpNextTimeCounter(position, promptTime);
            // A negative count means playback is past the prompt window, for instance after a
            // seek. Restarting the prompt at the current second gives prompt 100, length 10,
            // position 120 a fresh count of 10 when the video lasts at least 130 seconds.
            if (currentCountdown < 0) {
                upNextPromptInfo.setNewPromptTime(position);
                promptTime = upNextPromptInfo.getNewPromptTime();
                currentCountdown = calculateUpNextTimeCounter(position, promptTime);
            }
            upnextProgress.setProgress(currentCountdown);
            upnextProgressText.setText(String.valueOf(currentCountdown));
            // Reaching zero hides the panel and tells listeners as if the user had tapped the
            // up-next play button.
            if (currentCountdown == 0) {
                AnimationUtil.animateView(getContext(), upnextLayout, GONE, AnimationUtil.Side.RIGHT);
                playerControlListener.onUpnextClick();
            }
        }
    }

    /**
     * Seconds left are the prompt end minus the position, with the end clamped to the video
     * duration. Prompt 580, length 30, duration 600, position 590: 20 minus the 10 that run past
     * the end gives 10. upNextPromptInfo must be non-null.
     */
    private int calculateUpNextTimeCounter(int position, int curPromptTime) {
        int prompt = curPromptTime + upNextPromptInfo.getPromptLength() - position;
        long promptMax = curPromptTime + upNextPromptInfo.getPromptLength();
        if (promptMax > videoMetadata.getDuration()) {
            long diff = promptMax - videoMetadata.getDuration();
            prompt -= diff;
        }
        return prompt;
    }

    /**
     * Fades the control rack in or out. Any running animation is cleared first so a quick second
     * tap starts fresh. Fade-in lasts 10 ms and fade-out 200 ms. When hiding, the view only goes
     * GONE once the fade ends, through the shared listener, which holds the visibility of the most
     * recent request. Showing an already visible rack does nothing, unless it is fading out.
     */
    private void setControlsVisible(boolean controlsVisible, boolean animate) {
        playerControlRackView.clearAnimation();
        // The second test catches a rack that is still visible but fading out; re-showing it
        // resets alpha to 0 and fades it back in.
        if (controlsVisible && (playerControlRackView.getVisibility() != VISIBLE
                || animationListener.visibility == GONE)) {
            if (animate) {
                playerControlRackView.setAlpha(0);
                playerControlRackView.setVisibility(VISIBLE);
                playerControlRackView.animate()
                        .setDuration(10).alpha(1)
                        .setListener(animationListener.setVisibility(VISIBLE));
            } else {
                playerControlRackView.setVisibility(VISIBLE);
            }
        } else if (!controlsVisible) {
            if (animate) {
                // During the fade-out the rack stays visible; the shared listener sets it to GONE
                // when the animation ends.
                playerControlRackView.animate()
                        .setDuration(200).alpha(0)
                        .setListener(animationListener.setVisibility(GONE));
            } else {
                playerControlRackView.setVisibility(GONE);
            }
        }

        isControlVisible = controlsVisible;
    }

    /**
     * Codes 1 and 2 show the button checked or unchecked, 4 shows it and keeps its checked state,
     * 8 hides it; other values are ignored.
     */
    @Override
    public void onCaptionStateChange(int state) {
        if (captioning == null) {
            return;
        }

        switch (state) {
            case 1:
                captioning.setVisibility(VISIBLE);
                captioning.setChecked(true);
                break;
            case 2:
                captioning.setVisibility(VISIBLE);
                captioning.setChecked(false);
                break;
            case 4:
                captioning.setVisibility(VISIBLE);
                break;
            case 8:
                captioning.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpnextStateChange(int state, Bundle data) {
        // Once the user dismisses the panel, no later announcement or hide request reaches it
        // until initiate runs again.
        if (upnextLayout == null || isUpNextDismissed) {
            return;
        }
        switch (state) {
            case 4:
                // State 4 expects the next video's metadata in the bundle under the simple name of
                // VideoMetadata and returns quietly if it is missing.
                final VideoMetadata upnextVideoMetadata = data.getParcelable(VideoMetadata.class.getSimpleName());
                if (upnextVideoMetadata == null) {
                    return;
                }
                Bundle extras = videoMetadata.getExtras();
                // Prompt timing is read from the current video's extras, not the next one's;
                // without extras or that key the countdown never runs.
                upNextPromptInfo = extras != null ? (PromptInfo) extras.getSerializable("upnext_promptInfo") : null;
                // View work is posted to the UI thread, so this callback may arrive on another
                // thread; the prompt info field itself is assigned on the calling thread.
                ApplicationUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (upnextProgress != null) {
                            // The progress maximum equals the prompt length, so the countdown
                            // empties the bar from full to 0.
                            upnextProgress.setMax(upNextPromptInfo != null ? upNextPromptInfo.getPromptLength() : 0);
                        }
                        if (upnextVideoTitle != null) {
                            upnextVideoTitle.setText(upnextVideoMetadata.getShowName());
                        }
                        if (upnextVideoDesc != null) {
                            String desc = getContext().getResources().getString(R.string.bml_player_upnext_desc,
                                    upnextVideoMetadata.getShowName(),
                                    upnextVideoMetadata.getSeason(), upnextVideoMetadata.getEpisode(),
                                    upnextVideoMetadata.getEpisodeName());
                            upnextVideoDesc.setText(desc);
                        }
                        AnimationUtil.animateView(getContext(), upnextLayout, VISIBLE, AnimationUtil.Side.RIGHT);
                    }
                });
                break;
            default:
                // Any state other than 4 slides the panel out.
                ApplicationUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtil.animateView(getContext(), upnextLayout, GONE, AnimationUtil.Side.RIGHT);
                    }
                });
                break;
        }
    }

    /**
     * A state set without playPauseStatePlaying makes the play/pause drawable show its non-playing
     * image; onVideoPlay adds that state back.
     */
    @Override
    public void onVideoPause() {
        if (playPause != null) {
            playPause.setImageState(new int[]{0}, true);
        }
    }

    @Override
    public void onVideoPlay() {
        if (playPause != null) {
            playPause.setImageState(new int[]{R.attr.playPauseStatePlaying}, true);
        }
    }

    /**
     * The label uses the second passed in, while the seek bar position is recomputed from the
     * player.
     */
    @Override
    public void onVideoPositionChange(int second) {
        if (currentTime != null) {
            currentTime.setText(formatSeconds(second));
        }

        setPosition(second);
    }

    /**
     * Zero until updateProgress has read a timeline with ad groups.
     */
    @Override
    public int getTotalSegments() {
        return periodAdGroupCount;
    }

    /**
     * Counts every true flag in playedAdGroups, the array filled by updateProgress.
     */
    @Override
    public int getSegmentNumber() {
        int playedCount = 0;
        for (boolean played : playedAdGroups) {
            if (played) {
                playedCount++;
            }
        }
        return playedCount;
    }

    /**
     * Posting to the label's queue lets this be called from any thread. An empty name falls back
     * to the localized live-on text formatted with the current show's name.
     */
    @Override
    public void setLiveShowName(String name) {
        if (channelLive != null) {
            channelLive.post(new LiveChannelShowRunnable(name,
                    String.format(
                    ContextKt.getText(getContext(), R.string.bml_player_control_Live_on,
                            videoMetadata.getContentLanguage()),
                    videoMetadata.getShowName())));
        }
    }

    /**
     * The metadata duration is cast to whole seconds for both the label and the seek bar's
     * maximum.
     */
    private void setTotalTime() {
        if (totalTime != null) {
            totalTime.setText(formatSeconds((int) videoMetadata.getDuration()));
        }

        if (position != null) {
            position.setMax((int) videoMetadata.getDuration());
        }
    }

    private void setTitle(String showTitle) {
    }

    /**
     * Live content puts the formatted title on the channel label and the raw title, or an empty
     * string when it is empty or null, on the live label; on-demand content shows the formatted
     * title only.
     */
    private void setVideoTitle() {
        final String videoTitleText = PlayerUtil.formatVideoTitle(getContext(), videoMetadata);
        final String titleText = videoMetadata.getTitle();
        if (videoMetadata.isLive()) {
            if (channelLive != null) {
                channelLive.setText(videoTitleText);
            }
            if (labelLive != null) {
                String text = TextUtils.isEmpty(titleText) ? "" : titleText;
                labelLive.setText(text);
            }
        } else if (videoTitle != null) {
            videoTitle.setText(videoTitleText);
        }
    }

    /**
     * Code 1 shows the cast button and hands it to CastManager for route setup; any other value
     * hides it.
     */
    @Override
    public void onCastStateChange(int state) {
        if (castButton == null) {
            return;
        }

        switch (state) {
            case 1:
                castButton.setVisibility(VISIBLE);
                CastManager.getInstance(getContext()).setupMediaRouteButton(castButton);
                break;
            default:
                castButton.setVisibility(GONE);
                break;
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives "1:02:05" and 125 gives "2:05".
     * The hour field appears only from one hour up, and digits follow the default locale.
     */
    protected String formatSeconds(int seconds) {
        long sec = TimeUnit.SECONDS.toSeconds(seconds)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds));
        long min = TimeUnit.SECONDS.toMinutes(seconds)
                - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds));
        long hr = TimeUnit.SECONDS.toHours(seconds);
        if (hr > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hr, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%d:%02d", min, sec);
        }
    }

    @Override
    public void onStateChange(int state) {
        // 4 shows the rack and lets the seek bar take focus, 8 hides it and removes focus, 2 hides
        // the whole overlay and clears the up-next override, 1 shows the overlay and brings
        // up-next back if still in its window; other codes are ignored.
        switch (state) {
            case 4:
                if (position != null) {
                    position.setFocusable(true);
                    position.setFocusableInTouchMode(true);
                }
                setControlsVisible(true, true);
                break;
            case 8:
                if (position != null) {
                    position.setFocusable(false);
                    position.setFocusableInTouchMode(false);
                }
                setControlsVisible(false, true);
                break;
            case 2:
                if (upnextLayout != null) {
                    // The panel is hidden without animation, and clearing the override makes the
                    // next countdown start from the original prompt time.
                    upnextLayout.setVisibility(GONE);
                    if (upNextPromptInfo != null) {
                        upNextPromptInfo.setNewPromptTime(0);
                    }
                }
                setVisibility(GONE);
                break;
            case 1:
                setVisibility(VISIBLE);
                if (upnextLayout != null && shouldDisplayUpNext()) {
                    upnextLayout.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the original prompt time, not the override: with prompt 100 and length 20 the panel
     * shows for seconds 100 to 120 inclusive unless dismissed. The progress comes from the seek
     * bar, which is bound only for on-demand content.
     */
    private boolean shouldDisplayUpNext() {
        boolean isUpNext = upNextPromptInfo != null
                && upNextPromptInfo.getPromptTime() > 0
                && upNextPromptInfo.getPromptTime() + upNextPromptInfo.getPromptLength() > 0
                && position.getProgress() >= upNextPromptInfo.getPromptTime()
                && position.getProgress() <= upNextPromptInfo.getPromptTime() + upNextPromptInfo.getPromptLength()
                && !isUpNextDismissed;
        return isUpNext;
    }

    /**
     * Drops every event listener; views, style and the player reference are kept.
     */
    @Override
    public void release() {
        playerControlListener.clear();
    }

    /**
     * Fans each event out to all registered listeners in the order they were added. The
     * copy-on-write list lets a listener add or remove listeners during dispatch, since each loop
     * walks a snapshot. Null and duplicate adds are ignored.
     */
    protected static class PlayControlListener implements OnEventListener {
        private List<OnEventListener> eventListeners = new CopyOnWriteArrayList<>();

        PlayControlListener() {
        }

        void addListener(OnEventListener listener) {
            if (listener != null && !eventListeners.contains(listener)) {
                eventListeners.add(listener);
            }
        }

        void removeListener(OnEventListener listener) {
            if (listener != null) {
                eventListeners.remove(listener);
            }
        }

        void clear() {
            eventListeners.clear();
        }

        @Override
        public void onPlayClick() {
            for (OnEventListener listener: eventListeners) {
                listener.onPlayClick();
            }
        }

        @Override
        public void onPositionChange(int position) {
            for (OnEventListener listener: eventListeners) {
                listener.onPositionChange(position);
            }
        }

        @Override
        public void onZoomStateChange() {
            for (OnEventListener listener: eventListeners) {
                listener.onZoomStateChange();
            }
        }

        @Override
        public void onCaptionStateChange() {
            for (OnEventListener listener: eventListeners) {
                listener.onCaptionStateChange();
            }
        }

        @Override
        public void onLayerClick() {
            for (OnEventListener listener: eventListeners) {
                listener.onLayerClick();
            }
        }

        @Override
        public void onScrubStart() {
            for (OnEventListener listener: eventListeners) {
                listener.onScrubStart();
            }
        }

        @Override
        public void onScrubStop() {
            for (OnEventListener listener: eventListeners) {
                listener.onScrubStop();
            }
        }

        @Override
        public void onRewindClick() {
            for (OnEventListener listener: eventListeners) {
                listener.onRewindClick();
            }
        }

        @Override
        public void onFastForwardClick() {
            for (OnEventListener listener: eventListeners) {
                listener.onFastForwardClick();
            }
        }

        @Override
        public void onUpnextClick() {
            for (OnEventListener listener: eventListeners) {
                listener.onUpnextClick();
            }
        }

        @Override
        public void onBackClick() {
            for (OnEventListener listener: eventListeners) {
                listener.onBackClick();
            }
        }

        @Override
        public void onInfoClick() {
            for (OnEventListener listener: eventListeners) {
                listener.onInfoClick();
            }
        }

        @Override
        public void onEpisodesClick() {
            for (OnEventListener listener: eventListeners) {
                listener.onEpisodesClick();
            }
        }

    }

    /**
     * Moves the time bubble over the thumb. With left 40, padding 20 and width 1000 the track
     * starts at 60 and spans 960; progress 300 of 600 gives 540, and an 80 px bubble is placed at
     * 500.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also runs for progress set from code, but the bubble is only visible while the user
            // drags.
            if (positionTimeBubble != null) {
                final float playPauseHalfWidth = (float) positionTimeBubble.getWidth() / 2;
                final int padding = position.getPaddingLeft();
                final float start = position.getLeft() + padding;
                final float size = position.getWidth() - padding * 2;
                final float progressFraction = (float) progress / videoMetadata.getDuration();
                final float newPosition = start + (size * progressFraction);
                positionTimeBubble.setX(newPosition - playPauseHalfWidth);
                positionTimeBubble.setText(formatSeconds(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
            if (positionTimeBubble != null) {
                positionTimeBubble.setVisibility(VISIBLE);
            }
            playerControlListener.onScrubStart();
        }

        /**
         * Listeners get scrub stop before the final second, so they know the drag ended before
         * seeking to that position.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            if (positionTimeBubble != null) {
                positionTimeBubble.setVisibility(INVISIBLE);
            }
            playerControlListener.onScrubStop();
            playerControlListener.onPositionChange(seekBar.getProgress());
        }
    }

    /**
     * Holds the live show name with a fallback so the text is chosen when the posted runnable
     * runs.
     */
    private class LiveChannelShowRunnable implements Runnable {
        String liveChannelShowName;
        String defaultName;

        LiveChannelShowRunnable(String showName, String videoName) {
            this.liveChannelShowName = showName;
            this.defaultName = videoName;
        }

        @Override
        public void run() {
            channelLive.setText(!TextUtils.isEmpty(liveChannelShowName) ? liveChannelShowName : defaultName);
        }
    }

    /**
     * Dispatches by view id. Up-next play and dismiss both slide the panel out, but only play
     * notifies listeners and only dismiss blocks up-next for the rest of the video. Any other id
     * throws, so this listener may only be set on the views listed here.
     */
    protected class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.bml_player_control_captioning) {
                playerControlListener.onCaptionStateChange();
            } else if (id == R.id.bml_player_control_play_pause) {
                playerControlListener.onPlayClick();
            } else if (id == R.id.bml_player_control_info) {
                playerControlListener.onInfoClick();
            } else if (id == R.id.bml_player_control_rewind) {
                playerControlListener.onRewindClick();
            } else if (id == R.id.bml_player_control_upnext_play) {
                AnimationUtil.animateView(getContext(), upnextLayout, GONE, AnimationUtil.Side.RIGHT);
                playerControlListener.onUpnextClick();
            } else if (id == R.id.bml_player_control_zoom) {
                playerControlListener.onZoomStateChange();
            } else if (id == R.id.bml_player_control_up_next_dismiss_button) {
                AnimationUtil.animateView(getContext(), upnextLayout, GONE, AnimationUtil.Side.RIGHT);
                isUpNextDismissed = true;
            } else if (id == R.id.bml_player_control_back) {
                playerControlListener.onBackClick();
            } else {
                throw new RuntimeException("Unhandled click listener.");
            }
        }
    }

    /**
     * One instance serves every fade; setVisibility is called just before each animation starts,
     * so when any fade ends the rack takes the most recently requested visibility. Android also
     * calls onAnimationEnd after a cancel, so a cancelled fade still applies that value.
     */
    private class ControlsAnimationListener implements Animator.AnimatorListener {

        int visibility = VISIBLE;

        public ControlsAnimationListener setVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (playerControlRackView != null) {
                playerControlRackView.setVisibility(visibility);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationStart(Animator animation, boolean inReverse) {

        }

        @Override
        public void onAnimationEnd(Animator animation, boolean inReverse) {

        }

    }
}
