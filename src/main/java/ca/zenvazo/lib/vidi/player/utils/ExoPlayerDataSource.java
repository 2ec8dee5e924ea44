/*
 * Builds ExoPlayer data sources for HTTP playback, plus a side-loaded WebVTT caption source built
 * from VideoMetadata. Both factory methods create HTTP factories with the same user agent and the
 * single static bandwidth meter. The last three methods are base behaviour with no effect: they do
 * nothing, return null, or return false.
 */
package ca.zenvazo.lib.vidi.player.utils;

import android.content.Context;
import android.os.Build;

import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.List;

public class ExoPlayerDataSource {
    /**
     * Static, so bandwidth estimates are shared by every instance and every factory built here.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    protected Context context;
    /**
     * Built once per instance from the device's Android release string.
     */
    private String USER_AGENT =
        "(Linux;Android " + Build.VERSION.RELEASE + ")ExoPlayerLib" + "/2.9.6";

    public ExoPlayerDataSource(Context context) {
        this.context = context;
    }

    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(USER_AGENT, BANDWIDTH_METER);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(USER_AGENT, BANDWIDTH_METER);
    }

    public MediaSource getVttMediaSource(VideoMetadata videoMetadata) {
        // Live videos and videos without a caption URI get no caption source; callers receive null
        // and must handle it.
        if (videoMetadata.isLive() || videoMetadata.getVttUri() == null) {
            return null;
        }

        String language = videoMetadata.getVttLang();
        if (null == language) {
            language = "en";// If no captions info use 'en' as the default.
        }

        // SELECTION_FLAG_DEFAULT lets track selection pick this caption track when no other text
        // preference is set.
        Format textFormat = new Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT)
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).setLanguage(language).build();
        // The last argument is a duration in microseconds: 50000 µs is 0.05 s.
        return new SingleSampleMediaSource.Factory(buildHttpDataSourceFactory()).createMediaSource(
            videoMetadata.getVttUri(), textFormat, 50000 /* durationUs */);
    }

    public void setPlayerCreated(int itemCount) {

    }

    public List<StreamKey> getRepresentationKeys(int trackHashCode) {
        return null;
    }

    public boolean setPlaybackPosition(int currentItem, int position) {
        return false;
    }
}
