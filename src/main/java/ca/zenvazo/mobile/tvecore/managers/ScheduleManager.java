/*
 * Keeps a cache of TV listings in a local SQLite database, one table per channel, and drives an
 * alarm that fires at each schedule crossover. Listings added through addTVListings are inserted
 * into the channel's table, change listeners bound to that channel hear the time span actually
 * inserted, and the next crossover is then rescheduled. Scheduling posts a runnable to a
 * background handler, which picks the sooner of the next half-hour mark and the earliest end of a
 * currently airing listing on the visible channels, then sets an elapsed-realtime wakeup alarm.
 * The alarm broadcast returns through a registered receiver that notifies crossover listeners and
 * schedules again. Times are device time shifted by a server offset that is saved in preferences,
 * and init must run before getInstance returns anything but null.
 */
package ca.zenvazo.mobile.tvecore.managers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Listing;
import ca.zenvazo.mobile.tvecore.fragments.liveschedule.SynchronizedScheduleListViewManager;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.LiveStreamUpdateListener;
import ca.zenvazo.mobile.tvecore.interfaces.ScheduleChangedListener;
import ca.zenvazo.mobile.tvecore.interfaces.ScheduleCrossoverListener;
import ca.zenvazo.mobile.tvecore.utils.BackgroundHandler;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Central hub for tracking schedule updates for the running application
 */
public class ScheduleManager implements LiveStreamUpdateListener {
    protected final String TAG = LogUtils.makeLogTag(getClass());

    /**
     * The same action string is used for the receiver's filter and for the alarm's intent, and
     * they must match for the alarm to reach the receiver.
     */
    private final String SCHEDULE_CROSSOVER_ACTION = "ca.zenvazo.spacego.schedule.action.CROSSOVER";

    /**
     * Set once by init; getInstance returns null until then.
     */
    private static ScheduleManager sInstance;
    private final Context mContext;
    private final ScheduleDatabase mScheduleDatabase;

    private final AlarmManager mAlarmManager;
    /**
     * Created once, so every cancel and set call refers to the same alarm and a new alarm replaces
     * the old one.
     */
    private final PendingIntent mScheduleCrossoverPendingIntent;
    /**
     * The crawler and crossover runnables run on this handler's thread, and the handler object is
     * also the lock that keeps cancelling and reposting together.
     */
    private final BackgroundHandler mScheduleBackgroundTaskHandler = new BackgroundHandler(TAG);

    /**
     * Guarded by synchronizing on the list itself.
     */
    private final List<ScheduleCrossoverListener> mScheduleCrossoverListeners = new ArrayList<>();
    /**
     * Each pair binds a listener to a channel; a pair whose channel is null receives changes for
     * every channel.
     */
    private final List<Pair<ChannelAffiliate, ScheduleChangedListener>> mScheduleChangedListeners = new ArrayList<>();
    /**
     * Milliseconds to add to the device clock to get server time, positive when the server is
     * ahead; with the server at 12:00:05 and the device at 12:00:00 it is 5000.
     */
    private long mServerTimeOffset = 0;

    /* Minimum delay to set the next update in milliseconds */
    private final Long MINIMUM_SCHEDULE_UPDATE_DELAY = 10 * 1000L;

    //region Runnables
    /* Executed when we have valid stream data so that we can schedule crossovers accordingly */
    private final Runnable mScheduleCrawlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Null when no visible channel has a listing airing now; no alarm is then set until a
            // later call to setupNextScheduleUpdate.
            GregorianCalendar nextShowTime = getNextShowTime();

            if (nextShowTime == null) {
                LogUtils.LOGD(TAG, "No streams loaded yet, waiting to set up schedule update broadcasts.");
                return;
            }

            GregorianCalendar currentTime = getServerTime();

            /* Get the next half-hour of the day (ex. 9:00 or 9:30) */
            GregorianCalendar nextHalfHour = (GregorianCalendar)currentTime.clone();
            // Integer division on epoch milliseconds drops the seconds, so 9:17:42.500 becomes
            // 9:17:00.000.
            nextHalfHour.setTimeInMillis(currentTime.getTimeInMillis() / 60000 * 60000);
            // The loop always advances at least one minute, so at exactly 9:30 the next boundary
            // is 10:00, not 9:30.
            do {
                // From 9:17 the loop runs 13 times and stops at 9:30. The fields read here are in
                // the zero-offset zone that getServerTime sets.
                nextHalfHour.add(Calendar.MINUTE, 1);
            } while ((nextHalfHour.get(Calendar.MINUTE) + (nextHalfHour.get(Calendar.HOUR_OF_DAY) * 60)) % 30 != 0);

