/*
 * Turns an ExoPlayer playback exception into a small serializable error with a numeric code and a
 * message. The code is chosen by the type of the exception's cause. Equality and hashing use both
 * fields, so two errors with the same code and message compare equal.
 */
package ca.zenvazo.lib.vidi.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.Serializable;

public class VideoPlayerError implements Serializable {
    /**
     * Codes set here are 1 for behind the live window, 2 for a DRM session failure, 3 for any
     * other cause and 4 for an HTTP data source failure. The code stays 0 when there is no
     * exception or no cause.
     */
    private int code;
    private String message;

    public VideoPlayerError(ExoPlaybackException exoPlaybackException) {
        processExoPlaybackException(exoPlaybackException);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoPlayerError that = (VideoPlayerError) o;

        if (code != that.code) return false;
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VideoPlayerError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    private void processExoPlaybackException(ExoPlaybackException exoPlaybackException) {
        // With a null exception or no cause, both fields keep their defaults: code 0 and a null
        // message.
        if (exoPlaybackException != null && exoPlaybackException.getCause() != null) {
            Throwable throwable = exoPlaybackException.getCause();
            if (throwable != null) {
                // The cause's message is the default, and the DRM and HTTP branches replace it
                // with the outer exception's message.
                message = throwable.getMessage();
                if (throwable instanceof BehindLiveWindowException) {
                    code = 1;
                } else if (throwable instanceof DrmSession.DrmSessionException) {
                    message = exoPlaybackException.getMessage();
                    // A DRM failure whose outer message names the HttpDataSourceException class is
                    // reported as an HTTP error (4) instead of a DRM error (2). For example, a
                    // message containing "HttpDataSourceException" gives 4.
                    if (message.contains(HttpDataSource.HttpDataSourceException.class.getSimpleName())) {
                        code = 4;
                    } else {
                        code = 2;
                    }
                } else if (throwable instanceof HttpDataSource.HttpDataSourceException) {
                    code = 4;
                    message = exoPlaybackException.getMessage();
                } else {
                    // Any other cause type maps to 3 and keeps the cause's own message.
                    code = 3;
                }
            }
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
