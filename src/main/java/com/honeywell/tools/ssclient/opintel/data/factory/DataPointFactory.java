/*
 * Builds DataPoint instances and lists filled with random values. Variants hold the name, the
 * sync-pending value or both fixed while every other argument stays random. Each public list
 * method allocates a list of the requested size and fills it by calling one private builder per
 * element.
 */
package com.honeywell.tools.ssclient.opintel.data.factory;

import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class DataPointFactory {

    private static String
    randomUuid() {
        return UUID.randomUUID()
                .toString();
    }

    /**
     * nextInt's upper bound is exclusive, so 1000 + 1 makes the range 0 to 1000 inclusive;
     * randomLong uses the same range.
     */
    private static int
    randomInt() {
        return ThreadLocalRandom.current()
                .nextInt(0, 1000 + 1);
    }

    private static long
    randomLong() {
        return ThreadLocalRandom.current()
                .nextLong(0, 1000 + 1);
    }

    /**
     * Math.random returns values in [0, 1), so this is true about half the time.
     */
    private static boolean
    randomBoolean() {
        return Math.random() < 0.5;
    }

    private static DataPoint
    fixedNameSyncPendingRandomTheRest(String name, int syncPending) {
        return new DataPoint(
                randomLong(),
                name,
                randomUuid(),
                randomLong(),
                randomInt(),
                randomUuid(),
                syncPending,
                randomBoolean());
    }

    private static DataPoint
    fixedNameRandomTheRest(String name) {
        return new DataPoint(
                randomLong(),
                name,
                randomUuid(),
                randomLong(),
                randomInt(),
                randomUuid(),
                randomInt(),
                randomBoolean());
    }

    private static DataPoint
    fixedSyncPendingRandomTheRest(int syncPending) {
        return new DataPoint(
                randomLong(),
                randomUuid(),
                randomUuid(),
                randomLong(),
                randomInt(),
                randomUuid(),
                syncPending,
                randomBoolean());
    }

    /**
     * No argument is fixed here; the first and fourth arguments come from only 1001 possible
     * longs, so two points in one list can share them.
     */
    public static DataPoint
    randomDataPoint() {
        return new DataPoint(
                randomLong(),
                randomUuid(),
                randomUuid(),
                randomLong(),
                randomInt(),
                randomUuid(),
                randomInt(),
                randomBoolean());
    }

    /**
     * A count of 0 yields an empty list; a negative count makes the ArrayList constructor throw
     * IllegalArgumentException before the loop runs.
     */
    public static List<DataPoint>
    makeRandomDataPointList(int count) {
        List<DataPoint> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(randomDataPoint());
        }
        return list;
    }

    public static List<DataPoint>
    makeRandomDataPointList(int count, String name) {
        List<DataPoint> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(fixedNameRandomTheRest(name));
        }
        return list;
    }

    public static List<DataPoint>
    makeRandomDataPointList(int count, int syncPending) {
        List<DataPoint> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(fixedSyncPendingRandomTheRest(syncPending));
        }
        return list;
    }

    /**
     * For example, (2, "a", 1) gives two points whose name argument is "a" and sync-pending
     * argument is 1, with everything else drawn fresh for each point.
     */
    public static List<DataPoint>
    makeRandomDataPointList(int count, String name, int syncPending) {
        List<DataPoint> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(fixedNameSyncPendingRandomTheRest(name, syncPending));
        }
        return list;
    }
}
