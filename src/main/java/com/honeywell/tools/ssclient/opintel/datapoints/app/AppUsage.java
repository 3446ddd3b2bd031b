/*
 * Turns the system's activity resume and pause events into per-package foreground counts and
 * foreground time. These accumulate in a map keyed by package name until getAppStats reads and
 * removes an entry. Each updateAppUsage call looks back over a fixed two-minute window, so
 * consecutive calls can see the same events. Three values carry across calls: the last event seen,
 * a copy of that package's stats, and the time of the last update. They keep overlapping events
 * from being counted twice and let an app that is still open be credited with time up to now.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.app;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class AppUsage {
    private static final boolean DBG = false;
    private static final int EXTREME_DEBUG_TIME = 6;
    private static final TimeUnit EXTREME_DEBUG_UNIT = TimeUnit.MINUTES;
    private static final int MODERATE_TIME = 2;
    private static final TimeUnit MODERATE_UNIT = EXTREME_DEBUG_UNIT;
    private static final int MODERATE_SECOND_TIME = 15;
    private static final TimeUnit MODERATE_SECOND_UNIT = TimeUnit.SECONDS;
    private UsageStatsManager mUsageStatsManager;
    private Map<String, AppStats> mPackageNameToStatsMap;
    /**
     * Last event of the previous update. It is used to check whether the new window still contains
     * it and, if not, it is prepended so its open interval can be paired.
     */
    private UsageEvents.Event mPreviousEvent;
    /**
     * Copy of the stats of the package that owned mPreviousEvent, including its timestamp. It
     * starts in the -1 state, so the first update does no overlap handling.
     */
    private AppStats mPreviousAppStats;
    /**
     * Wall-clock time of the last update; time credited to an app still in the foreground is
     * counted from here.
     */
    private long mLastTimestamp;

    class EventTimeStampComparator implements Comparator<UsageEvents.Event> {
        @Override
        public final int compare(UsageEvents.Event a, UsageEvents.Event b) {
            return (int) ((a.getTimeStamp() - b.getTimeStamp()));
        }
    }

    AppUsage(Context context) {
        mUsageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
        mPackageNameToStatsMap = new HashMap<>();
        mPreviousEvent = null;
        mPreviousAppStats = new AppStats();
        mLastTimestamp = 0;
    }

    /**
     * Read-and-clear: removing the entry means the next read sees only what was accumulated
     * afterwards. Returns null when the map holds no entry for the package.
     */
    AppStats getAppStats(String packageName) {
        AppStats appStats = mPackageNameToStatsMap.get(packageName);
        mPackageNameToStatsMap.remove(packageName);
        return appStats;
    }

    boolean updateAppUsage() {
        long currentTimeInMillis = System.currentTimeMillis();
        // Two minutes, which is 120000 ms before now.
        long startTimeInMillis = currentTimeInMillis - MODERATE_UNIT.toMillis(MODERATE_TIME);
        List<UsageEvents.Event> newEvents = new ArrayList<>();
        UsageEvents usageEvents =
                mUsageStatsManager.queryEvents(startTimeInMillis, currentTimeInMillis);
        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED ||
                    event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                newEvents.add(event);
                // Each package seen gets zeroed stats here, which the pairing steps below look up
                // before adding to them.
                if (mPackageNameToStatsMap.get(event.getPackageName()) == null) {
                    mPackageNameToStatsMap.put(event.getPackageName(), new AppStats(0, 0, 0, false));
                }
            }
        }

        if (newEvents.size() == 0) {
            // No new events: the previous app is still in the foreground since the last update
            if (mPreviousAppStats.getTimeInForeground() != -1) {
                // Time is reset rather than added to, so it holds only the span since the last
                // update. The decrement flag tells the next update to count from mLastTimestamp.
                mPreviousAppStats.setTimeInForeground(0);
                mPreviousAppStats.setDecrement(true);
                mPreviousAppStats.incTimeInForeground(System.currentTimeMillis() - mLastTimestamp);
                mLastTimestamp = System.currentTimeMillis();
            }

            if (mPreviousEvent != null) {
                // Put back because getAppStats may have removed this entry since the last update.
                mPackageNameToStatsMap.put(mPreviousEvent.getPackageName(), mPreviousAppStats);
            }
            return true;
        }

        boolean resetAppStats = false;
        boolean previousAppUpdated = false;
        if (mPreviousEvent != null) {
            boolean isNewAlert = true;
            for (UsageEvents.Event event : newEvents) {
                if (mPreviousEvent.getTimeStamp() == event.getTimeStamp() &&
                        mPreviousEvent.getPackageName().equals(event.getPackageName()) &&
                        mPreviousEvent.getEventType() == event.getEventType()) {
                    isNewAlert = false;
                    break;
                }
            }

            // The previous call's last event has fallen out of the window, so it is prepended to
            // pair with the new events. resetAppStats drops the carried stats unless some loop
            // pass completes.
            if (isNewAlert) {
                newEvents.add(0, mPreviousEvent);
                mPreviousEvent = null;
                resetAppStats = true;
            }
        }
        // The pairing below relies on chronological order.
        Collections.sort(newEvents, new EventTimeStampComparator());

        int len = newEvents.size();
        boolean compareWithPreviousAppUsage = false;

        // Each pass takes one event and its successor, so the last event only ever appears as the
        // second of a pair.
        for (int eventsIdx = 0; eventsIdx < len - 1; eventsIdx++) {
            UsageEvents.Event event = newEvents.get(eventsIdx);
            if (mPreviousAppStats.getTimeInForeground() != -1) {
                // Skip events already accounted for in the previous update
                if (event.getTimeStamp() < mPreviousAppStats.getTimestamp()) {
                    continue;
                }

                if (event.getTimeStamp() == mPreviousAppStats.getTimestamp()) {
                    compareWithPreviousAppUsage = true;
                }

                if (eventsIdx + 1 > newEvents.size() - 1) {
                    break;
                }
            }
            UsageEvents.Event nextEvent = newEvents.get(eventsIdx + 1);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED &&
                    nextEvent.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                if (event.getPackageName().equals(nextEvent.getPackageName())) {
                    // Example: a resume at 1000 and a pause at 4000 for the same package add 3000
                    // ms.
                    long timeForeground = nextEvent.getTimeStamp() - event.getTimeStamp();
                    if (compareWithPreviousAppUsage) {
                        if (mPreviousAppStats.isDecrement()) {
                            // Time up to the last update was already reported; count only what follows
                            mPreviousAppStats.setDecrement(false);
                            mPreviousAppStats.setTimeInForeground(0);
                            timeForeground = nextEvent.getTimeStamp() - mLastTimestamp;
                        }
                        compareWithPreviousAppUsage = false;
                    }
                    AppStats appStats = mPackageNameToStatsMap.get(event.getPackageName());
                    if (appStats != null) {
                        appStats.incTimeInForeground(timeForeground);
                    }
                }
            }

            // A resume of a different package counts as one more time that package came to the
            // foreground.
            if (nextEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED &&
                    !event.getPackageName().equals(nextEvent.getPackageName())) {
                AppStats appStats = mPackageNameToStatsMap.get(nextEvent.getPackageName());
                if (appStats != null) {
                    appStats.incInForegroundCount();
                }

                // If that resume is the newest event and follows a pause, the app is still open.
                // It is credited from its resume time until now, and the time is marked as already
                // reported.
                if ((eventsIdx + 1) == (newEvents.size() - 1) &&
                        event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                    AppStats locAppStats = mPackageNameToStatsMap.get(nextEvent.getPackageName());
                    if (locAppStats != null) {
                        long timeForeground = System.currentTimeMillis() - nextEvent.getTimeStamp();
                        locAppStats.incTimeInForeground(timeForeground);
                        locAppStats.setDecrement(true);
                    }
                }
            }

            // Reached only by passes not skipped with continue, so the carried stats are kept once
            // any pair is processed.
            resetAppStats = false;
            previousAppUpdated = true;
        }

        if (resetAppStats) {
            mPreviousAppStats = new AppStats();
        }

        if (previousAppUpdated) {
            // Remembers the newest event and snapshots its package's stats, with their timestamp
            // set, for the overlap checks of the next call.
            mPreviousEvent = newEvents.get(newEvents.size() - 1);
            AppStats appStats = mPackageNameToStatsMap.get(mPreviousEvent.getPackageName());

            if (appStats != null) {
                appStats.setTimestamp(mPreviousEvent.getTimeStamp());
                mPreviousAppStats = new AppStats(appStats);
            }
        }

        // Later credit for a still-open app starts from this moment.
        mLastTimestamp = System.currentTimeMillis();

        return true;
    }
}
