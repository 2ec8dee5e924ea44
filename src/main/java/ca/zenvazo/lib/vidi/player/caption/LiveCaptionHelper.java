/*
 * Finds the player's text renderer and a handled caption track in the selector's current mapping,
 * then turns captions on or off by setting that renderer's disabled flag and selection override.
 * updateMetrics caches the renderer index, its track groups and one track, and can switch captions
 * on once by default. enableCaptions writes the cached state back to the selector and does nothing
 * until updateMetrics has found text tracks.
 */
package ca.zenvazo.lib.vidi.player.caption;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class LiveCaptionHelper {
    private final DefaultTrackSelector selector;
    private boolean isInitialized = false;
    private boolean isDisabled;
    /**
     * Stays C.INDEX_UNSET until a text renderer is found; once set, updateMetrics returns early on
     * every later call.
     */
    private int textIndex = C.INDEX_UNSET;
    private TrackGroupArray trackGroups;
    private DefaultTrackSelector.SelectionOverride override;
    private Pair<Integer, Integer> trackPair = null;

    public LiveCaptionHelper(DefaultTrackSelector selector) {
        this.selector = selector;
    }

    public void updateMetrics(ExoPlayer player, boolean shouldEnableCaptionByDefault) {
        MappingTrackSelector.MappedTrackInfo trackInfo = selector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }
        if (textIndex != C.INDEX_UNSET) {
            return;
        }
        // Only renderers with at least one track group are checked; if none is text, trackGroups
        // is cleared below so enableCaptions returns early.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            trackGroups = trackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int trackType = player.getRendererType(i);
                if (trackType == C.TRACK_TYPE_TEXT) {
                    textIndex = i;
                    break;
                }
            }
        }

        if (textIndex == C.INDEX_UNSET) {
            trackGroups = null;
            return;
        }
        DefaultTrackSelector.Parameters params = selector.getParameters();
        // A text renderer was found, so textIndex is set here.
        isDisabled = params.getRendererDisabled(textIndex);
        override = params.getSelectionOverride(textIndex, trackGroups);
        // The scan keeps going after a match, so the last handled track wins: handled tracks at
        // (0,1) and (1,0) leave trackPair at (1,0).
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                int formatSupport = trackInfo.getTrackSupport(textIndex, groupIndex, trackIndex);
                if (formatSupport == RendererCapabilities.FORMAT_HANDLED) {
                    trackPair = Pair.create(groupIndex, trackIndex);
                }
            }
        }

        // isInitialized limits the default enable to one time per helper.
        if (!isInitialized && shouldEnableCaptionByDefault) {
            isInitialized = true;
            enableCaptions(true);
        }
    }

    public void enableCaptions(boolean enabled) {
        if (trackGroups == null || trackGroups.isEmpty()) {
            return;
        }
        if (!enabled) {
            isDisabled = true;
            override = null;
        } else if (trackPair != null) {
            isDisabled = false;
            override = new DefaultTrackSelector.SelectionOverride(trackPair.first, trackPair.second);
        }
        DefaultTrackSelector.ParametersBuilder builder = selector.buildUponParameters();
        builder.setRendererDisabled(textIndex, isDisabled);
        if (override != null) {
            builder.setSelectionOverride(textIndex, trackGroups, override);
        } else {
            builder.clearSelectionOverrides(textIndex);
        }
        selector.setParameters(builder);
    }
}
