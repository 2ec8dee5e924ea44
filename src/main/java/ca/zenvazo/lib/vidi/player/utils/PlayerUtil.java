/*
 * Static helpers for the player. They pick a data source, read feature switches from manifest
 * metadata and intents, build a display title from VideoMetadata, and compare or format date
 * strings. getDataSource can swap in an optional offline source created by reflection. The date
 * helpers parse and format with SimpleDateFormat in the Canadian locale, passing the timeZone
 * argument as the format pattern.
 */
package ca.zenvazo.lib.vidi.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.ReflectionUtil;
import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PlayerUtil {

    public static boolean isPlayServicesConnected(Context context) {
        // True only for ConnectionResult.SUCCESS; any other availability code, such as one saying
        // an update is required, gives false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static ExoPlayerDataSource getDataSource(Context context, boolean isDownloadable) {
        ExoPlayerDataSource dataSource = new ExoPlayerDataSource(context);

        try {
            final String className = "ca.zenvazo.lib.vidi.player.offline.OfflineExoPlayerDataSource";
            // The instance is created even when isDownloadable is false; it is then discarded and
            // the default source is kept.
            final Object downloadDataSourceObject =
                ReflectionUtil.createInstance(className, new Class[]{ Context.class }, new Object[]{ context });

            // A null result, or an object that is not an ExoPlayerDataSource, keeps the default
            // source.
            if (downloadDataSourceObject != null && downloadDataSourceObject instanceof ExoPlayerDataSource) {
                // If it is downloadable and available, use OfflineExoPlayerDataSource
                if (isDownloadable) {
                    dataSource = (ExoPlayerDataSource)downloadDataSourceObject;
                }
            }
        } catch (Exception e) {
            // The offline data source is not available; keep the default one.
        }

        return dataSource;
    }

    public static boolean isChromecastEnabled(@NonNull final Context context) {
        final Bundle metadata = ApplicationUtil.getMetadata(context);

        // Always disable chromecast on TV, otherwise respect the
        // preference specified in the manifest meta data
        if (ApplicationUtil.isTelevision(context)) {
            return false;
        }

        if (metadata != null && metadata.containsKey("ca.zenvazo.lib.CAST_ENABLED")) {
            return metadata.getBoolean("ca.zenvazo.lib.CAST_ENABLED");
        }

        // Once the manifest key is absent, an Activity's "is_cast_enabled" intent extra decides,
        // defaulting to true when the extra or the intent is missing. Contexts that are not an
        // Activity get true.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.getIntent() != null) {
                return activity.getIntent().getBooleanExtra("is_cast_enabled", true);
            }
        }

        return true;
    }

    public static boolean isRootDetectionEnabled(Context context) {
        final Bundle metadata = ApplicationUtil.getMetadata(context);

        if (metadata != null && metadata.containsKey("ca.zenvazo.lib.common.security.ROOT_DETECTION_ENABLED")) {
            return metadata.getBoolean("ca.zenvazo.lib.common.security.ROOT_DETECTION_ENABLED");
        }

        // In case there is noting coming from manifest as configuration, return true by default.
        return true;
    }

    public static String formatVideoTitle(Context context, VideoMetadata videoMetadata) {
        Resources resources = context.getResources();
        // A null media type becomes "" so the switch does not throw. It then falls to the default
        // branch, which returns the show name and may return null.
        String mediaType = videoMetadata.getMediaType() != null ? videoMetadata.getMediaType() : "";
        String title;
        switch (mediaType) {
            case "episode":
                // Passes four arguments in order, with season and episode as ints, so the string
                // resource's placeholders must match them.
                title = resources.getString(R.string.bml_player_control_show_title, videoMetadata.getShowName(),
                    videoMetadata.getSeason(), videoMetadata.getEpisode(), videoMetadata.getEpisodeName());
                break;
            case "stream":
                String showName = videoMetadata.getShowName();
                // With a show name, uses the content-language "live on" text containing that name;
                // an empty or null name falls back to the plain live text.
                if (!TextUtils.isEmpty(showName)) {
                    title = String.format(ContextKt.getText(context, R.string.bml_player_control_Live_on,
                        videoMetadata.getContentLanguage()), showName);
                } else {
                    title = ContextKt.getText(context, R.string.bml_player_control_live,
                        videoMetadata.getContentLanguage());
                }
                break;
            default:
                title = videoMetadata.getShowName();
                break;
        }

        return title;
    }

    public static boolean isTimeWithin(String startTime, String endTime, String timeZone) throws ParseException {
        Date startDate = PlayerUtil.getDate(startTime, timeZone);
        Date expireDate = PlayerUtil.getDate(endTime, timeZone);
        // getTime returns the current instant whatever the Calendar's locale is.
        Date nowDate = Calendar.getInstance(Locale.CANADA).getTime();
        // True when start differs from end and start <= now <= end, inclusive at both ends. For
        // example, start 10:00, end 11:00 and now 10:30 give true. A start equal to the end always
        // gives false.
        return !startDate.equals(expireDate) && (startDate.equals(nowDate) || startDate.before(nowDate)) && (expireDate.equals(nowDate) || expireDate.after(nowDate));
    }

    public static long timeTillNextShow(String schedule, String timeZone) throws ParseException {
        Date nextNightShow = PlayerUtil.getDate(schedule, timeZone);
        Date nowDate = Calendar.getInstance(Locale.getDefault()).getTime();
        // Milliseconds are truncated to whole seconds, then 1 is added. A show 90500 ms ahead
        // gives 91, while one 1500 ms in the past gives -1 + 1 = 0.
        return ((nextNightShow.getTime() - nowDate.getTime()) / 1000) + 1;
    }

    public static String getDateAsString(Date date, String timeZone) {
        if (date == null || TextUtils.isEmpty(timeZone)) {
            return null;
        }
        // timeZone serves as the SimpleDateFormat pattern here; a null date or an empty pattern
        // returns null.
        SimpleDateFormat format = new SimpleDateFormat(timeZone, Locale.CANADA);
        return format.format(date);
    }

    public static Date getDate(String dateStr, String timeZone) throws  ParseException {
        // Uses the pattern the same way as getDateAsString. parse throws ParseException when
        // dateStr does not match, and that exception reaches the callers of isTimeWithin and
        // timeTillNextShow.
        SimpleDateFormat format = new SimpleDateFormat(timeZone,  Locale.CANADA);
        return format.parse(dateStr);
    }
}
