/*
 * Receives a launch request from a push notification, a navigation item, a web tile or an external
 * URI, turns it into a routing token plus query parameters, and then starts the matching screen
 * here or forwards the request to another installed package. onCreate checks the session first. If
 * it is inactive, the layout is shown and the initialization task runs, and parsing starts only
 * from that task's onFinish. parseBaseIntent picks a parser from the extras present, and every
 * path reaches parseURI or parseJSONIntent, which dispatch to per-type parsers and then to
 * launchers. Any failure goes through error(), which shows a toast and restarts the home screen.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGW;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.enums.NetworkStatus;
import ca.zenvazo.mobile.tvecore.helpers.AppStore;
import ca.zenvazo.mobile.tvecore.helpers.AsyncTaskManager;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.KruxManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.VideoInfoSyncManager;
import ca.zenvazo.mobile.tvecore.tasks.InitializationTask;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity that routes intents received through the app's intent filters,
 * waiting for the application to initialize first if it was not active.
 * This activity will also parse intents received from notifications.
 */
public class IntentActivity extends BaseActivity implements CancelledListener {

    /* **************************************************************************** */
    // region Properties
    /* **************************************************************************** */

    // Used for logging.
    protected static final String TAG = LogUtils.makeLogTag(IntentActivity.class);

    /**
     * Routing kinds named by the first path segment of a deeplink URI or by the deeplink_type
     * field of a JSON intent. The lowercase values are compared against the lowercased path token
     * in parseURI, so UNKNOWN's mixed-case value never matches a token there.
     */
    public enum DeeplinkType {
        CONTENT("content"),
        MEDIA("media"),
        COLLECTION("collection"),
        WEB("web"),
        INTENT("intent"),
        UNKNOWN("Unknown");

        private String value;

        DeeplinkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return getValue();
        }

