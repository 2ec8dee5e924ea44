/*
 * Routes taps on displayed items to screen navigation, playback preparation or favourite toggling.
 * The base class methods only write a debug log line, so it can serve as a do-nothing listener.
 * createInstance returns an anonymous subclass bound to one Activity and page name. That subclass
 * calls each base method first for logging and then acts on the tap: it starts activities from
 * intents built by IntentGenerator, hands playback to VideoInfoSyncManager with a context string,
 * or toggles a favourite through the SessionManager singleton.
 */
package ca.zenvazo.mobile.tvecore.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ca.zenvazo.mobile.tvecore.constants.AxisItemConstants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.VideoInfoSyncManager;

import java.net.URI;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.makeLogTag;

/**
 * Not abstract: every handler has a logging body, so subclasses override only the clicks they care
 * about and the rest still log.
 */
public class DisplayItemClickListener {
    private static final String TAG = makeLogTag(DisplayItemClickListener.class);

    public void onMediaPosterClick(Long id) {
        LOGD(TAG, "onMediaPosterClick " + id);
    }

    public void onWebTileClick(URI link) {
        LOGD(TAG, "onWebtileClick " + link.toString());
    }

    public void onPlayContentClick(Long id, String playContext) {
        LOGD(TAG, "onPlayContentClick " + id + " " + playContext);
    }

    public void onContentInfoClick(Content item) {
        LOGD(TAG, "onContentInfoClick " + item.getId());
    }

    public void handleActivityIntent(Intent intent) {
        LOGD(TAG, "handleActivityIntent");
    }

    public void onFavoriteClick(Context context, Long id) {
        LOGD(TAG, "onFavoriteClick " + id);
    }

    /**
     * Both arguments are captured by the returned subclass; pageName becomes the prefix of every
     * play context it sends.
     */
    public static DisplayItemClickListener createInstance(final Activity activity, final String pageName) {
        return new DisplayItemClickListener() {
            @Override
            public void onMediaPosterClick(Long id) {
                super.onMediaPosterClick(id);
                activity.startActivity(IntentGenerator.getShowPage(activity, id));
            }

            @Override
            public void onWebTileClick(URI link) {
                super.onWebTileClick(link);
                // The intent is built from the activity's base context but started from the
                // activity itself.
                activity.startActivity(IntentGenerator.getWebViewPage(activity.getBaseContext(), link));
            }

            @Override
            public void onPlayContentClick(Long id, String playContext) {
                super.onPlayContentClick(id, playContext);
                // A non-empty playContext is appended as pageName:playContext, so "home" and
                // "live" give "home:live"; null or empty leaves just pageName.
                VideoInfoSyncManager.prepareContent(activity, id, pageName + (playContext != null && !playContext.isEmpty() ? ":" + playContext : ""));
            }

            @Override
            public void onContentInfoClick(Content item) {
                super.onContentInfoClick(item);
                // Content with no media attached opens nothing.
                if (item == null || item.getMediaFromContent() == null) {
                    return;
                }
                // Special-type media opens the content details screen for the content's own id;
                // any other type opens the show page keyed by the media id rather than the content
                // id.
                if (item.getMediaFromContent().getType().equals(AxisItemConstants.Special.SPECIAL.toString())) {

                    Intent detailsIntent = IntentGenerator.getContentDetailsActivity(activity, item.getId());
                    activity.startActivity(detailsIntent);
                } else {
                    activity.startActivity(IntentGenerator.getShowPage(activity, item.getMediaFromContent().getId()));
                }
            }

            /**
             * Starts the given activity intent
             */
            @Override
            public void handleActivityIntent(Intent intent) {
                // Unlike the other overrides this one skips the base call, so no debug line is
                // logged.
                activity.startActivity(intent);
            }

            @Override
            public void onFavoriteClick(Context context, Long id) {
                super.onFavoriteClick(context, id);
                // The toggle uses the caller's context, not the bound activity.
                SessionManager.getInstance().toggleFavorite(context, id);
            }
        };
    }
}
