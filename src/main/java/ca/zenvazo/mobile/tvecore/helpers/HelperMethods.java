/*
 * Collects stateless static helpers used across the app: device and screen queries, dialog and
 * snackbar shortcuts, web view setup, URL and query string handling, text and date formatting, and
 * bitmap trimming. None of them keep anything between calls. Several simply delegate to
 * NetworkUtils or IndexableScrollbar, which hold the real logic.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.mobile.tvecore.controls.IndexableScrollbar;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.optinlibrary.common.utils.NetworkUtils;
import ca.zenvazo.spacego.R;

/**
 * Static helpers shared by the app's screens.
 */
public class HelperMethods {

    private static final String TAG = LogUtils.makeLogTag(HelperMethods.class);

    /**
     * Which columns trimBitmap may cut away.
     */
    public enum CropMode {
        MODE_LEFT_RIGHT
    }

    /**
     * Tablet when the is_tablet bool resource says so (the same qualifier picks the tablet
     * layouts), phone otherwise.
     */
    public static DeviceForm getDeviceForm(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet) ? DeviceForm.Tablet : DeviceForm.Phone;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when the screen's long to short side ratio is nearer 4:3 than 16:10.
     */
    public static boolean is4x3Device(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Compares the long side with 1.5 times the short side, a cut between 4:3 (1.33) and 16:10
        // (1.6). For example, 1024x768 gives 1024 < 1152, so true; 1280x800 gives 1280 < 1200, so
        // false. Using max and min gives the same answer in either orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels) < 1.5f * Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int convertDpToPixels(Context context, int dp) {
        return IndexableScrollbar.convertDpToPixels(context, dp);
    }

    public static boolean haveNetworkConnection(Context context) {
        return NetworkUtils.haveNetworkConnection(context);
    }

    /**
     * Adds the dialog allowing state loss; false when the manager refused it.
     */
    public static boolean showDialogFragment(FragmentManager fragmentManager, String tag, DialogFragment dialogFragment) {
        try {
            // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState; the
            // dialog may then be missing if the activity is restored.
            fragmentManager.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
            return true;
        } catch (IllegalStateException e) {
            LogUtils.LOGE(TAG, "Could not show dialog " + tag + ": " + e.getMessage());
            return false;
        }
    }

    public static Snackbar snackbarFrom(Activity activity, CharSequence text, int duration) {
        // Anchored on the window's content view, so it works from any activity without a
        // layout-specific anchor.
        return Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
    }

    public static Snackbar snackbarFrom(Activity activity, int textResId, int duration) {
        return Snackbar.make(activity.findViewById(android.R.id.content), textResId, duration);
    }

    /**
     * Whether Play services are usable, with the availability code.
     */
    public static Pair<Boolean, Integer> checkPlayServices(Activity activity) {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // The flag is true only for SUCCESS; the raw code is kept alongside it for callers that
        // need the reason.
        return new Pair<>(result == ConnectionResult.SUCCESS, result);
    }

    /**
     * "chromecast" while casting, else the device form in lower case.
     */
    public static String getVideoPlaybackHardware(Application application) {
        final CastManager castManager = CastManager.getInstance(application);
        // A null manager counts as not casting.
        if (castManager != null && castManager.isCastConnected()) {
            return "chromecast";
        }
        // Locale.ENGLISH keeps the lower-casing independent of the device language, so Tablet
        // always gives "tablet" and Phone gives "phone".
        return getDeviceForm(application).name().toLowerCase(Locale.ENGLISH);
    }