        /**
         * Linear, case-insensitive lookup over all constants. Input that matches nothing,
         * including null (equalsIgnoreCase returns false for null), gives UNKNOWN. For example
         * "Media" gives MEDIA and "video" gives UNKNOWN.
         */
        public static DeeplinkType getEnum(String value) {
            for (DeeplinkType v : values()) {
                if (v.getValue().equalsIgnoreCase(value)) {
                    return v;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Values of a JSON intent's "type" field. Only DEEPLINK has a handler in parseJSONIntent, and
     * anything else resolves to UNKNOWN and ends in error().
     */
    public enum IntentType {
        DEEPLINK("deeplink"),
        UNKNOWN("Unknown");

        private String value;

        IntentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return getValue();
        }

        /**
         * Same case-insensitive scan as DeeplinkType.getEnum, falling back to UNKNOWN for
         * unmatched or null input.
         */
        public static IntentType getEnum(String value) {
            for (IntentType v : values()) {
                if (v.getValue().equalsIgnoreCase(value)) {
                    return v;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Makes showUI idempotent. onCreate, parseExternalVideoURI and launchContent can all request
     * the layout during one launch, but the view and bitmap are built only on the first call.
     */
    private boolean mHasUIBeenDrawn = false;
    /**
     * Held only so onDestroy can cancel an unfinished initialization. It stays null when the
     * session was already active and parsing ran directly.
     */
    private InitializationTask mInitTask;

    // endregion

    /* **************************************************************************** */
    // region Lifecycle
    /* **************************************************************************** */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // With no launch intent there is nothing to route, so the activity closes without showing
        // a toast or starting the home screen.
        if (intent == null) {
            LOGD(TAG, "Received Null DLA Intent");
            finish();
            return;
        }

        // If the app is not running, we must first wait for it to finish initializing
        // before progressing with the intent.
        if (!SessionManager.getInstance().isActive()) {
            LOGD(TAG, "App is not active. Launching init task to build up data.");
            // This intent will take up the screen until the app is done loading.
            showUI();
            // In this branch parsing begins only inside onFinish, so the parsers and launchers
            // that read ContentManager see initialized data. Each failure callback routes to
            // error(), which falls back to the home screen instead of leaving this activity open.
            mInitTask = InitializationTask.execute(getApplication(), new InitializationTask.InitializationListenerImpl() {
                @Override
                public void onFinish() {
                    // The splash is skipped, so the targeting its ads need is set up here.
                    KruxManager.initialize(getApplicationContext(), Constants.brand.getKruxId(), Constants.brand.getBrandName(), null);
                    // The intent captured in onCreate is parsed here once initialization
                    // completes. This is the same call the active-session branch makes
                    // immediately.
                    parseBaseIntent(intent);
                }

                @Override
                public void onError(NetworkStatus status) {
                    error();
                }

                @Override
                public void onError(Throwable e) {
                    error();
                }

                @Override
                public void onTimeout() {
                    error();
                }

                @Override
                public void onUpdateRequested(boolean versionValid, final CancelledListener listener) {
                    // Do not let this activity initiate an update; cancel it and fall back to the app.
                    listener.cancelled();
                    // The update flow is cancelled through the supplied listener first, so error()
                    // then returns the user to the normal app start.
                    error();
                }
            });
        }
        // App is already running; can skip init task and launch routing immediately.
        else {
            // With an active session, routing runs synchronously inside onCreate and showUI is not
            // called here, so only the playback paths draw the layout in this case.
            parseBaseIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInitTask != null) {
            // Cancels the initialization when the activity is destroyed before it finishes.
            // Passing true requests interruption of work already running.
            mInitTask.cancel(true);
        }
    }

    // endregion

    /**
     * Parse the base intent.
     * It may be the following types:
     * - Page request received from Navigation
     * - Page request received from WebView
     * - Page request received from push notification
     * - Fallback, default 2.1 intent
     *
     * @param intent - the intent to parse
     */
    private void parseBaseIntent(Intent intent) {
        // The checks run in a fixed order: push notification, then navigation, then web tile. Each
        // source needs both of its extras. An intent matching none of the pairs, including one
        // carrying only half a pair, is treated as an external intent and must carry data.
        if (intent.hasExtra("INTENT_FROM_PUSH_NOTIFICATION") && intent.hasExtra("INTENT_BUNDLE")) {
            // The cast relies on INTENT_BUNDLE holding a Bundle, which is how fromPushNotification
            // stores it.
            parsePushNotification((Bundle) intent.getParcelableExtra("INTENT_BUNDLE"));
        } else if (intent.hasExtra("INTENT_FROM_NAVIGATION") && intent.hasExtra("INTENT_STRING_URI")) {
            parseNavIntent(intent);
        } else if (intent.hasExtra("INTENT_FROM_WEBTILE") && intent.hasExtra("INTENT_CHROME_WEB")) {
            parseChromeWebIntent(intent);
        } else {
            // else it is a 2.1 intent
            parseExternalIntent(intent);
        }
    }

    /**
     * Builds up the IntentActivity's UI.
     */
    private synchronized void showUI() {

        // The flag is checked and set inside a synchronized method, so even calls that race from
        // different threads draw the layout only once.
        if (mHasUIBeenDrawn) {
            LOGD(TAG, "Not drawing UI: had already been drawn.");
            return;
        }
        mHasUIBeenDrawn = true;

        setContentView(R.layout.activity_intent);

        ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
        // Max and progress are both 100, so the bar is displayed full rather than tracking any
        // real progress.
        progress.setMax(100);
        progress.setProgress(100);

        // Draw the splash bitmap.
        try {
            ImageView background = (ImageView) findViewById(R.id.splash_bg);

            Bitmap bmp;
            // The tablet form factor selects a separate splash drawable, and every other form uses
            // the default one.
            if (HelperMethods.getDeviceForm(this) == DeviceForm.Tablet) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg_tablet);
            } else {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
            }

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // Each dimension is clamped to 2048 independently. For example, a 1440x2560 display
            // gives a 1440x2048 bitmap, and createScaledBitmap then stretches the drawable to
            // exactly those dimensions without filtering.
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (width >= 2048) {
                width = 2048;
            }
            if (height >= 2048) {
                height = 2048;
            }
            // Scale the bitmap to the screen size, capped at 2048x2048
            bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
            background.setImageBitmap(bmp);
        } catch (Exception e) {
            // A decode or scaling failure only logs. The layout stays without its background and
            // routing continues normally.
            LogUtils.LOGE(TAG, "Failed to draw background bitmap: " + e.getMessage());
        }
    }

    // region Navigation Intents

    public static void fromNavigationItem(Context context, String uri) {
        // Builds the navigation form of the intent that parseBaseIntent recognizes. No
        // FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity, because the
        // platform requires that flag when starting from other contexts.
        Intent intent = new Intent(context, IntentActivity.class);
        intent.putExtra("INTENT_FROM_NAVIGATION", true);
        intent.putExtra("INTENT_STRING_URI", uri);
        context.startActivity(intent);
    }

    /**
     * Parses the base intent received from navigation drawer.
     * The intent carries a URI string that is parsed like any other deeplink URI.
     *
     * @param intent - the intent to parse
     */
    private void parseNavIntent(Intent intent) {
        try {
            // A missing extra or an unparsable string ends in the catch below, which logs the raw
            // string and calls error().
            Uri uri = Uri.parse(intent.getStringExtra("INTENT_STRING_URI"));
            parseURI(uri);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Could not launch intent from navigation item: " + e.getMessage());
            LOGE(TAG, "Intent URI String: " + intent.getStringExtra("INTENT_STRING_URI"));
            error();
        }
    }

    // endregion

    // region Chrome Web Tile

    public static void fromWebView(Context context, String url) {
        // Web tile counterpart of fromNavigationItem. The URL travels as a string extra and
        // becomes the intent data in parseChromeWebIntent.
        Intent intent = new Intent(context, IntentActivity.class);
        intent.putExtra("INTENT_FROM_WEBTILE", true);
        intent.putExtra("INTENT_CHROME_WEB", url);
        context.startActivity(intent);
    }

    private void parseChromeWebIntent(Intent intent) {
        try {
            // The URL is copied into the intent's data so the web tile reuses the external-intent
            // route. This changes the received intent object itself.
            intent.setData(Uri.parse(intent.getStringExtra("INTENT_CHROME_WEB")));
            parseExternalIntent(intent);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Could not parse Chrome Web URI: " + e.getMessage());
            error();
        }
    }

    // endregion

    // region  Push Notification Intents

    /**
     * Send Push Notifications to the IntentActivity.
     *
     * @param context - the context
     * @param data    - the push notification data
     */
    public static void fromPushNotification(Context context, Bundle data) {
        Intent notificationIntent = new Intent(context, IntentActivity.class);

        // Since we are launching this as a part of the foreground or a receiver, we want
        //   to ensure we launch this task a separate window.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The raw push data is wrapped under INTENT_BUNDLE next to the marker flag. These are the
        // two keys parseBaseIntent tests first.
        Bundle extras = new Bundle();
        extras.putParcelable("INTENT_BUNDLE", data);
        extras.putBoolean("INTENT_FROM_PUSH_NOTIFICATION", true);
        notificationIntent.putExtras(extras);
        context.startActivity(notificationIntent);
    }

    /**
     * Launches Push Notification Intents.
     *
     * @param data - a bundle containing the raw message data pushed to this device.
     */
    private void parsePushNotification(Bundle data) {

        // First check if we have a compressed 2.1 notification intent.
        if (data.containsKey("urlEncodedJson")) {
            // urlEncodedJson wins when a payload carries both keys. The string is decoded and
            // parsed as a JSON intent rather than as a URI.
            String compressedJson = data.getString("urlEncodedJson");
            parseURLEncodedIntent(compressedJson);
        }
        // If none exist, try to parse a basic uri.
        else if (data.containsKey("uri")) {
            String notifUri = data.getString("uri");
            // A plain uri payload takes the same parseURI route as navigation and external
            // intents.
            Uri parsed = Uri.parse(notifUri);
            parseURI(parsed);
        }
        // otherwise error.
        else {
            error();
        }
    }

    // endregion

    // region External Intents

    /**
     * Parse a standard 2.1 intent URI.
     *
     * @param intent - the intent to parse
     */
    private void parseExternalIntent(Intent intent) {
        Uri uri = intent.getData();
        // External intents carry their request only in the data URI. Without one there is nothing
        // to route, so the flow falls back through error().
        if (uri == null) {
            LogUtils.LOGE(TAG, "Intent URI is null!");
            error();
            return;
        }

        parseURI(uri);
    }

    private void parseURI(Uri uri) {
        LOGD(TAG, "Received External Intent");
        LOGD(TAG, "getScheme: " + uri.getScheme());
        LOGD(TAG, "getEncodedAuthority: " + uri.getEncodedAuthority());
        LOGD(TAG, "getEncodedPath: " + uri.getEncodedPath());
        LOGD(TAG, "getQuery: " + uri.getQuery());

        // The query is split once, before the path is examined, so every per-type parser receives
        // the same parameter map. The intent branch ignores it and uses the second path segment
        // instead.
        Map<String, String> params = HelperMethods.splitQuery(uri.getEncodedQuery());

        String path = uri.getEncodedPath(); // may be null with certain malformed URIs

        // Check if it's an intent; if so, we need to override path to be the authority and not encoded path
        if (getString(R.string.intent_prefix_prefix).equals(uri.getScheme())) {
            // For a URI in the form <that scheme>://content?id=5, the routing token is the
            // authority ("content") and the path is empty, so the authority replaces the path.
            LOGD(TAG, "Explicit intent detected: " + uri.toString());
            LOGD(TAG, "Overriding Encoded Path to be the Encoded Authority");
            path = uri.getEncodedAuthority();
        }

        // If it's still null, nothing really works
        if (path == null || path.length() == 0) {
            // Both an empty path and a null one stop here, so the character checks below always
            // see at least one character.
            LOGD(TAG, "Null Encoded Path, cannot parse request.");
            error();
            return;
        }

        // Some request may have started with a '/' character -- this may be the case with custom scheme intents (2.0)
        // Get rid of the / character
        if (path.charAt(0) == '/' || path.charAt(0) == '\\') {
            // Only one leading separator is removed. For example, "/content" becomes "content",
            // but "//content" becomes "/content". That later splits into ["", "content"], whose
            // empty first token matches no branch and ends in error().
            path = path.substring(1);
        }

        // Check if it's an intent; if so, we need to strip off prefix if it exists
        if (path.startsWith(getString(R.string.intent_prefix_prefix))) {
            // The same prefix string may also lead the path itself. It is removed along with one
            // separator that follows it, leaving the routing token first.
            LOGD(TAG, "Stripping 2.1 intent standard prefix from path");
            path = path.substring(getString(R.string.intent_prefix_prefix).length());
            if (path.charAt(0) == '/' || path.charAt(0) == '\\') {
                path = path.substring(1);
            }
        }

        // The regex splits on a forward slash or a backslash. For example, "content/x" gives
        // ["content", "x"] and "intent/<encoded JSON>" gives ["intent", "<encoded JSON>"].
        // Trailing empty strings are dropped by String.split.
        String[] deeplinkParams = path.split("/|\\\\");

        // Should be safe check since we've already handled encoded path == null
        // Leaving length = 0 check in just in case
        if (deeplinkParams.length == 0) {
            LOGD(TAG, "Failed to parse request.");
            error();
            return;
        }

        // Some logging
        LOGD(TAG, "--- Intent Params ---");
        for (String param : deeplinkParams) {
            LOGD(TAG, param);
        }
        LOGD(TAG, "--- End Params ---");

        // Only the first segment picks the handler, and it is lowercased so matching against the
        // enum values ignores case. The remaining segments are used only by the intent branch.
        String paramToken = deeplinkParams[0].toLowerCase();

        // Is this an intent URI?
        if (paramToken.equals(DeeplinkType.INTENT.toString())) {
            if (deeplinkParams.length >= 2) {
                // The JSON travels as the second segment of the encoded path, so it must contain
                // no raw slash or backslash, which the split would have cut. Encoded forms such as
                // %2F survive intact.
                String urlEncodedIntent = deeplinkParams[1];
                parseURLEncodedIntent(urlEncodedIntent);
            } else {
                LogUtils.LOGE(TAG, "Request did not contain a JSON intent.");
                error();
            }
        }
        // Is this a content deeplink URI?
        else if (paramToken.equals(DeeplinkType.CONTENT.toString())) {
            LOGD(TAG, "Content request: " + uri.getQuery());
            // Content, media, web and collection handlers read only the query map. The uri object
            // is passed on only to the schedule branch.
            parseContentURI(params);
        }
        // Is this a media deeplink URI?
        else if (paramToken.equals(DeeplinkType.MEDIA.toString())) {
            LOGD(TAG, "Media request: " + uri.getQuery());
            parseMediaURI(params);
        }
        // Is this a web deeplink URI?
        else if (paramToken.equals(DeeplinkType.WEB.toString())) {
            LOGD(TAG, "Web request: " + uri.getQuery());
            parseWebURI(params);
        }
        // Is this a collection deeplink URI?
        else if (paramToken.equals(DeeplinkType.COLLECTION.toString())) {
            LOGD(TAG, "Collection request: " + uri.getQuery());
            parseCollectionURI(params);
        }
        // Is this a video deeplink URI?
        else if (paramToken.contains("video")) {
            // This branch uses contains rather than equality, so any first segment containing
            // "video" routes here. Because it is tested before the schedule branch, a token
            // containing both words goes to the video parser.
            LOGD(TAG, "Content request: " + uri.getQuery());
            parseExternalVideoURI(params);
        }
        // Is this a schedule deeplink URI?
        else if (paramToken.contains("schedule")) {
            // The schedule network is chosen from the URI's authority, not from the query, by
            // matching it against the configured host list in showSchedule.
            showSchedule(uri.getEncodedAuthority());
        }
        // Unknown type, can't parse the request.
        else {
            // Every unrecognized token, including an empty one left by a doubled leading
            // separator, ends here.
            LOGE(TAG, "Unknown request type: " + paramToken + " :: " + uri.getQuery());
            error();
        }
    }

    // endregion

    // region Parser Methods

    /**
     * Launches intents from JSON received as a URLEncoded String.
     *
     * @param urlEncodedIntent - the encoded JSON intent String
     */
    private void parseURLEncodedIntent(String urlEncodedIntent) {
        // The decoded text must form a single JSON object. For example,
        // %7B%22type%22%3A%22deeplink%22%7D decodes to {"type":"deeplink"}, which then fails later
        // because type_extras is missing.
        String decodedIntent = HelperMethods.urlDecode(urlEncodedIntent);

        try {
            JSONObject intentJson = new JSONObject(decodedIntent);
            parseJSONIntent(intentJson);
        } catch (JSONException e) {
            LOGE(TAG, "Error parsing JSON Intent object from URL encoded request: " + e.getMessage());
            LOGE(TAG, "urlEncodedIntent: " + urlEncodedIntent);
            LOGE(TAG, "decodedIntent: " + decodedIntent);
            error();
        }
    }

    /**
     * Parses the given JSON object and determines the type of intent it is.
     *
     * @param intentJson - a json object containing an intent
     */
    private void parseJSONIntent(JSONObject intentJson) {
        try {
            // getString throws JSONException when "type" is absent, so a missing field ends in the
            // catch below rather than reaching the switch.
            String typeField = intentJson.getString("type");
            if (typeField == null) {
                throw new NullPointerException("type field is empty!");
            }

            // A "type" value other than deeplink, compared without regard to case, maps to UNKNOWN
            // and is handled by the combined UNKNOWN and default case.
            IntentType intentType = IntentType.getEnum(typeField);
            switch (intentType) {
                case DEEPLINK:
                    parseDeeplinkJsonIntent(intentJson);
                    break;
                case UNKNOWN:
                default:
                    LogUtils.LOGE(TAG, "Unknown Intent Type: " + intentJson.getString("type"));
                    error();
                    break;
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error parsing intent JSON object: " + e.getMessage());
            LOGE(TAG, intentJson.toString());
            error();
        }
    }

    /**
     * @param intentJson - a json object representing a deeplink
     */
    private void parseDeeplinkJsonIntent(JSONObject intentJson) {
        try {
            // The expected shape is {"type":"deeplink","type_extras":{"deeplink_package":...,
            // "deeplink_type":..., "deeplink_extras":{...}}}. Any missing field throws
            // JSONException and is handled by the catch at the end.
            JSONObject typeExtras = intentJson.getJSONObject("type_extras");
            String deeplinkPackage = typeExtras.getString("deeplink_package");
            String deeplinkType = typeExtras.getString("deeplink_type");
            JSONObject deeplinkExtras = typeExtras.getJSONObject("deeplink_extras");

            // Is the link meant for this package? If it isn't, forward to the correct destination (if installed)
            if (!deeplinkPackage.equals(getPackageName())) {
                LOGD(TAG, "This deeplink is targeted at package " + deeplinkPackage + " (our pacakage is " + getPackageName() + ")");

                // The JSON is rewritten as a query URI under the common scheme, with the package
                // as authority and the type as the path. For example, content id 7 with
                // launchVideo true and seekTime 30 gives
                // <scheme>://<package>/content?id=7&play=true&time=30.
                String uriFormat = getString(R.string.intent_scheme_common) + "://" + deeplinkPackage + "/" + deeplinkType + "?";
                switch (DeeplinkType.getEnum(deeplinkType)) {
                    case COLLECTION:
                        uriFormat += "id=" + deeplinkExtras.getLong("id");
                        // pid is optional for collections and appears in the forwarded URI only
                        // when the JSON has it.
                        if (deeplinkExtras.has("pid")) {
                            uriFormat += "&pid=" + deeplinkExtras.getLong("pid");
                        }
                        break;
                    case CONTENT:
                        uriFormat += "id=" + deeplinkExtras.getLong("id");
                        // The content type requires launchVideo and seekTime as well as id. A
                        // missing one throws JSONException, so nothing is forwarded.
                        uriFormat += "&play=" + deeplinkExtras.getBoolean("launchVideo");
                        uriFormat += "&time=" + deeplinkExtras.getInt("seekTime");
                        break;
                    case MEDIA:
                        uriFormat += "id=" + deeplinkExtras.getLong("id");
                        break;
                    case WEB:
                        // The url value is appended exactly as it appears in the JSON, with no
                        // encoding applied here.
                        uriFormat += "url=" + deeplinkExtras.getString("url");
                        break;
                    default:
                        // Types with no forwarding form, such as intent or unknown, throw and
                        // reach error() through the catch.
                        throw new JSONException("Could not determine deeplink type!");
                }

                forwardToExternal(deeplinkPackage, Uri.parse(uriFormat));
                // forwardToExternal already finishes this activity, so the return only prevents
                // internal handling of a foreign request.
                return;
            }

            // If we made it here, we care, and should handle the request the internal way
            switch (DeeplinkType.getEnum(deeplinkType)) {
                case COLLECTION:
                    // A null pid lets launchCollection fall back to the aggregate network's tab
                    // collection.
                    Long pid = null;
                    if (deeplinkExtras.has("pid")) {
                        pid = deeplinkExtras.getLong("pid");
                    }
                    launchCollection(pid, deeplinkExtras.getLong("id"));
                    finish();
                    break;
                case CONTENT:
                    Long id = deeplinkExtras.getLong("id");
                    boolean launchVideo = deeplinkExtras.getBoolean("launchVideo");
                    int seekTime = deeplinkExtras.getInt("seekTime");
                    // Playback runs asynchronously and this branch does not call finish here, so
                    // the activity stays on screen with its layout until the player hand-off. The
                    // other deeplink types finish as soon as their activities are started.
                    if (launchVideo) {
                        launchContent(id, seekTime);
                    } else {
                        launchContentDetails(id);
                        finish();
                    }
                    break;
                case MEDIA:
                    launchShowpage(deeplinkExtras.getLong("id"));
                    finish();
                    break;
                case WEB:
                    // A malformed url makes the URI constructor throw URISyntaxException, which
                    // the catch routes to error(). On this path the url is used without the
                    // decoding that parseWebURI applies.
                    launchWebView(new URI(deeplinkExtras.getString("url")));
                    finish();
                    break;
                default:
                    throw new JSONException("Could not determine deeplink type!");
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error parsing deeplink JSON object: " + e.getMessage());
            LOGE(TAG, intentJson.toString());
            error();
        }
    }

    private void forwardToExternal(String deeplinkPackage, Uri intentUri) {
        // This request should be forwarded the external package
        LOGD(TAG, "Got external request: " + deeplinkPackage + " :: " + intentUri.toString());

        // This app exists. Let's open it.
        if (HelperMethods.isPackageInstalled(this, deeplinkPackage)) {
            LOGD(TAG, "Package " + deeplinkPackage + " is installed!");
            // The view intent carries only the data URI and names no package, so the system
            // resolves the handler from the URI. NEW_TASK and CLEAR_TOP start it in a task of its
            // own.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(intentUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (Exception e) {
                LOGE(TAG, "Failed to start target deeplink activity for package " + deeplinkPackage + ": " + e.getMessage());
                // When no activity can handle the URI, startActivity throws and the store page for
                // the target package opens instead, as if the package were not installed.
                AppStore.launchAppStoreWithPackage(this, deeplinkPackage);
            }
        }
        // This app doesn't exist. Let's open the app store.
        else {
            LOGD(TAG, "Package " + deeplinkPackage + " is not installed!");
            AppStore.launchAppStoreWithPackage(this, deeplinkPackage);
        }
        // Every branch ends by finishing this activity, so callers must do nothing after
        // forwarding. The JSON path returns, and the URI parsers reach the end of their if/else.
        finish();
    }

    /**
     * Parses a uri whose first path segment contains "video", with the query:
     *  ?vid=[IDOFCONTENTTOPLAY]
     * @param params the parameters to parse
     */
    private void parseExternalVideoURI(Map<String, String> params) {
        // The video route is the only one keyed on vid instead of id. Without it, nothing is
        // started and the flow falls back through error().
        if (!params.containsKey("vid")) {
            LOGD(TAG, "Could not locate vid tag in query!");
            error();
            return;
        }

        final Long contentId;

        try {
            // Long.parseLong throws NumberFormatException for a non-numeric value. For example,
            // vid=abc is logged and routed to error(), and the background task never starts.
            contentId = Long.parseLong(params.get("vid"));
        } catch (Exception e) {
            LOGE(TAG, "Could not parse vid tag from query: " + e.getMessage());
            error();
            return;
        }

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the layout appears before the background work begins.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUI();
            }
        });

        // run on background thread since the content may need to be loaded
        AsyncTaskManager.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LOGD(TAG, "Load content to check if it is live or not");
                // The cached copy is used when present, and a network request is made only on a
                // miss.
                Content content = ContentManager.getInstance().getContent(contentId);
                if (content == null) {
                    LOGD(TAG, "Content needs to be loaded...");
                    // A one-count latch blocks this background thread until either listener fires.
                    // Both the success and the error listeners count it down, so await always
                    // returns once the request completes.
                    final CountDownLatch contentLoadedLatch = new CountDownLatch(1);
                    NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentRequest(contentId, new Response.Listener<Content>() {
                        @Override
                        public void onResponse(Content loadedContent) {
                            // Content storage is ideally handled inside of the corresponding Request under the hood
                            LOGD(TAG, "Content successfully loaded.");
                            // Drop the latch
                            contentLoadedLatch.countDown();
                            LOGD(TAG, "Launching video player...");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Drop the latch
                            LOGD(TAG, "Content could not be loaded" + ((error != null) ? (": " + error.getMessage() + "!") : "!"));
                            contentLoadedLatch.countDown();
                            error();
                        }
                    }));

                    // Wait for content load latch to drop
                    try {
                        // There is no timeout, so the thread waits for a listener. If the wait is
                        // interrupted, the code only logs and falls through to the re-check below.
                        contentLoadedLatch.await();
                    } catch (InterruptedException e) {
                        LOGE(TAG, "Content could not be loaded - contentLoadedLatch was interrupted!");
                    }

                    // Verify that the content is available locally now
                    content = ContentManager.getInstance().getContent(contentId);
                    // The response object is not used. Content is read back from ContentManager,
                    // so success here requires the request to have stored the loaded item there,
                    // and any other outcome routes to error().
                    if (content == null) {
                        LOGD(TAG, "Content could not be loaded!");
                        error();
                        return null;
                    }
                }

                // Live streams go straight to the player; anything else opens the details page
                if (content.isLiveStream()) {
                    // Live streams go straight to playback from offset 0, while other content
                    // opens its details page. Both launchers can be called from this background
                    // thread.
                    launchContent(contentId, 0);
                } else {
                    launchContentDetails(contentId);
                }

                return null;
            }
        });
    }

    // region Parsed Intent Parsers

    /**
     * Parses the provided parsed URI.
     * The URI should contain the following parameters:
     * - id (REQUIRED - Long) -- The id of the content to launch
     *
     * @param params the parameters to parse
     */
    private void parseContentURI(Map<String, String> params) {
        // The id parameter is required. It is checked before parsing so that a missing parameter
        // logs a specific message and does not reach the catch.
        if (!params.containsKey("id")) {
            LOGD(TAG, "Could not locate id tag in query!");
            error();
            return;
        }

        try {
            boolean containsTimeTag = params.containsKey("time");
            // time and play are both optional, defaulting to 0 and false. Boolean.parseBoolean
            // returns true only for "true" in any case, so play=1 means false. A non-numeric time
            // throws, and the catch routes to error().
            int seekTime = containsTimeTag ? Integer.parseInt(params.get("time")) : 0;
            boolean autoPlay = params.containsKey("play") ? Boolean.parseBoolean(params.get("play")) : false;
            Long contentId = Long.parseLong(params.get("id"));
            String targetPackageName = params.get("package");

            // The optional package parameter decides routing. If it is absent or equals this app's
            // package, the request is handled here, and otherwise it is rebuilt and forwarded.
            if (targetPackageName != null && !targetPackageName.equals(getPackageName())) {
                // The content prefix resource is appended directly after the package, unlike the
                // JSON path, which inserts "/" plus the type. For example, id=7, play=true and
                // time=30 for package p gives <scheme>://p<content prefix>?id=7&play=true&time=30.
                String uriFormat = getString(R.string.intent_scheme_common) + "://" + targetPackageName;
                uriFormat += getString(R.string.intent_prefix_content);
                uriFormat += "?id=" + contentId;
                uriFormat += "&play=" + autoPlay;
                uriFormat += "&time=" + seekTime;
                forwardToExternal(targetPackageName, Uri.parse(uriFormat));
            }
            // If we made it here, we care, and should handle the request the internal way
            else {
                if (autoPlay) {
                    // time is in seconds, because launchContent multiplies the offset by 1000
                    // before passing it to the player.
                    launchContent(contentId, seekTime);
                } else {
                    launchContentDetails(contentId);
                }
            }
        } catch (Exception e) {
            LOGE(TAG, "Could not parse content request: " + e.getMessage());
            error();
        }
    }

    /**
     * Parses the provided URI.
     * The URI should contain the following parameters:
     * - id (REQUIRED - Long) -- The id of the media to launch
     *
     * @param params the parameters to parse
     */
    private void parseMediaURI(Map<String, String> params) {
        if (!params.containsKey("id")) {
            LOGD(TAG, "Could not locate id tag in query!");
            error();
            return;
        }

        try {
            // A non-numeric id throws here and is routed to error() by the catch.
            Long mediaId = Long.parseLong(params.get("id"));
            String targetPackageName = params.get("package");

            // Is the link meant for this package? If it isn't, forward to the correct destination (if installed)
            if (targetPackageName != null && !targetPackageName.equals(getPackageName())) {
                // The media form is forwarded with only the id, because the show page needs
                // nothing else.
                String uriFormat = getString(R.string.intent_scheme_common) + "://" + targetPackageName;
                uriFormat += getString(R.string.intent_prefix_media);
                uriFormat += "?id=" + mediaId;
                forwardToExternal(targetPackageName, Uri.parse(uriFormat));
            }
            // If we made it here, we care, and should handle the request the internal way
            else {
                launchShowpage(mediaId);
            }
        } catch (Exception e) {
            LOGE(TAG, "Could not parse id tag from query: " + e.getMessage());
            error();
        }
    }

    /**
     * Parses the provided URI.
     * The URI should contain the following parameters:
     * - id (REQUIRED - Long) -- The id of the collection to launch
     *
     * @param params the parameters to parse
     */
    private void parseCollectionURI(Map<String, String> params) {
        if (!params.containsKey("id")) {
            LOGD(TAG, "Could not locate id tag in query!");
            error();
            return;
        }

        try {
            Long collectionId = Long.parseLong(params.get("id"));
            Long parentCollectionId = null;
            if (params.containsKey("pid")) {
                // pid is optional. A value that is present but not numeric fails the whole request
                // through the catch, even when id is valid.
                parentCollectionId = Long.parseLong(params.get("pid"));
            }
            String targetPackageName = params.get("package");

            // Is the link meant for this package? If it isn't, forward to the correct destination (if installed)
            if (targetPackageName != null && !targetPackageName.equals(getPackageName())) {
                String uriFormat = getString(R.string.intent_scheme_common) + "://" + targetPackageName;
                uriFormat += getString(R.string.intent_prefix_collection);
                uriFormat += "?id=" + collectionId;
                // The forwarded URI keeps pid only when it is positive, so pid=0 is dropped.
                // Handled internally, the same 0 is passed as is and does not trigger the
                // aggregate-network fallback.
                uriFormat += parentCollectionId != null && parentCollectionId > 0 ? ("&pid=" + parentCollectionId) : "";
                forwardToExternal(targetPackageName, Uri.parse(uriFormat));
            }
            // If we made it here, we care, and should handle the request the internal way
            else {
                launchCollection(parentCollectionId, collectionId);
            }
        } catch (Exception e) {
            LOGE(TAG, "Could not parse id tag from query: " + e.getMessage());
            error();
        }
    }

    /**
     * Parses the provided URI.
     * The URI should contain the following parameters:
     * - url (REQUIRED - URLEncoded String) -- The web url to open in a WebView
     *
     * @param params the query to parse.
     */
    private void parseWebURI(Map<String, String> params) {
        if (!params.containsKey("url")) {
            LOGD(TAG, "Could not locate vid tag in query!");
            error();
            return;
        }

        try {
            // The url is forwarded unchanged and is decoded only once, just before building the
            // URI for the internal web view.
            String url = params.get("url");
            String targetPackageName = params.get("package");

            // Is the link meant for this package? If it isn't, forward to the correct destination (if installed)
            if (targetPackageName != null && !targetPackageName.equals(getPackageName())) {
                String uriFormat = getString(R.string.intent_scheme_common) + "://" + targetPackageName;
                uriFormat += getString(R.string.intent_prefix_web);
                uriFormat += "?url=" + url;
                forwardToExternal(targetPackageName, Uri.parse(uriFormat));
            }
            // If we made it here, we care, and should handle the request the internal way
            else {
                // A url that is not a valid URI after decoding throws URISyntaxException, which
                // the catch routes to error().
                launchWebView(new URI(HelperMethods.urlDecode(url)));
            }
        } catch (Exception e) {
            LOGE(TAG, "Could not parse url tag from query: " + e.getMessage());
            error();
        }
    }

    // endregion

    // endregion

    // region Launchers

    /**
     * Start the HomeActivity as a back stack, leading to the target activity.
     *
     * @param targetIntent - the intent of the activity to show on top of the home page
     */
    private void startBackstackedActivities(Intent targetIntent) {
        // Two intents form the back stack: the home page at the bottom, with NEW_TASK and
        // CLEAR_TASK, and the target on top. startActivities launches them together so that Back
        // from the target lands on home.
        final Intent[] backstackedIntents = new Intent[2];
        backstackedIntents[0] = setHomeIntentFlags(IntentGenerator.getHomePage(this));
        backstackedIntents[1] = targetIntent;
        startActivities(backstackedIntents, true);
    }

    /**
     * Utility for properly formatting our springboard intents.
     *
     * @param intent - the intent
     * @return - the intent, updated with proper flags.
     */
    private Intent setHomeIntentFlags(Intent intent) {
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK. The
        // pair replaces the existing task with the one that starts from this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Launches the ContentDetailsActivity.
     *
     * @param contentId - the id of the piece of content to launch
     */
    private void launchContentDetails(Long contentId) {
        LOGD(TAG, "Launch Content Details: " + contentId);
        // Details, web and show pages all go through startBackstackedActivities, so each one opens
        // on top of a fresh home page.
        Intent homePageIntent = IntentGenerator.getContentDetailsActivity(this, contentId);
        startBackstackedActivities(homePageIntent);
    }

    /**
     * Launches the WebViewActivity with the provided url.
     *
     * @param url - the url of the web destination.
     */
    private void launchWebView(URI url) {
        LOGD(TAG, "Launch Webview: " + url.toString());
        Intent homePageIntent = IntentGenerator.getWebViewPage(this, url);
        startBackstackedActivities(homePageIntent);
    }

    /**
     * Launches the home page at the given collection.
     *
     * @param rootCollectionId - the parent collection id; the aggregate network's tab collection if null
     * @param collectionId     - the id of the collection to show
     */
    private void launchCollection(Long rootCollectionId, Long collectionId) {
        // A null parent id is replaced by the aggregate network's tab collection. This needs
        // ContentManager to be populated, which onCreate ensures by waiting for initialization
        // when the session is inactive.
        if (rootCollectionId == null) {
            LOGW(TAG, "parentCollectionId is not defined; assuming aggregate network collection id");
            rootCollectionId = ContentManager.getInstance().getAggregateNetwork().getTabCollection();
        }

        LOGD(TAG, "Launch Homepage @ collection: " + rootCollectionId + " -> " + collectionId);
        Intent homePageIntent = IntentGenerator.getHomePage(this, rootCollectionId, collectionId);
        // The home intent carries both collection ids itself, so the home page is started alone
        // with no separate back stack.
        startActivity(setHomeIntentFlags(homePageIntent), true);
    }

    /**
     * Launches the ShowPageActivity.
     *
     * @param mediaId - the id of the media to launch
     */
    private void launchShowpage(Long mediaId) {
        LOGD(TAG, "Launch Showpage: " + mediaId);
        Intent homePageIntent = IntentGenerator.getShowPage(this, mediaId);
        startBackstackedActivities(homePageIntent);
    }

    /**
     * Launches the player.
     *
     * @param contentId   - the id of the content to launch
     * @param startOffset - the start offset of the content.
     */
    private void launchContent(final Long contentId, final int startOffset) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUI();
            }
        });
        // run on background thread if two network requests need to take place
        AsyncTaskManager.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LOGD(TAG, "Launch Content: " + contentId + " at time " + startOffset);
                Content content = ContentManager.getInstance().getContent(contentId);
                // The content load mirrors parseExternalVideoURI: use the cached copy, otherwise
                // block on a latch until the request finishes, then re-read from ContentManager.
                if (content == null) {
                    LOGD(TAG, "Content needs to be loaded...");
                    final CountDownLatch contentLoadedLatch = new CountDownLatch(1);
                    NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentRequest(contentId, new Response.Listener<Content>() {
                        @Override
                        public void onResponse(Content loadedContent) {
                            // Content storage is ideally handled inside of the corresponding Request under the hood
                            LOGD(TAG, "Content successfully loaded.");
                            // Drop the latch
                            contentLoadedLatch.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Drop the latch
                            LOGD(TAG, "Content could not be loaded" + ((error != null) ? (": " + error.getMessage() + "!") : "!"));
                            contentLoadedLatch.countDown();
                            error();
                        }
                    }));

                    // Wait for content load latch to drop
                    try {
                        contentLoadedLatch.await();
                    } catch (InterruptedException e) {
                        LOGE(TAG, "Content could not be loaded - contentLoadedLatch was interrupted!");
                    }

                    // Verify that the content is available locally now
                    content = ContentManager.getInstance().getContent(contentId);
                    if (content == null) {
                        LOGD(TAG, "Content could not be loaded!");
                        error();
                        return null;
                    }
                }
                // The media id comes from the content, so media can be looked up only after
                // content is available. A miss triggers the same cache-then-network sequence with
                // a second latch.
                Media media = ContentManager.getInstance().getMedia(content.getMediaFromContent().getId());
                if (media == null) {
                    LOGD(TAG, "Media needs to be loaded...");
                    final CountDownLatch mediaLoadedLatch = new CountDownLatch(1);
                    NetworkRequestManager.addRequests(NetworkRequestBuilder.getMediaRequest(
                            content.getMediaFromContent().getId(), new Response.Listener<Media>() {
                        @Override
                        public void onResponse(Media loadedMedia) {
                            // Media storage is ideally handled inside of the corresponding Request under the hood
                            LOGD(TAG, "Media successfully loaded.");

                            // Drop the latch
                            mediaLoadedLatch.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Drop the latch
                            LOGD(TAG, "Media could not be loaded: " + error.getMessage() + "!");
                            mediaLoadedLatch.countDown();
                            error();
                        }
                    }));

                    // Wait for media load latch to drop
                    try {
                        mediaLoadedLatch.await();
                    } catch (InterruptedException e) {
                        LOGE(TAG, "Media could not be loaded - mediaLoadedLatch was interrupted!");
                    }

                    // Verify that the media is available locally now
                    media = ContentManager.getInstance().getMedia(content.getMediaFromContent().getId());
                    // As with content, media is re-read from ContentManager instead of taken from
                    // the listener, and a miss after the wait ends in error().
                    if (media == null) {
                        LOGD(TAG, "Media could not be loaded!");
                        error();
                        return null;
                    }

                }
                LOGD(TAG, "Launching video player...");
                // The player's dialogs need the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player is prepared on the UI thread. The offset is converted from
                        // seconds to milliseconds as a long, so 90 becomes 90000L. The activity is
                        // passed both as context and as the CancelledListener, alongside a home
                        // intent with task-clearing flags.
                        VideoInfoSyncManager.prepareContent(IntentActivity.this, contentId, getPageName(), startOffset * 1000L, IntentActivity.this, setHomeIntentFlags(IntentGenerator.getHomePage(IntentActivity.this)));
                    }
                });
                return null;
            }
        });
    }


    /**
     * Launches the ScheduleActivity.
     *
     * @param webHost - the url of the web tile triggering the schedule
     */
    private void showSchedule(String webHost) {
        // Stays null when the host is null or not configured, and the schedule then opens with no
        // preselected network.
        Network correctAffiliate = null;
        try {
            if (webHost != null) {
                boolean foundCorrectAffiliate = false;
                // These are parallel arrays, so web_hosts[i] pairs with web_host_affiliates[i].
                // Both resources must have the same length and order for the index lookup to be
                // correct.
                String[] webHosts = getResources().getStringArray(R.array.web_hosts);
                String[] webHostAffiliates = getResources().getStringArray(R.array.web_host_affiliates);

                for (int i = 0; i < webHosts.length; i++) {
                    if (webHosts[i].equals(webHost)) {
                        foundCorrectAffiliate = true;
                        String channelName = webHostAffiliates[i];
                        correctAffiliate = ContentManager.getInstance().getNetworkByChannelAffiliateChannelName(channelName);
                        LOGD(TAG, "Setting network for schedule request: " + correctAffiliate.toString());
                        break;
                    }
                }

                if (!foundCorrectAffiliate) {
                    // Thrown only to reach the shared catch and its log. The schedule still opens
                    // afterward, without a network.
                    throw new IndexOutOfBoundsException("Failed to locate proper network for the given webHost: " + webHost + ". Schedule may not be set to the correct network.");
                }
            }
        } catch (Exception e) {
            LOGE(TAG, "Failed to determine what affiliate to show in the schedule: " + e.getMessage());
        }

        Intent scheduleIntent = IntentGenerator.getSchedulePage(this, correctAffiliate);
        // The schedule replaces the task like the home page does, so this activity is finished
        // right after starting it.
        startActivity(setHomeIntentFlags(scheduleIntent), true);
        finish();
    }

    private void launchApp() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(getApplicationContext(), HomeActivity.class);
        // Starts HomeActivity as the root of a new, cleared task, giving every failed route a
        // single fallback destination.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent, true);
        finish();
    }

    private void error() {
        // Posted to the UI thread because error() is also called from background tasks and network
        // listeners. Each call shows the toast and relaunches the home screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IntentActivity.this, R.string.intent_error, Toast.LENGTH_LONG).show();
                launchApp();
            }
        });
    }

    // endregion

    @Override
    protected boolean analyticsEnabled() {
        // Analytics are disabled for this pass-through screen.
        return false;
    }

    // region Overrides

    @Override
    public String getPageName() {
        // Besides identifying the screen, this name is passed to
        // VideoInfoSyncManager.prepareContent when playback starts.
        return "Intent";
    }

    @Override
    public String getSection() {
        return "Intent";
    }

    @Override
    public String getSubSection() {
        return "Intent";
    }

    @Override
    public boolean shouldRestartOnCrash() {
        // The activity opts out of restart after a crash.
        return false;
    }

    // endregion

    @Override
    public void cancelled() {
        // This is the listener this activity passes to prepareContent. Cancelling there finishes
        // this activity, with no error toast and no fallback to the home screen.
        LOGD(TAG, "Intent Activity was canceled!");
        finish();
    }
}
