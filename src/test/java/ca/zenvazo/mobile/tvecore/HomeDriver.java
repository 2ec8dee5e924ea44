/*
 * Helpers that browse HomeActivity under Robolectric: they reach Home, find the shown tab's
 * RecyclerView, switch tabs, and read or find rows by their texts. Every wait goes through until,
 * which also moves the main looper's clock on 20 ms per pass. Rows are reached one adapter
 * position at a time, by scrolling to it and waiting for its view holder, so lists longer than the
 * screen are read whole. View searches walk the tree depth-first with all and collect.
 */
package ca.zenvazo.mobile.tvecore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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

/**
 * Browses Home under Robolectric. Home draws after delayed posts, so the main looper runs with its
 * clock moving on (AppDriver.pumpUntil alone leaves the clock standing).
 */
public final class HomeDriver {

    private HomeDriver() {
    }

    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        return AppDriver.pumpUntil(() -> {
            // Moves the looper's clock on 20 ms so delayed posts that come due run before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** From the launcher to Home, once its first tab shows rows. */
    public static HomeActivity launch() {
        final HomeActivity home = AppDriver.launchToHome(true);
        // Waits up to 20 s; if no rows appear, Home is returned anyway.
        until(() -> rows(home) != null, 20000);
        return home;
    }

    /** The shown tab's view, or null. */
    public static View page(HomeActivity home) {
        final ViewPager pager = home.findViewById(R.id.viewpager);
        // Null while the pager or its adapter is missing or has no pages.
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        // Asks the adapter for the item at the current position and takes that fragment's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** The shown tab's list once it has faded in with rows, else null. */
    public static RecyclerView rows(HomeActivity home) {
        final View page = page(home);
        final RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.home_recycler);
        // Alpha must be exactly 1, so a list still fading in does not count yet and callers keep
        // waiting.
        return list != null && list.isShown() && list.getChildCount() > 0 && list.getAlpha() == 1f ? list : null;
    }

    /** Taps a tab's title and waits for the tab's rows (null when none come). */
    public static RecyclerView tab(HomeActivity home, String title) {
        // Throws NullPointerException if no shown view has the title.
        text(home.findViewById(R.id.home_sliding_tabs), title).performClick();
        until(() -> rows(home) != null, 10000);
        // rows is read again after the wait, so null means the tab showed no rows within 10 s.
        return rows(home);
    }

    /** The titles of Home's tabs. */
    public static List<String> tabs(HomeActivity home) {
        final List<String> out = new ArrayList<>();
        // Every TextView under the tab strip counts, hidden ones included.
        for (View v : all(home.findViewById(R.id.home_sliding_tabs), v -> v instanceof TextView)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** Each shown row of the list, as its texts, scrolling through it to its end as a user does. */
    public static List<String> rowTexts(RecyclerView list) {
        final List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final View row = rowAt(list, i);
            final StringBuilder texts = new StringBuilder();
            // Only shown TextViews count, joined by single spaces: a row showing "Title" and "S1
            // E2" gives "Title S1 E2".
            for (View v : all(row, v -> v instanceof TextView && v.isShown())) {
                texts.append(texts.length() > 0 ? " " : "").append(((TextView) v).getText());
            }
            // Hidden rows and rows with no text are left out, so positions in the result need not
            // match adapter positions.
            if (row.getVisibility() == View.VISIBLE && texts.length() > 0) {
                out.add(texts.toString());
            }
        }
        return out;
    }

    /** The row showing the text, scrolled into view, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final View row = rowAt(list, i);
            if (text(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    private static View rowAt(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout; the wait gives the list time to bind the
        // holder.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        // If the holder has not appeared within 2 s, this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static List<View> all(View root, Predicate<View> test) {
        final List<View> out = new ArrayList<>();
        collect(root, test, out);
        return out;
    }

    private static void collect(View v, Predicate<View> test, List<View> out) {
        // The root is tested before its children, so results follow the view tree's order.
        if (test.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), test, out);
            }
        }
    }

    /** The first view showing the text, or null. */
    public static View text(View root, String text) {
        // contentEquals compares characters, so styled text matches its plain string.
        final List<View> found = all(root, v -> v instanceof TextView && v.isShown()
                && text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }
}
