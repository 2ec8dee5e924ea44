/*
 * Pages a channel affiliate's live schedule over a fixed window of 14 days, one
 * DailyScheduleFragment per day, with yesterday at position 0. findDate turns a position into a
 * calendar date from the server time, and page titles are formatted from that date.
 * findPositionOfDate maps a date string back to its page.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.fragments.liveschedule.DailyScheduleFragment;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SchedulePagerAdapter extends RegisteredFragmentPagerAdapter {

    protected ChannelAffiliate mChannelAffiliate;
    protected DeviceForm mDeviceForm;

    public SchedulePagerAdapter(final FragmentManager fm, final ViewPager viewPager, ChannelAffiliate ca, DeviceForm df) {
        super(fm, viewPager);
        mChannelAffiliate = ca;
        mDeviceForm = df;
    }

    @Override
    public Fragment getItem(final int position) {
        return DailyScheduleFragment.newInstance(findDate(position), mChannelAffiliate);
    }

    @Override
    public int getCount() {
        return 14;
    }

    public GregorianCalendar findDate(final int position) {
        GregorianCalendar today = ScheduleManager.getInstance().getTimeZoneAdjustedServerTime();
        // Offsets by one so that position 1 is today: position 0 moves back a day and position 13
        // lands 12 days ahead.
        today.add(Calendar.DAY_OF_YEAR, position - 1);

        return today;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        final String result = HelperMethods.dateToDayOfMonth(findDate(position), mDeviceForm != DeviceForm.Tablet);
        // Only tablets get the title upper-cased.
        return mDeviceForm == DeviceForm.Tablet ? result.toUpperCase() : result;
    }

    public static int getYesterday() {
        return 0;
    }

    public static int getToday() {
        return 1;
    }

    public static int getTomorrow() {
        return 2;
    }

    public int findPositionOfDate(final String mSelectedDate) {
        for (int i = 0; i < getCount(); ++i) {
            if (Converters.getDateString(findDate(i)).equals(mSelectedDate)) {
                return i;
            }
        }
        // Falls back to today's page when no day in the window matches, including when the date
        // string is null.
        return getToday();
    }
}
