package ca.zenvazo.mobile.tvecore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.spacego.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Browses Home under Robolectric: runs the main looper with its clock moving on (the app posts delayed work). */
public final class HomeDriver {

    private HomeDriver() {
    }

    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        return AppDriver.pumpUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** From the launcher to Home, once the current tab shows its rows. */
    public static HomeActivity launch() {
        final HomeActivity home = AppDriver.launchToHome(true);
        until(() -> rows(home) != null, 20000);
        return home;
    }

    /** The shown tab's list once it has rows and has faded in, else null. */
    public static ViewGroup rows(View root) {
        for (View v : all(root, v -> v.getId() == R.id.home_recycler && v.isShown())) {
            if (((ViewGroup) v).getChildCount() > 0 && v.getAlpha() == 1f) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    public static ViewGroup rows(HomeActivity home) {
        return rows(home.getWindow().getDecorView());
    }

    public static List<View> all(View root, Predicate<View> test) {
        final List<View> out = new ArrayList<>();
        collect(root, test, out);
        return out;
    }

    private static void collect(View v, Predicate<View> test, List<View> out) {
        if (test.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), test, out);
            }
        }
    }

    /** The first shown view whose text is the given one, or null. */
    public static View text(View root, String text) {
        final List<View> found = all(root, v -> v instanceof TextView && v.isShown()
                && text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }
}
