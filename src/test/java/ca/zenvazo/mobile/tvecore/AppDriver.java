/*
 * Test helper that takes the app from its launcher intent to HomeActivity under Robolectric as a
 * user would, after starting the local servers on port 18080 once per JVM. Every wait goes through
 * pumpUntil, which idles the main looper in a polling loop with a wall-clock timeout. Background
 * work runs on its own threads while its main-thread callbacks run here. launchToHome chains
 * startSplash, then the splash's next start (maybe the opt-in screen, whose result goes back to
 * the splash), then builds Home from the intent the splash starts. The text and screenshot helpers
 * read the screens that result.
 */
package ca.zenvazo.mobile.tvecore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.activities.SplashActivity;
import ca.zenvazo.optinlibrary.activities.OptInActivity;
import ca.zenvazo.spacego.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

/** Drives the app under Robolectric the way a user does, on the stand-in servers (tests and the start). */
public final class AppDriver {
    public static final int PORT = 18080;
    /**
     * Set once under the class lock and never stopped, so later test classes in the same JVM reuse
     * the servers.
     */
    private static StandInServers sServers;

    private AppDriver() {
    }

    /** Starts the stand-in servers once per JVM, on the port the config URLs name. */
    public static synchronized void startServers() throws IOException {
        // With -Dapp.log=true, Robolectric's log goes to stdout; this is set on every call, not
        // only the first.
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        if (sServers == null) {
            sServers = StandInServers.start(PORT);
        }
    }

    /** Runs the main looper (and so the background tasks' callbacks) until the condition holds. */
    public static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is on the wall clock; the looper's own clock does not move here.
        final long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle() runs only what is due now, and the condition is checked after each pass, so a
            // condition that is already true returns on the first pass even with a timeout of 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so a condition that becomes true on the last pass still
            // beats the timeout.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Gives background threads time between passes; an interrupt ends the wait as if
                // it had timed out.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The launcher's intent, as the manifest declares it. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted(Activity from, long timeoutMs) {
        final Intent[] next = new Intent[1];
        // Tries the application's next started activity first, then the one started from the given
        // activity; each getNextStartedActivity call takes that entry off the list.
        pumpUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (from != null && (next[0] = shadowOf(from).getNextStartedActivity()) != null), timeoutMs);
        // Null when nothing started before the timeout.
        return next[0];
    }

    /** The splash from the launcher, past the Play-Services snackbar (Play Services is absent here). */
    public static ActivityController<SplashActivity> startSplash() {
        // a new start: nothing an earlier start opened (Robolectric lists an activity's start twice, next takes one)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // setup() drives the splash through create, start, resume and visible, so its start-up
        // work begins here.
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                launcherIntent()).setup();
        // no Play Services here: the splash's snackbar waits for the user's "Continue"
        final View[] action = new View[1];
        // Waits up to 5 s for the snackbar's action; if none appears, the splash is returned
        // without a click.
        if (pumpUntil(() -> (action[0] = splash.get().findViewById(android.support.design.R.id.snackbar_action))
                != null, 5000)) {
            action[0].performClick();
            // the snackbar's dismissal ends here, or the next start's snackbar would wait behind it
            pumpUntil(() -> splash.get().findViewById(android.support.design.R.id.snackbar_action) == null, 5000);
        }
        return splash;
    }

    /** From the launcher through the splash's initialization and the opt-in terms to Home. */
    public static HomeActivity launchToHome(boolean acceptTerms) {
        final ActivityController<SplashActivity> splash = startSplash();
        // The splash may start the opt-in screen for a result or start Home plainly, so both lists
        // are checked.
        Intent next = nextStartedForResultOrPlain(splash.get(), 30000);
        if (next != null && OptInActivity.class.getName().equals(next.getComponent().getClassName())) {
            // Robolectric does not run started activities, so the opt-in screen is built from the
            // splash's intent.
            final OptInActivity optIn = Robolectric.buildActivity(OptInActivity.class, next).setup().get();
            // The accept button is waited on for up to 10 s; the click below happens whether or
            // not it became enabled.
            pumpUntil(() -> optIn.findViewById(R.id.btn_optin).isEnabled(), 10000);
            optIn.findViewById(acceptTerms ? R.id.btn_optin : R.id.btn_optout).performClick();
            pumpUntil(optIn::isFinishing, 10000);
            // Drops whatever the opt-in screen started, so the next lookup only sees what the
            // splash starts after getting the result.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // Delivers the opt-in screen's result code and intent to the splash as the answer to
            // its original request.
            shadowOf(splash.get()).receiveResult(next, shadowOf(optIn).getResultCode(),
                    shadowOf(optIn).getResultIntent());
            next = nextStarted(splash.get(), 30000);
        }
        // Anything but Home, including the null from a timeout, fails the launch; with -Dapp.log
        // set, every thread's stack is printed first to show where start-up stopped.
        if (next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            if (Boolean.getBoolean("app.log")) {
                Thread.getAllStackTraces().forEach((t, st) -> {
                    System.out.println("THREAD " + t.getName());
                    for (StackTraceElement e : st) {
                        System.out.println("    " + e);
                    }
                });
            }
            throw new AssertionError("the splash did not open Home but " + next);
        }
        // Home is built from the splash's own intent, so it gets the extras the splash passed.
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /**
     * Like nextStarted, but the activity's for-result starts are checked first, and only the
     * application's list is the plain fallback.
     */
    private static Intent nextStartedForResultOrPlain(Activity from, long timeoutMs) {
        final Intent[] next = new Intent[1];
        pumpUntil(() -> {
            final org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(from)
                    .getNextStartedActivityForResult();
            next[0] = forResult != null ? forResult.intent
                    : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        }, timeoutMs);
        return next[0];
    }

    /** Every text shown on the activity's screen, one per line. */
    public static String screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that the view and its shown children show, a line each. */
    public static String texts(View view) {
        final StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs Robolectric's native graphics). */
    public static File screenshot(Activity activity, File file) throws IOException {
        final View root = activity.getWindow().getDecorView();
        // Width and height are held to at least 1 because createBitmap rejects 0; a window not yet
        // laid out gives a 1x1 image.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