            /* Determine what comes up soonest */
            GregorianCalendar nextCrossover = nextHalfHour.getTimeInMillis() < nextShowTime.getTimeInMillis()
                    ? nextHalfHour
                    : nextShowTime;

            // Example: now 9:17:42, next half hour 9:30:00, earliest show end 9:25:00 plus the
            // 1-second pad, so the delay is 7 minutes 19 seconds.
            Long updateDelay = Math.max(MINIMUM_SCHEDULE_UPDATE_DELAY, nextCrossover.getTimeInMillis() - currentTime.getTimeInMillis());
            // Holding the handler lock means cancelScheduleUpdates cannot run between cancelling
            // the old alarm and setting the new one.
            synchronized (mScheduleBackgroundTaskHandler) {
                LogUtils.LOGD(TAG, "Next schedule update broadcast set for " + Converters.getSecondsToTimeString(updateDelay/1000) + " from now.");
                // Drops any pending alarm for this intent so that only one crossover alarm exists.
                mAlarmManager.cancel(mScheduleCrossoverPendingIntent);

                /* Set the alarm */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Elapsed realtime does not move when the wall clock is changed, so the delay
                    // from server time becomes an offset from the current uptime.
                    mAlarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + updateDelay, mScheduleCrossoverPendingIntent);
                } else {
                    mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + updateDelay, mScheduleCrossoverPendingIntent);
                }
            }
        }
    };

    /* Executed when the schedule has crossed over
     * Notifies all schedule crossover listeners */
    private final Runnable mScheduleCrossoverRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.LOGD(TAG, "Schedule crossover has been reached. Notifying listeners and setting up next crossover.");
            // Listeners are called on the background handler's thread.
            notifyScheduleCrossoverListeners();
            // Keeps the chain going; it stops when a crawl finds no next show time.
            setupNextScheduleUpdate();
        }
    };
    //endregion

    private ScheduleManager(Application context) {
        mContext = context;
        // Building the helper opens the writable database right away on the calling thread.
        mScheduleDatabase = new ScheduleDatabase(context);
        // A dynamic receiver registered on the application context, so the broadcast reaches this
        // instance.
        context.registerReceiver(new ScheduleCrossoverReceiver(), new IntentFilter(SCHEDULE_CROSSOVER_ACTION));

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The same intent with request code 0 gives the same PendingIntent, which is what lets
        // cancel match the alarm that set placed.
        mScheduleCrossoverPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(SCHEDULE_CROSSOVER_ACTION), 0);

        /* Attempt to restore last known offset */
        mServerTimeOffset = PrefManager.getLastKnownServerTimeOffset(mContext);
        LogUtils.LOGI(TAG, "Restoring last known server time offset: " + mServerTimeOffset);

        // Requires SessionManager to be set up before init; stream updates then trigger
        // rescheduling.
        SessionManager.getInstance().addLiveStreamUpdateListener(this);
        // This first attempt may find no streams yet, and the crawler then returns without setting
        // an alarm.
        setupNextScheduleUpdate();
    }

    /**
     * Clears both listener lists only; the pending alarm and the cached listings stay.
     */
    public void reset() {
        synchronized (mScheduleCrossoverListeners) {
            mScheduleCrossoverListeners.clear();
        }

        synchronized (mScheduleChangedListeners) {
            mScheduleChangedListeners.clear();
        }
    }

    /**
     * Synchronized on the class, so concurrent calls create just one instance, and later context
     * arguments are ignored.
     */
    public static synchronized ScheduleManager init(Application context) {
        if (sInstance == null) {
            sInstance = new ScheduleManager(context);
        }

        return sInstance;
    }

    public static ScheduleManager getInstance() {
        return sInstance;
    }

    /**
     * Adds a listener that will be notified when the schedule crossovers
     * @param listener
     */
    public void addScheduleCrossoverListener(ScheduleCrossoverListener listener) {
        synchronized (mScheduleCrossoverListeners) {
            // Duplicate check uses equals, so the same listener is stored at most once.
            if (!mScheduleCrossoverListeners.contains(listener)) {
                mScheduleCrossoverListeners.add(listener);
            }
        }
    }

    /**
     * Removes the given schedule crossover listener
     * @param listener
     */
    public void removeScheduleCrossoverListener(ScheduleCrossoverListener listener) {
        synchronized (mScheduleCrossoverListeners) {
            mScheduleCrossoverListeners.remove(listener);
        }
    }

    /**
     * Fires all schedule crossover listeners
     */
    public void notifyScheduleCrossoverListeners() {
        // Iterates while holding the lock, so a listener must not add or remove crossover
        // listeners from inside onScheduleCrossover on this thread.
        synchronized (mScheduleCrossoverListeners) {
            for (ScheduleCrossoverListener listener : mScheduleCrossoverListeners) {
                listener.onScheduleCrossover();
            }
        }
    }

    /**
     * Fires all schedule changed listeners
     */
    public void notifyScheduleChangedListener(ChannelAffiliate channel, long updateMinimum, long updateMaximum) {
        synchronized (mScheduleChangedListeners) {
            for (Pair<ChannelAffiliate, ScheduleChangedListener> listener : mScheduleChangedListeners) {
                // A null channel reaches every listener, a listener bound to null hears every
                // channel, and otherwise the channels must be equal; clearCache passes null with 0
                // and Long.MAX_VALUE so every listener hears it.
                if (channel == null || listener.first == null || listener.first.equals(channel)) {
                    listener.second.onScheduleChanged(channel, updateMinimum, updateMaximum);
                }
            }
        }
    }

    /**
     * Cancels any pending schedule updates
     */
    public synchronized void cancelScheduleUpdates() {
        // Nested inside the method's lock on this, in the same order setupNextScheduleUpdate takes
        // them.
        synchronized (mScheduleBackgroundTaskHandler) {
            LogUtils.LOGD(TAG, "Clearing any currently pending schedule updates.");
            mAlarmManager.cancel(mScheduleCrossoverPendingIntent);
            // Removes any crawler or crossover runnable that was posted but has not yet run.
            mScheduleBackgroundTaskHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets up the next schedule update broadcast to be received by receivers
     */
    public synchronized void setupNextScheduleUpdate() {
        synchronized (mScheduleBackgroundTaskHandler) {
            // Cancel and post happen under one lock, so at most one crawl is queued by this
            // method.
            cancelScheduleUpdates();
            LogUtils.LOGD(TAG, "Posting request to schedule update broadcasts.");
            // The crawl runs later on the background thread, so the alarm is not set by the time
            // this returns.
            mScheduleBackgroundTaskHandler.post(mScheduleCrawlerRunnable);
        }
    }

    /**
     * Sets the current server time so that we can adjust appropriately for device time
     * @param time
     */
    public void setServerTime(GregorianCalendar time) {
        // Compares against the device clock at the moment of the call, so network delay in
        // obtaining time is folded into the offset.
        mServerTimeOffset = time.getTimeInMillis() - System.currentTimeMillis();
        // Saved so the constructor can restore it on the next start.
        PrefManager.setLastKnownServerTimeOffset(mContext, mServerTimeOffset);
        LogUtils.LOGI(TAG, "Device Time: " + Converters.toDateTime(new GregorianCalendar()) + ", Server Time: " + Converters.toDateTime(getServerTime()) + ", Offset: " + mServerTimeOffset);
        // A new offset moves the next crossover, so the alarm is recomputed.
        setupNextScheduleUpdate();
    }

    /**
     * @return The current device time adjusted by the server time offset, in the zero-offset time zone
     */
    public GregorianCalendar getServerTime() {
        long currentDeviceTime = System.currentTimeMillis();
        GregorianCalendar result = new GregorianCalendar();
        // The calendar's instant is set first; changing its zone afterwards keeps the instant and
        // only changes how fields such as HOUR_OF_DAY are read.
        result.setTimeInMillis(currentDeviceTime + mServerTimeOffset);
        result.setTimeZone(Converters.getTimeZoneFromOffset(0));
        return result;
    }

    /**
     * @return The time of the next show
     */
    private GregorianCalendar getNextShowTime() {
        // Long.MAX_VALUE means no listing end was found.
        long nextShowTime = Long.MAX_VALUE;
        List<ChannelAffiliate> channels = SessionManager.getInstance().getVisibleLiveChannels();

        if (channels != null) {
            for (ChannelAffiliate channel : channels) {
                // This call can also seed the schedule list view's timestamp as a side effect.
                List<Listing> listings = getCurrentTVListing(channel);

                if (listings != null) {
                    for (Listing listing : listings) {
                        // Start plus runtime gives the listing's end; a start of 9:00 with 1800
                        // seconds gives 9:30.
                        long liveStreamRuntime = listing.getStartDateTime().getTimeInMillis() + (listing.getRuntimeSeconds() * 1000L);

                        if (liveStreamRuntime < nextShowTime) {
                            nextShowTime = liveStreamRuntime;
                        }
                    }
                }
            }
        }

        /* Allow 1-second padding */
        if (nextShowTime <= (Long.MAX_VALUE - 1000)) {
            GregorianCalendar result = getServerTime();
            // One second past the end, because the current-listing queries treat the end as
            // inclusive and would still match the finished listing at the exact end instant. The
            // calendar from getServerTime only supplies the zero-offset zone; its instant is
            // replaced.
            result.setTimeInMillis(nextShowTime + 1000);
            return result;
        } else {
            return null;
        }
    }

    public List<Listing> getCurrentTVListing(ChannelAffiliate channel) {
        // Does the database have a listing for this channel?
        if (!mScheduleDatabase.haveListingForTime(channel, getTimeZoneAdjustedServerTime())) {
            return null;
        }

        List<Listing> listings = mScheduleDatabase.getListingsForExactTime(channel, getTimeZoneAdjustedServerTime());

        // Seeds the list view's timestamp with the earliest current listing only when none is set;
        // resetSessionBasedScheduleCaching clears it again.
        if (SynchronizedScheduleListViewManager.getInstance().getLastTimeStamp() == null &&
                listings != null && !listings.isEmpty()) {
            SynchronizedScheduleListViewManager.getInstance().setLastTimeStamp(listings.get(0).getStartDateTime());
        }

        return listings;
    }

    public Listing getNextTVListing(ChannelAffiliate channel) {
        List<Listing> currentlyAiring = getCurrentTVListing(channel);

        if (currentlyAiring == null || currentlyAiring.size() == 0) {
            return null;
        }

        GregorianCalendar nextListingStartTime = currentlyAiring.get(0).getEndDateTime();
        // One minute past the end lands inside the following listing instead of on the shared
        // boundary, where inclusive bounds would match both; a listing ending 10:00 gives a lookup
        // at 10:01.
        nextListingStartTime.add(Calendar.MINUTE, 1);

        List<Listing> nextListings = mScheduleDatabase.getListingsForExactTime(channel, nextListingStartTime);

        if (nextListings != null && nextListings.size() > 0) {
            return nextListings.get(0);
        }

        return null;
    }

    public boolean isCurrentlyPlaying(Listing listing) {
        // Compares against server time, not the device clock.
        return HelperMethods.timeIsBetween(listing.getStartDateTime(), getServerTime(), listing.getEndDateTime());
    }

    /**
     * Returns the server time, adjusted to the default timezone.
     *
     * @return
     */
    public GregorianCalendar getTimeZoneAdjustedServerTime() {
        GregorianCalendar gc = getServerTime();
        // The instant is unchanged; only the fields are now read in the device's zone.
        gc.setTimeZone(TimeZone.getDefault());
        return gc;
    }

    public void resetSessionBasedScheduleCaching(Context context) {
        // Both values are cleared together so that the next schedule view starts over.
        PrefManager.setLastViewedScheduleDay(context, null);
        SynchronizedScheduleListViewManager.getInstance().setLastTimeStamp(null);
    }

    public void addTVListings(ChannelAffiliate channel, List<Listing> listings) {
        // Writes, notification and rescheduling all happen inside ScheduleDatabase.addListings.
        mScheduleDatabase.addListings(channel, listings);
    }

    public List<Listing> getListingsForFullDay(ChannelAffiliate channel, GregorianCalendar date, boolean includePartials) {
        return mScheduleDatabase.getListingsForFullDay(channel, date, includePartials);
    }

    /**
     * Clears all cached schedule data
     */
    public void clearCache() {
        // Drops every table, including the daily request log; tables are created again on their
        // next use.
        mScheduleDatabase.clear();
        // Spans from 0 to Long.MAX_VALUE with a null channel, so every change listener reloads
        // everything.
        notifyScheduleChangedListener(null, 0, Long.MAX_VALUE);
        notifyScheduleCrossoverListeners();
    }

    /**
     * Checks if the cache has any listings for a specific channel on the given day
     * @param channel
     * @param date
     * @return
     */
    public boolean haveListingsForDay(ChannelAffiliate channel, GregorianCalendar date) {
        // True only when the day has at least one listing wholly inside it and the day was also
        // logged through logDailyScheduleRequest.
        List<Listing> listings = getInstance().getListingsForFullDay(channel, date, false);
        return listings != null && listings.size() >= 1 && haveSeenDailyScheduleRequestForDate(channel, date);
    }

    /**
     * Logs a seen entry to the database for the given affiliate
     * @param channel
     * @param date
     */
    public void logDailyScheduleRequest(ChannelAffiliate channel, GregorianCalendar date) {
        mScheduleDatabase.logDailyScheduleRequest(channel, date);
    }

    /**
     * Checks if the user has seen the daily schedule request for a given affiliate on a date
     * @param channel
     * @param date
     * @return
     */
    public boolean haveSeenDailyScheduleRequestForDate(ChannelAffiliate channel, GregorianCalendar date) {
        return mScheduleDatabase.haveSeenDailyScheduleRequestForDate(channel, date);
    }

    /**
     * SQLite helper with no fixed schema: onCreate does nothing, and each read or write first
     * creates the table it needs, one per channel plus daily_request_log.
     */
    private static class ScheduleDatabase extends SQLiteOpenHelper {
        protected final String TAG = LogUtils.makeLogTag(getClass());

        /**
         * Reads use SELECT * and fetch columns by index 0 to 5, so this order must match the table
         * definition.
         */
        private static final String[] LISTING_COLUMNS = {
                "name",
                "title",
                "description",
                "start",
                "end",
                "blackout"
        };

        private static final String[] SEEN_COLUMNS = {
                "name",
                "date"
        };

        /*
         * Holds onto a single SQLite database handle so that we don't have to repeatedly
         * reopen it by calling getWritableDatabase.
         */
        private SQLiteDatabase mDB;

        /**
         * Calling getWritableDatabase here runs any create or upgrade step now, and the handle is
         * reused for every query.
         */
        private ScheduleDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);

            // Store off our database handle
            mDB = getWritableDatabase();
        }

        public ScheduleDatabase(Context context) {
            // Any change to this version number makes onUpgrade drop all tables.
            this(context, "ca.zenvazo.spacego.Schedule", null, 4349);
        }

        /**
         * No tables are made here because they are created on demand.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // no-op
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.LOGW(TAG, "Upgrade detected: " + oldVersion + " -> " + newVersion);
            // The cache is discarded rather than migrated, so it starts empty after an upgrade.
            clear(db);
        }

        public void clear() {
            clear(mDB);
        }

        private void clear(SQLiteDatabase db) {
            LogUtils.LOGW(TAG, "Dropping all tables...");

            List<String> tables = new ArrayList<String>();
            // In sqlite_master, column 1 holds the object name.
            Cursor cursor=db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String tableName = cursor.getString(1);
                // SQLite and Android internal tables are skipped.
                if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                    tables.add(tableName);
                }

                cursor.moveToNext();
            }
            // All names are collected and the cursor closed before any table is dropped.
            cursor.close();

            for(String tableName : tables){
                LogUtils.LOGW(TAG, "Dropping table: " + tableName);
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }

        /**
         * Logs the fact that an affiliate has had its schedule queried for the given date
         * @param channel
         * @param date
         */
        public synchronized void logDailyScheduleRequest(ChannelAffiliate channel, GregorianCalendar date) {
            // Needs the log table, so a failure to create it skips the insert.
            if (!createDailyVerifyTableIfNeeded()) {
                LogUtils.LOGE(TAG, "Could not log daily schedule seen for affiliate: " + formatChannelCode(channel));
                return;
            }

            try {
                // Set up the ContentValues object to contain the data for the row we want
                // to add
                ContentValues values = new ContentValues();

                values.put(SEEN_COLUMNS[0], formatChannelCode(channel));
                // The date is stored as the brand's formatted string, and the lookup uses the same
                // formatter, so both must format it the same way.
                values.put(SEEN_COLUMNS[1], Constants.brand.getScheduleDataDateAsString(date));

                // Ask the database object to insert the new data
                if (mDB.insert("daily_request_log", null, values) == -1) {
                    LogUtils.LOGE(TAG, "Could not log daily schedule seen for affiliate: " + formatChannelCode(channel));
                } else {
                    LogUtils.LOGD(TAG, "Logged daily schedule seen successfully for affiliate: " + formatChannelCode(channel));
                }
            } catch (SQLiteException | IllegalStateException e) {
                LogUtils.LOGE(TAG, "Could not write seen entry to database: " + e.getMessage());
            }
        }

        /**
         * Checks if the user has seen the daily schedule request for a given affiliate on a date
         * @param channel
         * @param date
         * @return
         */
        public boolean haveSeenDailyScheduleRequestForDate(ChannelAffiliate channel, GregorianCalendar date) {
            if (!createDailyVerifyTableIfNeeded()) {
                LogUtils.LOGE(TAG, "Could not check daily schedule seen for affiliate: " + formatChannelCode(channel));
                return false;
            }

            try {
                // Bound parameters carry the channel and date; a count above zero means the day
                // was logged.
                Cursor entryCount = mDB.rawQuery("SELECT COUNT(*) FROM daily_request_log WHERE name = ? AND date = ?", new String[]{formatChannelCode(channel), Constants.brand.getScheduleDataDateAsString(date)});
                entryCount.moveToFirst();
                int count = entryCount.getInt(0);
                entryCount.close();

                return count > 0;
            } catch (Exception e) {
                return false;
            }
        }

        private boolean createDailyVerifyTableIfNeeded() {
            try {
                // Check if the desired table exists, and if it doesn't create it.
                mDB.execSQL("CREATE TABLE IF NOT EXISTS daily_request_log ( " + SEEN_COLUMNS[0] + " TEXT, " + SEEN_COLUMNS[1] + " TEXT, PRIMARY KEY (" + SEEN_COLUMNS[0] + ", " + SEEN_COLUMNS[1] + "))");
                return true;
            } catch (SQLiteException | IllegalStateException e) {
                LogUtils.LOGE(TAG, "Could not write table to database: " + e.getMessage());
                return false;
            }
        }

        /**
         * Synchronized on the helper, so two batches of inserts do not interleave.
         */
        public synchronized void addListings(ChannelAffiliate channel, List<Listing> listings) {
            if (!createTableIfNeeded(channel)) {
                LogUtils.LOGE(TAG, "Could not write listings for affiliate: " + formatChannelCode(channel));
                return;
            }

            try {
                // Sentinels that track the span of rows actually inserted in this batch.
                long earliestUpdatedSchedule = Long.MAX_VALUE;
                long latestUpdatedSchedule = Long.MIN_VALUE;

                // For each listing...
                for (Listing l : listings) {
                    // Set up the ContentValues object to contain the data for the row we want
                    // to add
                    ContentValues values = new ContentValues();

                    values.put(LISTING_COLUMNS[0], l.getName());
                    values.put(LISTING_COLUMNS[1], l.getTitle());
                    values.put(LISTING_COLUMNS[2], l.getDescription());
                    values.put(LISTING_COLUMNS[3], l.getStartDateTime().getTimeInMillis());
                    values.put(LISTING_COLUMNS[4], l.getEndDateTime().getTimeInMillis());
                    values.put(LISTING_COLUMNS[5], l.isInBlackout() ? 1 : 0);

                    // Ask the database object to insert the new data
                    if (mDB.insert(formatChannelCode(channel), null, values) == -1) {
                        LogUtils.LOGW(TAG, "Failed to insert listing (may simply be a duplicate): " + l.toString());
                    } else {
                        LogUtils.LOGD(TAG, "Listing successfully inserted: " + l.toString());
                        // Inserting 9:00 to 9:30 and 9:30 to 10:00 widens the span to 9:00 through
                        // 10:00.
                        earliestUpdatedSchedule = Math.min(l.getStartDateTime().getTimeInMillis(), earliestUpdatedSchedule);
                        latestUpdatedSchedule = Math.max(l.getEndDateTime().getTimeInMillis(), latestUpdatedSchedule);
                    }
                }

                // Only notifies when at least one row went in; both sentinels change together on
                // the first insert.
                if (earliestUpdatedSchedule != Long.MAX_VALUE && latestUpdatedSchedule != Long.MIN_VALUE) {
                    // Listeners run on the caller's thread while this helper's lock is held.
                    ScheduleManager.getInstance().notifyScheduleChangedListener(channel, earliestUpdatedSchedule, latestUpdatedSchedule);
                }
            } catch (SQLiteException | IllegalStateException e) {
                LogUtils.LOGE(TAG, "Could not write entry to database: " + e.getMessage());
            } finally {
                // Reschedules in finally, so it happens even when no rows were new or a write
                // failed.
                ScheduleManager.getInstance().setupNextScheduleUpdate();
            }
        }

        private boolean createTableIfNeeded(ChannelAffiliate channel) {
            try {
                // Check if the desired table exists, and if it doesn't create it.
                mDB.execSQL("CREATE TABLE IF NOT EXISTS " + formatChannelCode(channel) + " ( " + LISTING_COLUMNS[0] + " TEXT, " + LISTING_COLUMNS[1] + " TEXT, " + LISTING_COLUMNS[2] + " TEXT, " + LISTING_COLUMNS[3] + " INTEGER, " + LISTING_COLUMNS[4] + " INTEGER, " + LISTING_COLUMNS[5] + " INTEGER, PRIMARY KEY (" + LISTING_COLUMNS[3] + ", " + LISTING_COLUMNS[4] + "))");
                return true;
            } catch (SQLiteException | IllegalStateException e) {
                LogUtils.LOGE(TAG, "Could not write table to database: " + e.getMessage());
                return false;
            }
        }

        /**
         * from and to are epoch milliseconds; the result is ordered by start and is empty rather
         * than null on failure.
         */
        public List<Listing> getListings(ChannelAffiliate channel, long from, long to, boolean includePartials) {
            List<Listing> listings = new ArrayList<>();

            if (!createTableIfNeeded(channel)) {
                LogUtils.LOGE(TAG, "Could not read listings for affiliate: " + formatChannelCode(channel));
                return listings;
            }

            try {
                Cursor cursor = null;

                if (includePartials) {
                    // Matches rows wholly inside the range or crossing either bound; with a range
                    // of 0:00 to 23:59:59, a show from 23:30 to 0:30 next day is found only here.
                    cursor = mDB.rawQuery("SELECT * FROM " + formatChannelCode(channel) + " WHERE ((start >= " + from + " AND end <= " + to + ") OR (start < " + from + " AND end > " + from + ") OR (start < " + to + " AND end > " + to + ")) ORDER BY " + LISTING_COLUMNS[3] + " ASC", null);
                } else {
                    // Without partials only rows wholly inside the range qualify.
                    cursor = mDB.rawQuery("SELECT * FROM " + formatChannelCode(channel) + " WHERE " + LISTING_COLUMNS[3] + " >= " + from + " AND " + LISTING_COLUMNS[4] + " <= " + to + " ORDER BY " + LISTING_COLUMNS[3] + " ASC", null);
                }

                if (cursor.moveToFirst()) {
                    do {
                        GregorianCalendar start = new GregorianCalendar();
                        // Rebuilt calendars are in the device's default zone.
                        start.setTimeInMillis(cursor.getLong(3));

                        GregorianCalendar end = new GregorianCalendar();
                        end.setTimeInMillis(cursor.getLong(4));

                        // Blackout is stored as 1 or 0.
                        Listing listing = new Listing(cursor.getString(0), cursor.getString(1), cursor.getString(2), start, end, cursor.getInt(5) == 1 ? true : false);
                        listings.add(listing);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } catch (SQLiteException | IllegalStateException e) {
                // Errors are logged, and the listings read so far are returned.
                LogUtils.LOGE(TAG, "Could not read listings for affiliate: " + formatChannelCode(channel) + "; Database could not be opened");
            }

            return listings;
        }

        /**
         * Checks if there is a listing in the database for the given time
         *
         * @param channel
         * @param time
         */
        public boolean haveListingForTime(ChannelAffiliate channel, GregorianCalendar time) {
            if (!createTableIfNeeded(channel)) {
                LogUtils.LOGE(TAG, "Could not read listings for affiliate: " + formatChannelCode(channel));
                return false;
            }

            try {
                // Both bounds are inclusive, so a listing whose end equals the time still counts.
                Cursor entryCount = mDB.rawQuery("SELECT COUNT(*) FROM " + formatChannelCode(channel) + " WHERE " + LISTING_COLUMNS[3] + " <= " + time.getTimeInMillis() + " AND " + LISTING_COLUMNS[4] + " >= " + time.getTimeInMillis(), null);
                entryCount.moveToFirst();
                int count = entryCount.getInt(0);
                entryCount.close();

                return count > 0;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Returns a list of listings for the given time
         *
         * @param channel
         * @param time    The time of the listing search
         * @return
         */
        public List<Listing> getListingsForExactTime(ChannelAffiliate channel, GregorianCalendar time) {
            List<Listing> listings = new ArrayList<>();

            if (!createTableIfNeeded(channel)) {
                LogUtils.LOGE(TAG, "Could not read listings for affiliate: " + formatChannelCode(channel));
                return listings;
            }

            try {
                // Inclusive bounds mean that on a shared boundary both neighbouring listings
                // match, with the earlier start first.
                Cursor cursor = mDB.rawQuery("SELECT * FROM " + formatChannelCode(channel) + " WHERE " + LISTING_COLUMNS[3] + " <= " + time.getTimeInMillis() + " AND " + LISTING_COLUMNS[4] + " >= " + time.getTimeInMillis() + " ORDER BY " + LISTING_COLUMNS[3] + " ASC", null);

                if (cursor.moveToFirst()) {
                    do {
                        GregorianCalendar start = new GregorianCalendar();
                        start.setTimeInMillis(cursor.getLong(3));

                        GregorianCalendar end = new GregorianCalendar();
                        end.setTimeInMillis(cursor.getLong(4));

                        Listing listing = new Listing(cursor.getString(0), cursor.getString(1), cursor.getString(2), start, end, cursor.getInt(5) == 1 ? true : false);
                        listings.add(listing);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } catch (SQLiteException | IllegalStateException e) {
                LogUtils.LOGE(TAG, "Could not read listings for affiliate: " + formatChannelCode(channel) + "; Database could not be opened");
            }

            return listings;
        }

        public List<Listing> getListingsForFullDay(ChannelAffiliate channel, GregorianCalendar date, boolean includePartials) {
            GregorianCalendar start = new GregorianCalendar();
            GregorianCalendar end = new GregorianCalendar();

            // Day bounds are built in the default time zone from the fields of date, not from its
            // instant. The milliseconds of the start bound are cleared, while the end bound carries
            // the current sub-second part.
            start.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 0, 0, 0);
            start.set(Calendar.MILLISECOND, 0);
            end.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 23, 59, 59);
            // Passes the two bounds as epoch milliseconds to the range query.
            return getListings(channel, start.getTimeInMillis(), end.getTimeInMillis(), includePartials);
        }

        private static String formatChannelCode(ChannelAffiliate channel) {
            // Hyphens become underscores because the code is used directly as an unquoted table
            // name.
            return channel.getChannelCode().replaceAll("-", "_");
        }
    }

    /**
     * Receives the schedule crossover alarm broadcast and posts the crossover runnable.
     */
    private class ScheduleCrossoverReceiver extends BroadcastReceiver {
        private final String TAG = LogUtils.makeLogTag(getClass());

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the thread that delivers broadcasts to this receiver.
            LogUtils.LOGD(TAG, "Received intent: " + (intent != null ? intent.toString() : "null"));

            // When the session is inactive the broadcast is dropped and nothing reschedules, so
            // the crossover chain ends here.
            if (!SessionManager.getInstance().isActive()) {
                LogUtils.LOGW(TAG, "Ignoring intent as the SessionManager is currently inactive. This most likely means the app was killed and the alarm was not removed.");
                return;
            }

            if (intent == null) {
                return;
            }

            if (SCHEDULE_CROSSOVER_ACTION.equals(intent.getAction())) {
                if (mScheduleBackgroundTaskHandler != null) {
                    // The crossover work is handed to the background thread instead of running in
                    // onReceive.
                    mScheduleBackgroundTaskHandler.post(mScheduleCrossoverRunnable);
                } else {
                    LogUtils.LOGE(TAG, "Could not handle the provided action; schedule manager has been destroyed: " + intent.getAction());
                }
            } else {
                LogUtils.LOGE(TAG, "We do not know how to handle the provided action: " + intent.getAction());
            }
        }
    }

    @Override
    public void onLiveStreamsUpdated() {
        // A new stream list can change the visible channels and their listings, so the next
        // crossover is recomputed.
        setupNextScheduleUpdate();
    }
}
