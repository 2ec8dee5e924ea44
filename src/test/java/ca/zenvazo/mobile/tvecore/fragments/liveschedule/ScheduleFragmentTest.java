/*
 * Opens the live schedule from the navigation drawer and checks it against the local server: one
 * ViewPager page per day, each a DailyScheduleFragment filled from ScheduleManager. openSchedule
 * passes through the postal code form first, since the container shows PostalCodeFragment before
 * ScheduleFragment. The day helper then polls the child fragments for the requested date until its
 * progress bar is gone. Tests change the default time zone and the server outage, so restore puts
 * both back after each test.
 */
package ca.zenvazo.mobile.tvecore.fragments.liveschedule;

import static ca.zenvazo.mobile.tvecore.HomeDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.adapters.NavigationDrawerAdapter;
import ca.zenvazo.mobile.tvecore.adapters.ScheduleRecyclerAdapter;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Listing;
import ca.zenvazo.mobile.tvecore.enums.NavigationId;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.spacego.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import standin.StandInServers;

/** J12: the live schedule by day, from the navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    /**
     * Captured when the class loads, before any test sets Toronto, so restore can return to the
     * device's own default.
     */
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @After
    public void restore() {
        TimeZone.setDefault(DEVICE_ZONE);
        StandInServers.setOutage(null);
    }

    /** Taps the navigation drawer's Schedule item, then gives the postal code the schedule asks for. */
    static ScheduleFragment openSchedule(HomeActivity home) {
        final ListView items = home.findViewById(R.id.nav_listview);
        int position = 0;
        // Finds the Schedule item's position in the same item list the drawer is built from. If
        // there is no such item, get runs past the end and throws.
        while (NavigationDrawerAdapter.generateNavigationItems(home, false).get(position).getId() != NavigationId.LIVESCHEDULE) {
            position++;
        }
        items.performItemClick(null, position, position);
        assertTrue(until(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container)
                instanceof PostalCodeFragment, 5000));
        // The schedule asks for a code before showing, and "K1A" is the one given here.
        PostalCodeFragmentTest.enterPostalCode(home.findViewById(R.id.home_fragment_container), "K1A");
        assertTrue(until(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container)
                instanceof ScheduleFragment, 5000));
        return (ScheduleFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    /** The day's page once it has shown its rows or its empty view. */
    static DailyScheduleFragment day(ScheduleFragment schedule, GregorianCalendar date) {
        final DailyScheduleFragment[] found = new DailyScheduleFragment[1];
        assertTrue(until(() -> {
            for (Fragment f : schedule.getChildFragmentManager().getFragments()) {
                // Matched by day of year. The page must also have a view and a progress bar set to
                // GONE, which means its rows or its empty view are showing.
                final Calendar day = (Calendar) f.getArguments().getSerializable("DailyScheduleFragment.mDate");
                if (day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR) && f.getView() != null
                        && f.getView().findViewById(R.id.schedule_progress_bar).getVisibility() == View.GONE) {
                    found[0] = (DailyScheduleFragment) f;
                }
            }
            return found[0] != null;
        }, 20000));
        return found[0];
    }

    @Test
    public void aDayShowsItsWholeScheduleWithTheShowOnAirPlayable() {
        // Toronto makes the day boundaries checked below local midnights in a zone with a non-zero
        // offset.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        final HomeActivity home = HomeDriver.launch();
        final ScheduleFragment schedule = openSchedule(home);
        final View root = schedule.getView();
        // Waits for the strip of channel affiliates to hold two children.
        assertTrue(until(() -> ((ViewGroup) root.findViewById(R.id.channel_affiliate_layout)).getChildCount() == 2, 10000));
        final ViewPager days = root.findViewById(R.id.channel_affiliate_viewpager);
        // Fourteen pages with today at index 1, so page 0 is yesterday and page 13 is twelve days
        // after today.
        assertEquals(14, days.getAdapter().getCount());
        assertEquals(1, days.getCurrentItem());

        // The same time source the pages are built from, so the right page is looked up.
        final GregorianCalendar today = ScheduleManager.getInstance().getTimeZoneAdjustedServerTime();
        final DailyScheduleFragment todays = day(schedule, today);
        final RecyclerView rows = todays.getView().findViewById(R.id.schedule_recycler);
        final ScheduleRecyclerAdapter listings = (ScheduleRecyclerAdapter) rows.getAdapter();
        // The three-argument constructor gives midnight of that date in the default zone, which is
        // Toronto here.
        final GregorianCalendar midnight = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE));
        // the whole day, midnight to midnight in the device's zone
        assertTrue(!listings.getItem(0).getStartDateTime().after(midnight));
        // The next midnight: the last listing must end at or after it.
        midnight.add(Calendar.DATE, 1);
        assertTrue(!listings.getItem(listings.getItemCount() - 1).getEndDateTime().before(midnight));
        // kept in the schedule database
        assertTrue(ScheduleManager.getInstance().haveListingsForDay((ChannelAffiliate) todays.getArguments()
                .getSerializable("DailyScheduleFragment.mChannelID"), today));

        int onAir = 0;
        // The first row of view type 1 is taken as on air. The assertion below checks that its
        // times bracket the current time.
        while (listings.getItemViewType(onAir) != 1) {
            onAir++;
        }
        final Listing show = listings.getItem(onAir);
        assertTrue(show.getStartDateTime().getTimeInMillis() <= System.currentTimeMillis()
                && System.currentTimeMillis() <= show.getEndDateTime().getTimeInMillis());
        final int row = onAir;
        // Scrolled into view first, because findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        rows.scrollToPosition(row);
        assertTrue(until(() -> rows.findViewHolderForAdapterPosition(row) != null, 5000));
        // the channel's live stream is locked: playing it asks the signed-out user to sign in
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.watch_live).performClick();
        assertTrue(until(() -> home.getFragmentManager().findFragmentByTag("Authentication") != null, 15000));

        // listings are published a week ahead, so the last day has none
        days.setCurrentItem(13);
        final GregorianCalendar last = (GregorianCalendar) today.clone();
        // Today plus 12 days is page 13, given that today is page 1.
        last.add(Calendar.DATE, 12);
        // A day without listings shows the error message.
        assertEquals(View.VISIBLE, day(schedule, last).getView().findViewById(R.id.error_message).getVisibility());
    }

    @Test
    public void noChannelsWithinTenSecondsShowsTheErrorView() {
        // With the outage set on "PostalCode=", no channels arrive.
        StandInServers.setOutage("PostalCode=");
        final View root = openSchedule(HomeDriver.launch()).getView();
        // Hidden at first, then visible within 12000 ms, which allows for the ten-second wait in
        // the test's name plus some margin.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.error_messaging_container).getVisibility());
        assertTrue(until(() -> root.findViewById(R.id.error_messaging_container).getVisibility() == View.VISIBLE, 12000));
        assertEquals(View.VISIBLE, root.findViewById(R.id.messaging_container).getVisibility());
    }
}