    public static void setCommonWebViewParams(WebView webView) {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Drops a leading scheme and "www.", e.g. "https://www.example.com/a" gives "example.com/a".
     */
    public static String stripUrlPrefix(String url) {
        return url.replaceFirst("^(?i)(https?://)?(www\\.)?", "");
    }

    public static String urlEncode(String value) {
        try {
            // Uses form encoding, so a space becomes "+": "a b&c" gives "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.LOGE(TAG, "Could not encode " + value + ": " + e.getMessage());
            return value;
        }
    }

    public static String urlDecode(String value) {
        try {
            // Reverses urlEncode: "+" becomes a space and %XX sequences are read as UTF-8 bytes.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.LOGE(TAG, "Could not decode " + value + ": " + e.getMessage());
            return value;
        }
    }

    /**
     * Splits an already decoded query "a=1&b=2" into its pairs; a key without "=" maps to "".
     * A null query gives an empty map.
     */
    public static Map<String, String> splitQuery(String query) {
        final Map<String, String> params = new HashMap<>();
        if (query != null) {
            // An empty string still yields one empty pair, giving a map where "" maps to "".
            for (String pair : query.split("&")) {
                // Splitting at the first "=" keeps any later ones in the value: "a=1=2" gives a ->
                // "1=2".
                final int index = pair.indexOf('=');
                if (index < 0) {
                    params.put(pair, "");
                } else {
                    // put overwrites, so for a repeated key the last pair wins: "a=1&a=2" gives a
                    // -> "2".
                    params.put(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
        return params;
    }

    /**
     * Upper-cases the first letter of each word and lower-cases the rest.
     */
    public static String capitalizeFully(String text) {
        if (text == null) {
            return null;
        }
        // The whole text is lower-cased first, in the default locale. Only whitespace starts a
        // word, so "o'neil-SMITH" gives "O'neil-smith".
        final char[] chars = text.toLowerCase().toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isWhitespace(chars[i])) {
                wordStart = true;
            } else if (wordStart) {
                // toTitleCase rather than toUpperCase, which differ for a few Unicode digraph
                // characters.
                chars[i] = Character.toTitleCase(chars[i]);
                wordStart = false;
            }
        }
        return new String(chars);
    }

    public static String listToString(List<?> list) {
        // Elements are joined by their toString with ", ": [1, 2] gives "1, 2", and an empty list
        // gives "".
        return TextUtils.join(", ", list);
    }

    /**
     * Both bounds are inclusive.
     */
    public static boolean timeIsBetween(Calendar start, Calendar time, Calendar end) {
        // before and after compare instants, so the three calendars' time zones do not matter.
        return !time.before(start) && !time.after(end);
    }

    /**
     * Weekday, month and day of month in the date's own time zone, e.g. "Mon Jun 14" in the short
     * form and "Monday June 14" in the long one.
     */
    public static String dateToDayOfMonth(Calendar date, boolean shortForm) {
        // A formatter is made per call because SimpleDateFormat instances carry mutable state;
        // weekday and month names follow the device locale.
        final SimpleDateFormat format = new SimpleDateFormat(shortForm ? "EEE MMM d" : "EEEE MMMM d", Locale.getDefault());
        // Without this the formatter would use the device's zone, and the day could shift near
        // midnight.
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    /**
     * Cuts away the outer columns whose pixels are all at or below the alpha threshold; null for
     * a null or wholly transparent bitmap.
     */
    public static Bitmap trimBitmap(Bitmap bitmap, int alphaThreshold, CropMode cropMode) {
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Holds one ARGB int per pixel, laid out row by row with a stride of width.
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Both bounds start outside the column range, so when no column qualifies the result is
        // right < left.
        int left = width;
        int right = -1;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The comparison is strict, so with threshold 0 any pixel with alpha 1 or more
                // keeps its column.
                if (Color.alpha(pixels[y * width + x]) > alphaThreshold) {
                    // left is fixed by the first qualifying column, and right moves to every later
                    // one; break stops scanning a column as soon as it qualifies. For example,
                    // width 10 with visible pixels only in columns 2 to 7 gives left 2 and right
                    // 7.
                    left = Math.min(left, x);
                    right = x;
                    break;
                }
            }
        }

        if (right < left) {
            return null;
        }
        // The new width is right - left + 1, which is 6 in the example. Rows are never trimmed, so
        // the height stays whole.
        return Bitmap.createBitmap(bitmap, left, 0, right - left + 1, height);
    }
}
